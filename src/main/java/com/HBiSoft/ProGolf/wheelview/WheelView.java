/*
 * Adds a single Listener to BaseWheelView and forwards each report to it, doing nothing when no
 * listener is set. Besides the shared callbacks, its Listener has onPlayersLinked, reached only
 * through onPlayersLinkedScroll, so another wheel can steer this one through the same listener.
 */
package com.HBiSoft.ProGolf.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrub wheel of PlayerAnalysis and of CompareSwing's first player. While the players are
 * linked, CompareSwing turns it from the second wheel through onPlayersLinkedScroll.
 */
public class WheelView extends BaseWheelView {
    /**
     * What the wheel reports; override what is needed.
     */
    public static class Listener {
        public void onRotationChanged(double radians, boolean byUser) {
        }

        public void onAnimationStarted() {
        }

        public void onAnimationEnded() {
        }

        public void onTouchListener() {
        }

        public void onDoubleTap(boolean on) {
        }

        public void onPlayersLinked(int linkPos) {
        }
    }

    /**
     * One listener: setListener replaces it, and with null every report is dropped.
     */
    private Listener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The linked second wheel asks this wheel to go to angle (degrees); the listener moves it and
     * its player.
     */
    public void onPlayersLinkedScroll(int angle) {
        // The wheel's own angle is not changed here; only the listener receives the value.
        if (listener != null) {
            listener.onPlayersLinked(angle);
        }
    }

    @Override
    protected void reportRotation(double radians, boolean fromUser) {
        // Receives the clamped angle in radians for drags, fling frames and setDegreesAngle alike;
        // byUser is just the flag that was passed.
        if (listener != null) {
            listener.onRotationChanged(radians, fromUser);
        }
    }

    @Override
    protected void reportTouch() {
        // Sent on each touch down, before the drag starts.
        if (listener != null) {
            listener.onTouchListener();
        }
    }

    @Override
    protected void reportDoubleTap(boolean on) {
        if (listener != null) {
            listener.onDoubleTap(on);
        }
    }

    @Override
    protected void reportAnimationStarted() {
        if (listener != null) {
            listener.onAnimationStarted();
        }
    }

    @Override
    protected void reportAnimationEnded() {
        if (listener != null) {
            listener.onAnimationEnded();
        }
    }
}
