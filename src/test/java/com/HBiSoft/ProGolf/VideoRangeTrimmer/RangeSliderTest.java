/*
 * Drives a RangeSlider with synthetic touches under Robolectric and checks the left, right and
 * current values its range-change listener reports. slider() lays out and configures a fresh
 * slider and hooks a listener that appends each report to changes as "pressed-thumb left right
 * current". touch() sends one event at a given x, and the test reads the latest entry after each
 * step. Each gesture must be a DOWN, then MOVEs, then UP, because which thumb is pressed is
 * settled on DOWN.
 */
package com.HBiSoft.ProGolf.VideoRangeTrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSliderTest {
    /**
     * Changes from every touch pile up here, so assertions read only the last entry.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> changes = new ArrayList<>();

    // 3000 ticks (ms) over a track of 1000 px: a pixel is 3 ticks; a frame is 33 ticks.
    private RangeSlider slider() {
        RangeSlider slider = new RangeSlider(context);
        // Must precede setTickCount and the touches, since tick-to-pixel scaling depends on the
        // laid-out width.
        slider.layout(0, 0, 1012, 60);
        slider.setTickCount(3000);
        // Puts the current thumb one frame (33 ticks) from the left pin before any touch.
        slider.moveSeekbarCurrent(33);
        slider.setRangeChangeListener((s, left, right, current) -> changes.add(
                (s.isLeftPressed ? "L" : s.isRightPressed ? "R" : "C") + " " + left + " " + right + " " + current));
        return slider;
    }

    private static void touch(RangeSlider slider, int action, float x) {
        // y of 30 keeps every touch inside the 60 px height; only x varies.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
    }

    @Test
    public void pinsKeepAFrameApartAndPushTheCurrentThumb() {
        RangeSlider slider = slider();
        // Take the current thumb off the left pin: it moves in whole frames.
        touch(slider, MotionEvent.ACTION_DOWN, 6);
        // A 100 px drag is 300 ticks, which rounds down to 9 whole frames of 33, so current lands
        // at 297.
        touch(slider, MotionEvent.ACTION_MOVE, 106);
        touch(slider, MotionEvent.ACTION_UP, 106);
        assertEquals("C 0 3000 297", changes.get(changes.size() - 1));
        // The left pin drags the current thumb along and stops a frame before the right pin.
        touch(slider, MotionEvent.ACTION_DOWN, 6);
        assertTrue(slider.isLeftPressed);
        // The shared CustomModel state is true for as long as a pin is held and false again after
        // UP.
        assertTrue(CustomModel.getInstance().getState());
        // x 506 is 500 px into the track, so 500 × 3 = 1500 ticks, and the current thumb is pushed
        // to the same value.
        touch(slider, MotionEvent.ACTION_MOVE, 506);
        assertEquals("L 1500 3000 1500", changes.get(changes.size() - 1));
        touch(slider, MotionEvent.ACTION_MOVE, 2000);
        // Dragging far past the track clamps the left pin at 3000 − 33 = 2967, one frame before
        // the right pin.
        assertEquals("L 2967 3000 2967", changes.get(changes.size() - 1));
        touch(slider, MotionEvent.ACTION_UP, 2000);
        assertFalse(slider.isLeftPressed);
        assertFalse(CustomModel.getInstance().getState());
        // The right pin can't pass the left one either.
        touch(slider, MotionEvent.ACTION_DOWN, 1006);
        touch(slider, MotionEvent.ACTION_MOVE, 0);
        // Moving the right pin to 0 leaves it at 3000, because it must stay one frame (2967 + 33)
        // past the left pin.
        assertEquals("R 2967 3000 2967", changes.get(changes.size() - 1));
    }
}
