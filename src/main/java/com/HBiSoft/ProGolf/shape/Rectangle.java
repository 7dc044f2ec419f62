/*
 * Draws an axis-aligned rectangle for a touch-editing canvas, keeping its four corners in points
 * as top-left, top-right, bottom-right and bottom-left when width and height are positive. init
 * builds those corners and the paints, with stroke thickness read from the "Settings" preferences,
 * and drawBody outlines the rectangle spanned by corners 0 and 2. Dragging goes through the base
 * class: startDrag records the touch offset from corner 0, then move shifts all corners so corner
 * 0 lands at the given position. Resizing needs isTouchHandle first, because it sets handleIndex
 * to 2 only near the bottom-right corner, and moveHandle acts only on that index.
 */
package com.HBiSoft.ProGolf.shape;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.HBiSoft.ProGolf.Utils.dpConvert;

class Rectangle extends mSelectedShape {
    private int mColor;
    Context context;

    /**
     * init runs before this.context is assigned, so it reads preferences through its own
     * parameter, while drawBody later relies on the stored field.
     */
    public Rectangle(Context context, float left, float top, float width, float height, int color, int shapeType) {
        init(context, left , top, width, height, color, shapeType);
        this.context = context;
    }

    /**
     * Store a paint style.
     *
     * @param style Paint.Style.STROKE, Paint.Style.FILL or Paint.Style.FILL_AND_STROKE
     * @param color the line color
     * @param width the line width
     */
    private void setStyle(Paint.Style style, int color, float width) {
        strokePaint.setColor(color);
        strokePaint.setStyle(style);
        strokePaint.setStrokeWidth(width);
    }

    @Override
    protected void drawBody(Canvas canvas) {
        // Corners 0 and 2 are opposite, so they alone span the rectangle; showDots is re-read on
        // every draw, and only the exact value "yes" marks the resize corner with a 5 px dot.
        RectF rect = new RectF(points[0].x, points[0].y, points[2].x, points[2].y);

        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String showDots = prefs.getString("showDots", "");

        if (showDots != null && showDots.equals("yes")) {
            canvas.drawCircle(points[2].x, points[2].y, 5, strokePaint);
        }
        // The fill paint is transparent, so only the outline drawn second shows.
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, strokePaint);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
    }

    @Override
    public void doDraw(Canvas canvas) {
        drawBody(canvas);
        drawOverlay(canvas);
    }

    @Override
    public int getColor() {
        return mColor;
    }

    /**
     * Set up the corner points and paints of the rectangle. The shape type
     * selects which corner the given point (left, top) is.
     */
    public void init(Context context, float left, float top, float width, float height, int color, int shapetype) {
        shapeType = shapetype;
        points = new PointF[4];

        // The shape type says which corner (left, top) becomes: 0 bottom-right, 1 bottom-left, 2
        // top-right, 3 top-left. For example, type 0 with (100, 100), width 40 and height 30 gives
        // corners from (60, 70) to (100, 100).
        switch (shapetype) {
            case 0:
                points[0] = new PointF(left - width, top - height);
                points[1] = new PointF(left, top - height);
                points[2] = new PointF(left, top);
                points[3] = new PointF(left - width, top);
                break;
            case 1:
                points[0] = new PointF(left, top - height);
                points[1] = new PointF(left + width, top - height);
                points[2] = new PointF(left + width, top);
                points[3] = new PointF(left, top);
                break;
            case 2:
                points[0] = new PointF(left - width, top);
                points[1] = new PointF(left, top);
                points[2] = new PointF(left, top + height);
                points[3] = new PointF(left - width, top + height);
                break;
            case 3:
                points[0] = new PointF(left, top);
                points[1] = new PointF(left + width, top);
                points[2] = new PointF(left + width, top + height);
                points[3] = new PointF(left, top + height);
                break;
        }

        strokePaint.setAntiAlias(true);
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing value reads as 0, and anything below 1 dp falls back to a 2 dp stroke.
        float shapeThickness = prefs.getFloat("shapeThickness", 0);
        if (shapeThickness < 1) {
            setStyle(Paint.Style.STROKE, color, dpConvert.convertDpToPixel(2, context));
        } else {
            setStyle(Paint.Style.STROKE, color, dpConvert.convertDpToPixel(shapeThickness, context));
        }
        // setColor also takes the color's alpha, so this forces the outline opaque afterwards.
        setAlpha(255);
        mColor = color;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setAlpha(Color.alpha(Color.TRANSPARENT));

        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(color);
        highlightPaint.setAlpha(255);
    }

    @Override
    public boolean isTouchArea(float eventX, float eventY) {
        RectF rect = new RectF(points[0].x, points[0].y, points[2].x, points[2].y);
        return rect.contains(eventX, eventY);
    }

    @Override
    public boolean isTouchHandle(float eventX, float eventY) {
        // Only the bottom-right corner (2), the one moveHandle resizes, is a handle, caught within
        // 50 px; a touch near another corner moves the shape. 99 marks that no handle was hit.
        for (int i = 0; i < 4; i++) {
            double distanceFromHandle = Math.sqrt(
                    Math.pow(points[i].x - eventX, 2) + Math.pow(points[i].y - eventY, 2));
            if (i == 2 && distanceFromHandle < 50) {
                handleIndex = i;
                return true;
            }
        }
        handleIndex = 99;
        return false;
    }

    @Override
    public boolean isTouchLine(float eventX, float eventY) {
        return isTouchArea(eventX, eventY);
    }

    /**
     * @see mSelectedShape#move(float, float)
     */
    @Override
    public void move(float dx, float dy) {
        // dx and dy are the target position of corner 0, not a delta: with corner 0 at (10, 20),
        // move(30, 50) shifts every corner by (20, 30).
        float dx0 = dx - points[0].x;
        float dy0 = dy - points[0].y;
        points[0].offset(dx0, dy0);
        points[1].offset(dx0, dy0);
        points[2].offset(dx0, dy0);
        points[3].offset(dx0, dy0);
    }

    @Override
    public void moveHandle(float touchX, float touchY) {
        float squareSize = 40;
        // A resize is ignored unless the touch stays at least 40 px right of and below the
        // top-left corner, so it cannot make the rectangle narrower or shorter than 40 px; with
        // corner 0 at (100, 100), a touch at (130, 200) is rejected.
        if (touchX >= points[0].x + squareSize && touchY >= points[0].y + squareSize) {
            if (handleIndex == 2) {
                points[handleIndex].set(touchX, touchY);
                // Corners 1 and 3 share edges with corner 2, so they take its new x and y to keep
                // the shape rectangular.
                points[1].x = touchX;
                points[3].y = touchY;
            }
        }
    }

    /**
     * @see mSelectedShape#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    @Override
    public boolean stroke() {
        // With the STROKE style that init sets, this returns false.
        return strokePaint.getStyle() == Paint.Style.FILL || strokePaint.getStyle() == Paint.Style.FILL_AND_STROKE;
    }
}
