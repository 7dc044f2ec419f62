package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.RangeSlider;
import com.HBiSoft.ProGolf.freedrawview.FreeDrawView;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.appodeal.ads.Appodeal;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.File;
import java.util.ArrayList;

public class PlayerAnalysis extends AppCompatActivity
        implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {

    private MainActivityVideoAdapter.UpdateInterface listner;

    RangeSliderView rangeSliderView;

    private GestureDetector detector;
    FrameLayout drawContainer;

    SharedPreferences fromMainPrefs;

    String fromPros = "";
    String fromFa2 = "";
    String sourceActivity = "";
    String errorText = "", keepShapeSetting;
    public static String tiemml;


    ArrayList<PathModel> pathModels = new ArrayList<>();
    ArrayList<PathModel> importedPaths = new ArrayList<>();

    FreeDrawView freeDrawView;

    boolean isPlayerReleased = false;
    boolean cancelled = false;
    boolean freeHandActive = false;
    boolean isWheelRunning = false;

    Button freeHandToolButton;

    public static int thisIsMyTime;
    /**
     * Playback speed is 1-based and shared statically; it is reset to 1 in onCreateMethods().
     */
    public static int thisIsMySpeed = 1;

    int leftTrimPosition;

    /**
     * Static reference to the current activity, set in onCreateMethods().
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;

    private int END_POSITION;

    File outputFile;

    Button cancelButton, button;

    MainActivityVideoAdapter videoAdapter;
    View overlayView;
    WheelView wheelView;

    RelativeLayout closePanel, playerControls, backgroundLayout, infoLayout, loadingLayout,
            bottomLayout3, bottomBarLayout, recordingOverlay, rightPanelLayout, frameControlsLayout,
            controlsLayout;

    LinearLayout speedControlsLayout;

    RelativeLayout exportLayout;
    RelativeLayout doneDrawingButton;

    RelativeLayout adsLayout;


    MediaInfoExtractor.MediaInfo mediaInfo;

    BoldFont boldFont;
    RelativeLayout isBottomSheetShown;
    RelativeLayout container;

    Button prevFrameButton;
    FramePlayerView framePlayer;
    SeekBar seekBar;
    RangeSlider rangeSlider;
    Button actionButton2;
    Button playButton;
    RelativeLayout swingCompareLayout;

    ImageView playButtonImage, downArrow, headerImage, playIcon;
    ImageButton backButton;
    Uri fileUri;
    Boolean pendingFlag;
    /**
     * isPaused and pendingFlag both start as Boolean.FALSE.
     */
    Boolean isPaused = pendingFlag = Boolean.FALSE;

    DrawView drawView;
    private int mColor = 0xFF0048;

    // screen recorder
    HBRecorder screenRecorder;

    private DBManager dbManager;
    SQLiteHelper databaseHelper;
    ProgressDialog progressDialog;



    String fromMainSelectVideo, deleteFlag, analysisMode, videoPath, arrowCount, resumeState;
    int duration;

    /**
     * The purchase flag is saved first. This is the value checked at startup, so later launches
     * skip ad setup even if hiding the ads fails.
     */
    private void onPurchaseSuccess() {
        //save purchase

        SharedPreferences settings = getSharedPreferences("OpenClose", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("purchasedSuccess", "purchaseWasMade");
        editor.apply();
        adsLayout.setVisibility(View.GONE);
        swingCompareLayout.setVisibility(View.GONE);
        try {
            // hide and release all ad placements
            if (Appodeal.isInitialized(579)) {
                Appodeal.hide(this, 64);
                Appodeal.hide(this, 512);
                Appodeal.hide(this, 3);

                Appodeal.destroy(64);
                Appodeal.destroy(512);
                Appodeal.destroy(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new CustomToastMessage(this, "Thank you for making a purchase");
    }


    BottomSheetDialog purchaseSheet;

    @SuppressLint("ClickableViewAccessibility")
    private void onCreateMethods() {

        if (initialized) {
            init();
            overlayView = getLayoutInflater().inflate(R.layout.bottom_sheet_purchase, (ViewGroup) getWindow().getDecorView().getRootView(), false);
            cancelButton = overlayView.findViewById(R.id.cancelBtn);
            button = overlayView.findViewById(R.id.purchaseBtn);

            boldFont = overlayView.findViewById(R.id.purchase_title);

            setTryBeforeBuyPrefs();

            SharedPreferences mPrefs = getSharedPreferences("PurchasePrice", 0);
            String price = mPrefs.getString("mPrice", "");

            if (price != null && !price.equals("")) {
                String text = "GET FULL VERSION (" + price + ")";
                button.setText(text);
            }

            purchaseSheet = new BottomSheetDialog(this);
            purchaseSheet.setContentView(overlayView);
            // Must follow setContentView, which gives overlayView the parent the behavior is read
            // from.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) overlayView.getParent());
            // The height is known only once the sheet is laid out. Setting it as the peek height
            // on show opens the sheet at full height.
            purchaseSheet.setOnShowListener(dialog -> behavior.setPeekHeight(overlayView.getHeight()));

            buyAppInit();

            this.listner = this;

            activity = this;

            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("custom-event-name"));

            swingCompareLayout = findViewById(R.id.pro_features_swing_compare);
            if (wasPurchased()) {
                swingCompareLayout.setVisibility(View.GONE);
            }

            SharedPreferences purchasePrefs = getSharedPreferences("OpenClose", 0);
            String checkIfPurchaseWasMade = purchasePrefs.getString("purchasedSuccess", "");
            // A missing flag reads as "", so ads load unless the exact purchase string was saved.
            if (checkIfPurchaseWasMade != null && !checkIfPurchaseWasMade.equals("purchaseWasMade")) {
                initAds();
                adsLayout.setVisibility(View.VISIBLE);
            }

            setExportedFileName();
            fontSetter();
            rangeSliderEvents();
            // get from settings
            fromMainPrefs = getSharedPreferences("Settings", 0);
            keepShapeSetting = fromMainPrefs.getString("keepShapeSelected", "");

            if (deleteFlag != null && deleteFlag.equals("yes")) {
                rightPanelLayout.setVisibility(View.VISIBLE);
            } else if (fromFa2 != null && fromFa2.equals("fromFA2")) {
                rightPanelLayout.setVisibility(View.VISIBLE);
            }

            doneDrawingButton.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());

            // Ends drawing mode: the overlay draw view is taken out of its container and free
            // drawing is turned off.
            doneDrawingButton.setOnClickListener(v -> {
                if (freeHandActive) {
                    freeHandActive = false;
                    doneDrawingButton.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());
                }

                doneDrawingButton.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());
                drawContainer.removeView(drawView);

                if (freeDrawView != null) {
                    freeDrawView.setEnabled(false);
                }
            });

            // create tmp folder
            outputFile = getBaseContext().getExternalFilesDir("ThumbTemp");

            databaseHelper = new SQLiteHelper(this);
            dbManager = new DBManager(this);

            videoAdapter = new MainActivityVideoAdapter(this, this,
                    importedPaths, pathModels, listner);
            drawView = new DrawView(this);
            thumbScale();
            hidePlayerControls();

            progressDialog = new ProgressDialog(this);

            hideSpeedControls();
            rangeSliderView.setFocusable(false);
            thisIsMySpeed = 1;
            rangeSliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
                @Override
                public void onSlide(int step) {
                    // Slider steps start at 0 and speed starts at 1, so step 2 gives speed 3.
                    thisIsMySpeed = step + 1;
                }

                @Override
                public void onPointerUp(boolean state) {
                    // The sheet slides away on release only when the close panel is not already
                    // shown.
                    if (state && closePanel != null && closePanel.getVisibility() == View.GONE) {
                        isBottomSheetShown.startAnimation(outToLeftAnimation(500));
                    }
                }
            });
            // A zero duration hides the sheet at startup without a visible slide. The visibility
            // changes still arrive later, posted from the worker thread.
            isBottomSheetShown.startAnimation(outToLeftAnimation(0));
            rangeSliderView.setTouchable(false);
            // press listeners
            onClickListeners();
            headerImage.startAnimation(outToTopAnimation(0));

            SharedPreferences mPrefs5 = getSharedPreferences("Settings", 0);
            String savedAudio = mPrefs5.getString("enableAudioPlayback", "");
            // Audio playback is enabled only by the exact value "yes"; a missing or other setting
            // leaves it off.
            if (savedAudio != null && !savedAudio.equals("") && savedAudio.equals("yes")) {
                audioPlaybackEnabled = true;
            } else {
                audioPlaybackEnabled = false;
            }

            framePlayer.setVideoPath(videoPath, fileUri, mediaInfo);

            // on player prepared listener
            framePlayer.setOnPreparedListener(mediaPlayer -> {
                // Set once the player is prepared and before prepared() reads the duration.
                isPlayerReleased = true;
                prepared();

                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                // Playback starts on its own only for the pros or FA2 sources, or for a delete
                // flag of "yes" when no error text was set.
                if ((fromPros != null && fromPros.equals("fromPros")) ||
                        (fromFa2 != null && fromFa2.equals("fromFA2")) ||
                        (deleteFlag != null && deleteFlag.equals("yes") && errorText.equals(""))) {

                    isTrimmed = false;
                    playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
                    showScrubberIfImportedOrPros();

                    animationHandler.post(fokkit);
                    isPendingSeek = true;
                }
            });

            // on player error listener
            framePlayer.setOnErrorListener((mediaPlayer, what, extra, videoUnavailabilityReason) -> {
                //open dialog
                if (what == 911) {
                    // errorShown lets only the first player error open a dialog; later errors are
                    // silently marked.
                    if (!errorShown) {
                        maxMediaCodecInstanceDialog("Please make sure that you do not have any camera/video applications open in the background. If you keep getting this message, please send us an email. You can also send us the log by pressing SEND LOG.", videoUnavailabilityReason, false, "maxMediaCodec", null);
                    }
                } else {
                    if (!errorShown) {
                        maxMediaCodecInstanceDialog(getResources().getString(R.string.videoError), videoUnavailabilityReason, false, "Unknown", null);
                    }
                }
                errorShown = true;
                return false;
            });


            // Playback is paused and the wheel angle is synced to the current time before leaving.
            // The cancelled flag makes startingFfmpeg run at most once, however often the button
            // is pressed.
            if (backButton != null && backButton.getVisibility() != View.GONE) {
                backButton.setOnClickListener(view -> {
                    if (framePlayer != null && framePlayer.isPlaying()) {
                        animationHandler.removeCallbacks(fokkit);
                        isPendingSeek = false;
                        playButtonImage.setImageResource(R.drawable.wheel_play_btn);

                        playIcon.setImageResource(R.drawable.analyze_play_btn);
                        framePlayer.pause();
                        wheelView.setDegreesAngle(returnAngleBasedOnCurrentTime(), false);

                    }
                    if (!cancelled) {
                        cancelled = true;
                        startingFfmpeg();
                    }
                });
            }

            // Replaces the initial mColor value with the draw colour resource.
            this.mColor = this.getApplicationContext().getResources().getColor(R.color.draw_blue);

            detector = new GestureDetector(this, new GestureDoubleTap());

            doubleTapRangeLayout = findViewById(R.id.doubleTapToHideRange);
            // Every touch on this layout goes to the gesture detector, and its result decides
            // whether the touch is consumed.
            doubleTapRangeLayout.setOnTouchListener((view, motionEvent) -> {
                Log.e("range ", "was clicked");
                return detector.onTouchEvent(motionEvent);

            });


        }
    }

    private void prepared() {
        leftTrimPosition = 0;

        duration = framePlayer.getDuration();

        try {
            rangeSlider.setTickCount(framePlayer.getDuration());
        } catch (Exception e) {
        }

        try {
            seekBar.setMax(framePlayer.getDuration());
        } catch (Exception e) {
        }

        nextFrameButtonClickEvent();
        prevFrameButtonClickEvent();

        // In wheel mode, completion loops playback; otherwise it goes to endDelay().
        framePlayer.setOnCompletionListener(mediaPlayer -> {

            if (isWheelRunning) {
                playerCompletedWheelView();
            } else {
                endDelay();
            }
        });

        // The play button is clicked for the user only when the video can seek.
        if (framePlayer.canVideoSeek()) {
            playButton.performClick();
        }

        // Milliseconds per frame, by integer division: a 3000 ms clip with 90 frames gives 33 ms,
        // which the slider uses as its current-marker step.
        int mNumFrames = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
        int interval2 = framePlayer.getDuration() / mNumFrames;

        rangeSlider.moveSeekbarCurrent(interval2);

        // Grabs one frame at one sixth of the duration as the thumbnail; a 6000 ms clip gives the
        // frame at 1000 ms.
        ExecuteThumbFFMPEG(new String[]{
                "-ss", gethhmmss(framePlayer.getDuration() / 6L),
                "-i", videoPath,
                "-v",
                "48",
                "-vframes", "1",
                outputFile + "/thumb1.bmp"});

        int maxLengthOfVideo = framePlayer.getDuration();
        // END_POSITION is filled only while still 0, so an end set earlier survives a second
        // prepare.
        if (END_POSITION == 0) {
            END_POSITION = maxLengthOfVideo;
        }

        SharedPreferences mPrefs = getSharedPreferences("FromMain", 0);
        String playerDontShowAgain = mPrefs.getString("playerDontShowAgain", "");

        // The intro dialog is skipped once "yes" is stored. Without it, only the camera view and
        // main-screen selection open the dialog; other sources start swing playback directly.
        if (playerDontShowAgain != null && !playerDontShowAgain.equals("yes")) {
            if ((sourceActivity != null && sourceActivity.equals("camView")) ||
                    (fromMainSelectVideo != null && fromMainSelectVideo.equals("yes"))) {
                newPlayerDialog();
            } else {
                if (playerIsNotNull()) {
                    swingPlay();
                }
            }
        } else {
            if (playerIsNotNull()) {
                swingPlay();
            }
        }
    }


    private void prevFrameButtonClickEvent() {
        // isWheelRunning is read when the button is clicked, not when the listener is set.
        prevFrameButton.setOnClickListener(v -> previousFrame(isWheelRunning));
    }

    private void previousFrame(boolean isWheelRunning) {
        actionButton2.setClickable(true);
        removeAllCallbacks();
        isPaused = Boolean.FALSE;
        if (isWheelRunning) {
            playButtonImage.setImageResource(R.drawable.wheel_play_btn);
        } else {
            playIcon.setImageResource(R.drawable.analyze_play_btn);
        }

        // Stepping back only happens while the position is past the left trim point, so it never
        // goes before the trimmed start.
        if (framePlayer.getCurrentPosition() > leftTrimPosition) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }

            int mNumFrames = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
            int interval2 = framePlayer.getDuration() / mNumFrames;
            // Steps back 2 ms less than one frame period, so a 33 ms period moves back 31 ms; this
            // keeps the step at or under the truncated period.
            interval2 = interval2 - 2;

            if (framePlayer.isPlaying()) {
                framePlayer.pause();
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition() - interval2);
                }
            } else {
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition() - interval2);

                }
            }

            framePlayer.getCurrentPosition();
        }
    }

    private void rangeSliderEvents() {
        rangeSlider.setRangeChangeListener((slider, leftPinIndex, rightPinIndex, currentLeft) -> {
            actionButton2.setClickable(true);
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
                removeAllCallbacks();
            }

            if (rangeSlider.isLeftPressed) {
                isPaused = Boolean.FALSE;
                playIcon.setImageResource(R.drawable.analyze_play_btn);
                framePlayer.getCurrentPosition();

                if (seekBar.getVisibility() == View.VISIBLE) {
                    seekBar.setVisibility(View.GONE);
                }

                leftTrimPosition = leftPinIndex;
                thisIsMyTime = leftPinIndex;
                rangeSlider.setLeftThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_trim_left));
                rangeSlider.setRightThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_trim_left_unselected));

                rangeSlider.setCurrentThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_current));

                // A left pin below 50 seeks to 51 instead of its own value. A pin at exactly 50
                // matches neither branch, so no seek is made.
                if (leftPinIndex < 50) {
                    if (framePlayer.canVideoSeek()) {
                        framePlayer.seekTo(51);
                    }
                } else if (leftPinIndex > 50) {
                    if (framePlayer.canVideoSeek()) {
                        framePlayer.seekTo(leftPinIndex);
                    }
                }

            }

            if (rangeSlider.isCurrentPressed) {
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(currentLeft);
                }
            }

            if (rangeSlider.isRightPressed) {
                // The right pin value replaces the duration read in prepared(), so duration holds
                // the trimmed end once the right pin is dragged.
                duration = rightPinIndex;
                isPaused = Boolean.TRUE;

                playIcon.setImageResource(R.drawable.analyze_play_btn);

                framePlayer.getCurrentPosition();
                if (seekBar.getVisibility() == View.VISIBLE) {
                    seekBar.setVisibility(View.GONE);
                }
                // Keeps the playback position at the moment the right pin was moved, as a string,
                // in a static field.
                tiemml = String.valueOf(framePlayer.getCurrentPosition());
                rangeSlider.setLeftThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_trim_left_unselected));
                rangeSlider.setRightThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_trim_left));

                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(rightPinIndex);

                }
            }

        });
    }

    /**
     * The recorder is set to non-HD video with audio at 128 kbps and 44.1 kHz.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void quickSettings() {

        screenRecorder.setAudioBitrate(128000);
        screenRecorder.setAudioSamplingRate(44100);
        screenRecorder.recordHDVideo(false);
        screenRecorder.isAudioEnabled(true);
        screenRecorder.setNotificationSmallIcon(drawable2ByteArray(R.drawable.pg_notification_icon));
        screenRecorder.setNotificationTitle("Recording your screen");
        screenRecorder.setNotificationDescription("Drag down to stop the recording");

    }

    private void outToBottuoAnimation(final String setMode) {

        final int setHeight = dpConvert.convertDpToPixelInt(60, this);

        Animation outToBottomAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        outToBottomAnimation.setDuration(300);
        outToBottomAnimation.setInterpolator(new AccelerateInterpolator());
        outToBottomAnimation.setFillAfter(true);

        // Layout params and visibility may only be changed on the UI thread, so the worker thread
        // only posts the work back.
        Thread thread = new Thread() {

            @Override
            public void run() {

                runOnUiThread(() -> {
                    ViewGroup.LayoutParams params1 = bottomLayout3.getLayoutParams();

                    if (setMode.equals("switcher")) {
                        closePanel.setVisibility(View.GONE);
                        playerControls.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        params1.height = setHeight;
                    } else {
                        // Any mode other than "switcher" collapses the bottom layout to 1 px;
                        // "switcher" sets it to 60 dp.
                        params1.height = 1;
                    }

                    backgroundLayout.setVisibility(View.GONE);
                    bottomLayout3.requestLayout();
                    playerControls.setRotation(180);

                });
            }
        };
        thread.start();

    }

    /**
     * Returns the animation at once; a background thread waits the same myTime as the animation,
     * then changes visibility on the UI thread, so the views switch when the slide ends. Each call
     * also makes the speed slider untouchable and the free-hand button unclickable.
     */
    private Animation outToLeftAnimation(final int myTime) {
        rangeSliderView.setTouchable(false);
        freeHandToolButton.setClickable(false);
        Animation outtoLeft;
        outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        outtoLeft.setDuration(myTime);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        outtoLeft.setFillAfter(true);

        Thread thread = new Thread() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                try {
                    Thread.sleep(myTime);
                } catch (InterruptedException e) {
                    Log.e("Analyze - Line 263", e.toString());
                }

                runOnUiThread(() -> {
                    if (errorText.equals("yes")) {
                        isBottomSheetShown.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        closePanel.setVisibility(View.GONE);
                        exportLayout.setVisibility(View.GONE);
                        if (recordingOverlay.getVisibility() == View.VISIBLE) {
                            recordingOverlay.setVisibility(View.GONE);
                        }

                    } else {
                        closePanel.setVisibility(View.VISIBLE);
                        exportLayout.setVisibility(View.VISIBLE);

                        isBottomSheetShown.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (screenRecorder != null) {
                                if (screenRecorder.isBusyRecording() && recordingOverlay.getVisibility() == View.GONE) {
                                    recordingOverlay.setVisibility(View.VISIBLE);
                                }
                            }
                        }


                    }

                });

            }
        };
        thread.start();
        return outtoLeft;
    }

    boolean isPortrait = false;
    boolean isTrimmed = false;

    /**
     * Same timing scheme as outToLeftAnimation. Both branches reset analysisMode to "no".
     */
    private Animation outToTopAnimation(final int myTime) {
        Animation outToTopAnimation;
        outToTopAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        outToTopAnimation.setDuration(myTime);
        outToTopAnimation.setInterpolator(new AccelerateInterpolator());
        outToTopAnimation.setFillAfter(true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(myTime);
                } catch (InterruptedException e) {
                    Log.e("Analyze - Line 263", e.toString());
                }

                runOnUiThread(() -> {
                    // The controls and right panel are shown only in landscape. An error then
                    // hides the right panel again in the branch below.
                    if (!isPortrait) {
                        controlsLayout.setVisibility(View.VISIBLE);
                        rightPanelLayout.setVisibility(View.VISIBLE);
                    }

                    if (errorText.equals("yes")) {
                        downArrow.setVisibility(View.GONE);

                        frameControlsLayout.setVisibility(View.VISIBLE);
                        rightPanelLayout.setVisibility(View.GONE);
                        speedControlsLayout.setVisibility(View.GONE);
                        analysisMode = "no";
                    } else {
                        speedControlsLayout.setVisibility(View.GONE);

                        downArrow.setVisibility(View.VISIBLE);
                        analysisMode = "no";

                    }
                });
            }
        };
        thread.start();
        return outToTopAnimation;
    }


    /**
     * Restarts playback one second after completion while the wheel is running. angleHandlerActive
     * stays true for that second, while the restart is pending.
     */
    private void playerCompletedWheelView() {

        playButtonImage.setImageResource(R.drawable.wheel_play_btn);
        angleHandlerActive = true;

        angleHandler.postDelayed(() -> runOnUiThread(() -> {
            if (audioPlaybackEnabled) {
                // With audio on, playback restarts two frame periods in, not at 0: 33 ms per frame
                // gives a seek to 66 ms.
                int mNumFrames222 = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
                int interval222 = framePlayer.getDuration() / mNumFrames222;
                interval222 = interval222 * 2;
                framePlayer.seekTo(interval222);
            }

            framePlayer.start();
            playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
            angleHandlerActive = false;

        }), 1000);
    }

    private boolean playerIsNotNull() {
        return framePlayer != null && framePlayer.playerIsNotNull();
    }


    boolean angleHandlerActive = false;
    /**
     * Created while the activity is built, so its posts run on the main thread.
     */
    Handler angleHandler = new Handler();

    boolean isPendingSeek = false;

    Handler animationHandler = new Handler();
    boolean errorShown = false, initialized = true, audioPlaybackEnabled = false;

    RelativeLayout doubleTapRangeLayout;

}
