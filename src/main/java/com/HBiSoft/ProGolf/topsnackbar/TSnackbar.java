/*
 * Inflates a bar with one line of text, finds a frame to host it by walking up from the given
 * view, and on show adds it at the top of that frame. Removal is posted on the bar itself after
 * the time that the duration maps to, unless the duration is -2.
 */
package com.HBiSoft.ProGolf.topsnackbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.HBiSoft.ProGolf.R;

/**
 * A snackbar shown at the top of the screen: a bar with one line of text, laid over the content
 * frame that holds the given view, removed again after its duration (-1 short, 0 long, -2 until
 * the screen goes, or a number of milliseconds).
 */
public class TSnackbar {

    private final ViewGroup parent;
    private final View view;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        // Inflated without attaching, so nothing shows until show adds it with top-gravity layout
        // params.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_snackbar, parent, false);
        ((TextView) view.findViewById(R.id.snackbar_text)).setText(text);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        // The content frame (android.R.id.content) if the view is in one, else the outermost frame.
        ViewGroup frame = null;
        // Walks the parents up to the root; each FrameLayout found replaces the last one, so when
        // there is no content frame the outermost frame wins.
        for (View v = view; v != null; ) {
            if (v instanceof FrameLayout) {
                frame = (ViewGroup) v;
                if (v.getId() == android.R.id.content) break;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return new TSnackbar(frame, text, duration);
    }

    /**
     * The bar has no action button, so there is no action text to colour.
     */
    public TSnackbar setActionTextColor(int color) {
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (duration != -2) {
            // -1 maps to 1500 ms and 0 to 2750 ms, and any other value is used as it is, e.g. 4000
            // stays 4000 ms.
            view.postDelayed(() -> parent.removeView(view),
                    duration == -1 ? 1500 : duration == 0 ? 2750 : duration);
        }
    }
}
