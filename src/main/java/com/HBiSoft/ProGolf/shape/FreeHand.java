/*
 * A shape that draws nothing and never answers a touch. Its init, draw, move and handle methods
 * are empty, and every touch test returns false, so MyShapesHandler never selects it. Only
 * setStyle, setAlpha and stroke act, all on the inherited stroke paint.
 */
package com.HBiSoft.ProGolf.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FreeHand extends mSelectedShape {

    private int mColor;
    Context context;

    /**
     * init does nothing, so mColor stays 0 and context is the only state this constructor sets.
     */
    public FreeHand(Context contextt, float left, float top, float width, float height, int colorIn, int type) {
        init(contextt, left, top, width, height, colorIn, type);
        context = contextt;
    }

    @Override
    public void doDraw(Canvas canvas) {
        drawBody(canvas);
        drawOverlay(canvas);
    }

    @Override
    protected void drawBody(Canvas canvas) {

    }

    @Override
    protected void drawOverlay(Canvas canvas) {
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void init(Context context, float left, float top, float width, float height, int mColor, int type) {

    }

    @Override
    public boolean isTouchArea(float x, float y) {
        return false;
    }

    @Override
    public boolean isTouchHandle(float x, float y) {
        return false;
    }
    
    @Override
    public boolean isTouchLine(float x, float y) {
        return false;
    }

    @Override
    public void move(float x, float y) {

    }

    @Override
    public void moveHandle(float x, float y) {

    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    public void setStyle(Paint.Style style, int color, float width) {
        strokePaint.setColor(color);
        strokePaint.setStyle(style);
        strokePaint.setStrokeWidth(width);
    }

    @Override
    public boolean stroke() {
        // True only once setStyle has given the stroke paint FILL or FILL_AND_STROKE.
        return strokePaint.getStyle() == Paint.Style.FILL || strokePaint.getStyle() == Paint.Style.FILL_AND_STROKE;
    }
}
