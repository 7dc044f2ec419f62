package com.HBiSoft.ProGolf.Utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.View;

public class GetBitmapFromView {
    /**
     * Renders v to a bitmap and may return null. Both sizes above 0 force an exact size. Otherwise
     * the current size or the unconstrained preferred size is used. The caller's drawing-cache
     * setting is always restored.
     */
    public Bitmap viewBitmap(View v, int width, int height) {
        Bitmap b = null;

        //Store whether the drawing cache was enabled or not, so the original state can be restored afterwards
        boolean viewIsCached = v.isDrawingCacheEnabled();

        Bitmap cache = null;

        if (!viewIsCached) { //viewIsCached = false;
            //If drawing cache is not enabled, then we enable it so we can obtain an image from the drawing cache
            v.setDrawingCacheEnabled(true);
        }

        if (width > 0 && height > 0) { //If we have passed in width and height parameters in our method call
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

            //Lay out the view using its measured size
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        } else { //If we didn't pass in any width or height parameters or if they are set to 0
            // Only a view with no size yet is re-measured here.
            if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                //Measure the view without constraints to get its preferred size
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                width = v.getMeasuredWidth();
                height = v.getMeasuredHeight();
            }

            // Also reached when the view already has a size but 0 was passed, because width and
            // height keep the passed values. The full cache is then copied.
            if (width <= 0 || height <= 0) {
                //No usable size, so return a copy of the drawing cache as it is
                cache = v.getDrawingCache();

                Bitmap ScreenBitmap;
                if (cache != null)
                    ScreenBitmap = Bitmap.createBitmap(cache);
                else
                    ScreenBitmap = null;

                if (!viewIsCached) {
                    v.setDrawingCacheEnabled(false);
                }

                return ScreenBitmap;
            }

            v.layout(0, 0, width, height);
        }

        //Fill the cache with the image stored in the drawing cache
        cache = v.getDrawingCache();

        //Use the ThumbnailUtils class to rescale the bitmap image
        b = ThumbnailUtils.extractThumbnail(cache, width, height);
        // extractThumbnail can return its source when sizes already match. Copying keeps the
        // result valid after the cache is disabled.
        if (b != null && b == cache) {
            //The drawing cache itself was returned, so copy it
            b = Bitmap.createBitmap(b);
        }

        if (!viewIsCached) { //If we didn't have a cached version of v then we restore this original state (no caching)
            v.setDrawingCacheEnabled(false);
        }

        return b;
    }
}
