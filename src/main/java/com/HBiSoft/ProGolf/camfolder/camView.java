/*
 * Records video with the CameraView library, applying settings from the "camPrefs" preferences
 * once per instance, before the camera opens. A start tap runs an optional delay countdown and
 * then records into a timestamped temp file. The stop button or an optional duration timer ends
 * the recording. When the file arrives in onVideoTaken, one of two paths runs: with autoSave it is
 * re-encoded with FFmpeg into a saved folder, thumbnailed and registered in the database; without
 * it, it goes straight to PlayerAnalysis. Camera errors are appended to errorLogLines, written to
 * errorLog.txt and shown in a dialog that can mail the log, and the supported controls found at
 * first open go to the settings screen.
 */
package com.HBiSoft.ProGolf.camfolder;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.MainActivity;
import com.HBiSoft.ProGolf.PathModel;
import com.HBiSoft.ProGolf.PlayerAnalysis;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.SQLiteHelper;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFtask;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.controls.WhiteBalance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own adapter UpdateInterface: onCreate stores it in listner, and that
 * listener is handed to the adapter built after a successful save to the main list.
 */
public class camView extends AppCompatActivity implements MainActivityVideoAdapter.UpdateInterface {

    //UI
    CameraView cameraView;
    RelativeLayout startStopLayout;
    ImageView flipCamButton;
    ImageView settingsButton;
    ImageView startRecButton;
    ImageView stopRecButton;
    /**
     * Each thread waits on its own monitor and then posts UI changes to the main thread. They are
     * kept in fields so the posted code can reach and interrupt them.
     */
    Thread showButtonsThread;
    Thread recordThread;
    BoldFont countdownText;
    RelativeLayout countdownContainer;
    LightFont cancelTimerIcon;
    BoldFont durationText;
    RelativeLayout durationContainer;

    //Recording
    Animation fadeAnimation;
    /**
     * Target of every takeVideo call in this instance. It is set once by setFileNameAndPath in
     * onCreate, inside the CameraTemp folder under the app's external files.
     */
    File outputFile;
    File tempDir;
    String fileName;
    String videoFileName;
    /**
     * Absolute path of the file the library reports in onVideoTaken. It is the FFmpeg input on the
     * save path and the video handed to PlayerAnalysis otherwise.
     */
    String lastVideoPath;

    //Camera Settings
    List<String> framerates = new ArrayList<>();
    List<String> engines = new ArrayList<>();
    List<String> whiteBalances = new ArrayList<>();
    List<String> videoCodecs = new ArrayList<>();
    List<String> grids = new ArrayList<>();
    /**
     * Grows by twelve lines with each camera error in this instance and is never cleared here, so
     * each rewrite of errorLog.txt holds every error seen so far.
     */
    ArrayList<String> errorLogLines = new ArrayList<>();
    /**
     * Each count rises once per entry added to its matching list, so it equals that list's size.
     * The counts travel as separate extras to the settings screen.
     */
    int whiteBalanceCount = 0;
    int framerateCount = 0;
    int engineCount = 0;
    int videoCodecCount = 0;
    /**
     * Set on the first onCameraOpened. Reopening the camera after onPause closed it would
     * otherwise append the same controls to the lists a second time.
     */
    boolean cameraSettingsApplied = false;
    /**
     * Set only when setCameraSettingFromPrefs actually reads the prefs (camera closed). Once it is
     * set, onResume skips the reload that onCreate already did.
     */
    boolean prefsLoaded = false;

    /**
     * Countdown before recording. It stays null until the first countdown, which cancelDelayTimer
     * tolerates.
     */
    CountDownTimer delayTimer = null;
    boolean delayEnabled = false;
    boolean soundEnabled = false;
    String delayTime = "";
    /**
     * Chosen delay plus 3000 ms, e.g. "5 Seconds" gives 8000. startDelayCountdown uses it both as
     * the timer length and to work out elapsed time.
     */
    int delayMillis = 0;

    CountDownTimer durationTimer = null;
    boolean durationEnabled = false;
    String durationTime = "";
    /**
     * Chosen duration plus 1000 ms, e.g. "10 Seconds" gives 11000. It is the length of the timer
     * that stops the recording in onVideoRecordingStart.
     */
    int durationMillis = 0;

    /**
     * Must run right after setContentView and before any other onCreate step, since every view
     * field stays null until it is assigned here.
     */
    private void initViews() {

        cameraView = findViewById(R.id.camera);
        startStopLayout = findViewById(R.id.rel_startstop);
        flipCamButton = findViewById(R.id.flipCam);
        settingsButton = findViewById(R.id.settingsBtn);
        startRecButton = findViewById(R.id.startRec);
        stopRecButton = findViewById(R.id.stopRec);
        countdownText = findViewById(R.id.txtCountdouwnBeforeStart);
        countdownContainer = findViewById(R.id.startCountDownContainer);
        cancelTimerIcon = findViewById(R.id.ivCancelTimer);
        durationText = findViewById(R.id.txtDuration);
        durationContainer = findViewById(R.id.durationContainer);
    }

    /**
     * Hides the controls, creates the shared fade animation and schedules the controls' reveal.
     * onCreate calls it before any tap can record, because startRecordingVideo needs fadeAnimation
     * to exist.
     */
    private void onCreateButtonAnimations() {
        startStopLayout.setVisibility(View.INVISIBLE);

        flipCamButton.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);

        //fade
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        animationToShowButtons(fadeAnimation);
    }

    /**
     * Configures the animation without starting it: a 500 ms fade from transparent to opaque after
     * a 20 ms offset, reversing forever. startRecordingVideo later runs it on the stop button as a
     * pulse. A background thread reveals the controls after 2000 ms.
     */
    private void animationToShowButtons(Animation animation) {
        animation.setDuration(500);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        showButtonsThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // wait needs this thread object's monitor, hence the synchronized block.
                        // Nothing here notifies it, so it returns on the 2000 ms timeout. An
                        // interrupt during the wait lands in the catch and the controls stay
                        // hidden.
                        wait(2000);
                        runOnUiThread(() -> {
                            startStopLayout.setVisibility(View.VISIBLE);
                            flipCamButton.setVisibility(View.VISIBLE);
                            settingsButton.setVisibility(View.VISIBLE);

                            // The wait is already over when this runs on the UI thread, so the
                            // interrupt cannot send the thread into its catch.
                            showButtonsThread.interrupt();
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        showButtonsThread.start();
    }

    /**
     * The log is attached only if generateNoteOnSD has already written errorLog.txt; otherwise the
     * mail carries only the text. It goes as the FileProvider's content URI with a read grant, which
     * reaches the mail app through the ClipData (SENDTO puts no stream there by itself).
     */
    private void sendEmailLog() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Camera error");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Log added as an attachment");
        File logFile = new File(getBaseContext().getExternalFilesDir("ErrorLogs"), "errorLog.txt");
        if (logFile.exists()) {
            // The authority is the package name plus ".provider"; it has to match the FileProvider
            // the app declares, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getApplication(), getApplication().getPackageName() + ".provider", logFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setClipData(ClipData.newRawUri("", uri));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(Intent.createChooser(emailIntent, "Send feedback"), 404);
    }

    /**
     * Does anything only while the camera is closed, and opens it at the end. If the camera is
     * already open nothing is read and prefsLoaded stays false, so the next onResume tries again.
     * A missing key leaves the view's own default at each step below.
     */
    private void setCameraSettingFromPrefs() {


        if (!cameraView.isOpened()) {

            prefsLoaded = true;
            SharedPreferences prefs = getSharedPreferences("camPrefs", MODE_PRIVATE);
            String audio = prefs.getString("key_audio", null);
            String fps = prefs.getString("key_video_fps", null);
            String whiteBalance = prefs.getString("key_white_balance", null);
            prefs.getString("key_camera_engine", null);
            String videoCodec = prefs.getString("key_video_codec", null);
            // Decides later, in onVideoTaken, between the FFmpeg save path and opening
            // PlayerAnalysis directly. It defaults to false when the key is absent.
            autoSave = prefs.getBoolean("key_auto_save", false);
            String sound = prefs.getString("key_sound_enabled", null);


            // Only "enabled" turns the bell on. A value other than the two known strings leaves
            // soundEnabled as it was, which is false on a fresh instance.
            if (sound != null) {
                if (sound.equals("enabled")) {
                    soundEnabled = true;
                } else if (sound.equals("disabled")) {
                    soundEnabled = false;
                }
            } else {
                soundEnabled = false;
            }


            String delay = prefs.getString("key_delay_enabled", null);
            if (delay != null) {
                if (delay.equals("enabled")) {
                    delayEnabled = true;
                    delayTime = prefs.getString("key_delay_time", null);
                    if (delayTime != null) {
                        // Any stored label outside these nine leaves delayMillis unchanged, which
                        // is 0 on a fresh instance. A delay switched on with no stored label falls
                        // back to 6000 in the else below.
                        switch (delayTime) {
                            case "3 Seconds":
                                delayMillis = 3000 + 3000;
                                break;
                            case "5 Seconds":
                                delayMillis = 5000 + 3000;
                                break;
                            case "10 Seconds":
                                delayMillis = 10000 + 3000;
                                break;
                            case "15 Seconds":
                                delayMillis = 15000 + 3000;
                                break;
                            case "20 Seconds":
                                delayMillis = 20000 + 3000;
                                break;
                            case "30 Seconds":
                                delayMillis = 30000 + 3000;
                                break;
                            case "40 Seconds":
                                delayMillis = 40000 + 3000;
                                break;
                            case "50 Seconds":
                                delayMillis = 50000 + 3000;
                                break;
                            case "60 Seconds":
                                delayMillis = 60000 + 3000;
                                break;
                        }
                    } else {
                        delayMillis = 3000 + 3000;
                    }
                } else if (delay.equals("disabled")) {
                    delayEnabled = false;
                }
            } else {
                delayEnabled = false;
            }


            String duration = prefs.getString("key_duration_enabled", null);

            if (duration != null) {
                if (duration.equals("enabled")) {
                    durationEnabled = true;
                    durationTime = prefs.getString("key_duration_time", null);
                    if (durationTime != null) {
                        // As with the delay, an unknown label leaves durationMillis unchanged (0
                        // on a fresh instance), and a missing label gives 4000 ms.
                        switch (durationTime) {
                            case "3 Seconds":
                                durationMillis = 3000 + 1000;
                                break;
                            case "5 Seconds":
                                durationMillis = 5000 + 1000;
                                break;
                            case "10 Seconds":
                                durationMillis = 10000 + 1000;
                                break;
                            case "15 Seconds":
                                durationMillis = 15000 + 1000;
                                break;
                            case "20 Seconds":
                                durationMillis = 20000 + 1000;
                                break;
                            case "30 Seconds":
                                durationMillis = 30000 + 1000;
                                break;
                            case "40 Seconds":
                                durationMillis = 40000 + 1000;
                                break;
                            case "50 Seconds":
                                durationMillis = 50000 + 1000;
                                break;
                            case "60 Seconds":
                                durationMillis = 60000 + 1000;
                                break;
                        }
                    } else {
                        durationMillis = 3000 + 1000;
                    }
                } else if (duration.equals("disabled")) {
                    durationEnabled = false;
                }
            } else {
                durationEnabled = false;
            }

            // A stored audio value other than "enabled" or "disabled" leaves the view's audio
            // setting untouched. Only a missing key forces audio on.
            if (audio != null) {
                if (audio.equals("enabled")) {
                    cameraView.setAudio(Audio.ON);
                } else if (audio.equals("disabled")) {
                    cameraView.setAudio(Audio.OFF);
                }
            } else {
                //Default is on
                cameraView.setAudio(Audio.ON);
            }

            // The stored string must parse as a float, such as "30". Without a value the view
            // keeps its own preview frame rate.
            if (fps != null) {
                cameraView.setPreviewFrameRate(Float.parseFloat(fps));
            }


            // Names map first to an index and then to the enum. Any other stored name resolves to
            // WhiteBalance.AUTO, while no stored value leaves the view's current balance.
            if (whiteBalance != null) {
                int value;
                switch (whiteBalance) {
                    case "INCANDESCENT":
                        value = 0;
                        break;
                    case "CLOUDY":
                        value = 1;
                        break;
                    case "FLUORESCENT":
                        value = 2;
                        break;
                    case "DAYLIGHT":
                        value = 3;
                        break;
                    default:
                        value = -1;
                }
                WhiteBalance wb;
                switch (value) {
                    case 0:
                        wb = WhiteBalance.INCANDESCENT;
                        break;
                    case 1:
                        wb = WhiteBalance.CLOUDY;
                        break;
                    case 2:
                        wb = WhiteBalance.FLUORESCENT;
                        break;
                    case 3:
                        wb = WhiteBalance.DAYLIGHT;
                        break;
                    default:
                        wb = WhiteBalance.AUTO;
                        break;
                }
                cameraView.setWhiteBalance(wb);
            }

            // Camera2 is used from API 21 (Lollipop) on and Camera1 below, set on every load of
            // the prefs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraView.setEngine(Engine.CAMERA2);
            } else {
                cameraView.setEngine(Engine.CAMERA1);
            }

            // Same two-step mapping as white balance: "H_263" and "H_264" pick those codecs, and
            // any other name picks DEVICE_DEFAULT. Without a stored value the view's codec stays
            // as it is.
            if (videoCodec != null) {


                int value;
                switch (videoCodec) {
                    case "H_263":
                        value = 0;
                        break;
                    case "H_264":
                        value = 1;
                        break;
                    default:
                        value = -1;
                }
                VideoCodec vc;
                switch (value) {

                    case 0:
                        vc = VideoCodec.H_263;
                        break;
                    case 1:
                        vc = VideoCodec.H_264;
                        break;
                    default:
                        vc = VideoCodec.DEVICE_DEFAULT;
                        break;
                }
                cameraView.setVideoCodec(vc);
            }
            // Opening comes last, so every setting above is in place before the camera starts.
            // onCameraOpened then records what the device supports.
            cameraView.open();
        }
    }

    /**
     * Called once, from the first onCameraOpened. Each list gets the string form of every
     * supported value in the order the options return them, and defaultEngine ends as the last
     * engine listed. framerates is replaced with a fresh list rather than appended to, and
     * framerateCount then grows by its size.
     */
    private void setCameraSettingsArrays(CameraOptions options) {
        for (Engine engine : options.getSupportedControls(Engine.class)) {
            engines.add(engine + "");
            engineCount++;
            defaultEngine = engine + "";
        }
        for (WhiteBalance whiteBalance : options.getSupportedControls(WhiteBalance.class)) {
            whiteBalances.add(whiteBalance + "");
            whiteBalanceCount++;
        }

        framerates = getAllSupportedFramerates(options);

        for (int i = 0; i < framerates.size(); i++) {
            framerateCount++;
        }

        for (VideoCodec videoCodec : options.getSupportedControls(VideoCodec.class)) {
            videoCodecs.add(videoCodec + "");
            videoCodecCount++;
        }

        for (Grid grid : options.getSupportedControls(Grid.class)) {
            grids.add(grid + "");
        }
    }

    /**
     * The pattern yields names shaped like year_month_day_hour_minute_second.mp4 in local time.
     * The name is made once in onCreate, so each recording started from this instance targets the
     * same outputFile.
     */
    private void setFileNameAndPath() {
        // Create a date string for saving the file with that name
        // Create a File with that name inside the output directory
        // Create a temp file (video) for saving the result.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date now = new Date();
        fileName = sdf.format(now) + ".mp4";
        tempDir = getBaseContext().getExternalFilesDir("CameraTemp");
        outputFile = new File(tempDir, fileName);
    }

    /********************* Actions - START *********************/
    private void shouldShowTimer() {
        // Ignores taps while a recording runs. Otherwise it starts the countdown when a delay is
        // enabled, or records at once.
        if (cameraView != null && !cameraView.isTakingVideo()) {
            if (delayEnabled) {
                startDelayCountdown();
            } else {
                startRecordingVideo();
            }
        }
    }

    /**
     * Reasons 1, 2 and 3 get the detailed description, and any other reason (0 included) gets the
     * general one. The dialog is not cancelable, so only its buttons close it. Ok returns to
     * MainActivity with EXTRA_SESSION_ID set to "sendLog" and finishes this activity. Send log
     * opens the mail chooser through sendEmailLog.
     */
    private void showErrorDialog(int reason) {

        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.myDialog));
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View dialogView = layoutInflater.inflate(R.layout.dialog_cam_error, null);

        builder.setView(dialogView);

        BoldFont mTitleTxt = dialogView.findViewById(R.id.title);
        LightFont mDescTxt = dialogView.findViewById(R.id.dialog_desc);

        mTitleTxt.setText(getResources().getText(R.string.dialog_cam_error));

        if (reason == 1 || reason == 2 || reason == 3) {
            mDescTxt.setText(getResources().getText(R.string.dialog_cam_error_desc_more_detail));
        } else {
            mDescTxt.setText(getResources().getText(R.string.dialog_cam_error_desc));
        }


        builder.setPositiveButton("Ok", (dialog, which) -> {
            Intent toMyVidsIntent = new Intent(getBaseContext(), MainActivity.class);
            toMyVidsIntent.putExtra("EXTRA_SESSION_ID", "sendLog");
            startActivity(toMyVidsIntent);
            finish();
        });
        builder.setNegativeButton("Send log", (d, which) -> {
            //go to mail and attach log
            sendEmailLog();
        });

        // AlertDialog.getButton returns the buttons only once the dialog has been shown, so the
        // font and colour styling below has to follow show().
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
        //noinspection ConstantConditions
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(myCustomFont);
        //noinspection ConstantConditions
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTypeface(myCustomFont);
        //noinspection ConstantConditions
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
        //noinspection ConstantConditions
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
        dialog.setCancelable(false);

    }

    /**
     * The stop button shows the started drawable and ignores taps for 3000 ms, so it cannot end a
     * recording in its first three seconds. After that the stop drawable appears and taps are
     * accepted. The shared fade pulses the stop button until a stop or error path clears it.
     */
    private void startRecordingVideo() {

        stopRecButton.setImageResource(R.drawable.record_vid_started);
        startRecButton.setVisibility(View.GONE);
        stopRecButton.setVisibility(View.VISIBLE);
        stopRecButton.setClickable(false);
        // Writes into outputFile. The finished video comes back later through onVideoTaken, not
        // from this call.
        cameraView.takeVideo(outputFile);
        stopRecButton.startAnimation(fadeAnimation);

        recordThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Same wait-then-post pattern as showButtonsThread, here timing the 3000
                        // ms lock on the stop button.
                        wait(3000);
                        runOnUiThread(() -> {
                            stopRecButton.setImageResource(R.drawable.record_vid_btn_stop);
                            stopRecButton.setClickable(true);
                            recordThread.interrupt();
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        recordThread.start();
    }

    private void stopCaptureVideo() {
        // Only acts while a recording runs, so a second stop from the button and the duration
        // timer is harmless. The finished file still arrives through onVideoTaken.
        if (cameraView != null && cameraView.isTakingVideo()) {
            cameraView.stopVideo();
        }
    }
    /********************* Actions - END *********************/


    //THUMBNAIL DATA
    private MainActivityVideoAdapter.UpdateInterface listner;
    MainActivityVideoAdapter videoAdapter;
    /**
     * "yes" when the launching intent marks a student recording. In that case title, description
     * and id come from the intent, saves go to StudentVideos, and the database row is tied to
     * videoId. It can become null if the extras lack the key, and every check of it handles null.
     */
    String fromStudent = "no";
    String videoTitle = "";
    String videoDesc = "";
    String videoId = "";
    /**
     * Adapter data. They are cleared and refilled from SQLiteHelper after each main-list save.
     */
    ArrayList<PathModel> videoPaths = new ArrayList<>();
    ArrayList<PathModel> thumbPaths = new ArrayList<>();

    //TEMP FFMPEG STUFF
    boolean autoSave;
    ProgressBar progressBar;
    LightFont percentText;
    BoldFont loadText;
    LightFont dotDesc;
    LightFont subTitle;
    AlertDialog progressDialog;
    /**
     * Length of the recorded video from its metadata, used as the divisor of the progress
     * percentage. It keeps its last value, 0 at first, if reading fails.
     */
    int videoDurationMs = 0;
    String defaultEngine;
    /**
     * StudentVideos or MyVideos under the app's external files, chosen in onVideoTaken. The FFmpeg
     * output and its thumbnail both go here.
     */
    File videoDir;
    /**
     * Handle of the running encode. The Cancel button uses it to end the process.
     */
    FFtask ffmpegTask;

    /**
     * Builds the progress dialog and then starts the encode. The dialog appears from onStart, the
     * bar moves in onProgress, and onSuccess writes the thumbnail and database row. path is the
     * encoder's output file, removed again if the user cancels.
     */
    public void ExecuteFFMPEG(String[] command, final String path) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(camView.this, R.style.myDialog));
        LayoutInflater layoutInflater = LayoutInflater.from(camView.this);
        final View dialogView = layoutInflater.inflate(R.layout.dialog_import_export_dots, null);

        progressBar = dialogView.findViewById(R.id.mProgressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        percentText = dialogView.findViewById(R.id.percentText);
        loadText = dialogView.findViewById(R.id.txtload);
        ImageView horizontalLine = dialogView.findViewById(R.id.horLineTop);
        dotDesc = dialogView.findViewById(R.id.dotDesc);
        subTitle = dialogView.findViewById(R.id.subTitle);


        dotDesc.setText("Recording shorter videos will reduce the waiting time");

        builder.setView(dialogView);
        // Cancel ends the encoder's run, so no row is written, deletes whatever exists at path,
        // which is the encoder's output file, then dismisses the dialog.
        builder.setNegativeButton("Cancel", (dialog, id) -> {
            ffmpegTask.killRunningProcess();
            camDeleteFile(path);
            dialog.dismiss();
            new CustomToastMessage(camView.this, "Cancelled");
        });
        progressDialog = builder.create();

        horizontalLine.setVisibility(View.GONE);

        ffmpegTask = FFmpeg.execute(command, new ExecuteCallback() {
            @Override
            public void onSuccess() {
                // The progress dialog closes before the thumbnail and database work starts.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                // Sets "mySavedFilesRefresh" to "yes" in the FromMain prefs, so any reader of that
                // key sees that the saved files changed.
                SharedPreferences mPrefs = getSharedPreferences("FromMain", MODE_PRIVATE);
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putString("mySavedFilesRefresh", "yes");
                ed.apply();

                // The micro thumbnail comes from the saved copy in videoDir, not the temp file.
                // PNG bytes go into a name where .mp4 becomes .jpg, so clip.mp4 pairs with
                // clip.jpg. If no thumbnail can be made, the exception is caught and the row is
                // still inserted.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoDir + "/" + videoFileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                File file = new File(videoDir, videoFileName.replace(".mp4", ".jpg"));
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(file);
                    thumb.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DBManager dbManager = new DBManager(camView.this);
                SQLiteHelper sqLiteHelper = new SQLiteHelper(camView.this);

                // A student save inserts one row keyed by videoId. Any other save inserts into the
                // main list and then rebuilds the adapter's data from every stored thumbnail and
                // video path.
                if (fromStudent != null && fromStudent.equals("yes")) {
                    dbManager.open();
                    dbManager.insertThumb(
                            videoId,
                            file.getPath(),
                            videoDir + "/" + videoFileName);
                    dbManager.close();
                    sqLiteHelper.close();
                } else {
                    dbManager.open();
                    dbManager.insertMAINThumb(
                            file.getPath(),
                            videoDir + "/" + videoFileName);
                    dbManager.close();
                    // The adapter is created over the same list objects that are cleared and
                    // refilled next, and then handed them again through updateItems.
                    videoAdapter = new MainActivityVideoAdapter(camView.this, camView.this, thumbPaths, videoPaths, listner);
                    thumbPaths.clear();
                    videoPaths.clear();
                    thumbPaths.addAll(sqLiteHelper.MAINGetAllThumbPath());
                    videoPaths.addAll(sqLiteHelper.MAINGetAllVideoPath());
                    sqLiteHelper.close();
                    videoAdapter.updateItems(thumbPaths, videoPaths);
                }
                new CustomToastMessage(camView.this, "Video Saved");

            }

            @Override
            public void onFailure(String message) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Toast toaster = Toast.makeText(camView.this, "Something went wrong, please try again...", Toast.LENGTH_LONG);
                toaster.show();
            }

            @Override
            public void onProgress(String progress) {
                // Reads only encoder lines that contain "speed" and a time= field. For
                // "time=00:01:05.20" the split gives 00, 01, 05 and 20, summed as 0 + 60000 + 5000
                // + 20 = 65020. With videoDurationMs at 130040 that is 50 %. A zero duration makes
                // the division throw, and the catch sets the label to "Cannot show progress".
                try {

                    StringBuilder time = new StringBuilder();
                    // Eight characters of digits, letters or colons for the hours, minutes and
                    // seconds, then one letter or dot, then the trailing digits.
                    String regex = "time=([\\d\\w:]{8}[\\w.][\\d]+)";
                    Pattern pattern = Pattern.compile(regex);
                    if (progress.contains("speed")) {
                        Matcher groupFilter = pattern.matcher(progress);
                        if (groupFilter.find()) {
                            String[] args = String.valueOf(groupFilter.group(1)).split("[:|.]");
                            long convertedCurrentTime = TimeUnit.HOURS.toMillis(Long.parseLong(args[0]))
                                    + TimeUnit.MINUTES.toMillis(Long.parseLong(args[1]))
                                    + TimeUnit.SECONDS.toMillis(Long.parseLong(args[2]))
                                    + Long.parseLong(args[3]);

                            long percentage = (convertedCurrentTime * 100) / videoDurationMs;
                            time.append(percentage).append(" %");
                            percentText.setText(time.toString());
                            // The percentage goes through its string form into an int for the bar,
                            // whose maximum was set to 100.
                            progressBar.setProgress(Integer.parseInt(String.valueOf(percentage)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadText.setText("Cannot show progress");
                }

            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onStart() {
                // The dialog is shown only now and is not cancelable, so back presses cannot hide
                // it and Cancel is the way out. The Cancel button is stretched to full width and
                // centred; the cast relies on the dialog's button bar using LinearLayout params.
                progressDialog.setCancelable(false);
                if (progressDialog != null) {
                    progressDialog.show();
                    Button negButton = progressDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                    LinearLayout.LayoutParams layoutButtons = (LinearLayout.LayoutParams) negButton.getLayoutParams();
                    layoutButtons.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutButtons.gravity = Gravity.CENTER_HORIZONTAL;
                    negButton.setLayoutParams(layoutButtons);
                    negButton.setTextColor(Color.parseColor("#707070"));
                    negButton.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansBoldRU.otf"));
                }
            }
        });
    }

    /**
     * Returns true only when the file existed and the delete succeeded. A missing file gives false
     * without any error.
     */
    public boolean camDeleteFile(String path) {
        boolean deleted = false;
        File file = new File(path);
        if (file.exists()) {
            deleted = file.delete();
        }

        return deleted;
    }

    @Override
    public void recyclerviewOnUpdate(int count) {
    }

    /**
     * Null-safe. Cancelling before the timer finishes skips its onFinish, so the recording it
     * would have started never begins. It is also called from onFinish itself, where it has no
     * further effect.
     */
    void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
        }
    }

    /**
     * Null-safe. Used by the stop button and by the timer's own onFinish, so a cancelled timer
     * cannot stop a later recording.
     */
    void cancelDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
        }
    }

    /**
     * Creates the ErrorLogs folder if needed and rewrites sFileName from scratch, since FileWriter
     * here does not append. Each stored line is followed by a blank line. sendEmailLog looks in
     * the same folder for "errorLog.txt". An IOException is only printed, leaving whatever file
     * was there before.
     */
    public void generateNoteOnSD(String sFileName) {
        try {
            File root = getBaseContext().getExternalFilesDir("ErrorLogs");
            if (root != null) {
                if (!root.exists()) {
                    boolean created = root.mkdirs();
                    if (created) {
                        Log.i("ErrorLogs", "Folder created");
                    }
                }
            }
            File logFile = new File(root, sFileName);
            FileWriter writer = new FileWriter(logFile);
            for (String line : errorLogLines) {
                writer.append(line);
                writer.append("\n");
                writer.append("\n");
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first; the camera is then closed only if it is
        // still open, before finish.
        super.onBackPressed();
        if (cameraView != null) {
            if (cameraView.isOpened()) {
                cameraView.close();
            }
        }
        finish();
    }

    /**
     * Offers up to four rates spread across the camera's preview range, as rounded strings. The
     * same list becomes framerates and is sent to the settings screen.
     */
    public List<String> getAllSupportedFramerates(@NonNull CameraOptions cameraOptions) {
        float minFps = cameraOptions.getPreviewFrameRateMinValue();
        float maxFps = cameraOptions.getPreviewFrameRateMaxValue();
        float rangeFps = maxFps - minFps;
        int incrementFpsBy = 4;
        List<String> supportedFrameRates = new ArrayList<>();
        // Both ends at zero means the options report no range, so the list stays empty.
        if (minFps == 0 && maxFps == 0) {
            return supportedFrameRates;
        }
        // A range under 0.005 fps counts as a single rate, so 30 to 30 gives just "30".
        if (rangeFps < 0.005f) {
            supportedFrameRates.add(String.valueOf(Math.round(minFps)));
            return supportedFrameRates;
        }
        // Four evenly spaced steps from min to max, each rounded. For 15 to 30 the fraction is 5,
        // giving "15", "20", "25" and "30". A narrow range can repeat entries: 29.9 to 30.1 gives
        // "30" four times.
        float fraction = rangeFps / (incrementFpsBy - 1);
        for (int i = 0; i <= (incrementFpsBy - 1); i++) {
            supportedFrameRates.add(String.valueOf(Math.round(minFps)));
            minFps = minFps + fraction;

        }

        return supportedFrameRates;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Enable hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_cam_view);

        initViews();
        // Id, title and description are read only when fromStudent is "yes". They later go to
        // PlayerAnalysis, or serve as the database key on the save path.
        if (getIntent().getExtras() != null) {
            fromStudent = getIntent().getExtras().getString("fromStudent");
            if (fromStudent != null && fromStudent.equals("yes")) {
                videoTitle = getIntent().getStringExtra("title");
                videoDesc = getIntent().getStringExtra("desc");
                videoId = getIntent().getStringExtra("iddd");
            }
        }

        // The view now follows this activity's lifecycle. VIDEO mode is set before the prefs load
        // and the camera opens.
        cameraView.setLifecycleOwner(this);
        cameraView.setMode(Mode.VIDEO);
        if (!prefsLoaded) {
            setCameraSettingFromPrefs();
        }
        // listner must be set before any save can build the adapter in ExecuteFFMPEG.
        listner = this;
        // The fade animation and output path are ready before any tap can start a recording.
        onCreateButtonAnimations();
        setFileNameAndPath();

        /**********************  Click events */

        flipCamButton.setOnClickListener (view -> {
            // Toggles between front and back only when the device reports a front camera;
            // otherwise a toast explains why nothing changed.
            if(getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FRONT)){
                if(cameraView.getFacing() == Facing.FRONT){
                    cameraView.setFacing(Facing.BACK);
                }else{
                    cameraView.setFacing(Facing.FRONT);
                }

            } else {

                Toast.makeText(this, "Your device doesn't have a front camera..", Toast.LENGTH_SHORT).show();
            }
        });

        // The option lists are filled only in onCameraOpened, so they are empty if the camera has
        // not opened yet. defaultFrameRate is sent only when options exist. This activity finishes
        // once settings opens; its own extras (a student's) go along and come back with the new one.
        settingsButton.setOnClickListener(view -> {
            // White balance names are sorted case-insensitively before they go out; the other
            // lists keep the camera's order.
            Collections.sort(whiteBalances, String.CASE_INSENSITIVE_ORDER);
            CamSettingsSerializable serialized = new CamSettingsSerializable(framerates, videoCodecs, whiteBalances, engines, grids);
            Intent settings = new Intent(this, camSettingsActivity.class).putExtras(getIntent());
            settings.putExtra("camSettingsSerializable", serialized);
            settings.putExtra("whitebalanceItemCount", whiteBalanceCount);
            settings.putExtra("framerateItemCount", framerateCount);
            settings.putExtra("engineCount", engineCount);
            settings.putExtra("videoCodecCount", videoCodecCount);
            settings.putExtra("defaultCameraEngine", defaultEngine);
            if (cameraView.getCameraOptions() != null) {
                settings.putExtra("defaultFrameRate", String.valueOf(Math.round(cameraView.getCameraOptions().getPreviewFrameRateMaxValue())));
            }
            startActivity(settings);
            finish();
        });

        // Hides the countdown and stops the timer before its onFinish, so no recording starts.
        cancelTimerIcon.setOnClickListener(view -> {
            cancelDelayTimer();
            countdownContainer.setVisibility(View.GONE);
        });

        // Both click listeners attach only if the start button itself is visible at this point.
        // Hiding startStopLayout earlier does not change the button's own visibility value.
        if (startRecButton.getVisibility() == View.VISIBLE) {
            startRecButton.setOnClickListener(view -> {
                //count down starts and sound or no sound depending on settings
                shouldShowTimer();
            });
        }

        /*
         * Stop rec click
         */
        if (startRecButton.getVisibility() == View.VISIBLE) {
            // Swaps the buttons back before stopping; the file itself arrives later in
            // onVideoTaken. The duration timer goes with the recording it limits, so its onFinish
            // can't stop a later one.
            stopRecButton.setOnClickListener(view -> {
                stopRecButton.setVisibility(View.GONE);
                startRecButton.setVisibility(View.VISIBLE);
                stopRecButton.clearAnimation();
                cancelDurationTimer();
                stopCaptureVideo();
            });
        }
        /*
         * Camera listener
         */
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                // Resets the buttons to the idle state, then logs four blocks (reason, toString,
                // message and stack trace), each between start and end marker lines. The log is
                // written before the dialog opens, so Send log already finds errorLog.txt.
                super.onCameraError(exception);
                stopRecButton.setVisibility(View.GONE);
                startRecButton.setVisibility(View.VISIBLE);
                stopRecButton.clearAnimation();

                int exceptionReason = exception.getReason();
                String exceptionToString = exception.toString();
                String exceptionMessage = exception.getMessage();
                StringWriter errors = new StringWriter();
                exception.printStackTrace(new PrintWriter(errors));
                String exceptionStackTrace = errors.toString();

                //create log
                errorLogLines.add("------ exception.getReason() started -----");
                errorLogLines.add(String.valueOf(exceptionReason));
                errorLogLines.add("------ exception.getReason() ended ------");

                errorLogLines.add("------ exception.toString() started ------");
                errorLogLines.add(exceptionToString);
                errorLogLines.add("------ exception.toString() ended ------");

                errorLogLines.add("------ exception.getMessage() started ------");
                errorLogLines.add(exceptionMessage);
                errorLogLines.add("------ exception.getMessage() ended ------");

                errorLogLines.add("------ exceptionStackTrace started ------");
                errorLogLines.add(exceptionStackTrace);
                errorLogLines.add("------ exceptionStackTrace ended ------");

                generateNoteOnSD("errorLog.txt");
                showErrorDialog(exception.getReason());
            }

            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                // Only the first open fills the option lists; later opens after a pause change
                // nothing here.
                if (!cameraSettingsApplied) {
                    cameraSettingsApplied = true;
                    setCameraSettingsArrays(options);
                }

            }

            @Override
            public void onOrientationChanged(int orientation) {
                //rotate camera buttons
                flipCamButton.setRotation(orientation);
                settingsButton.setRotation(orientation);
                startRecButton.setRotation(orientation);
                stopRecButton.setRotation(orientation);
                // Overrides 90 and 270 with the opposite angle. Orientations 0 and 180 keep the
                // rotation just set above.
                setCamButtonsRotation(orientation);
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
                // Ticks show the whole seconds left by integer division, so 11000 ms starts at
                // about 10 and counts down. onFinish stops the recording, and onVideoTaken hides
                // the container again.
                if (durationEnabled) {
                    durationContainer.setVisibility(View.VISIBLE);
                    durationTimer = new CountDownTimer(durationMillis, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long secondsLeft = millisUntilFinished / 1000;
                            durationText.setText(String.valueOf(secondsLeft));
                        }

                        public void onFinish() {
                            cancelDurationTimer();
                            stopCaptureVideo();
                        }

                    };
                    durationTimer.start();
                }
            }

            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                super.onVideoTaken(result);
                // Overwritten on every recording. Both branches below read it.
                lastVideoPath = result.getFile().getAbsolutePath();


                try {
                    if (durationEnabled) {
                        durationContainer.setVisibility(View.GONE);
                    }

                    stopRecButton.setVisibility(View.GONE);
                    // After the stop button's clearAnimation, getAnimation() is null and this line
                    // throws; the catch then only makes sure the start button is visible. When the
                    // duration timer stopped the recording instead, the animation is still
                    // attached and is cleared here, and the start button shows again.
                    if (stopRecButton.getAnimation().hasStarted() && !stopRecButton.getAnimation().hasEnded()) {
                        stopRecButton.clearAnimation();
                    }
                    startRecButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    if (startRecButton.getVisibility() != View.VISIBLE) {
                        startRecButton.setVisibility(View.VISIBLE);
                    }
                }
                // The saved copy gets a fresh timestamp name, separate from the temp file's name.
                if (autoSave) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    Date now = new Date();
                    videoFileName = sdf.format(now) + ".mp4";

                    if (fromStudent != null && fromStudent.equals("yes")) {
                        // The folder follows fromStudent. mkdir creates only this last level,
                        // under the app's external files directory.
                        videoDir = getBaseContext().getExternalFilesDir("StudentVideos");
                        if (videoDir != null) {
                            if (!videoDir.exists()) {
                                boolean created = videoDir.mkdir();
                                if (created) {
                                    Log.i("StudentVideos", "created");
                                }
                            }
                        }
                    } else {
                        videoDir = getBaseContext().getExternalFilesDir("MyVideos");
                        if (videoDir != null) {
                            if (!videoDir.exists()) {
                                boolean created = videoDir.mkdir();
                                if (created) {
                                    Log.i("MyVideos", "created");
                                }
                            }
                        }
                    }

                    try {
                        // The duration in milliseconds feeds onProgress. A failure leaves
                        // videoDurationMs at its earlier value, 0 on the first save.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(lastVideoPath);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        videoDurationMs = Integer.parseInt(duration);
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //execute FFMPEG
                    String[] command = {
                            "-i",
                            "file://" + lastVideoPath,
                            "-g",
                            "2",
                            "-crf",
                            "18",
                            "-c:v",
                            "libx264",
                            "-preset",
                            "ultrafast",
                            videoDir + "/" + videoFileName
                    };
                    // Re-encodes the temp recording with libx264 at CRF 18, the ultrafast preset
                    // and a keyframe every 2 frames (-g 2) into videoDir. The same output path is
                    // passed on so Cancel can delete a partial result. The source in CameraTemp is
                    // not removed here.
                    ExecuteFFMPEG(command, videoDir + "/" + videoFileName);
                    //end auto save

                } else {
                    if ("yes".equals(fromStudent)) {
                        SharedPreferences mPrefs1 = getSharedPreferences("FromMain", MODE_PRIVATE);
                        SharedPreferences.Editor ed1 = mPrefs1.edit();
                        Intent vidIntent = new Intent(camView.this, PlayerAnalysis.class);
                        vidIntent.putExtra("iddd", videoId);
                        vidIntent.putExtra("title", videoTitle);
                        vidIntent.putExtra("desc", videoDesc);
                        vidIntent.putExtra("videoUri", lastVideoPath);
                        vidIntent.putExtra("trueUri", "file://" + lastVideoPath);
                        vidIntent.setData(FileProvider.getUriForFile(camView.this.getApplication(),
                                camView.this.getApplication().getPackageName() + ".provider", result.getFile()));
                        vidIntent.putExtra("aiOrientate", "portrait");
                        vidIntent.putExtra("fromMain", "");
                        vidIntent.putExtra("camView", "camView");
                        vidIntent.putExtra("whatCamWasSelected", "ProGolf");
                        vidIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ed1.putString("main", "");
                        ed1.putString("onlyCam", "yes");
                        ed1.putString("student", "");
                        ed1.apply();
                        camView.this.startActivity(vidIntent);
                        finish();
                    } else {

                        SharedPreferences mPrefs1 = getSharedPreferences("FromMain", MODE_PRIVATE);
                        SharedPreferences.Editor ed1 = mPrefs1.edit();
                        Intent vidIntent = new Intent(camView.this, PlayerAnalysis.class);
                        vidIntent.putExtra("videoUri", lastVideoPath);
                        vidIntent.putExtra("trueUri", "file://" + lastVideoPath);
                        vidIntent.setData(FileProvider.getUriForFile(camView.this.getApplication(),
                                camView.this.getApplication().getPackageName() + ".provider", result.getFile()));
                        vidIntent.putExtra("aiOrientate", "portrait");
                        vidIntent.putExtra("fromMain", "yes");
                        vidIntent.putExtra("camView", "camView");
                        vidIntent.putExtra("whatCamWasSelected", "ProGolf");
                        vidIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ed1.putString("main", "yes");
                        ed1.putString("onlyCam", "yes");
                        ed1.putString("student", "");
                        ed1.apply();
                        camView.this.startActivity(vidIntent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Since onPause closes the camera, destroy runs here only if it is somehow still open.
        if (cameraView != null) {
            if (cameraView.isOpened()) {
                cameraView.destroy();
            }
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the camera whenever the activity leaves the foreground. prefsLoaded stays set, so
        // onResume does not read the prefs again.
        if (cameraView != null) {
            if (cameraView.isOpened()) {
                cameraView.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the prefs only if onCreate could not, because the camera was already open then.
        if (!prefsLoaded) {
            setCameraSettingFromPrefs();
        }
    }

    /**
     * Shows the countdown overlay and starts recording when the timer ends. Ticks every 1000 ms
     * show "Get ready" while under two whole seconds have passed, then the whole seconds left. For
     * 6000 ms, the first two seconds read "Get ready" and the rest count down the remaining
     * seconds, truncated.
     */
    void startDelayCountdown() {
        countdownContainer.setVisibility(View.VISIBLE);
        delayTimer = new CountDownTimer(delayMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                // Elapsed whole seconds: 6000 minus 4999 left gives 1001, which divides down to 1,
                // still under 2.
                int total = (delayMillis - Integer.parseInt(String.valueOf(millisUntilFinished))) / 1000;
                if (Math.round(total) < 2) {
                    countdownText.setTextSize(40F);
                    countdownText.setText("Get ready");
                } else {
                    countdownText.setTextSize(60F);
                    countdownText.setText(String.valueOf(secondsLeft));
                }

            }

            public void onFinish() {
                // The bell plays only when sound is enabled. A failure to create or start the
                // player is caught, and recording still starts below.
                if (soundEnabled) {
                    try {
                        MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), R.raw.bell);
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cancelDelayTimer();
                countdownContainer.setVisibility(View.GONE);
                startRecordingVideo();
            }

        }.start();
    }

    /**
     * Applied after onOrientationChanged sets each button to the raw angle: 270 becomes 90 and 90
     * becomes 270. Any other orientation keeps the raw angle.
     */
    public void setCamButtonsRotation(int orientation) {
        if (orientation == 270) {
            flipCamButton.setRotation(90f);
            settingsButton.setRotation(90f);
            startRecButton.setRotation(90f);
            stopRecButton.setRotation(90f);
        }
        if (orientation == 90) {
            settingsButton.setRotation(270f);
            flipCamButton.setRotation(270f);
            startRecButton.setRotation(270f);
            stopRecButton.setRotation(270f);
        }
    }

}
