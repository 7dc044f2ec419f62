/*
 * Maps touches to tick indexes along a padded track and moves whichever thumb the touch grabbed,
 * keeping left <= current <= right. Every touch change goes through changed, which clamps through
 * moveTo, redraws and hands the three indexes to the listener. Grabbing and releasing also set the
 * shared CustomModel flag and send local broadcasts, and a GestureDetector fed every event reports
 * double taps. tickCount, step and right all start at 1 until setTickCount and moveSeekbarCurrent
 * are called.
 */
package com.HBiSoft.ProGolf.VideoRangeTrimmer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The trim bar: a left and a right pin that bound the range kept, and a current thumb between
 * them. Positions are ticks from 0 to the tick count (PlayerAnalysis gives the duration in ms, so
 * a tick is a ms). The pins keep at least one step between them and the current thumb moves in
 * steps (one frame), inside the range.
 * <p>
 * Holding a thumb sends the local broadcast "custom-event-name" with "message" ACTION_DOWN, and
 * letting go ACTION_UP, and sets CustomModel's state the same way; a double tap sends DOUBLE_TAP.
 */
public class RangeSlider extends View {
    public interface OnRangeChangeListener {
        void onRangeChange(RangeSlider slider, int leftPinIndex, int rightPinIndex, int currentIndex);
    }

    /**
     * Public so callers can see which thumb is held; at most one is true, and a release clears all
     * three.
     */
    public boolean isLeftPressed, isCurrentPressed, isRightPressed;
    /**
     * Never below 1, so xOf and indexAt never divide by zero.
     */
    private int tickCount = 1;
    /**
     * Serves both as the current thumb's snap and as the least gap moveTo keeps between the pins.
     */
    private int step = 1;
    /**
     * right starts at 1 to match the default tickCount, so the range spans the whole track.
     */
    private int left, right = 1, current;
    private Drawable leftThumb, rightThumb, currentThumb;
    private final int thumbWidth;
    private final Paint trackPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private OnRangeChangeListener listener;
    private final GestureDetector doubleTap;

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels; it sets the pin width, the track inset at each end, and the grab reach,
        // which is twice this.
        thumbWidth = Math.round(12 * getResources().getDisplayMetrics().density);
        trackPaint.setColor(Color.GRAY);
        rangePaint.setColor(Color.argb(120, 255, 255, 255));
        thumbPaint.setColor(Color.WHITE);
        doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                send("DOUBLE_TAP");
                return true;
            }
        });
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the number of ticks and puts the pins at both ends.
     */
    public void setTickCount(int count) {
        // A count of 0 or less becomes 1. Resetting the pins and current drops any earlier range,
        // and the listener is not told.
        tickCount = Math.max(1, count);
        left = 0;
        right = tickCount;
        current = 0;
        invalidate();
    }

    /**
     * Sets the step of the current thumb, in ticks.
     */
    public void moveSeekbarCurrent(int ticks) {
        // Values below 1 become 1, so the snap in moveTo never divides by zero.
        step = Math.max(1, ticks);
    }

    public void setLeftThumbDrawable(Drawable drawable) {
        leftThumb = drawable;
        invalidate();
    }

    public void setRightThumbDrawable(Drawable drawable) {
        rightThumb = drawable;
        invalidate();
    }

    public void setCurrentThumbDrawable(Drawable drawable) {
        currentThumb = drawable;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hosting screen becomes CustomModel's listener only if it implements the interface;
        // the last slider attached sets it.
        if (getContext() instanceof CustomModel.OnCustomStateListener) {
            CustomModel.setListener((CustomModel.OnCustomStateListener) getContext());
        }
    }

    private float trackStart() {
        // Half a thumb in from the padding, so a thumb centred on tick 0 or on the last tick stays
        // inside the view.
        return getPaddingLeft() + thumbWidth / 2f;
    }

    private float trackLength() {
        // At least 1, so indexAt still works before layout, when the width is 0.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth);
    }

    private float xOf(int index) {
        return trackStart() + trackLength() * index / tickCount;
    }

    /**
     * The tick nearest to x on a track from start, length long, of tickCount ticks.
     */
    static int indexAt(float x, float start, float length, int tickCount) {
        // E.g. start 10, length 200, 1000 ticks, x 110: 100 * 1000 / 200 = 500. Touches past
        // either end are clamped to 0 or to tickCount.
        int index = Math.round((x - start) * tickCount / length);
        return Math.max(0, Math.min(tickCount, index));
    }

    private void moveTo(int index) {
        if (isLeftPressed) {
            // The left pin stops a step short of the right pin, then pushes current along so it
            // stays in range. E.g. right 800, step 33, index 790 gives left 767.
            left = Math.max(0, Math.min(index, right - step));
            current = Math.max(current, left);
        } else if (isRightPressed) {
            // Mirror of the left case: at least a step past the left pin and at most tickCount,
            // pulling current back if needed.
            right = Math.min(tickCount, Math.max(index, left + step));
            current = Math.min(current, right);
        } else if (isCurrentPressed) {
            // Rounds to the nearest multiple of step before clamping; e.g. step 33 and index 100:
            // 100 / 33 rounds to 3, so 99.
            int snapped = Math.round((float) index / step) * step;
            current = Math.max(left, Math.min(right, snapped));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, including events that return early, so double taps are seen even
        // away from the thumbs.
        doubleTap.onTouchEvent(event);
        int index = indexAt(event.getX(), trackStart(), trackLength(), tickCount);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest thumb within reach; the current thumb wins a tie, so it can leave a pin.
                float x = event.getX();
                float toLeft = Math.abs(x - xOf(left));
                float toRight = Math.abs(x - xOf(right));
                float toCurrent = Math.abs(x - xOf(current));
                float nearest = Math.min(toCurrent, Math.min(toLeft, toRight));
                // Too far from every thumb: nothing is grabbed, so the later MOVE and UP events do
                // nothing and no broadcast goes out.
                if (nearest > 2 * thumbWidth) {
                    return true;
                }
                isCurrentPressed = toCurrent == nearest;
                // After current, the left pin wins a tie over the right pin.
                isLeftPressed = !isCurrentPressed && toLeft == nearest;
                isRightPressed = !isCurrentPressed && !isLeftPressed;
                CustomModel.getInstance().changeState(true);
                send("ACTION_DOWN");
                // The grab itself moves the thumb to the touched tick, not only the moves after
                // it.
                changed(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLeftPressed || isRightPressed || isCurrentPressed) {
                    changed(index);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a touch that grabbed a thumb sends ACTION_UP, so DOWN and UP broadcasts
                // always come in pairs.
                if (isLeftPressed || isRightPressed || isCurrentPressed) {
                    isLeftPressed = isRightPressed = isCurrentPressed = false;
                    CustomModel.getInstance().changeState(false);
                    send("ACTION_UP");
                }
                break;
        }
        return true;
    }

    private void changed(int index) {
        moveTo(index);
        invalidate();
        if (listener != null) {
            // Sent on every move, even when clamping left all three indexes unchanged.
            listener.onRangeChange(this, left, right, current);
        }
    }

    private void send(String message) {
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("message", message);
        // A local broadcast, so only receivers registered in this app for "custom-event-name" get
        // it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float middle = (top + bottom) / 2;
        // A 4 px band through the vertical middle; the range and the thumbs fill the full padded
        // height.
        canvas.drawRect(trackStart(), middle - 2, trackStart() + trackLength(), middle + 2, trackPaint);
        canvas.drawRect(xOf(left), top, xOf(right), bottom, rangePaint);
        drawThumb(canvas, leftThumb, xOf(left), top, bottom, thumbWidth);
        drawThumb(canvas, rightThumb, xOf(right), top, bottom, thumbWidth);
        // The current thumb is a third as wide as the pins.
        drawThumb(canvas, currentThumb, xOf(current), top, bottom, thumbWidth / 3);
    }

    private void drawThumb(Canvas canvas, Drawable drawable, float x, float top, float bottom, int width) {
        // A drawable gets bounds centred on the tick's x; without one, a plain white rectangle is
        // drawn.
        int l = Math.round(x - width / 2f);
        if (drawable == null) {
            canvas.drawRect(l, top, l + width, bottom, thumbPaint);
        } else {
            drawable.setBounds(l, Math.round(top), l + width, Math.round(bottom));
            drawable.draw(canvas);
        }
    }
}
