package com.HBiSoft.ProGolf.freedrawview;

import android.content.res.Resources;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Helper functions for drawing
 */
public class FreeDrawHelper {

    /**
     * Set up the attributes of a Paint object in one go
     *
     * @param paint            the Paint instance to set up
     * @param color            the color of the Paint
     * @param alpha            the alpha of the Paint
     * @param strokeWidth      the stroke width of the Paint
     * @param setupStrokeWidth boolean value, set to true if we have to consider the strokeWidth argument
     */
    static void setPaintAttributes(Paint paint, int color, int alpha, float strokeWidth, boolean setupStrokeWidth) {
        // setColor also replaces the alpha, so alpha must be set after color.
        paint.setColor(color);
        paint.setAlpha(alpha);
        // When setupStrokeWidth is false, the existing stroke width is kept and the strokeWidth
        // argument is ignored.
        if (setupStrokeWidth)
            paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Returns a new Paint instance, with a pre-defined flag
     *
     * @return the newly created Paint instance
     */
    static Paint createPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Creates a new paint, and sets it up with the given values
     *
     * @param color       the color of the Paint
     * @param alpha       the alpha of the Paint
     * @param strokeWidth the stroke width of the Paint
     * @param fill        boolean value, set to true to set up a fill, false to set up a stroke
     * @return the created Paint object
     */
    static Paint createConfiguredPaint(int color, int alpha, float strokeWidth, boolean fill) {
        Paint paint = createPaint();
        configurePaint(paint, color, alpha, strokeWidth, fill);
        return paint;
    }

    /**
     * Convert a dp measurement to pixels, based on current display density
     *
     * @param value the number of dp units
     * @return the corresponding number of pixels on screen
     */
    public static float convertDpToPixels(float value) {
        // Uses the system display density. For example, at density 2.0, 10 dp becomes 20 px.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return value * scale;
    }

    /**
     * Convert a px measurement to dp, based on current display density
     *
     * @param value the number of pixels units
     * @return the corresponding number of dp units
     */
    public static float convertPixelsToDp(float value) {
        // The inverse of convertDpToPixels. At density 2.0, 20 px becomes 10 dp.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return value / scale;
    }


    /**
     * Setup the given Paint object with the specified values.
     *
     * @param paint       the Paint instance to work with
     * @param color       the color of the Paint
     * @param alpha       the alpha of the Paint
     * @param strokeWidth the stroke width of the Paint
     * @param fill        boolean value, set to true to set up a fill, false to set up a stroke
     */
    static void configurePaint(Paint paint, int color, int alpha, float strokeWidth, boolean fill) {
        if (fill) {
            setFillStyle(paint);
        } else {
            setStrokeStyle(paint);
        }
        // Stroke width is set for fills too. Alpha again follows color, because setColor
        // overwrites it.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
    }

    /**
     * Check if all points in the given list have the same coordinates
     *
     * @param points the list of points to check
     * @return boolean value, true if all coordinates are equal, false if the list has one or more different points, or is empty
     */
    static boolean allPointsEqual(@NonNull List<Point> points) {
        // An empty list counts as not equal, while a single point counts as equal.
        if (points.size() == 0)
            return false;
        if (points.size() == 1)
            return true;

        // Comparing neighbours is enough: if every point matches the one before it, all points
        // match. The comparison is exact, with no tolerance.
        for (int i = 1; i < points.size(); i++) {
            if ((points.get(i - 1).x != points.get(i).x)
                    || (points.get(i - 1).y != points.get(i).y)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Set up the given Paint for drawing with a fill
     *
     * @param paint the Paint to set up
     */
    static void setFillStyle(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Set up the given Paint for drawing a stroke
     *
     * @param paint the Paint to set up
     */
    static void setStrokeStyle(Paint paint) {
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Two corner effects of radius 100 are composed, so path corners are rounded twice for a
        // smoother freehand line.
        paint.setPathEffect(new ComposePathEffect(
                new CornerPathEffect(100.0F),
                new CornerPathEffect(100.0F)));
        paint.setStyle(Paint.Style.STROKE);
    }
}
