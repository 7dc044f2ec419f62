/*
 * Static helpers that scale dp by the display density of the given Context, or through
 * FreeDrawHelper when there is no Context.
 */
package com.HBiSoft.ProGolf.Utils;

import android.content.Context;

import com.HBiSoft.ProGolf.freedrawview.FreeDrawHelper;

/**
 * Converts between dp and pixels with the screen density.
 */
public class dpConvert {

    public static float convertDpToPixel(float dp, Context context) {
        // E.g. 3 dp at density 2.0 gives 6 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * For the banner height that the ad callback reports in dp; it has no Context, so the system
     * density is used.
     */
    public static float convertDpToPixel(int dp) {
        return FreeDrawHelper.convertDpToPixels(dp);
    }

    public static int convertDpToPixelInt(float dp, Context context) {
        // Rounded to the nearest pixel: 1.5 dp at density 1.5 is 2.25, so 2.
        return Math.round(convertDpToPixel(dp, context));
    }

    public static float convertPixelsToDp(float px, Context context) {
        // The inverse of convertDpToPixel: 6 px at density 2.0 gives 3 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
