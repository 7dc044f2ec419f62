/*
 * Draws an ellipse inside an axis-aligned box held as four corners, and lets the user drag the
 * ellipse or resize it from one corner. init lays the corners out from an anchor point and a type.
 * With positive width and height, points[0] is top-left, 1 top-right, 2 bottom-right and 3
 * bottom-left. init also sets up the inherited paints from the saved thickness. drawBody,
 * isTouchArea and move work from points[0] and points[2], while moveHandle keeps the other two
 * corners in line so the four stay a rectangle.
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

class Circle extends mSelectedShape {

    /**
     * Colour passed to init; returned by getColor.
     */
    private int mColor;
    Context context;

    Circle(Context contextt, float left, float top, float width, float height, int colorIn, int type) {
        init(contextt, left, top, width, height, colorIn, type);
        context = contextt;
    }

    private void setStyle(Paint.Style style, int color, float width) {
        strokePaint.setColor(color);
        strokePaint.setStyle(style);
        strokePaint.setStrokeWidth(width);
    }

    @Override
    protected void drawBody(Canvas canvas) {
        // Settings are read on every draw, so a change to showDots shows on the next redraw; the
        // key defaults to an empty string, so the dot appears only when the value is exactly
        // "yes".
        RectF rect = new RectF(points[0].x, points[0].y, points[2].x, points[2].y);
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String showDotsSettings = preferences.getString("showDots", "");
        if (showDotsSettings != null)
            if (showDotsSettings.equals("yes")) {
                canvas.drawCircle(points[2].x, points[2].y, 5, strokePaint);
            }

        // fillPaint is fully transparent, so only the stroked outline is visible.
        canvas.drawOval(rect, fillPaint);
        canvas.drawOval(rect, strokePaint);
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

    public void init(Context context, float left, float top, float width, float height, int mColor, int type) {
        shapeType = type;
        points = new PointF[4];
        // type picks the quadrant the box extends into from (left, top): 3 right and down, 2 left
        // and down, 0 left and up, 1 right and up. Example: type 0 with (100,100), width 50,
        // height 30 gives points[0]=(50,70) and points[2]=(100,100).
        switch (shapeType) {

            case 3:
                points[0] = new PointF(left, top);
                points[1] = new PointF(left + width, top);
                points[2] = new PointF(left + width, top + height);
                points[3] = new PointF(left, top + height);
                break;
            case 2:
                points[0] = new PointF(left - width, top);
                points[1] = new PointF(left, top);
                points[2] = new PointF(left, top + height);
                points[3] = new PointF(left - width, top + height);
                break;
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
        }

        strokePaint.setAntiAlias(true);
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        float thickness = preferences.getFloat("shapeThickness", 00);

        // The stored thickness defaults to 0; anything under 1 falls back to 2 dp, so 0.5 gives 2
        // dp and 3 gives 3 dp, both converted to pixels.
        if (thickness < 1){
            setStyle(Paint.Style.STROKE, mColor, dpConvert.convertDpToPixel(2,context));
        }else {
            setStyle(Paint.Style.STROKE, mColor, dpConvert.convertDpToPixel(thickness,context));
        }
        // setColor in setStyle takes its alpha from the colour, so this must come after it to
        // force full opacity.
        setAlpha(255);

        this.mColor = mColor;
        // A transparent fill means the fill pass in drawBody paints nothing.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setAlpha(0);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(16776961);
        highlightPaint.setAlpha(255);
    }

    @Override
    public boolean isTouchArea(float x, float y) {
        // contains needs left < right and top < bottom, which the size guard in moveHandle keeps
        // true.
        RectF rect = new RectF(points[0].x, points[0].y, points[2].x, points[2].y);
        return rect.contains(x, y);
    }

    @Override
    public boolean isTouchHandle(float x, float y) {
        // Only the bottom-right corner (2) is a handle, caught within 50 px: it is the corner that
        // moveHandle keeps the box square with. A touch near another corner moves the shape.
        for (int i = 0; i < 4; i++) {
            double distance = Math.sqrt(Math.pow(points[i].x - x, 2) + Math.pow(points[i].y - y, 2));
            if (i == 2 && distance < 50) {
                handleIndex = i;
                return true;
            }
        }
        // 99 marks that no handle was hit.
        handleIndex = 99;
        return false;
    }

    @Override
    public boolean isTouchLine(float x, float y) {
        return isTouchArea(x,y);
    }

    @Override
    public void move(float x, float y) {
        // Shifts every corner by the same offset so points[0] lands on (x, y); e.g.
        // points[0]=(10,10) and a call with (30,15) moves all four corners by (20,5).
        float vx = x - points[0].x;
        float vy = y - points[0].y;
        points[0].offset(vx, vy);
        points[1].offset(vx, vy);
        points[2].offset(vx, vy);
        points[3].offset(vx, vy);
    }

    @Override
    public void moveHandle(float x, float y) {
        // Ignores a drag that would make the box narrower or shorter than 40 px. x must be at
        // least points[0].x + 40, and y at least the top edge (points[1].y) + 40.
        if( points[0].x+40 >x) return;
        if( points[1].y+40 >y) return;

        switch (handleIndex) {
            default:
                points[handleIndex].set(x, y);
                break;
            // Corner 1 follows the new x and corner 3 the new y, keeping a rectangle with
            // points[0] fixed.
            case 2:
                points[handleIndex].set(x, y);
                points[1].x = x;
                points[3].y = y;
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    @Override
    public boolean stroke() {
        // Circle's stroke paint is STROKE, so this is false and MyShapesHandler tests touches with
        // isTouchLine, which here is the same box test.
        return strokePaint.getStyle() == Paint.Style.FILL || strokePaint.getStyle() == Paint.Style.FILL_AND_STROKE;
    }
}
