/*
 * Checks ZoomLayout's hold-to-seek behaviour. A touch held near the right edge should call
 * SeekFoward repeatedly on the main looper and should stop once the finger lifts.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.MotionEvent;

import com.HBiSoft.ProGolf.Player.SeekListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZoomLayoutSeekTest {
    /**
     * Count calls to each listener method so the test can check how many steps ran in each
     * direction.
     */
    private int forward, backward;

    @Test
    public void holdingTheRightEdgeStepsForwardEvery200msUntilLetGo() {
        ZoomLayout zoom = new ZoomLayout(RuntimeEnvironment.getApplication());
        zoom.layout(0, 0, 800, 1080);
        zoom.setSeekListener(new SeekListener() {
            @Override
            public void SeekFoward() {
                forward++;
            }

            @Override
            public void SeekBackward() {
                backward++;
            }
        });
        // x 790 in an 800 px wide layout falls within the right edge zone.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 790, 540, 0));
        // Holding for 450 ms gives steps at 0, 200 and 400 ms, which is the three forward calls
        // asserted.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 450, MotionEvent.ACTION_UP, 790, 540, 0));
        // A further second after UP proves the repeating steps stop when the finger is lifted.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, forward);
        assertEquals(0, backward);
    }
}
