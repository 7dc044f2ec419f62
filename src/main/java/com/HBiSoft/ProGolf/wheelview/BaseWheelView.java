/*
 * Keeps one angle in radians; drags, flings and setDegreesAngle all go through setRadiansAngle,
 * which clamps the angle, redraws and calls reportRotation. A touch down stops any fling, calls
 * reportTouch and starts a VelocityTracker. Moves turn the wheel by the distance dragged, and a
 * release measures the speed and may start a 600 ms decelerating fling. A GestureDetector fed
 * every event toggles a double-tap flag and reports it. Subclasses only supply the five report
 * methods.
 */
package com.HBiSoft.ProGolf.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The scrub wheel that WheelView and WheelViewTwo share: a wheel seen from its edge, turned by
 * dragging sideways (the view's width turns it half a turn; dragging left turns it forward) and
 * flung on release. The screens map 0-720 degrees onto the clip. With the end lock it stops at
 * 720 degrees, with only positive values at 0. Each subclass reports to its own Listener class.
 */
public abstract class BaseWheelView extends View {
    /**
     * 720 degrees, the end-lock limit.
     */
    static final double END_ANGLE = Math.toRadians(720);

    private double angle;
    private boolean onlyPositiveValues;
    private boolean endLock;
    private boolean touchable = true;
    /**
     * Toggled by each double tap, so double taps alternate between reporting true and false; it
     * starts false.
     */
    private boolean doubleTapped;
    private float lastX;
    private VelocityTracker velocityTracker;
    /**
     * Non-null only while a fling runs; it is cleared when the fling ends or is cancelled.
     */
    private ValueAnimator animator;
    private final GestureDetector gestureDetector;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected BaseWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleTapped = !doubleTapped;
                reportDoubleTap(doubleTapped);
                return true;
            }
        });
    }

    protected abstract void reportRotation(double radians, boolean fromUser);

    protected abstract void reportTouch();

    protected abstract void reportDoubleTap(boolean on);

    protected abstract void reportAnimationStarted();

    protected abstract void reportAnimationEnded();

    /**
     * Reported with the given fromUser flag, after the same clamping that a drag gets.
     */
    public void setDegreesAngle(double degrees, boolean fromUser) {
        setRadiansAngle(Math.toRadians(degrees), fromUser);
    }

    public double getDegreesAngle() {
        return Math.toDegrees(angle);
    }

    public void setOnlyPositiveValues(boolean onlyPositiveValues) {
        this.onlyPositiveValues = onlyPositiveValues;
    }

    public void setEndLock(boolean endLock) {
        this.endLock = endLock;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Both clamps apply to every source, fling frames included; e.g. with the end lock, 800
     * degrees becomes 720. The subclass is told even when the angle did not change.
     */
    private void setRadiansAngle(double radians, boolean fromUser) {
        if (onlyPositiveValues) {
            radians = Math.max(0, radians);
        }
        if (endLock) {
            radians = Math.min(END_ANGLE, radians);
        }
        angle = radians;
        invalidate();
        reportRotation(angle, fromUser);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the touch leaves the drag and the double tap to other views.
        if (!touchable) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // Half a turn per view width; e.g. on a 1000 px wide view a 500 px drag to the left adds
        // PI/2. Math.max guards against a width of 0.
        double radiansPerPx = Math.PI / Math.max(1, getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the wheel stops it, and the cancel ends the fling through
                // onAnimationEnd.
                cancelAnimation();
                reportTouch();
                lastX = event.getX();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // Subtracting makes a leftward drag (negative dx) turn the wheel forward.
                setRadiansAngle(angle - (event.getX() - lastX) * radiansPerPx, true);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No tracker means no DOWN was seen, so there is no speed to measure.
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                // 1000 gives the speed in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A release slower than 50 dp per second simply stops the wheel where the finger
                // left it.
                if (Math.abs(velocity) > 50 * getResources().getDisplayMetrics().density) {
                    // The fling turns on for a third of a second's worth of the release speed.
                    fling(angle - velocity / 3 * radiansPerPx);
                }
                break;
        }
        return true;
    }

    private void fling(double target) {
        // Animates from the current angle to the target, and every frame passes through
        // setRadiansAngle, so the clamps and reportRotation apply to each frame. E.g. a release at
        // -3000 px/s on a 1000 px view targets PI past the angle.
        animator = ValueAnimator.ofFloat((float) angle, (float) target);
        animator.setDuration(600);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> setRadiansAngle((float) a.getAnimatedValue(), true));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                reportAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first, so cancelAnimation does nothing once the fling is over.
                animator = null;
                reportAnimationEnded();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A mark every 10 degrees on the half of the wheel facing the viewer, closer together
        // towards the edges.
        float half = getWidth() / 2f;
        // The first mark at or after 90 degrees behind the angle; e.g. angle 0 starts at -90 and
        // runs in steps of 10 to 90, 19 marks.
        double first = Math.ceil(Math.toDegrees(angle - Math.PI / 2) / 10) * 10;
        for (double mark = first; mark <= Math.toDegrees(angle + Math.PI / 2); mark += 10) {
            double offset = Math.toRadians(mark) - angle;
            // sin keeps the marks evenly spaced in angle but bunches them in x near the edges.
            float x = (float) (half + Math.sin(offset) * half);
            // Marks shorten towards the edges: the inset is 20% of the height at the middle and
            // 40% at the rim.
            float inset = (float) (getHeight() * (0.2 + 0.2 * (1 - Math.cos(offset))));
            if (mark % 90 == 0) {
                // Every 90 degrees the mark is drawn longer, with half the inset.
                inset /= 2;
            }
            canvas.drawLine(x, inset, x, getHeight() - inset, markPaint);
        }
    }
}
