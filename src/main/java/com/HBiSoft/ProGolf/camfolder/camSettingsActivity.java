/*
 * Lets the user pick camera capture settings and stores each choice in the private "camPrefs"
 * SharedPreferences, as a string or, for auto-save, a boolean. onCreate binds the views, attaches
 * listeners, restores switch states and summary texts from stored values, and reads the option
 * lists and counts from the launching intent. Tapping a row opens mAlertDialog, which saves the
 * tapped option through editPrefs, and editPrefs then calls updateValue to refresh the matching
 * summary. Leaving by back or by the toolbar button starts camView with this activity's intent
 * extras and finishes this screen.
 */
package com.HBiSoft.ProGolf.camfolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.Utils.LightFont;

import java.util.ArrayList;
import java.util.List;

public class camSettingsActivity extends AppCompatActivity {
    /**
     * Option lists shown in the pick dialogs. The first three come from the intent's
     * CamSettingsSerializable, and onCreate builds the delay and duration lists with nine fixed
     * entries each.
     */
    List<String> frameRateOptions;
    List<String> whiteBalanceOptions, videoCodecOptions, delayTimeOptions, durationOptions;
    /**
     * defaultFrameRate comes from the intent and is shown as the fps summary when no frame rate is
     * stored.
     */
    String defaultFrameRate, delayTime, duration;
    /**
     * Counts from the intent, used to size the dialog item arrays; a missing extra gives 0.
     */
    int whiteBalanceItemCount, frameRateItemCount, videoCodecItemCount;

    Switch audioSwitch, timerSwitch, soundSwitch, durationSwitch, autoSaveSwitch;
    LightFont whiteBalanceText, fpsText, videoCodecText, delayTimeText, durationText;

    RelativeLayout fpsLayout, whiteBalanceLayout, videoCodecLayout, timerLayout, durationLayout;


    /**
     * Saves one string choice under prefType with apply(), which writes to disk in the background,
     * then refreshes the summary text. Only the fps, white balance and codec keys change a view
     * here.
     */
    private void editPrefs(String prefType, String prefValue) {
        SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(prefType, prefValue);
        editor.apply();
        updateValue(prefType, prefValue);
    }


    /**
     * Must run before onClickListeners and the restore code in onCreate, since both use these
     * fields.
     */
    private void initViews() {

        fpsLayout = (RelativeLayout) findViewById(R.id.relFps);
        whiteBalanceLayout = (RelativeLayout) findViewById(R.id.relWhiteBalance);
        whiteBalanceText = (LightFont) findViewById(R.id.tvWhiteBalance);
        fpsText = (LightFont) findViewById(R.id.tvFps);
        videoCodecLayout = (RelativeLayout) findViewById(R.id.relVideoCodec);
        timerLayout = (RelativeLayout) findViewById(R.id.relTimer);
        videoCodecText = (LightFont) findViewById(R.id.tvVideoCodec);
        audioSwitch = (Switch) findViewById(R.id.audioSwitch);
        timerSwitch = (Switch) findViewById(R.id.timerSwitch);
        delayTimeText = (LightFont) findViewById(R.id.tvTimer);
        soundSwitch = (Switch) findViewById(R.id.soundSwitch);
        durationLayout = (RelativeLayout) findViewById(R.id.relDuration);
        durationText = (LightFont) findViewById(R.id.tvDuration);
        durationSwitch = (Switch) findViewById(R.id.durationSwitch);
        autoSaveSwitch = (Switch) findViewById(R.id.autoSaveSwitch);

    }

    /**
     * Shows a list dialog in which one tap saves a choice and closes the dialog. A stored value is
     * matched by substring, and the first match is pre-checked. With no stored value or no match,
     * defaultSelectedPos is 1-based, so 1 checks the first item; an empty list checks nothing.
     */
    private void mAlertDialog(int itemCount, List<String> mArray, String title, String prefType, int defaultSelectedPos) {
        SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);
        String prefValue = sharedPreferences.getString(prefType, null);
        // Sized by itemCount while the loop fills mArray.size() slots, so itemCount must be at
        // least the list size; any extra slots stay null.
        final String[] items = new String[itemCount];
        boolean matched = false;
        // Placeholder until a match is found; it is read only when matched is true.
        int checkedPos = 40;
        for (int i = 0; i < mArray.size(); i++) {
            items[i] = mArray.get(i);
            if (prefValue != null) {
                // Substring match, and the matched flag keeps only the first hit. A stored "5
                // Seconds" is contained in both "5 Seconds" (index 1) and "15 Seconds" (index 3)
                // of the delay list, so index 1 is checked.
                if (items[i].contains(prefValue) && !matched) {
                    Log.e("checkedpos", i + "");
                    checkedPos = i;
                    matched = true;
                }
            }
        }
        // Sized by the list rather than by itemCount, so its indexes line up with mArray.
        boolean checkedItems[] = new boolean[mArray.size()];
        if (matched) {
            checkedItems[checkedPos] = true;

        } else if (mArray.size() > 0) {
            // For the frame rate row defaultSelectedPos is frameRateItemCount, so with 4 rates
            // this sets index 3, the last item; the other rows pass 1, which selects the first
            // item.
            checkedItems[defaultSelectedPos - 1] = true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder
                .setTitle(title)
                .setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> {
                    // A multi-choice list toggles the tapped item on its own; clearing both the
                    // array and the list view keeps the tap from showing as a lasting check, since
                    // the dialog acts as a single pick.
                    checkedItems[which] = false;
                    // Uncheck the same item programmatically
                    ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    // Saving comes first, and editPrefs also updates the fps, white balance or
                    // codec text through updateValue.
                    editPrefs(prefType, mArray.get(which));
                    Log.e("mArray.get(which)", mArray.get(which) + "");
                    // updateValue does not handle the delay and duration keys, so their summaries
                    // are set here.
                    if (prefType.equals("key_delay_time")) {
                        delayTimeText.setText(mArray.get(which));
                    }
                    if (prefType.equals("key_duration_time")) {
                        durationText.setText(mArray.get(which));
                    }
                    // Closing on the first tap means each dialog takes exactly one choice.
                    dialog.dismiss();

                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each switch writes its state right away, as the string "enabled" or "disabled" (auto-save as
     * a boolean), and each row opens a pick dialog for its key. These listeners are attached
     * before onCreate restores the switches, so a restore that changes a switch's checked state
     * fires its listener and rewrites the same key.
     */
    private void onClickListeners() {
        audioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isChecked) {
                editor.putString("key_audio", "enabled");
            } else {
                editor.putString("key_audio", "disabled");
            }
            editor.apply();

        });
        timerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isChecked) {
                editor.putString("key_delay_enabled", "enabled");
            } else {
                editor.putString("key_delay_enabled", "disabled");
            }
            editor.apply();

        });
        autoSaveSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isChecked) {
                editor.putBoolean("key_auto_save", true);
            } else {
                editor.putBoolean("key_auto_save", false);
            }
            editor.apply();
        });
        durationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isChecked) {
                editor.putString("key_duration_enabled", "enabled");
            } else {
                editor.putString("key_duration_enabled", "disabled");
            }
            editor.apply();

        });
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isChecked) {
                editor.putString("key_sound_enabled", "enabled");
            } else {
                editor.putString("key_sound_enabled", "disabled");
            }
            editor.apply();

        });
        // Passing frameRateItemCount as the default position checks the last frame rate when none
        // is stored; the other dialogs default to their first option.
        fpsLayout.setOnClickListener(view -> mAlertDialog(frameRateItemCount, frameRateOptions, "Frame Rate", "key_video_fps", frameRateItemCount));
        whiteBalanceLayout.setOnClickListener(view -> mAlertDialog(whiteBalanceItemCount, whiteBalanceOptions, "White Balance", "key_white_balance", 1));
        videoCodecLayout.setOnClickListener(view -> mAlertDialog(videoCodecItemCount, videoCodecOptions, "Video Codec", "key_video_codec", 1));
        // The 9 matches the nine delay and duration entries built in onCreate.
        timerLayout.setOnClickListener(view -> mAlertDialog(9, delayTimeOptions, "Delay Time", "key_delay_time", 1));
        durationLayout.setOnClickListener(view -> mAlertDialog(9, durationOptions, "Duration Time", "key_duration_time", 1));
    }

    /**
     * Fills the three summaries from stored values, with defaultFrameRate, "AUTO" and "DEFAULT" as
     * fallbacks; the fallbacks are only shown, not saved. It reads defaultFrameRate, so onCreate
     * calls it after that field is set.
     */
    private void setPreviousSelectedAsSummary() {

        SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);
        String frameRatePrefValue = sharedPreferences.getString("key_video_fps", null);
        String whiteBalancePrefValue = sharedPreferences.getString("key_white_balance", null);
        String videoCodecPrefValue = sharedPreferences.getString("key_video_codec", null);

        if (frameRatePrefValue != null) {
            fpsText.setText(frameRatePrefValue);
        } else {
            fpsText.setText(defaultFrameRate);
        }
        if (whiteBalancePrefValue != null) {
            whiteBalanceText.setText(whiteBalancePrefValue);
        } else {
            whiteBalanceText.setText("AUTO");
        }
        if (videoCodecPrefValue != null) {
            videoCodecText.setText(videoCodecPrefValue);
        } else {
            videoCodecText.setText("DEFAULT");
        }

    }

    /**
     * Keys other than these three are ignored; this is how each saved pick from the frame rate,
     * white balance and codec dialogs reaches its text.
     */
    private void updateValue(String key, String value) {
        if (key.equals("key_video_fps")) {
            fpsText.setText(value);
        }
        if (key.equals("key_white_balance")) {
            whiteBalanceText.setText(value);
        }

        if (key.equals("key_video_codec")) {
            videoCodecText.setText(value);
        }

    }


    /**
     * Starts camView with the extras this activity was started with, so camView receives the same
     * frame rate, counts and settings object; finish() removes this screen from the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, camView.class).putExtras(getIntent()));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_cam_settings);
        setSupportActionBar(toolbar);
        RelativeLayout backButton = (RelativeLayout) toolbar.findViewById(R.id.done);

        // Same behaviour as onBackPressed.
        backButton.setOnClickListener(v -> {
            startActivity(new Intent(this, camView.class).putExtras(getIntent()));
            finish();

        });
        initViews();
        onClickListeners();
        SharedPreferences sharedPreferences = getSharedPreferences("camPrefs", Context.MODE_PRIVATE);


        delayTime = sharedPreferences.getString("key_delay_time", null);
        // An empty stored string is treated like a missing one, so the layout's text stays.
        if (delayTime != null && !delayTime.equals("")) {
            delayTimeText.setText(delayTime);
        }
        duration = sharedPreferences.getString("key_duration_time", null);
        if (duration != null && !duration.equals("")) {
            durationText.setText(duration);
        }
        // With no stored value, audio starts checked and the other switches start unchecked; a
        // value other than "enabled" or "disabled" leaves the switch as the layout set it.
        String audioValue = sharedPreferences.getString("key_audio", null);
        if (audioValue != null) {
            if (audioValue.equals("enabled")) {
                audioSwitch.setChecked(true);
            } else if (audioValue.equals("disabled")) {
                audioSwitch.setChecked(false);
            }
        } else {
            audioSwitch.setChecked(true);
        }
        String timerValue = sharedPreferences.getString("key_delay_enabled", null);
        if (timerValue != null) {
            if (timerValue.equals("enabled")) {
                timerSwitch.setChecked(true);
            } else if (timerValue.equals("disabled")) {
                timerSwitch.setChecked(false);
            }
        } else {
            timerSwitch.setChecked(false);
        }
        String durationValue = sharedPreferences.getString("key_duration_enabled", null);
        if (durationValue != null) {
            if (durationValue.equals("enabled")) {
                durationSwitch.setChecked(true);
            } else if (durationValue.equals("disabled")) {
                durationSwitch.setChecked(false);
            }
        } else {
            durationSwitch.setChecked(false);
        }
        String soundValue = sharedPreferences.getString("key_sound_enabled", null);
        if (soundValue != null) {
            if (soundValue.equals("enabled")) {
                soundSwitch.setChecked(true);
            } else if (soundValue.equals("disabled")) {
                soundSwitch.setChecked(false);
            }
        } else {
            soundSwitch.setChecked(false);
        }
        // Auto-save is stored as a boolean, unlike the other switches, and defaults to false.
        boolean autoSave = sharedPreferences.getBoolean("key_auto_save", false);
        if (autoSave) {
            autoSaveSwitch.setChecked(true);
        } else {
            autoSaveSwitch.setChecked(false);
        }
        defaultFrameRate = getIntent().getStringExtra("defaultFrameRate");
        // These extra names ("whitebalanceItemCount", "framerateItemCount", "videoCodecCount")
        // differ from the field names and must match the names the launching code uses.
        whiteBalanceItemCount = getIntent().getIntExtra("whitebalanceItemCount", 0);
        frameRateItemCount = getIntent().getIntExtra("framerateItemCount", 0);
        videoCodecItemCount = getIntent().getIntExtra("videoCodecCount", 0);

        // The intent must carry this extra; if it is missing this gives null and the getter calls
        // below throw NullPointerException.
        CamSettingsSerializable camSettingsSerializable = (CamSettingsSerializable) getIntent().getSerializableExtra("camSettingsSerializable");
        whiteBalanceOptions = camSettingsSerializable.getWhiteBalance();
        frameRateOptions = camSettingsSerializable.getmFrameRates();
        videoCodecOptions = camSettingsSerializable.getVideoCodec();
        // Delay and duration share the same nine values, and their dialogs match stored text
        // against these strings.
        delayTimeOptions = new ArrayList<String>();
        delayTimeOptions.add("3 Seconds");
        delayTimeOptions.add("5 Seconds");
        delayTimeOptions.add("10 Seconds");
        delayTimeOptions.add("15 Seconds");
        delayTimeOptions.add("20 Seconds");
        delayTimeOptions.add("30 Seconds");
        delayTimeOptions.add("40 Seconds");
        delayTimeOptions.add("50 Seconds");
        delayTimeOptions.add("60 Seconds");
        durationOptions = new ArrayList<String>();
        durationOptions.add("3 Seconds");
        durationOptions.add("5 Seconds");
        durationOptions.add("10 Seconds");
        durationOptions.add("15 Seconds");
        durationOptions.add("20 Seconds");
        durationOptions.add("30 Seconds");
        durationOptions.add("40 Seconds");
        durationOptions.add("50 Seconds");
        durationOptions.add("60 Seconds");

        camSettingsSerializable.getGrid();

        // Runs last because it needs defaultFrameRate from the intent.
        setPreviousSelectedAsSummary();

    }
}
