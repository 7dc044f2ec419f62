/*
 * Draws a straight segment along one diagonal of an axis-aligned box held as four corners, with
 * optional dots at its ends and middle. The user can move the segment or drag either end. init
 * lays out the corners the same way as Circle, and the type decides which diagonal is the line:
 * types 0 and 3 use corners 0 and 2, types 1 and 2 use corners 3 and 1. isTouchHandle maps a
 * touched corner to an end of that diagonal, and moveHandle moves that end while keeping the box
 * rectangular. The stroke paint is FILL_AND_STROKE, so stroke() is true and touches are tested
 * with isTouchArea.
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

public class Line extends mSelectedShape {

    private int mColor;
    Context context;

    public Line(Context contextt, float left, float top, float width, float height, int colorIn, int type) {
        init(contextt, left, top, width, height, colorIn, type);
        context = contextt;
    }

    @Override
    protected void drawBody(Canvas canvas) {
        // Read on every draw; the dots appear only when showDots is exactly "yes".
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String showDotsSettings = preferences.getString("showDots", "");
        RectF rect = new RectF(points[0].x, points[0].y, points[2].x, points[2].y);
        // fillPaint is transparent, so this rectangle is invisible.
        canvas.drawRect(rect, fillPaint);

        // Types 0 and 3 extend the box left-up or right-down from the anchor, giving a top-left to
        // bottom-right line; types 1 and 2 give bottom-left to top-right.
        switch (shapeType) {
            case 0:
            case 3:
                canvas.drawLine(points[0].x, points[0].y, points[2].x, points[2].y, strokePaint);

                if (showDotsSettings != null)
                    if (showDotsSettings.equals("yes")) {
                        canvas.drawCircle(points[0].x, points[0].y, 5, strokePaint);
                        canvas.drawCircle(points[2].x, points[2].y, 5, strokePaint);

                        // The midpoint of the other diagonal is the box centre, which is also the
                        // line's midpoint; e.g. points[1]=(200,100) and points[3]=(100,200) give
                        // (150,150).
                        float x = (points[1].x + points[3].x) / 2; // mid X
                        float y = (points[1].y + points[3].y) / 2; // mid Y

                        canvas.drawCircle(x, y, 5, strokePaint);
                    }
                break;
            case 1:
            case 2:
                canvas.drawLine(points[3].x, points[3].y, points[1].x, points[1].y, strokePaint);

                if (showDotsSettings != null)
                    if (showDotsSettings.equals("yes")) {
                        canvas.drawCircle(points[3].x, points[3].y, 5, strokePaint);
                        canvas.drawCircle(points[1].x, points[1].y, 5, strokePaint);

                        // Same centre, taken from the other pair of corners.
                        float x = (float) ((points[0].x + points[2].x) / 2.0); // mid X
                        float y = (float) ((points[0].y + points[2].y) / 2.0); // mid Y

                        canvas.drawCircle(x, y, 5, strokePaint);
                    }
                break;
        }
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
        // Below 1, including the default 0, the width is 2 dp; otherwise the saved value is used,
        // converted to pixels.
        float thickness = preferences.getFloat("shapeThickness", 00);

        if (thickness < 1) {
            // FILL_AND_STROKE is what makes stroke() return true for a line.
            setStyle(Paint.Style.FILL_AND_STROKE, mColor, dpConvert.convertDpToPixel(2, context));
        } else {
            setStyle(Paint.Style.FILL_AND_STROKE, mColor, dpConvert.convertDpToPixel(thickness, context));
        }
        // Must come after setStyle, because setColor resets alpha from the colour.
        setAlpha(255);

        this.mColor = mColor;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setAlpha(0);
        fillPaint.setAntiAlias(true);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(mColor);
        highlightPaint.setAlpha(255);
    }

    @Override
    public boolean isTouchArea(float x, float y) {

        // Drags can pull points[0] past points[2], so the branches pick whichever corner pair is
        // top-left and bottom-right. This relies on corners 0 and 3 sharing x, 1 and 2 sharing x,
        // 0 and 1 sharing y, and 2 and 3 sharing y, which init and moveHandle keep. When a span is
        // zero no branch matches and points[0] and points[2] are kept.
        float left = points[0].x;
        float top = points[0].y;
        float right = points[2].x;
        float bottom = points[2].y;

        if ((left < right) && (top < bottom)) {

        } else if ((left > right) && (top < bottom)) {
            left = points[1].x;
            top = points[1].y;
            right = points[3].x;
            bottom = points[3].y;
        } else if ((left < right) && (top > bottom)) {
            left = points[3].x;
            top = points[3].y;
            right = points[1].x;
            bottom = points[1].y;
        } else if ((left > right) && (top > bottom)) {
            left = points[2].x;
            top = points[2].y;
            right = points[0].x;
            bottom = points[0].y;
        }

        // A horizontal or vertical line has zero span, so it is widened to a 20 px band to be
        // hittable.
        if ((right - left) < 20) {
            left -= 10;
            right += 10;
        }

        if ((bottom - top) < 20) {
            top -= 10;
            bottom += 10;
        }

        // The box shrinks to its central half each way, so only the middle of the line moves it.
        // Example: a line from (100,50) to (300,50) is padded to y 40..60, halved to x 150..250
        // and y 45..55, then padded again below to y 35..65.
        float width = (right - left) / 2;
        float height = (bottom - top) / 2;
        float centerX = left + width;
        float centerY = top + height;

        left = centerX - width / 2;
        top = centerY - height / 2;
        right = centerX + width / 2;
        bottom = centerY + height / 2;

        // Halving can bring a padded span back under 20, so padding is applied again.
        if ((right - left) < 20) {
            left -= 10;
            right += 10;
        }

        if ((bottom - top) < 20) {
            top -= 10;
            bottom += 10;
        }


        RectF rect = new RectF(left, top, right, bottom);
        return rect.contains(x, y);
    }

    @Override
    public boolean isTouchHandle(float x, float y) {
        // Corners are tried in index order and the first within 50 px wins.
        for (int i = 0; i < 4; i++) {
            double distance = Math.sqrt(Math.pow(points[i].x - x, 2) + Math.pow(points[i].y - y, 2));
            if (distance < 50) {
                handleIndex = i;

                // Types 0 and 3 draw corners 0 and 2, so a hit on 1 becomes 0 and a hit on 3
                // becomes 2. Types 1 and 2 draw 3 and 1, so 0 becomes 1 and 2 becomes 3. Either
                // way handleIndex ends on a line end.
                if ((shapeType != 2) && (shapeType != 1)) {
                    if (i == 3) {
                        handleIndex = 2;
                        return true;
                    } else if (i == 1) {
                        handleIndex = 0;
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    if (i == 2) {
                        handleIndex = 3;
                        return true;
                    } else if (i == 0) {
                        handleIndex = 1;
                        return true;
                    } else {
                        return true;
                    }
                }
            }
        }
        // 99 matches no case in moveHandle, so nothing moves.
        handleIndex = 99;
        return false;
    }

    @Override
    public boolean isTouchLine(float x, float y) {
        return isTouchArea(x, y);
    }

    @Override
    public void move(float x, float y) {
        // Translates all four corners so points[0] lands on (x, y).
        float vx = x - points[0].x;
        float vy = y - points[0].y;
        points[0].offset(vx, vy);
        points[1].offset(vx, vy);
        points[2].offset(vx, vy);
        points[3].offset(vx, vy);
    }

    @Override
    public void moveHandle(float x, float y) {
        // Only an index that is an end of this type's line moves, and the corners sharing its x
        // and y follow to keep the box rectangular. Unlike Circle, no minimum size is enforced, so
        // an end can pass the other and flip the box, which isTouchArea allows for.
        switch (handleIndex) {
            case 0:
                if ((shapeType == 0) || (shapeType == 3)) {
                    points[handleIndex].set(x, y);
                    points[3].x = x;
                    points[1].y = y;
                }
                break;
            case 1:
                if ((shapeType == 2) || (shapeType == 1)) {
                    points[handleIndex].set(x, y);
                    points[2].x = x;
                    points[0].y = y;
                }
                break;
            case 2:
                if ((shapeType == 0) || (shapeType == 3)) {
                    points[handleIndex].set(x, y);
                    points[1].x = x;
                    points[3].y = y;
                }
                break;
            case 3:
                if ((shapeType == 2) || (shapeType == 1)) {
                    points[handleIndex].set(x, y);
                    points[0].x = x;
                    points[2].y = y;
                }
                break;
        }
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
        return strokePaint.getStyle() == Paint.Style.FILL || strokePaint.getStyle() == Paint.Style.FILL_AND_STROKE;
    }
}
