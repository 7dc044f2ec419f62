/*
 * Draws a full ring and a progress arc with the same 3 dp stroke, inside a square of the shorter
 * side at the view's top-left corner; setProgress stores the value and asks for a redraw.
 */
package com.HBiSoft.ProGolf.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view: a faint ring with an arc drawn clockwise from 12 o'clock over the share
 * done, 0 to 100.
 */
public class CircularProgressBar extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share this width, and onDraw reads it back from arc to inset the bounds.
        float width = dpConvert.convertDpToPixel(3, context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(width);
        ring.setColor(0x40FFFFFF);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        // Round caps make the arc's ends reach a little past its sweep.
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke's outer edge inside the view.
        float inset = arc.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(bounds, ring);
        // -90 degrees is 12 o'clock; e.g. progress 25 gives a 90-degree sweep that ends at 3
        // o'clock.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arc);
    }
}
