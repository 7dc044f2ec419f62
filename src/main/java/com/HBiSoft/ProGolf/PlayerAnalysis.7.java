package com.HBiSoft.ProGolf;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFtask;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video analysis screen that chains FFmpeg thumbnail extraction, records the screen through
 * HBRecorder, and asks for a name before saving an image.
 */
public class PlayerAnalysis extends AppCompatActivity
                                                      implements CustomModel.OnCustomStateListener,
                                                      MainActivityVideoAdapter.UpdateInterface,HBRecorderListener {
    FrameLayout drawContainer;
    RelativeLayout bottomLayout;
    RelativeLayout secondaryLayout;
    Button captureButton;
    FramePlayerView framePlayer;
    RangeSliderView rangeSlider;
    Typeface boldTypeface;
    Typeface bodyFont;
    Boolean pendingFlag;
    FFtask convertTask;
    RelativeLayout recordingOverlay;
    Animation blinkAnimation;
    HBRecorder screenRecorder;
    ProgressDialog progressDialog;
    File outputFile;
    Uri fileUri;
    String videoPath;
    String fileName;
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView angleIcon;
    ImageView compareIcon;
    /**
     * Set by HBRecorderOnError and cleared by HBRecorderOnComplete.
     */
    boolean isPlayingFinished = false;
    String headerText = "";
    String imageFileName="";
    String saveMode = "";

    public void ExecuteThumbFFMPEG(String[] thumbs) {

        ExecuteCallback listener = new ExecuteCallback() {
            @Override
            public void onSuccess() {
                // Each thumbnail is a third of the player view in each dimension, e.g. a 1080x1920
                // view gives "360:640".
                int eachThumbFrameWidth = framePlayer.getWidth()/3;
                int eachThumbFrameHeight = framePlayer.getHeight()/3;
                String thumbnailSize = eachThumbFrameWidth + ":" + eachThumbFrameHeight;
                try {
                    String thumb1Path = outputFile + "/thumb1.bmp";
                    String thumb2Path = outputFile + "/thumb2.bmp";
                    String thumb3Path = outputFile + "/thumb3.bmp";
                    String thumb4Path = outputFile + "/thumb4.bmp";
                    String thumb5Path = outputFile + "/thumb5.bmp";

                    // This gives five evenly spaced slots, so the last position (5 × interval)
                    // falls before the end. With a duration of 60000 the interval is 10000, and
                    // thumbs 2 to 5 sit at 20000, 30000, 40000 and 50000.
                    final long interval = framePlayer.getDuration() / (5 + 1);

                    long thumb2Time = interval + interval;
                    long thumb3Time = thumb2Time + interval;
                    long thumb4Time = thumb3Time + interval;
                    long thumb5Time = thumb4Time + interval;

                    String thumb2Pos = gethhmmss(thumb2Time);
                    String thumb3Pos = gethhmmss(thumb3Time);
                    String thumb4Pos = gethhmmss(thumb4Time);
                    String thumb5Pos = gethhmmss(thumb5Time);

                    File finalThumb1 = new File(thumb1Path);
                    File finalThumb2 = new File(thumb2Path);
                    File finalThumb3 = new File(thumb3Path);
                    File finalThumb4 = new File(thumb4Path);
                    File finalThumb5 = new File(thumb5Path);
                    // Thumbnails are made one at a time. Each successful run shows the newest
                    // finished file and starts FFmpeg for the next one, so with files written in
                    // order only one branch matches per callback. Nothing here writes thumb1.bmp,
                    // so the chain only moves on once that file exists. A file already on disk is
                    // reused rather than made again.
                    if (finalThumb1.exists() && !finalThumb2.exists()) {
                        try {
                            // NO_CACHE makes Picasso read the file again, so a file rewritten at
                            // the same path is not served from memory.
                            Picasso.get().load("file://" + thumb1Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageOne);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String[] thumb2 = {"-ss", thumb2Pos, "-i", videoPath, "-vframes", "1", "-s", thumbnailSize, outputFile + "/thumb2.bmp"};
                        ExecuteThumbFFMPEG(thumb2);
                    }
                    if (finalThumb2.exists() && !finalThumb3.exists()) {
                        try {
                            Picasso.get().load("file://" + thumb2Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageTwo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String[] thumb3 = {"-ss", thumb3Pos, "-i", videoPath, "-vframes", "1", "-s", thumbnailSize, outputFile + "/thumb3.bmp"};
                        ExecuteThumbFFMPEG(thumb3);
                    }
                    if (finalThumb3.exists() && !finalThumb4.exists()) {
                        try {
                            Picasso.get().load("file://" + thumb3Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageThree);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String[] thumb4 = {"-ss", thumb4Pos, "-i", videoPath, "-vframes", "1", "-s", thumbnailSize, outputFile + "/thumb4.bmp"};
                        ExecuteThumbFFMPEG(thumb4);
                    }
                    if (finalThumb4.exists() && !finalThumb5.exists()) {
                        try {
                            Picasso.get().load("file://" + thumb4Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(angleIcon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String[] thumb5 = {"-ss", thumb5Pos, "-i", videoPath, "-vframes", "1", "-s", thumbnailSize, outputFile + "/thumb5.bmp"};
                        ExecuteThumbFFMPEG(thumb5);
                    }
                    if (finalThumb5.exists()) {
                        try {
                            Picasso.get().load("file://" + thumb5Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(compareIcon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String s) {
                // A failed run also ends the chain; nothing retries it.
                Log.d("[fail]", s);
            }

            @Override
            public void onProgress(String s) {
                Log.d("FFMPEG PROCESS --", s);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }
        };
        // convertTask only keeps the most recent run of the chain.
        convertTask = FFmpeg.execute(thumbs, listener);
    }

    void setAspectRatio(int w, int h) {
        // Reduces to lowest terms with the longer side first, e.g. 1920x1080 (gcd 120) and
        // 1080x1920 both give 16/9.
        int common = gcd(w, h);
        if (w > h) {
            logRatio(w / common, h / common);
        } else {
            logRatio(h / common, w / common);
        }
    }

    @Override
    public void HBRecorderOnComplete() {

        // isPlayingFinished is true only after HBRecorderOnError. It suppresses the success toast
        // and gallery update for that one completion.
        if (!isPlayingFinished) {
            try {
                recordingOverlay.clearAnimation();
                recordingOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new CustomToastMessage(this, "Saved to Gallery");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Update gallery depending on SDK Level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (screenRecorder.wasUriSet()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        updateGalleryUri();
                    }
                } else {
                    refreshGalleryFile();
                }
            }
        }
        // The flag is cleared on every completion and nowhere else, so the next recording reports
        // normally.
        isPlayingFinished = false;


    }


    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        // This marks the recording as failed so a completion callback that follows does not report
        // "Saved to Gallery".
        isPlayingFinished = true;
        try {
            recordingOverlay.clearAnimation();
            recordingOverlay.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new CustomToastMessage(this, "Error capturing screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void HBRecorderOnStart() {
        if (recordingOverlay.getVisibility() == View.GONE) {
            recordingOverlay.setVisibility(View.VISIBLE);
        }
        // Blinks the overlay: it fades in over 500 ms, then reverses, and repeats until
        // clearAnimation runs in the complete or error callback.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(20);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        recordingOverlay.startAnimation(blinkAnimation);

    }



    void logRatio(int w, int h) {
        String sideBySide = w + "/" + h + "/2";
        String sideBySideReverse = h + "/" + w + "/2";
    }





    public void ImageAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper
                (PlayerAnalysis.this, R.style.myDialog));

        LayoutInflater inflater = LayoutInflater.from(this);
        View addReasonDialog = inflater.inflate(R.layout.activity_custom_dialog, null);
        TextView title = addReasonDialog.findViewById(R.id.title);
        final EditText input = addReasonDialog.findViewById(R.id.edit1);
        TextView alertDesc = addReasonDialog.findViewById(R.id.alertdesc);
        // This is read right after inflation, before the user can type, so it holds only the
        // layout's initial text.
        headerText = input.getText().toString();
        input.setHint(R.string.alert_dialog_image_hint);
        title.setText(R.string.alert_dialog_image_title);
        alertDesc.setVisibility(View.GONE);
        InputMethodManager imm =
                (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        title.setTypeface(boldTypeface);
        input.setTypeface(bodyFont);
        // The empty listener makes the builder create the neutral button. Its real handler is
        // attached after show(), which keeps the dialog open so the timestamp lands in the field.
        builder.setNeutralButton("Use Time Stamp", (dialogInterface, i) -> {

        });
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            // An empty name opens a fresh dialog and shows a toast, and this one closes as the
            // positive button always does.
            if (!input.getText().toString().isEmpty()) {
                // progressDialog must already exist. It is shown before the save task starts and
                // is not dismissed here.
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Apostrophes are dropped, e.g. "swing'1" becomes "swing1.jpeg". A name made only
                // of apostrophes becomes ".jpeg".
                if (input.getText().toString().contains("'")) {
                    imageFileName = input.getText().toString();
                    imageFileName = imageFileName.replace("'", "");

                    // Only a lowercase ".jpeg" ending is kept as is; ".jpg" or ".JPEG" gets
                    // ".jpeg" appended.
                    if(imageFileName.endsWith(".jpeg")){
                        //nothing to change
                        dialogInterface.dismiss();
                        // saveMode is set before the task starts so the task sees "first".
                        saveMode = "first";
                        new bitmapAsyncTask().execute();
                    }else {
                        //adding jpeg to the file name
                        imageFileName = imageFileName + ".jpeg";
                        dialogInterface.dismiss();
                        saveMode = "first";
                        new PlayerAnalysis.bitmapAsyncTask().execute();
                    }


                } else {
                    imageFileName = input.getText().toString();

                    if(imageFileName.endsWith(".jpeg")){
                        //nothing to change
                        dialogInterface.dismiss();
                        saveMode = "first";
                        new bitmapAsyncTask().execute();
                    }else {
                        //adding jpeg to the file name
                        imageFileName = imageFileName + ".jpeg";
                        dialogInterface.dismiss();
                        saveMode = "first";
                        new PlayerAnalysis.bitmapAsyncTask().execute();
                    }

                }
            } else {
                ImageAlert();
                new CustomToastMessage(this, "Please enter an image name");
            }
        });
        builder.setNegativeButton("CANCEL", (dialog, i) -> {
            InputMethodManager imm1 =
                    (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            if(imm1 != null){
                imm1.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            dialog.dismiss();
        });
        builder.setView(addReasonDialog);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show(), so all button styling must come after
        // it.
        Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBtn.setTypeface(boldTypeface);
        Button cancelBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelBtn.setTypeface(boldTypeface);
        Button neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralBtn.setTypeface(boldTypeface);

        neutralBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_grey));
        okBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
        cancelBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
        //auto date in file name
        neutralBtn.setOnClickListener(v -> {
            //hide the keyboard while using timestamp
            String currentDateandTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",
                    Locale.getDefault()).format(new Date());
            InputMethodManager imm12 =
                    (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            if(imm12 != null){
                imm12.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            // Only the field is filled; saving still goes through OK, which adds ".jpeg".
            input.setText(currentDateandTime);
        });
        input.setOnEditorActionListener((v, i, event) -> {
            // && binds tighter than ||, so IME_ACTION_DONE triggers OK even with a null event,
            // while Enter triggers it only with an event. Returning false leaves default handling
            // in place.
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return false;
        });


    }

    /**
     * Tells the user that saving is blocked while the video is flipped; it offers only OK.
     */
    public void ImageFlippedAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper
                (PlayerAnalysis.this, R.style.myDialog));

        View view = View.inflate(getApplicationContext(), R.layout.dialog_image_or_video, null);
        TextView title =  view.findViewById(R.id.title);
        TextView message =  view.findViewById(R.id.dialog_desc);
        title.setText("Video is flipped");
        message.setText("Unfortunately, You can't save the file when the video is flipped. Please flip the video back to it's original rotation before saving.");
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTypeface(boldTypeface);
        message.setTypeface(bodyFont);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBtn.setTypeface(boldTypeface);
        okBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));

    }
}
