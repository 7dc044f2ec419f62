package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.RangeSlider;
import com.HBiSoft.ProGolf.camfolder.camView;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.topsnackbar.TSnackbar;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.appodeal.ads.Appodeal;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen swing analysis screen: frame player, drawing overlay, speed controls and screen
 * recording. Its launch mode comes from intent extras and the "FromMain" preferences.
 */
public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {
    /**
     * These start as empty strings, so equals calls on them cannot throw before they are assigned.
     */
    String fromPros = "", lengthText = "", fromFa2 = "", sourceActivity = "", errorText = "";
    String deleteFlag, imageId, entryId, secondId, exitFlag, videoPath, camSelection, onlyCam, fromMainSelectVideo;
    FramePlayerView framePlayer;
    MediaInfoExtractor.MediaInfo mediaInfo;
    RelativeLayout controlsLayout, frameControlsLayout, backgroundLayout, infoLayout, fadeLayout;
    WheelView wheelView;
    ImageView headerImage, compareIcon, angleIcon, imageOne, imageTwo, imageThree, playIcon, playButtonImage, downArrow, previewImage;
    TextView speed100Text, speed25Text;
    RelativeLayout closePanel, loadingLayout, isBottomSheetShown, doneDrawingButton, bottomLayout, bottomLayout2, playerControls, adsLayout,
            bottomBarLayout, bottomLayout3, exportLayout, compareSwingButton, recordingOverlay;
    RelativeLayout container;
    RangeSlider rangeSlider;
    LinearLayout speedControlsLayout, controlsLayout2;
    /**
     * Static, so every instance shares one speed value, read through getSpeed.
     */
    public static int thisIsMySpeed = 1;
    RangeSliderView rangeSliderView;
    SeekBar seekBar;
    Button actionButton, prevFrameButton, playButton, freeHandToolButton, cancelButton, actionButton2, frameStepButton;
    ImageButton backButton;
    FrameLayout drawContainer, allToHideContainer, childContainer;
    /**
     * Static, so it is shared across instances and keeps the last view assigned in init.
     */
    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;
    Button drawButton, colorPopupButton, undoButton, exportButton;
    FrameLayout notchSideLayout;
    ZoomLayout zoomLayout;
    boolean isPortrait = false;
    BoldFont boldFont;
    Uri videoUri2, fileUri;
    HBRecorder screenRecorder;

    @SuppressLint("SourceLockedOrientationActivity")
    private void handlePrefsAndStringExtras() {
        //Get shared preferences
        SharedPreferences prefs = getSharedPreferences("FromMain", MODE_PRIVATE);
        // Missing keys read as "", so these three fields are never null after this step.
        onlyCam = prefs.getString("onlyCam", "");
        exitFlag = prefs.getString("main", "");
        errorText = prefs.getString("student", "");

        //Get Intents
        entryId = getIntent().getStringExtra("iddd");
        secondId = getIntent().getStringExtra("_idd");
        videoPath = getIntent().getStringExtra("videoUri");
        camSelection = getIntent().getStringExtra("whatCamWasSelected");


        if (videoPath != null) {
            videoUri2 = Uri.parse(videoPath);
        }
        // String.valueOf turns a missing extra into the text "null", so fromPros, fromFa2, imageId
        // and sourceActivity are never null. lengthText and deleteFlag can still be null.
        fromPros = String.valueOf(getIntent().getStringExtra("fromPros"));
        lengthText = getIntent().getStringExtra("proOrientation");
        fromFa2 = String.valueOf(getIntent().getStringExtra("fromFA2"));
        imageId = String.valueOf(getIntent().getStringExtra("imageid"));
        sourceActivity = String.valueOf(getIntent().getStringExtra("camView"));
        getIntent().getStringExtra("title");
        getIntent().getStringExtra("desc");
        deleteFlag = getIntent().getStringExtra("fromStudentAdapter");
        fromMainSelectVideo = getIntent().getStringExtra("fromMainSelectVideo");

        if (onlyCam != null && onlyCam.equals("yes")) {
            // File rejects a null path, so this branch requires the videoUri extra whenever
            // onlyCam is "yes".
            File file = new File(videoPath);
            // The recording from camView no longer exists on disk. Clear the flags, start camView
            // again in portrait, and close this screen instead of loading a player.
            if (sourceActivity != null && sourceActivity.equals("camView") && !file.exists()) {
                //Reset shared preferences
                SharedPreferences prefs2 = this.getSharedPreferences("FromMain", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs2.edit();
                editor.putString("onlycompareCam", "");
                editor.putString("main", "");
                editor.apply();
                Intent intent = new Intent(PlayerAnalysis.this, camView.class);
                startActivity(intent);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                playerDeleteFile(videoPath);
                destroyPlayer();
                finish();
            }
        }

        // "yes" under the "student" key puts the screen into import mode. That mode shows this
        // hint and keeps closePanel hidden in inToBottuoAnimation.
        if (errorText.equals("yes")) {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

            final TSnackbar snackbar = TSnackbar
                    .make(findViewById(android.R.id.content), "Student videos needs to be imported first.\nSelect start and end points, then press done", 0);
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            int primaryDark = Color.parseColor("#292929");
            snackbarView.setBackgroundColor(primaryDark);
            // A styling failure is only logged, and the snackbar is still shown.
            try {
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(font);


            } catch (Exception e) {
                e.printStackTrace();
            }
            snackbar.show();
            final ViewTreeObserver viewTreeObserver = snackbarView.getViewTreeObserver();

            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Keep the snackbar clear of a display cutout
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // Window insets are only known after layout, which is why this
                                // runs in a global layout listener and not directly after show.
                                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                                if (cutout != null) {
                                    // In portrait the cutout sits at the top, and in landscape at
                                    // the left. A zero inset leaves the margin unchanged.
                                    if (isPortrait) {
                                        if (cutout.getSafeInsetTop() != 0) {
                                            setTSnackbarMargin(snackbarView, 0, cutout.getSafeInsetTop());
                                        }
                                    } else {
                                        if (cutout.getSafeInsetLeft() != 0) {
                                            setTSnackbarMargin(snackbarView, cutout.getSafeInsetLeft(), 0);
                                        }
                                    }
                                }

                            }
                            // The listener is removed after its first successful pass, so the
                            // margin is set once. An exception skips this line, so the listener
                            // runs again on the next layout.
                            snackbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    public static int getSpeed() {
        return thisIsMySpeed;
    }

    @SuppressLint("SetTextI18n")
    private void handleTryBeforeBuyPrefs(int tries, String whichTry) {
        switch (whichTry) {
            case "freehand":
            case "arrow":
            case "angle":
                boldFont.setText("UNLOCK ALL FEATURES");
                // Drawing tools offer a free try only when exactly one is left.
                if (tries == 1) {
                    cancelButton.setText("Try it for free");
                } else {
                    cancelButton.setText("CANCEL");
                }
                break;
            case "compareswing":
                boldFont.setText("UNLOCK SWING COMPARISON");
                // Swing comparison shows the remaining count while 1 to 3 tries are left, for
                // example "Try it for free (2)".
                if (tries == 3 || tries == 2 || tries == 1) {
                    String msg = "Try it for free (" + tries + ")";
                    cancelButton.setText(msg);
                } else {
                    cancelButton.setText("CANCEL");
                }
                break;
        }

    }

    private void init() {
        downArrow = findViewById(R.id.downdroper);
        fadeLayout = findViewById(R.id.seekIndicator);
        drawButton = findViewById(R.id.ShapePopup);
        colorPopupButton = findViewById(R.id.ColorPopup);
        undoButton = findViewById(R.id.btnUndo);
        shapesView = findViewById(R.id.edgeAdjustViewAnalyzeActivity);
        playerControls = findViewById(R.id.playerControlsContainer);
        backgroundLayout = findViewById(R.id.mediaButtonsHolder);
        bottomLayout = findViewById(R.id.shapesView);
        bottomLayout2 = findViewById(R.id.colorView);
        bottomLayout3 = findViewById(R.id.bot);
        rangeSliderView = findViewById(R.id.reversedSeekBar);
        framePlayer = findViewById(R.id.mFramePlayerView);
        loadingLayout = findViewById(R.id.prepare_video_progressbar);
        doneDrawingButton = findViewById(R.id.btnDoneDrawingShape);
        exportButton = findViewById(R.id.btnExport);
        allToHideContainer = findViewById(R.id.allToHide_container);
        exportLayout = findViewById(R.id.switch_scrubber);
        infoLayout = findViewById(R.id.wheelPlayPause);
        playButtonImage = findViewById(R.id.wheelPlayPauseIV);
        bottomBarLayout = findViewById(R.id.wheelHolder);
        wheelView = (WheelView) findViewById(R.id.horizontalWheelView);
        compareSwingButton = findViewById(R.id.go_to_compare);
        controlsLayout = findViewById(R.id.rotate_video);
        adsLayout = findViewById(R.id.pro_features_drawing_tools);
        actionButton2 = findViewById(R.id.playBtn);
        frameStepButton = findViewById(R.id.btnInfo);
        notchSideLayout = findViewById(R.id.playerViewHolder);
        controlsLayout2 = findViewById(R.id.thumbsHolder);
        previewImage = findViewById(R.id.imageViewImageOne);
        zoomLayout = findViewById(R.id.zoomLayout);
        playButton = findViewById(R.id.nextFrameBtn);
        speed100Text = findViewById(R.id.speed100);
        speed25Text = findViewById(R.id.speed25);
        imageOne = findViewById(R.id.imgOne);
        imageTwo = findViewById(R.id.imgTwo);
        imageThree = findViewById(R.id.imgThree);
        angleIcon = findViewById(R.id.imgFour);
        compareIcon = findViewById(R.id.imgFive);
        actionButton = findViewById(R.id.btnHideTools);
        headerImage = findViewById(R.id.IVMenu);
        speedControlsLayout = findViewById(R.id.toolsBtnClicks);
        closePanel = findViewById(R.id.hideSpeed);
        isBottomSheetShown = findViewById(R.id.mSpeedControlsContainer);
        container = findViewById(R.id.mContainer);
        rangeSlider = findViewById(R.id.mrange_sliderr);
        prevFrameButton = findViewById(R.id.prevFrameBtn);
        freeHandToolButton = findViewById(R.id.hide_speed_btn_click);
        seekBar = findViewById(R.id.currentPositionThumb);
        backButton = findViewById(R.id.saveItImg);
        frameControlsLayout = findViewById(R.id.saveIt);
        playIcon = findViewById(R.id.playImv);
        drawContainer = findViewById(R.id.shapesPr);
        recordingOverlay = findViewById(R.id.stop_screen_recording);
        childContainer = findViewById(R.id.mChild);
    }

    private void hidePlayerControls() {
        // A tap on the controls toggles them: hide when the button bar is visible, otherwise show
        // it.
        playerControls.setOnClickListener(view -> {
            if (backgroundLayout.getVisibility() == View.VISIBLE) {
                outToBottuoAnimation("");
            } else {
                inToBottuoAnimation("");
            }
        });
    }

    private void inToBottuoAnimation(final String whichAnimation) {
        // The bottom bar is restored to a fixed 60 dp.
        final int toHeight = dpConvert.convertDpToPixelInt(60.0f, this);

        Animation inFromTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        inFromTopAnimation.setDuration(300);
        inFromTopAnimation.setInterpolator(new AccelerateInterpolator());
        inFromTopAnimation.setFillAfter(true);

        new Thread() {

            public void run() {

                // Every view change here is posted to the UI thread, because views may only be
                // touched there.
                runOnUiThread(() -> {
                    if (!errorText.equals("yes") && closePanel.getVisibility() != View.VISIBLE) {
                        closePanel.setVisibility(View.VISIBLE);
                    }
                    // "switcher" swaps the wheel controls back for the normal player controls.
                    if (whichAnimation.equals("switcher")) {
                        infoLayout.setVisibility(View.GONE);
                        playerControls.setVisibility(View.VISIBLE);
                        bottomBarLayout.setVisibility(View.GONE);
                    }
                    backgroundLayout.setVisibility(View.VISIBLE);
                    bottomLayout3.getLayoutParams().height = toHeight;
                    bottomLayout3.requestLayout();
                    playerControls.setRotation(0);
                });

            }
        }.start();

    }

    private void initAds() {
        // Hide is only called once the SDK reports itself initialized for the same ad type value.
        if (Appodeal.isInitialized(64)) {
            Appodeal.hide(this, 64); //Hide banner ads
        }
    }

    private void hideSpeedControls() {
        freeHandToolButton.setOnClickListener(view -> {
            isBottomSheetShown.startAnimation(outToLeftAnimation(500));
        });
    }

    /**
     * The sheet is made visible as a side effect, so the caller must start the returned animation
     * right away.
     */
    private Animation inFromLeftAnimation() {
        isBottomSheetShown.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);

        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(200);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        inFromLeft.setFillAfter(true);
        new Thread() {

            public void run() {
                try {
                    // Touch is re-enabled 400 ms later, after the 200 ms slide has ended. An
                    // interrupted sleep is logged and re-enables touch early.
                    sleep(400);
                } catch (InterruptedException e) {
                    Log.e("Analyze - Line 263", e.toString());
                }
                runOnUiThread(() -> {
                    rangeSliderView.setTouchable(true);
                    freeHandToolButton.setClickable(true);
                });
            }
        }.start();
        return inFromLeft;
    }


    /**
     * Slides in from one parent height above its place over 100 ms, and stays there afterwards.
     */
    private Animation inFromTopAnimation() {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(100);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        inFromLeft.setFillAfter(true);
        return inFromLeft;
    }

    /**
     * Formats milliseconds as hh:mm:ss.mmm. For example, 3723456 gives 01:02:03.456. Hours are not
     * wrapped and may exceed two digits.
     */
    private String gethhmmss(long toHHMMSS) {
        return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(toHHMMSS),
                TimeUnit.MILLISECONDS.toMinutes(toHHMMSS) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(toHHMMSS) % TimeUnit.MINUTES.toSeconds(1), toHHMMSS % 1000);
    }

    private void goToCompareSwing() {
        // Any active screen recording is stopped before leaving, so it does not outlive this
        // screen. An overlay error does not prevent the stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (screenRecorder != null) {
                if (screenRecorder.isBusyRecording()) {
                    try {
                        recordingOverlay.clearAnimation();
                        recordingOverlay.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    screenRecorder.stopScreenRecording();
                }
            }
        }

        Intent intent = new Intent(PlayerAnalysis.this, CompareSwing.class);
        intent.putExtra("path", videoPath);
        // mediaInfo must already be loaded, because it is dereferenced here.
        intent.putExtra("frames", String.valueOf(mediaInfo.totalFrames));
        intent.putExtra("imageId", imageId);
        intent.putExtra("fromMain", exitFlag);

        // exitFlag has already been copied into the intent, so clearing "main" here does not lose
        // it. Clearing "student" keeps the next launch out of import mode.
        SharedPreferences prefs = this.getSharedPreferences("FromMain", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("student", "");
        editor.putString("main", "");
        editor.apply();
        // Callbacks are removed before the player is destroyed, so none fire against a released
        // player.
        removeAllCallbacks();
        startActivity(intent);
        destroyPlayer();
        finish();
    }

    private String generateFileName() {
        // The name resolves only to the second, so two calls within the same second give the same
        // name.
        String uuid = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()))
                .replace(" ", "");
        return uuid;
    }

    /**
     * Returns the given width made even. For example, 1081 becomes 1080, and 1080 is unchanged.
     * mediaInfo must already be loaded.
     */
    private int getPlayerWidth(int width) {
        int playerWidth = width;
        double widthDouble = mediaInfo.width;
        double heightDouble = mediaInfo.height;
        double halfWidth = width / 2.0;
        // Round an odd width down to an even one
        if (halfWidth - (int) halfWidth != 0) {
            Log.e("BRASSA", String.valueOf(Math.floor(halfWidth) * 2));
            playerWidth = (int) Math.floor(halfWidth) * 2;
        }
        return playerWidth;
    }

}
