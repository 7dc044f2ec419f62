/*
 * A TextView whose every instance shows one bold font from the app's assets instead of the style's
 * typeface.
 */
package com.HBiSoft.ProGolf.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BoldFont extends AppCompatTextView {

    /**
     * Static, so the font asset is loaded once and shared by every instance.
     */
    private static Typeface mTypeface;
    public BoldFont(Context context) {
        this(context, null);
    }
    /**
     * The shorter constructors pass defaults down to the three-argument one, so every way of
     * building the view sets the font.
     */
    public BoldFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BoldFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The first constructed instance's context loads it, and later contexts reuse it.
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
        }
        setTypeface(mTypeface);
    }
}
