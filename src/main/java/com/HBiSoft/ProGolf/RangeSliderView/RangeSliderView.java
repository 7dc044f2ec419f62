/*
 * currentIndex holds the chosen step; sliderX, when not -1, overrides it as the knob's drawn place
 * during a drag and the release animation. stepX maps steps to pixels across the padded width,
 * inset by the knob radius, and nearestIndex maps back. onTouchEvent moves sliderX with the
 * finger, then animates it to the chosen step and reports to the listener; onDraw draws the track,
 * one dot per step and the knob.
 */
package com.HBiSoft.ProGolf.RangeSliderView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.HBiSoft.ProGolf.R;

/**
 * A slider of rangeCount steps (attribute app:rangeCount): the speed selector of PlayerAnalysis
 * and the shape thickness of Settings. The knob follows the finger and, on release, slides to the
 * nearest step; a new step is reported with onSlide, then the release with onPointerUp (true when
 * the finger was lifted, false when the touch was cancelled).
 */
public class RangeSliderView extends View {
    public interface OnSlideListener {
        void onSlide(int index);

        void onPointerUp(boolean state);
    }

    private final int rangeCount;
    private final float radius;
    private int currentIndex;
    private float sliderX = -1;
    private boolean touchable = true;
    private OnSlideListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSliderView(Context context) {
        this(context, null);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSliderView);
        // At least 2, because stepX divides by rangeCount - 1; the default is 4.
        rangeCount = Math.max(2, a.getInt(R.styleable.RangeSliderView_rangeCount, 4));
        a.recycle();
        // Knob radius of 10 dp in pixels; the track's stroke and the step dots are sized from it.
        radius = 10 * getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(radius / 3);
        knobPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setInitialIndex(int index) {
        // Clamped to a valid step, and the listener is not called.
        currentIndex = Math.max(0, Math.min(rangeCount - 1, index));
        sliderX = -1;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pixel places move with the size, so the knob goes back to being drawn at currentIndex's
        // step.
        sliderX = -1;
    }

    private float stepX(int index) {
        float start = getPaddingLeft() + radius;
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
        // Width 500, no padding, radius 20 and four steps give start 20 and length 460, so step 1
        // sits at 20 + 460 / 3 ≈ 173.3.
        return start + length * index / (rangeCount - 1);
    }

    private int nearestIndex(float x) {
        float start = stepX(0);
        float length = stepX(rangeCount - 1) - start;
        // With those numbers, x = 250 gives round(230 × 3 / 460) = round(1.5) = 2.
        int index = Math.round((x - start) * (rangeCount - 1) / length);
        return Math.max(0, Math.min(rangeCount - 1, index));
    }

    /**
     * Where the knob is drawn; the animator of the release slides it through this.
     */
    @AnimateMethod
    public void setSliderX(float x) {
        sliderX = x;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // Returning false leaves the touch to other views.
            return false;
        }
        // The finger's place is held to the track's ends.
        float x = Math.max(stepX(0), Math.min(stepX(rangeCount - 1), event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setSliderX(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean lifted = event.getActionMasked() == MotionEvent.ACTION_UP;
                // A cancelled touch slides back to the step it started from and reports no new
                // step.
                int index = lifted ? nearestIndex(x) : currentIndex;
                // The animator sets the property named "sliderX" through setSliderX and stops at
                // the step, so sliderX stays set until a size change or setInitialIndex.
                ObjectAnimator.ofFloat(this, "sliderX", sliderX, stepX(index)).setDuration(150).start();
                if (index != currentIndex) {
                    currentIndex = index;
                    if (listener != null) {
                        listener.onSlide(index);
                    }
                }
                if (listener != null) {
                    listener.onPointerUp(lifted);
                }
                break;
        }
        // Taking the touch keeps the move and up events of this gesture coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(stepX(0), y, stepX(rangeCount - 1), y, linePaint);
        for (int i = 0; i < rangeCount; i++) {
            canvas.drawCircle(stepX(i), y, radius / 2, linePaint);
        }
        canvas.drawCircle(sliderX < 0 ? stepX(currentIndex) : sliderX, y, radius, knobPaint);
    }
}
