package com.HBiSoft.ProGolf.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToastMessage {

    /**
     * The toast is shown from the constructor, so creating an instance is enough to display it.
     */
    public CustomToastMessage(Activity activity, String message) {

        final Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/KelsonSansBoldRU.otf");

        // From Android 11 (R), getView() returns null for text toasts, so the styling below would
        // throw. Only a plain toast is shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        else {

            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
            View toastView = toast.getView();

            //Set the background color of the toast
            toastView.getBackground().setColorFilter(Color.parseColor("#656565"), PorterDuff.Mode.SRC_IN);

            // Get the TextView
            TextView textView = toastView.findViewById(android.R.id.message);
            // Apply the center Gravity
            textView.setGravity(Gravity.CENTER);
            //Text Color
            textView.setTextColor(Color.parseColor("#ffffff"));
            //Font Family
            textView.setTypeface(font);

            toast.show();
        }
    }

    /**
     * Sets the left and top margins and resets right and bottom to 0. Views whose layout params
     * carry no margins are left unchanged.
     */
    private void setTSnackbarMargin(View m_view, int left, int top) {

        //If we want to change the margins of a view in the code, we must use the ViewGroup.MarginLayoutParams class, which extends ViewGroup.LayoutParams (more generic view parameters class)
        ViewGroup.MarginLayoutParams margin_layout_params;
        if (m_view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) { //If it is possible to set Margins
            //Cast the current layout parameters of the view to MarginLayoutParams
            margin_layout_params = (ViewGroup.MarginLayoutParams) m_view.getLayoutParams();

            margin_layout_params.setMargins(left, top, 0, 0);
            m_view.requestLayout();
        }
    }
}
