package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.freedrawview.FreeDrawView;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.File;

public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {

    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;
    RelativeLayout controlsLayout;
    RelativeLayout compareSwingButton;
    FramePlayerView framePlayer;
    ImageView playButtonImage;
    ImageView playIcon;
    ImageView downArrow;
    ImageView headerImage;
    String videoPath;
    String onlyCam;
    String deleteFlag;
    String exitFlag;
    String mediaName;
    String selectedMode;
    FreeDrawView freeDrawView;
    RelativeLayout bottomLayout;
    RelativeLayout bottomLayout2;
    RelativeLayout closePanel;
    Button actionButton2;
    Button actionButton;
    Button drawButton;
    Button colorPopupButton;
    Button undoButton;
    Button exportButton;
    LinearLayout speedControlsLayout;
    Button playButton;
    Button frameStepButton;
    RelativeLayout isBottomSheetShown;
    RelativeLayout infoLayout;
    RelativeLayout exportLayout;
    RelativeLayout backgroundLayout;
    RelativeLayout recordingOverlay;
    WheelView wheelView;
    HBRecorder screenRecorder;
    int durationMs;
    File outputFile;
    Uri fileUri;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();
    MediaInfoExtractor.MediaInfo mediaInfo;
    Boolean playState;
    /**
     * The chained assignment sets both playState and isPaused to FALSE.
     */
    Boolean isPaused = playState = Boolean.FALSE;
    SeekBar seekBar;
    int leftTrimPosition;
    int duration;
    String mediaType = "";
    String fromPros = "";
    String fromFa2 = "";
    String pendingAction;
    boolean isPlayerReleased = false;
    boolean frameSized = false;
    boolean isWheelRunning = false;
    boolean angleHandlerActive = false;
    Handler angleHandler = new Handler();
    boolean hideHandlerPending=false;
    Handler delayHandler = new Handler();
    boolean isPendingSeek = false;
    Handler animationHandler = new Handler();
    boolean isPortrait = false;
    boolean conversionStarted = false;
    BillingProcessor billingProcessor;
    boolean conversionFailed = false;
    boolean wheelAnimating = false;
    boolean isTrimmed = false;
    Typeface bodyFont;
    Typeface boldTypeface;
    FrameLayout drawContainer;
    /**
     * Polls every 50 ms while the wheel is not running. Once isWheelRunning is true, the runnable
     * stops posting itself and the loop ends.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            if (!isWheelRunning) {
                LongOperation longOperation = new LongOperation();
                longOperation.execute();
                handler.postDelayed(PlayerAnalysis.this.runnableCode, 50);
            }
        }
    };

    /**
     * The MediaInfoExtractor path tries an FFmpeg re-encode at most once. conversionFailed is set
     * before the conversion starts, so any later call on this path shows "Unable to convert video"
     * and ends the activity. Every other caller gets a blocking error dialog instead.
     */
    private void maxMediaCodecInstanceDialog(String tx, String from, final boolean doexit, String msgType, final String uri) {
        if (from.contains("MediaInfoExtractor")) {
            if (conversionFailed) {
                CustomToastMessage case3 = new CustomToastMessage(this, "Unable to convert video");
                endActivity(exitFlag.equals("yes"));
            } else {
                // Both flags are set up front so that a second failure report is not retried but
                // handled by the branch above.
                conversionStarted = true;
                conversionFailed = true;
                File convertedFile = this.getBaseContext().getExternalFilesDir("ConvertedTemp");
                if (convertedFile != null) {
                    if (!convertedFile.exists()) {
                        if (convertedFile.mkdir()) {
                            Log.i("ConvertedTemp", "Created");
                        }
                    }
                }
                mediaType = "video";
                // The duration is only probed when it is still unknown and a uri was given. A
                // missing or non-numeric metadata value throws inside the try, and durationMs then
                // stays 0.
                if (durationMs == 0 && uri != null) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(uri);
                        durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        retriever.release();
                    } catch (Exception e) {
                        Log.e("Exception - ", "FAILED TO GET VIDEO DURATION");
                    }
                }
                // The video is re-encoded with libx264 at CRF 18 and the audio stream is copied
                // unchanged. The output name is fixed, so every conversion targets the same
                // Converted.mp4.
                String[] cmd = new String[]{"-i", videoPath, "-crf", "18", "-c:v", "libx264", "-c:a", "copy", convertedFile + "/Converted.mp4"};
                ExecuteFFMPEG(cmd, convertedFile + "/Converted.mp4");
            }
        } else {
            Typeface albusBody = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
            Typeface albusBold = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, R.style.myDialog));
            LayoutInflater inflater = LayoutInflater.from(this);
            View promptsView = inflater.inflate(R.layout.dialog_image_or_video, null);
            builder.setView(promptsView);
            final TextView title = (TextView) promptsView.findViewById(R.id.title);
            TextView txT = (TextView) promptsView.findViewById(R.id.dialog_desc);
            if (msgType.equals("FileNotFoundException")) {
                title.setText("FileNotFoundException");
            } else {
                title.setText("Error trying to open video");
            }
            title.setTypeface(albusBold);
            txT.setText(tx);
            txT.setTypeface(albusBody);

            // Without doexit, the "student" and "main" entries in FromMain are cleared, temp files
            // are deleted and the player is destroyed before finishing.
            builder.setPositiveButton("OK", (dialog, which) -> {
                if (doexit) {
                    finish();
                } else {
                    SharedPreferences prefsss = getSharedPreferences("FromMain", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefsss.edit();
                    editor.putString("student", "");
                    editor.putString("main", "");
                    editor.apply();
                    DeleteThumbs.deleteTempFiles(getBaseContext());
                    destroyPlayer();
                    finish();
                }
            });
            builder.setNegativeButton("Send Log", (dialog, which) -> sendEmailLog(from, doexit));
            // Not cancelable, so the dialog can only be left through OK or Send Log.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            // AlertDialog buttons only exist after show(), so they are styled afterwards.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(albusBody);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));

        }
    }

    /**
     * Steps forward two frames. The frame length is the player duration divided by totalFrames,
     * using integer division: for 3000 ms and 90 frames that is 33 ms, so one step is 66 ms.
     * totalFrames must be non-zero, or the division throws ArithmeticException.
     */
    private void nextFrame(boolean which) {
        actionButton2.setClickable(true);
        removeAllCallbacks();
        isPaused = false;
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.GONE);
        }
        // which is isWheelRunning. It selects whether the wheel play icon or the analyse play icon
        // is reset.
        if (which) {
            playButtonImage.setImageResource(R.drawable.wheel_play_btn);
        } else {
            playIcon.setImageResource(R.drawable.analyze_play_btn);
        }
        int iframes = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
        int duration = framePlayer.getDuration();
        int frameduration = duration / iframes;
        int intframes = Integer.parseInt(String.valueOf(frameduration));

        // This compares against the field this.duration, not the local duration read from the
        // player above. At or past it, playback wraps back to leftTrimPosition instead of
        // stepping.
        if (framePlayer.getCurrentPosition() >= this.duration) {
            if (framePlayer.canVideoSeek()) {
                framePlayer.seekTo(leftTrimPosition);
            }
        } else {
            // A playing video is paused first, so the step lands on a still frame.
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition() + intframes * 2);
                }
            } else {
                if (framePlayer.canVideoSeek() != false) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition() + intframes * 2);
                }
            }
        }
        framePlayer.getCurrentPosition();
    }

    private void nextFrameButtonClickEvent() {
        playButton.setOnClickListener(view -> {
            nextFrame(isWheelRunning);
        });
    }

    private void onClickListeners() {
        recordingOverlay.setOnClickListener(v -> {
            // Screen recording is only handled from API 21 upward. The overlay is hidden before
            // recording stops, and a failure while hiding does not prevent the stop.
            if (Build.VERSION.SDK_INT >= 21) {
                if (screenRecorder != null && screenRecorder.isBusyRecording()) {
                    try {
                        recordingOverlay.clearAnimation();
                        recordingOverlay.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    screenRecorder.stopScreenRecording();
                }
            }
        });
        exportLayout.setOnClickListener(v -> {
            // Each flag is null-checked on its own. At least one must hold: a deletable video, one
            // opened from FA2, or a pro video.
            if ((deleteFlag != null && deleteFlag.equals("yes")) || (fromFa2 != null && fromFa2.equals("fromFA2")) || (fromPros != null && fromPros.equals("fromPros"))) {
                // The wheel angle is synced to the current playback time before the panel is
                // toggled.
                int angle = returnAngleBasedOnCurrentTime();
                wheelView.setDegreesAngle(angle, false);
                try {

                    playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                    playIcon.setImageResource(R.drawable.analyze_play_btn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (framePlayer.isPlaying()) {
                    framePlayer.pause();
                }
                // A visible background means the wheel is being closed: the pending hide is
                // cancelled and isWheelRunning is set. Otherwise the angle updates and fokkit are
                // cancelled, and both flags are cleared before the wheel is shown.
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    if (hideHandlerPending) {
                        delayHandler.removeMessages(0);
                    }
                    isWheelRunning = true;
                    outToBottuoAnimation("switcher");
                } else {
                    if (angleHandlerActive) {
                        angleHandler.removeMessages(0);
                    }
                    animationHandler.removeCallbacks(fokkit);
                    isPendingSeek = false;
                    isWheelRunning = false;
                    inToBottuoAnimation("switcher");
                }
                wheelView.setEndLock(true);
                setupWheelView();
            } else {
                CustomToastMessage sc = new CustomToastMessage(this, "Only available with imported videos");
            }
        });
        infoLayout.setOnClickListener(v -> {
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
                playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                animationHandler.removeCallbacks(fokkit);
                isPendingSeek = false;
            } else {
                // While the wheel is animating, the player is not started; only isTrimmed and the
                // pause icon change. isPendingSeek records whether fokkit is currently posted.
                if (wheelAnimating) {
                    isTrimmed = true;
                    playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
                } else {
                    isTrimmed = false;
                    framePlayer.start();
                    playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
                    animationHandler.post(fokkit);
                    isPendingSeek = true;
                }
            }
        });
        closePanel.setOnClickListener(v -> {
            closePanel.setVisibility(View.GONE);
            exportLayout.setVisibility(View.GONE);
            if (recordingOverlay.getVisibility() == View.VISIBLE) {
                recordingOverlay.setVisibility(View.GONE);
            }
            isBottomSheetShown.startAnimation(inFromLeftAnimation());
        });
        actionButton.setOnClickListener(v -> {
            if (bottomLayout2 != null && bottomLayout2.getVisibility() == View.VISIBLE) {
                bottomLayout2.setVisibility(View.GONE);
            }
            if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            }
            headerImage.startAnimation(outToTopAnimation(500));
        });

        downArrow.setOnClickListener(v -> {
            // The controls and compare button are only hidden in landscape.
            if (!isPortrait) {
                controlsLayout.setVisibility(View.GONE);
                compareSwingButton.setVisibility(View.GONE);
            }
            downArrow.setVisibility(View.GONE);
            speedControlsLayout.setVisibility(View.VISIBLE);
            headerImage.startAnimation(inFromTopAnimation());
            if (!frameSized) {
                frameSized = true;
                // Width and height read right after setLayoutParams still come from the last
                // layout pass, not from the new MATCH_PARENT size. Note that the height is passed
                // first. This runs only on the first tap.
                shapesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                int mW = shapesView.getWidth();
                int mH = shapesView.getHeight();
                setAspectRatio(mH, mW);
            }
        });
        drawButton.setOnClickListener(v -> {
            // The drawing panel and the colour panel are mutually exclusive: opening one hides the
            // other. Both need shapesView visible, which it is not while zoomed in.
            if (bottomLayout2.getVisibility() == View.VISIBLE) {
                bottomLayout2.setVisibility(View.GONE);
            }
            if (shapesView.getVisibility() == View.VISIBLE) {
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity, "You cannot draw when zoomed in", Toast.LENGTH_SHORT).show();
            }
        });

        colorPopupButton.setOnClickListener(v -> {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (shapesView.getVisibility() == View.VISIBLE) {
                if (bottomLayout2.getVisibility() == View.VISIBLE) {
                    bottomLayout2.setVisibility(View.GONE);
                } else {
                    bottomLayout2.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity, "You cannot draw when zoomed in", Toast.LENGTH_SHORT).show();
            }
        });

        // getLastDrawnShapeee() returns either "empty" or an Object.toString()-style
        // "package.Class@hash" value, which is cut down to the simple class name, e.g.
        // "a.b.FreeHand@1f2e" gives "FreeHand". Any other value must contain "@", or substring(0,
        // -1) throws.
        undoButton.setOnClickListener(v -> {
            String shape;
            String lastShape = shapesView.getLastDrawnShapeee();
            if (!lastShape.equals("empty")) {
                shape = lastShape.substring(0, lastShape.indexOf("@"));
                shape = shape.substring(shape.lastIndexOf(".") + 1);
            } else {
                shape = lastShape;
            }
            // A freehand stroke lives in freeDrawView as well as in shapesView's history, so both
            // must be undone together. Other shapes only exist in shapesView.
            if (shape.equals("FreeHand")) {
                freeDrawView.undoLast();
                shapesView.undoLastDrawnShape();
                shapesView.postInvalidate();
            } else {
                shapesView.undoLastDrawnShape();
                shapesView.postInvalidate();
            }
        });

        exportButton.setOnClickListener(v -> {
            // A rotated video goes to ImageFlippedAlert instead of the export dialog.
            if (framePlayer.wasRotated()) {
                ImageFlippedAlert();
            } else {
                if (bottomLayout2.getVisibility() == View.VISIBLE) {
                    bottomLayout2.setVisibility(View.GONE);
                }
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                }
                // Playback, the 50 ms poll and any posted fokkit are stopped before the export
                // choice is offered.
                if (framePlayer != null) {
                    if (framePlayer.isPlaying()) {
                        framePlayer.pause();
                        if (seekBar.getVisibility() == View.VISIBLE) {
                            seekBar.setVisibility(View.GONE);
                        }
                        playIcon.setImageResource(R.drawable.analyze_play_btn);
                        framePlayer.getCurrentPosition();
                        handler.removeCallbacks(runnableCode);
                        if (isPendingSeek) {
                            animationHandler.removeCallbacks(fokkit);
                        }
                        isPaused = false;
                    }
                }
                // Pro videos never reach the export dialog.
                if (fromPros != null && fromPros.equals("fromPros")) {
                    CustomToastMessage scx = new CustomToastMessage(this, "Pro videos can't be exported");
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    View promptsView = View.inflate(getApplicationContext(), R.layout.dialog_image_or_video, null);
                    TextView title = (TextView) promptsView.findViewById(R.id.title);
                    final TextView txT = (TextView) promptsView.findViewById(R.id.dialog_desc);
                    title.setText(R.string.savingYourFile);
                    txT.setGravity(Gravity.CENTER_HORIZONTAL);
                    title.setTypeface(boldTypeface);
                    txT.setTypeface(bodyFont);
                    alertDialogBuilder.setPositiveButton("Video", (dialog, which) -> VideoAlert());
                    alertDialogBuilder.setNegativeButton("Image", (dialog, which) -> {
                        if (!framePlayer.wasRotated()) {
                            ImageAlert();
                        } else {
                            ImageAlert();
                        }
                    });
                    alertDialogBuilder.setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss());
                    alertDialogBuilder.setView(promptsView);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(boldTypeface);
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(boldTypeface);
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(boldTypeface);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_grey));
                }
            }
        });

        actionButton2.setOnClickListener(v -> {
            // Taps do nothing until isPlayerReleased is true. In the paused state the clip
            // restarts from leftTrimPosition, but only when the wheel is not open. Otherwise
            // swingPlay runs, and any exception it throws is ignored.
            if (isPlayerReleased) {
                if (isPaused) {
                    if (!isWheelRunning) {
                        if (hideHandlerPending) {
                            delayHandler.removeMessages(0);
                        }
                        framePlayer.seekTo(leftTrimPosition);
                        playIcon.setImageResource(R.drawable.this_pause_btn);
                        framePlayer.start();
                        curPositionDelay();
                        isPaused = false;
                        hideHandlerPending = false;
                    }
                } else {
                    if (hideHandlerPending) {
                        delayHandler.removeMessages(0);
                    }
                    try {
                        swingPlay();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        frameStepButton.setOnClickListener(v -> {
            removeAllCallbacks();
            // Callbacks are cleared even when recording is unavailable below API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                quickSettings();
                recordScreenButtons();
            } else {
                CustomToastMessage sob = new CustomToastMessage(this, "Not supported on your device");
            }
        });
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                framePlayer.flipVideo();
            }
        });
        // A null onlyCam is treated like "yes". Without a purchase, mediaName must be non-null,
        // because a switch on a null String throws NullPointerException.
        compareSwingButton.setOnClickListener(view -> {
            if (onlyCam == null || onlyCam.equals("yes")) {
                CustomToastMessage scd = new CustomToastMessage(this, "Only available with saved videos");
            } else {
                if (framePlayer != null && framePlayer.isPlaying()) {
                    framePlayer.pause();
                }
                if (wasPurchased()) {
                    goToCompareSwing();
                } else {
                    // The two switches cancel out: "1" opens the purchase sheet with 1, "2" with
                    // 2, "3" with 3, and any other name with 0.
                    int getDrawable;
                    switch (mediaName) {
                        case "1":
                            getDrawable = 2;
                            break;
                        case "2":
                            getDrawable = 1;
                            break;
                        case "3":
                            getDrawable = 0;
                            break;
                        default:
                            getDrawable = -1;
                    }
                    switch (getDrawable) {
                        case 0:
                            bottomSheetPurchase(3, "compareswing");
                            break;
                        case 1:
                            bottomSheetPurchase(2, "compareswing");
                            break;
                        case 2:
                            bottomSheetPurchase(1, "compareswing");
                            break;
                        default:
                            bottomSheetPurchase(0, "compareswing");
                            break;
                    }
                }
            }
        });

    }

}
