/*
 * Lets the user edit drawing settings kept in the "Settings" SharedPreferences file: a shape line
 * thickness picked on an eight-position slider and four yes/no flags shown as checkboxes. onCreate
 * first reads the stored values into the views, then attaches listeners, so each later change is
 * written straight back with apply. Thickness is stored as one of eight fixed floats and turned
 * back into a slider index by exact comparison against the same literals.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.appodeal.ads.Appodeal;

public class SettingsActivity extends AppCompatActivity {
    CheckBox dotIndicatorCheckBox;
    CheckBox doubleTapCheckBox;
    CheckBox doubleTapZoomCheckBox;
    CheckBox keepShapeSelectedCheckBox;
    RangeSliderView shapeSlider;
    /**
     * Last thickness chosen on the slider, one of 1.0f, 1.3f, 1.6f, 1.9f, 2.1f, 2.5f, 2.8f or
     * 3.1f.
     */
    float shapeThickness;
    /**
     * Slider position 0 to 7, derived from the stored thickness.
     */
    int shapeThicknessIndex;
    /**
     * These hold "yes", "no", or "" when the key was never saved.
     */
    String showDotsSetting = "";
    String doubleTapDeleteSetting ="";
    String doubleTapZoomSetting ="";
    String keepShapeSelectedSetting ="";

    private void applyFontForToolbarTitle(Activity context){
        Toolbar toolbar = context.findViewById(R.id.app_bar);
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView){
                TextView tv = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                if(tv.getText().equals(toolbar.getTitle())){
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }

    /**
     * Must run after setContentView, or the lookups find no views.
     */
    private void initViews() {
        dotIndicatorCheckBox =  findViewById(R.id.dotIndicatorcheckBox);
        shapeSlider = findViewById(R.id.reversedSeekBar);
        doubleTapCheckBox =  findViewById(R.id.DoubleTapcheckBox);
        doubleTapZoomCheckBox = findViewById(R.id.DoubleTapZoomcheckBox);
        keepShapeSelectedCheckBox = findViewById(R.id.KeepShapeSelectedcheckBox);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initViews();

        //hide ads for Settings window/activity
        if(Appodeal.isInitialized(Appodeal.BANNER_VIEW)){
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }

        SharedPreferences shapeThicknessPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // A missing key yields 0, which matches no branch below.
        float shapeThicknessFetched = shapeThicknessPrefs.getFloat("shapeThickness",0);
        // Exact float equality holds because onSlide stores these same float literals; for
        // example, a stored 1.6f gives index 2. Any other value, including the default 0, falls to
        // index 4 (2.1f).
        if(shapeThicknessFetched == 1){
            shapeThicknessIndex= 0;
        }
        else if(shapeThicknessFetched == 1.3f){
            shapeThicknessIndex= 1;
        }
        else if(shapeThicknessFetched == 1.6f){
            shapeThicknessIndex = 2;
        }
        else if(shapeThicknessFetched == 1.9f){
            shapeThicknessIndex = 3;
        }
        else if(shapeThicknessFetched == 2.1f){
            shapeThicknessIndex = 4;
        }
        else if(shapeThicknessFetched == 2.5f){
            shapeThicknessIndex = 5;
        }
        else if(shapeThicknessFetched == 2.8f){
            shapeThicknessIndex = 6;
        }
        else if(shapeThicknessFetched == 3.1f){
            shapeThicknessIndex = 7;
        }
        else{
            shapeThicknessIndex= 4;
        }
        shapeSlider.setInitialIndex(shapeThicknessIndex);


        shapeSlider.setFocusable(true);
        shapeSlider.setOnSlideListener(new RangeSliderView.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                // Index 0 to 7 becomes value 1 to 8, which picks the thickness; for example, index
                // 3 gives value 4 and 1.9f. An index outside 0 to 7 matches no branch, so the
                // previous field value is written again.
                int value = index+1;
                if(value==1){shapeThickness=1.0f;}
                if(value==2){shapeThickness=1.3f;}
                if(value==3){shapeThickness=1.6f;}
                if(value==4){shapeThickness=1.9f;}
                if(value==5){shapeThickness=2.1f;}
                if(value==6){shapeThickness=2.5f;}
                if(value==7){shapeThickness=2.8f;}
                if(value==8){shapeThickness=3.1f;}

                SharedPreferences settingsPrefs = getSharedPreferences("Settings",MODE_PRIVATE);
                SharedPreferences.Editor settingsPrefEditor = settingsPrefs.edit();
                // Saved on every slide event rather than on exit; apply writes asynchronously.
                settingsPrefEditor.putFloat("shapeThickness", shapeThickness);
                settingsPrefEditor.apply();
            }
            @Override
            public void onPointerUp(boolean touchedLeftPointer) {
                // Only a left-pointer release is logged; nothing is saved here.
                if (touchedLeftPointer){
                    Log.i("onPointerUp ","was called");

                }
            }
        });
        shapeSlider.setTouchable(true);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The title is set before applyFontForToolbarTitle because that method finds the title
        // view by its text.
        getSupportActionBar().setTitle("Settings");
        applyFontForToolbarTitle(this);

        SharedPreferences showDotsPreference = getSharedPreferences("Settings", MODE_PRIVATE);
        // With "" as the default, an unsaved flag reads as unchecked below.
        showDotsSetting = showDotsPreference.getString("showDots", "");

        SharedPreferences doubleTapDeletePreference = getSharedPreferences("Settings", MODE_PRIVATE);
        doubleTapDeleteSetting = doubleTapDeletePreference.getString("doubleTapDelete", "");

        SharedPreferences doubleTapZoomPreference = getSharedPreferences("Settings", MODE_PRIVATE);
        doubleTapZoomSetting = doubleTapZoomPreference.getString("doubleTapZoom", "");

        SharedPreferences keepShapeSelectedPreference = getSharedPreferences("Settings", MODE_PRIVATE);
        keepShapeSelectedSetting = keepShapeSelectedPreference.getString("keepShapeSelected", "");

        // Only the exact string "yes" checks the box; "no", "" or any other value leaves it
        // unchecked.
        if (showDotsSetting != null && showDotsSetting.equals("yes")) {
            dotIndicatorCheckBox.setChecked(true);

        } else {

            dotIndicatorCheckBox.setChecked(false);
        }

        if(doubleTapDeleteSetting != null && doubleTapDeleteSetting.equals("yes"))
        {
            doubleTapCheckBox.setChecked(true);

        }
        else
        {
            doubleTapCheckBox.setChecked(false);
        }

        if(doubleTapZoomSetting != null && doubleTapZoomSetting.equals("yes"))
        {
            doubleTapZoomCheckBox.setChecked(true);

        }
        else
        {
            doubleTapZoomCheckBox.setChecked(false);
        }

        if(keepShapeSelectedSetting != null && keepShapeSelectedSetting.equals("yes"))
        {
            keepShapeSelectedCheckBox.setChecked(true);

        }
        else
        {
            keepShapeSelectedCheckBox.setChecked(false);
        }

        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state does not write it back. Each box stores "yes" or "no" under the same key that was
        // read above.
        keepShapeSelectedCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor keepShapeSelectedPreferenceEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
            if(isChecked)
            {
                keepShapeSelectedPreferenceEditor.putString("keepShapeSelected", "yes");
            }
            else
            {
                keepShapeSelectedPreferenceEditor.putString("keepShapeSelected", "no");
            }
            keepShapeSelectedPreferenceEditor.apply();
        });

        // Stores the double-tap zoom flag as "yes" or "no" under "doubleTapZoom".
        doubleTapZoomCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor doubleTapZoomPreferenceEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
            if(isChecked)
            {
                doubleTapZoomPreferenceEditor.putString("doubleTapZoom", "yes");
            }
            else
            {
                doubleTapZoomPreferenceEditor.putString("doubleTapZoom", "no");
            }
            doubleTapZoomPreferenceEditor.apply();
        });

        dotIndicatorCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor showDotsPreferenceEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
            if(isChecked)
            {
                showDotsPreferenceEditor.putString("showDots", "yes");
            }
            else
            {
                showDotsPreferenceEditor.putString("showDots", "no");
            }
            showDotsPreferenceEditor.apply();
        });

        // Stores the double-tap delete flag as "yes" or "no" under "doubleTapDelete"; apply saves
        // it without blocking the UI thread.
        doubleTapCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor doubleTapDeletePreferenceEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
           if(isChecked)
           {
               doubleTapDeletePreferenceEditor.putString("doubleTapDelete", "yes");
           }
           else
           {
               doubleTapDeletePreferenceEditor.putString("doubleTapDelete", "no");
           }
            doubleTapDeletePreferenceEditor.apply();
        });

    }
}
