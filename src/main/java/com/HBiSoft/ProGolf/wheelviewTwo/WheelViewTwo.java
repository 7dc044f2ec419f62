/*
 * Forwards reports the same way as WheelView, but for a second wheel with its own Listener type,
 * so a screen can tell the two wheels' callbacks apart. It has no linked-scroll call, and its
 * animation-start callback is named animationStarted.
 */
package com.HBiSoft.ProGolf.wheelviewTwo;

import android.content.Context;
import android.util.AttributeSet;

import com.HBiSoft.ProGolf.wheelview.BaseWheelView;

/**
 * The scrub wheel of CompareSwing's second player.
 */
public class WheelViewTwo extends BaseWheelView {
    /**
     * What the wheel reports; override what is needed.
     */
    public static class Listener {
        public void onRotationChanged(double radians, boolean byUser) {
        }

        public void animationStarted() {
        }

        public void onAnimationEnded() {
        }

        public void onTouchListener() {
        }

        public void onDoubleTap(boolean on) {
        }
    }

    /**
     * setListener replaces it, and with null every report is dropped.
     */
    private Listener listener;

    public WheelViewTwo(Context context) {
        this(context, null);
    }

    public WheelViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void reportRotation(double radians, boolean fromUser) {
        // The angle is in radians, after BaseWheelView's clamps.
        if (listener != null) {
            listener.onRotationChanged(radians, fromUser);
        }
    }

    @Override
    protected void reportTouch() {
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
            // Named differently from WheelView's onAnimationStarted, so overrides must use this
            // name.
            listener.animationStarted();
        }
    }

    @Override
    protected void reportAnimationEnded() {
        if (listener != null) {
            listener.onAnimationEnded();
        }
    }
}
