package com.HBiSoft.ProGolf.AboutPage;

import android.view.View;

/**
 * One row of an AboutPage: a title, an optional icon and what a press on it does.
 */
public class Element {
    String title;
    int iconDrawable;
    boolean autoApplyIconTint = true;
    View.OnClickListener onClickListener;

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    /**
     * With the tint on, the icon takes the colour of the row's text.
     */
    public Element setAutoApplyIconTint(boolean autoApplyIconTint) {
        this.autoApplyIconTint = autoApplyIconTint;
        return this;
    }

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
