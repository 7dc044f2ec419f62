package com.HBiSoft.ProGolf.wheelview;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private final List<String> reports = new ArrayList<>();

    private WheelView wheel() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.layout(0, 0, 400, 80);
        wheel.setOnlyPositiveValues(true);
        wheel.setEndLock(true);
        wheel.setListener(new WheelView.Listener() {
            @Override
            public void onRotationChanged(double radians, boolean byUser) {
                reports.add(Math.round(Math.toDegrees(radians)) + (byUser ? " user" : " code"));
            }

            @Override
            public void onTouchListener() {
                reports.add("touch");
            }

            @Override
            public void onDoubleTap(boolean on) {
                reports.add("double tap " + on);
            }

            @Override
            public void onPlayersLinked(int linkPos) {
                reports.add("linked " + linkPos);
            }
        });
        return wheel;
    }

    @Test
    public void anglesStayWithinTheClipAndAreReportedAsNotByTheUser() {
        WheelView wheel = wheel();
        wheel.setDegreesAngle(800, false);
        assertEquals(720, wheel.getDegreesAngle(), 1e-9);
        wheel.setDegreesAngle(-30, false);
        assertEquals(0, wheel.getDegreesAngle(), 1e-9);
        wheel.setEndLock(false);
        wheel.setDegreesAngle(800, false);
        wheel.onPlayersLinkedScroll(250);
        assertEquals("[720 code, 0 code, 800 code, linked 250]", reports.toString());
    }

    @Test
    public void doubleTapsToggle() {
        WheelView wheel = wheel();
        for (int tap = 0; tap < 4; tap++) {
            long t = tap * 120L;
            touch(wheel, MotionEvent.ACTION_DOWN, t, 200);
            touch(wheel, MotionEvent.ACTION_UP, t + 50, 200);
        }
        assertEquals("[touch, double tap true, touch, touch, double tap false, touch]", reports.toString());
    }

    private static void touch(WheelView wheel, int action, long time, float x) {
        wheel.onTouchEvent(MotionEvent.obtain(0, time, action, x, 40, 0));
    }
}
