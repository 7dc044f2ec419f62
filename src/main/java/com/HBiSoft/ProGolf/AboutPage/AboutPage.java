package com.HBiSoft.ProGolf.AboutPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.HBiSoft.ProGolf.R;

/**
 * Builds an about page in code: an image, a description, contact rows, then groups of items in
 * the order they are added. create() gives the page as one scrolling view.
 */
public class AboutPage {
    private final Context context;
    private final LinearLayout content;
    private Typeface customFont;
    private boolean isRTL;
    private int image;
    private String description;

    public AboutPage(Context context) {
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
    }

    public AboutPage isRTL(boolean isRTL) {
        this.isRTL = isRTL;
        return this;
    }

    /**
     * The path of a font in the app's assets, used for every text on the page.
     */
    public AboutPage setCustomFont(String path) {
        customFont = Typeface.createFromAsset(context.getAssets(), path);
        return this;
    }

    public AboutPage setImage(int image) {
        this.image = image;
        return this;
    }

    public AboutPage setDescription(String description) {
        this.description = description;
        return this;
    }

    public AboutPage addEmail(String email) {
        return addItem(new Element().setTitle("Contact us").setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            context.startActivity(Intent.createChooser(intent, "Send email"));
        }));
    }

    public AboutPage addPlayStore(String packageName) {
        return addItem(new Element().setTitle("Rate us on the Play Store").setOnClickListener(view ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))));
    }

    public AboutPage addGroup(String name) {
        TextView group = text(name, 15);
        group.setTypeface(customFont, Typeface.BOLD);
        group.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        content.addView(group);
        return this;
    }

    public AboutPage addItem(Element element) {
        TextView item = text(element.title, 14);
        if (element.iconDrawable != 0) {
            Drawable icon = ContextCompat.getDrawable(context, element.iconDrawable);
            if (element.autoApplyIconTint) {
                icon.mutate().setTint(item.getCurrentTextColor());
            }
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            item.setCompoundDrawablePadding(dp(12));
        }
        if (element.onClickListener != null) {
            item.setOnClickListener(element.onClickListener);
        }
        content.addView(item);
        return this;
    }

    public View create() {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            header.addView(imageView);
        }
        if (description != null) {
            TextView descriptionView = text(description, 14);
            descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
            header.addView(descriptionView);
        }
        content.addView(header, 0);
        content.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        ScrollView page = new ScrollView(context);
        page.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        page.addView(content);
        return page;
    }

    private TextView text(String value, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        textView.setTypeface(customFont);
        textView.setPadding(dp(16), dp(10), dp(16), dp(10));
        return textView;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
