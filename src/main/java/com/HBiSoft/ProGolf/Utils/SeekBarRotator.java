/*
 * Shows its child, such as a seek bar, turned a quarter turn counter-clockwise. Measuring swaps
 * the width and height specs, and layout rotates the child about its top-left corner.
 */
package com.HBiSoft.ProGolf.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

//This is to transform the seekbar to vertical
public class SeekBarRotator extends ViewGroup {

    public SeekBarRotator(Context context) {
        super(context);
    }

    public SeekBarRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarRotator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The layout needs at least one child; any other children are never measured or laid out.
        View child = getChildAt(0);
        if (child.getVisibility() != View.GONE) {
            // The specs are passed in swapped order, so the child measures as if lying flat, and
            // its height becomes this view's width.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(child.getMeasuredHeightAndState(), child.getMeasuredWidthAndState());
        } else {
            setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 0),
                    resolveSizeAndState(0, heightMeasureSpec, 0));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        View child = getChildAt(0);

        if (child.getVisibility() != View.GONE) {
            child.setPivotX(0);
            child.setPivotY(0);
            child.setRotation(-90f);
            // Rotating -90 degrees about the top-left corner swings the child upward, so it is
            // placed this far down. For example, in a 40x300 container the child spans
            // (0,300)-(300,340) and ends up covering 0-40 by 0-300.
            int offset = b - t;
            child.layout(0, offset, offset, offset + (r - l));
        }
    }
}
