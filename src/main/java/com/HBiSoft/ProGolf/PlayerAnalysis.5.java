package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.Player.SeekListener;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {
    ZoomLayout zoomLayout;
    HBRecorder screenRecorder;
    Uri fileUri, outputUri;
    String videoPath, angleCount, swingCompareCount, freeHandCount, arrowCount, fromPros = "", lengthText = "";
    String statusText;
    ImageView playIcon, downArrow;
    FrameLayout playerFrame;
    File videoFile;
    ContentResolver contentResolver;
    ContentValues contentValues;

    Handler handler = new Handler();
    Boolean pauseFlag = false;
    Boolean isPaused = false;
    String mediaType = "", fileName = "";

    RelativeLayout drawActions, backgroundLayout, recordingOverlay;
    boolean isAngleDrawn, isTrimmed;

    int durationMs, duration, leftTrimPosition, debugValue;
    Timer positionTimer;
    SharedPreferences settingsPrefs;

    Button actionButton;
    SeekBar seekBar;
    RelativeLayout bottomBarLayout;
    FrameLayout allToHideContainer, notchSideLayout;

    ImageView playButtonImage;
    boolean areShapesHidden = true, wheelAnimating;
    private boolean wasThereAnyShapesDrawn = false;
    MediaInfoExtractor.MediaInfo mediaInfo;
    FramePlayerView framePlayer;
    WheelView wheelView;
    boolean isWheelRunning = false;
    Handler angleHandler = new Handler();
    boolean hideHandlerPending = false;
    Handler delayHandler = new Handler();
    boolean isPendingSeek = false;
    Handler animationHandler = new Handler();
    boolean initialized = true, isPortrait = false, isPortraitVideo = true, isSoundOn = true;

    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // The loop re-posts itself every 50 ms only while the wheel is not running. Setting
            // isWheelRunning to true ends it after the next tick.
            if (!isWheelRunning) {
                final PlayerAnalysis.LongOperation longOperation = new PlayerAnalysis.LongOperation();
                longOperation.execute();
                handler.postDelayed(runnableCode, 50);
            }
        }
    };

    String dbKeyOne = "", dbKeyTwo = "";
    private boolean hasStoragePermissions = false, hasAudioPermissions = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void recordScreenButtons() {
        // A missing key reads as "", so the beta dialog is shown until the user confirms it once.
        SharedPreferences betaFeaturePrefs = getSharedPreferences("BetaFeatures", 0);
        boolean isRecordingEnabled = betaFeaturePrefs.getString("screenRecording", "").equals("yes");
        if (!isRecordingEnabled) {
            screenRecordBeta();
            return;
        }
        // Both flags are set together and only when both checks pass. Nothing here sets them back
        // to false.
        if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO, 22) && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 23)) {
            hasStoragePermissions = true;
            hasAudioPermissions = true;
        }
        if (hasStoragePermissions && hasAudioPermissions) {
            if (screenRecorder.isBusyRecording()) {
                // Clearing the overlay is guarded so that stopScreenRecording still runs if it
                // throws.
                try {
                    recordingOverlay.clearAnimation();
                    recordingOverlay.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screenRecorder.stopScreenRecording();
            } else {
                startRecordingScreen();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setOutputPath() {
        isSoundOn = false;
        String filename = generateFileName();
        // RELATIVE_PATH exists only from Android Q. Older versions write straight into the public
        // Movies folder, which has to be created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver = getContentResolver();
            contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + "ProGolf Recordings");
            contentValues.put(MediaStore.Video.Media.TITLE, filename);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            outputUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            screenRecorder.setFileName(filename);
            screenRecorder.setOutputUri(outputUri);
        } else {
            createScreenRecordingFolder();
            screenRecorder.setFileName(filename);
            screenRecorder.setOutputPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + "ProGolf Recordings");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startRecordingScreen() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        if (mediaProjectionManager != null) {
            permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        // The capture-consent result comes back to onActivityResult with request code 777.
        startActivityForResult(permissionIntent, 777);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void updateGalleryUri() {
        try {
            // contentValues still holds the insert values from setOutputPath. Clearing it makes
            // the update send only IS_PENDING = 0, which publishes the finished video to other
            // apps.
            contentValues.clear();
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
            getContentResolver().update(outputUri, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void refreshGalleryFile() {
        // Before Q the file is written by path, so it has to be scanned before the media store and
        // gallery list it.
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{screenRecorder.getFilePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeAllCallbacks() {
        if (angleHandler != null) {
            angleHandler.removeMessages(0);
        }
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
        }
        if (handler != null) {
            handler.removeCallbacks(runnableCode);
        }
        // fokkit is only posted together with isPendingSeek = true, so the flag tells whether it
        // has to be removed.
        if (isPendingSeek) {
            if (animationHandler != null) {
                animationHandler.removeCallbacks(fokkit);
            }
        }
        // A cancelled Timer cannot be reused. Nulling it lets a second call skip it and forces a
        // new Timer to be created.
        if (positionTimer != null) {
            positionTimer.cancel();
            this.positionTimer = null;
        }
    }

    // Maps the current playback position onto the wheel's 0-720 degree range
    private int returnAngleBasedOnCurrentTime() {
        // Maps position to wheel degrees, e.g. 2500 of 10000 ms gives 0.25 * 720 = 180. With a
        // zero duration and zero position the NaN casts to 0.
        double percentageValue = framePlayer.getCurrentPosition() / (double) framePlayer.getDuration();
        return (int) (percentageValue * 720.0);
    }

    private void savveTempShape() {
        debugValue = getPlayerWidth(framePlayer.getWidth());
        if (wasThereAnyShapesDrawn) {
            new scaleTempShape().execute();
        }
    }

    private void screenRecordBeta() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View dialogView = View.inflate(this, R.layout.dialog_image_or_video, null);
        final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
        final TextView dialogDesc = (TextView) dialogView.findViewById(R.id.dialog_desc);
        dialogTitle.setText("Beta feature");
        dialogDesc.setText("Screen recording might not work on all devices. If it doesn't work on your device, please send us an email with your device make and model");
        dialogDesc.setGravity(Gravity.CENTER_HORIZONTAL);
        Typeface lightKelsonSansFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface boldKelsonSansFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        dialogTitle.setTypeface(boldKelsonSansFont);
        dialogDesc.setTypeface(lightKelsonSansFont);
        // apply() updates the in-memory preferences at once, so the re-entry into
        // recordScreenButtons below already sees "yes" and gets past the beta gate.
        builder.setPositiveButton("GOT IT", (dialog, id) -> {
            SharedPreferences betaFeaturePrefs = getSharedPreferences("BetaFeatures", 0);
            SharedPreferences.Editor prefsEditor = betaFeaturePrefs.edit();
            prefsEditor.putString("screenRecording", "yes");
            prefsEditor.apply();
            dialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordScreenButtons();
            }
        });
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons exist only after show(), so styling must follow it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(boldKelsonSansFont);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_buttons_blue));
    }

    private void sendEmailLog(String errorLog, boolean shouldWeClearIntentFlags) {
        String uriText =
                "mailto:" + "support@mail.example" +
                        "?&subject=" + Uri.encode("Player error") +
                        "&body=" + Uri.encode(errorLog);
        // The flag only changes the request code, 4042 instead of 404, so the result handler can
        // tell the two cases apart.
        if (shouldWeClearIntentFlags) {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
            emailIntent.setData(Uri.parse(uriText));
            startActivityForResult(Intent.createChooser(emailIntent, "Send Log"), 4042);
        } else {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
            emailIntent.setData(Uri.parse(uriText));
            startActivityForResult(Intent.createChooser(emailIntent, "Send Log"), 404);
        }
    }

    private void sendFFmpegLog(String errorLog) {
        String uriText =
                "mailto:" + "support@mail.example" +
                        "?&subject=" + Uri.encode("FFmpeg error") +
                        "&body=" + Uri.encode(errorLog);
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse(uriText));
        startActivityForResult(Intent.createChooser(emailIntent, "Send Log"), 404);
    }

    private void setContentViewAndRotateScreen(String path) {
        File file =
                new File(path);
        // If the file does not exist, no content view is set here at all.
        if (file.exists()) {
            try {
                // Metadata is read from fileUri while existence is checked on path, so both must
                // point to the same video.
                mediaInfo =
                        MediaInfoExtractor.extract(this, fileUri);
                if (mediaInfo != null) {
                    // Converts microseconds to milliseconds, e.g. 5250000 us gives 5250 ms. A
                    // value beyond int range makes parseInt throw NumberFormatException, which is
                    // a RuntimeException, so it ends in the error layout below.
                    durationMs = Integer.parseInt(String.valueOf(mediaInfo.durationUs / 1000));
                    // Videos opened from the pros list take their orientation from lengthText
                    // alone and ignore the metadata. Any value other than "portrait" means
                    // landscape.
                    if (fromPros != null && fromPros.equals("fromPros") && lengthText != null && !lengthText.equals("")) {
                        if (lengthText.equals("portrait")) {
                            setLayoutPortrait();
                        } else {
                            setLayoutLandscape();
                        }
                    } else if (mediaInfo.rotation == 90 || mediaInfo.rotation == 270) {
                        if (mediaInfo.width > mediaInfo.height) {
                            setLayoutPortrait();
                        } else if (mediaInfo.height > mediaInfo.width) {
                            setLayoutLandscape();
                        } else {
                            setLayoutPortrait();
                        }
                    } else {
                        if (mediaInfo.height > mediaInfo.width) {
                            setLayoutPortrait();
                        } else if (mediaInfo.width > mediaInfo.height) {
                            setLayoutLandscape();
                        } else {
                            setLayoutPortrait();
                        }
                    }
                } else {
                    new CustomToastMessage(this, "Couldn't read video Metadata");
                    PlayerAnalysis.this.finish();
                }
            } catch (RuntimeException e) {
                // initialized = false marks that the player layout was never set. Only the error
                // layout is shown.
                isPortraitVideo = false;
                e.printStackTrace();
                setContentView(R.layout.video_error_black);
                initialized = false;
                String stacktrace = Log.getStackTraceString(e);
                String errorString = "For some reason this video could not be read. Please check if the file is a valid video, or send us the log by pressing SEND LOG below.";
                maxMediaCodecInstanceDialog(errorString, stacktrace, true, "RuntimeException", path);
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setLayoutPortrait() {
        // The layouts differ per orientation. isPortrait is read later by setTopPaddingForNotch.
        setContentView(R.layout.activity_player_analysis);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isPortrait = true;
    }

    private void setLayoutLandscape() {
        setContentView(R.layout.activity_player_analysis_land);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isPortrait = false;
    }

    @SuppressLint("SimpleDateFormat")
    private void setExportedFileName() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date newDate = new Date();
        String date = dateFormat.format(newDate);
        String outName = date + ".mp4";
    }

    private void setTSnackbarMargin(View view, int direction, int topPadding) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Right and bottom margins are reset to 0. Views without margin params are left
            // unchanged.
            p.setMargins(direction, topPadding, 0, 0);
            view.requestLayout();
        }
    }

    private void setupWheelView() {
        wheelView.setOnlyPositiveValues(true);
        wheelView.setTouchable(true);
        wheelView.setListener(new WheelView.Listener() {
            @Override
            public void onRotationChanged(double radians, boolean byUser) {
                // Only user rotation seeks the player. Angles set from code with byUser false must
                // not feed back into a seek.
                if (byUser) {
                    int visiblePart = (int) Math.round(wheelView.getDegreesAngle());
                    if (wheelView.getDegreesAngle() != 0) {
                        // The wheel's 0-720 degrees span the whole clip. For example, with an 8000
                        // ms duration, 360 degrees seeks to 4000 ms. An angle of exactly 0 never
                        // seeks.
                        int renderPart = (int) ((framePlayer.getDuration() / 720.0) * visiblePart);
                        if (framePlayer.canVideoSeek()) {
                            framePlayer.seekTo(renderPart);
                        }
                    }
                }
            }

            @Override
            public void onAnimationStarted() {
                wheelAnimating = true;
            }

            @Override
            public void onAnimationEnded() {
                wheelAnimating = false;
                // isTrimmed is consumed once. Playback restarts and fokkit is posted, with
                // isPendingSeek recording that it must be removed later.
                if (isTrimmed) {
                    isTrimmed = false;
                    isAngleDrawn = true;
                    framePlayer.start();
                    animationHandler.post(fokkit);
                    isPendingSeek = true;
                }
            }

            @Override
            public void onTouchListener() {
                // Touching the wheel stops the pending fokkit runs before pausing. The wheel is
                // then snapped to the real playback position.
                isAngleDrawn = false;
                if (framePlayer.isPlaying()) {
                    animationHandler.removeCallbacks(fokkit);
                    isPendingSeek = false;
                    playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                    framePlayer.pause();
                    int currentPositionNormalised = returnAngleBasedOnCurrentTime();
                    wheelView.setDegreesAngle(currentPositionNormalised, false);
                }
            }

            @Override
            public void onDoubleTap(boolean wheelPlaying) {
                if (wheelPlaying) {
                    // Transparent while the wheel plays, and a translucent black bar while it is
                    // stopped.
                    bottomBarLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    bottomBarLayout.setBackgroundColor(Color.parseColor("#70000000"));
                }
            }
        });
    }

    private void setupZoomLayoutSeekListener() {
        try {
            SeekListener seekListener = new SeekListener() {
                @Override
                public void SeekFoward() {
                    nextFrame(isWheelRunning);
                }

                @Override
                public void SeekBackward() {
                    previousFrame(isWheelRunning);
                }
            };
            zoomLayout.setSeekListener(seekListener);
        } catch (Exception e) {
            try {
                // Crashlytics logging has its own guard so a failure there cannot escape this
                // method.
                FirebaseCrashlytics.getInstance().log("Failed to set - framePlayerOneImage.setSeekListener(seekListener) - inside setupZoomLayoutSeekListener()");
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    private Animation shouldKeepShapeSelectedInFromLeftAnimation() {
        // Slides in from one parent width to the left. fillAfter keeps the end position. Creating
        // the animation sets areShapesHidden even if it never runs.
        final Animation shapesFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        shapesFromLeft.setDuration(200);
        shapesFromLeft.setInterpolator(new AccelerateInterpolator());
        shapesFromLeft.setFillAfter(true);
        areShapesHidden = true;
        return shapesFromLeft;
    }

    private Animation shouldKeepShapeSelectedOutToLeftAnimation() {
        // The reverse slide, out by one parent width. It clears areShapesHidden when created.
        final Animation shapeOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        shapeOutToLeft.setDuration(200);
        shapeOutToLeft.setInterpolator(new AccelerateInterpolator());
        shapeOutToLeft.setFillAfter(true);
        areShapesHidden = false;
        return shapeOutToLeft;
    }

    private void showScrubberIfImportedOrPros() {
        // The wheel is synced to the current position before setupWheelView attaches the listener.
        wheelView.setDegreesAngle(returnAngleBasedOnCurrentTime(), false);
        wheelView.setEndLock(true);
        setupWheelView();
        if (backgroundLayout.getVisibility() == View.VISIBLE) {
            // A pending hide message is dropped so it cannot fire after the switch to the wheel.
            if (hideHandlerPending) {
                delayHandler.removeMessages(0);
            }
            // Setting this stops runnableCode from re-posting itself.
            isWheelRunning = true;
            outToBottuoAnimation("switcher");
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void startingFfmpeg() {
        int lastItemPos =
                duration;
        int position =
                leftTrimPosition;
        String defFileName =
                videoPath;
        String outName = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date newDate = new Date();
        String date = dateFormat.format(newDate);
        outName = date + ".mp4";
        // -t takes a length, not an end point. For example, position 2000 and lastItemPos 7000
        // give a 5000 ms span starting at 2000 ms.
        String startValue = gethhmmss(position);
        String endValue = gethhmmss(lastItemPos - position);
        File outputFileDirectory = getBaseContext().getExternalFilesDir("StudentVideos");
        // fileName and mediaType are set before encoding starts, even when no case below matches.
        fileName = outName;
        mediaType = "video";
        // There are four cases: whether the start is trimmed (position > 0) and whether the end is
        // trimmed (lastItemPos below the duration). If lastItemPos exceeds the duration, none of
        // them runs.
        if (position == 0 && lastItemPos == framePlayer.getDuration()) {
            // -g 2 puts a keyframe on at least every second frame. -crf 18 with the ultrafast
            // preset favours encoding speed over file size.
            String[] ffmpegCommand = {"-i", defFileName, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", outputFileDirectory + "/" + outName};
            String outputPath =
                    outputFileDirectory + "/" + outName;
            ExecuteFFMPEG(ffmpegCommand, outputPath);
        }
        if (position > 0 && lastItemPos < framePlayer.getDuration()) {
            String[] ffmpegCommand = {"-ss", startValue, "-i", defFileName, "-t", endValue, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", outputFileDirectory + "/" + outName};
            String outputPath =
                    outputFileDirectory + "/" + outName;
            ExecuteFFMPEG(ffmpegCommand, outputPath);
        }
        if (position < 1 && lastItemPos < framePlayer.getDuration()) {
            String[] ffmpegCommand = {"-i", defFileName, "-t", endValue, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", outputFileDirectory + "/" + outName};
            String outputPath =
                    outputFileDirectory + "/" + outName;
            ExecuteFFMPEG(ffmpegCommand, outputPath);
        }
        if (position > 0 && lastItemPos == framePlayer.getDuration()) {
            String[] ffmpegCommand = {"-ss", startValue, "-i", defFileName, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", outputFileDirectory + "/" + outName};
            String outputPath =
                    outputFileDirectory + "/" + outName;
            ExecuteFFMPEG(ffmpegCommand, outputPath);
        }
    }

    private void setTryBeforeBuyPrefs() {
        settingsPrefs = getSharedPreferences("tryBeforeBuy", 0);
        // Defaults when nothing is stored: one arrow, angle and free-hand use each, and three
        // swing compares.
        arrowCount = settingsPrefs.getString("arrowCount", "1");
        angleCount = settingsPrefs.getString("angleCount", "1");
        freeHandCount = settingsPrefs.getString("freeHandCount", "1");
        swingCompareCount = settingsPrefs.getString("swingCompareCount", "3");
    }

    private void setTopPaddingForNotch() {
        try {
            int downArrowPos = (int) downArrow.getX();
            // DisplayCutout needs API 28. Reading downArrow's X first is harmless on older
            // versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            int rightAlignedRectHalanta = 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // getRootWindowInsets returns null before the view is attached. The resulting
            // exception is caught below.
            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                List
                        <Rect> cutoutRects = displayCutout.getBoundingRects();
                // Only the last cutout rect's right edge is kept.
                for (int i = 0; i < cutoutRects.size(); i++) {
                    Rect bounds = cutoutRects.get(i);
                    rightAlignedRectHalanta = bounds.right;
                }

                if (isPortrait) {
                    if (displayCutout.getSafeInsetTop() != 0) {
                        // In portrait, the container is moved down by the top inset only when the
                        // cutout reaches the down arrow's X position or beyond it.
                        if (rightAlignedRectHalanta >= downArrowPos) {
                            params.topMargin = displayCutout.getSafeInsetTop() - 7;
                            allToHideContainer.setLayoutParams(params);
                        }
                    }
                } else {
                    // In landscape, the cutout sits on the left, so only the side layout is
                    // offset.
                    if (displayCutout.getSafeInsetLeft() != 0) {
                        FrameLayout.LayoutParams landLeftLParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        landLeftLParams.leftMargin = displayCutout.getSafeInsetLeft();
                        notchSideLayout.setLayoutParams(landLeftLParams);
                    }
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    private void thumbScale() {
        int screenHeight, screenWidth;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels / 2;
        screenWidth = displaymetrics.widthPixels / 2;
        seekBar.setEnabled(false);
        seekBar.setPadding(0, 0, 0, 0);
    }

    private void storeImage(Bitmap image, String getImageName) {
        try {
            dbKeyTwo = getImageName;
            // dbKeyOne holds the full path and dbKeyTwo the bare name. Both are set before the
            // write, so they change even if saving fails.
            dbKeyOne =
                    getBaseContext().getExternalFilesDir("SavedImages") + File.separator + getImageName;
            FileOutputStream outputFileStream = new FileOutputStream(dbKeyOne);
            BufferedOutputStream bos = new BufferedOutputStream(outputFileStream);
            image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            Log.w("TAG",
                    "Error saving image file: " + e.getMessage());
        }
    }

    private void swingPlay() {
        if (framePlayer.isPlaying()) {
            framePlayer.pause();
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }
            playIcon.setImageResource(R.drawable.analyze_play_btn);
            int Stoped = framePlayer.getCurrentPosition();
            // Stops the 50 ms update loop together with any pending fokkit run.
            handler.removeCallbacks(runnableCode);
            if (isPendingSeek) {
                animationHandler.removeCallbacks(fokkit);
            }
            isPaused = false;
        } else {
            // isPaused set to true means playback restarts from leftTrimPosition instead of the
            // current position. That flag is cleared on every resume or pause.
            if (!isPaused) {
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition());
                }
                playIcon.setImageResource(R.drawable.this_pause_btn);
                framePlayer.start();
                handler.post(runnableCode);
                curPositionDelay();
            } else {
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(leftTrimPosition);
                }
                playIcon.setImageResource(R.drawable.this_pause_btn);
                framePlayer.start();
                handler.post(runnableCode);
                isPaused = false;
                curPositionDelay();
            }
        }
    }
}
