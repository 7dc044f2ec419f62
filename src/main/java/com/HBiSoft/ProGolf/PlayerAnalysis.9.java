package com.HBiSoft.ProGolf;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.camfolder.camView;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.arthenica.mobileffmpeg.FFtask;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.File;

/**
 * Plays a video in framePlayer with shape drawing on top, and can record the screen through
 * HBRecorder. Much of the teardown runs only when initialized is true.
 */
public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {
    FrameLayout allToHideContainer;
    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;
    Boolean isPaused = false,pendingFlag = false;
    FramePlayerView framePlayer;
    String videoPath,sourceActivity = "",deleteFlag;
    SeekBar seekBar;
    private int CurrentShapeSellected = -1;
    String freeHandCount,arrowCount,angleCount;
    boolean frameSized = false,isWheelRunning = false,initialized = true,isExporting = false,frameLayoutReady = false,isPortraitVideo = true,isSoundOn = true,wheelAnimating = false;
    AlertDialog confirmDialog;
    Uri videoUri,fileUri;
    FrameLayout drawContainer;
    DrawView drawView;
    File outputFile;
    String camSelection;
    RelativeLayout bottomLayout;
    ImageView downArrow,compareIcon,playIcon;
    Typeface boldTypeface;
    Button playButton;
    WheelView wheelView;
    ImageView playButtonImage;
    Button actionButton2;
    BillingProcessor billingProcessor;
    FFtask ffmpegTask,convertTask;
    HBRecorder screenRecorder;
    private boolean hasStoragePermissions = false,hasAudioPermissions = false;
    RelativeLayout recordingOverlay;


    @Override
    public void onBackPressed() {
        // screenRecorder is only created on Lollipop and later. The SDK check comes first so the
        // call is never reached on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && screenRecorder.isBusyRecording()){
            try {
                recordingOverlay.clearAnimation();
                recordingOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenRecorder.stopScreenRecording();
        }
        // When initialized is false none of the player state exists, so the activity only closes.
        if (initialized) {
            removeAllCallbacks();
            if (wheelAnimating){
                wheelView.cancelAnimation();
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            if (ffmpegTask != null && !ffmpegTask.isProcessCompleted()) {
                ffmpegTask.killRunningProcess();
            }
            if (convertTask != null && !convertTask.isProcessCompleted()) {
                convertTask.killRunningProcess();
            }
            // Clears the "student" and "main" entries in FromMain before the temp thumbnails and
            // player are released.
            if (deleteFlag != null && deleteFlag.equals("yes")) {
                SharedPreferences.Editor edito = (getSharedPreferences("FromMain", MODE_PRIVATE)).edit();
                edito.putString("student", "");
                edito.putString("main", "");
                edito.apply();

                DeleteThumbs.deleteTempFiles(getBaseContext());
                destroyPlayer();
                finish();
            } else {
                // A video that came straight from the camera has not been imported yet. The user
                // must choose Delete or Import before leaving.
                if (sourceActivity != null && sourceActivity.equals("camView")) {
                    if (framePlayer != null && framePlayer.isPlaying()) {
                        framePlayer.pause();
                        if (seekBar.getVisibility() == View.VISIBLE) {
                            seekBar.setVisibility(View.GONE);
                        }
                        playIcon.setImageResource(R.drawable.analyze_play_btn);
                        framePlayer.getCurrentPosition();
                        isPaused = false;
                    }
                    Typeface tvfnt_light = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.dialog_image_or_video, null);
                    builder.setView(dialogView);
                    TextView title = dialogView.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.importexport));
                    TextView dialog_desc = dialogView.findViewById(R.id.dialog_desc);
                    dialog_desc.setText(getResources().getString(R.string.notbeenimported));
                    dialog_desc.setTypeface(tvfnt_light);
                    builder.setPositiveButton("Delete", (dialog1, which) -> {
                        SharedPreferences.Editor editor = (getSharedPreferences("FromMain", MODE_PRIVATE)).edit();
                        editor.putString("onlyCam", "");
                        editor.putString("main", "");
                        editor.apply();
                        playerDeleteFile(videoPath);
                        if (camSelection != null) {
                            // Only the "ProGolf" camera selection goes back to camView. Any other
                            // value, or null, just closes this screen.
                            if (camSelection.equals("ProGolf")) {
                                startActivity(new Intent(PlayerAnalysis.this, camView.class));
                                PlayerAnalysis.this.destroyPlayer();
                                PlayerAnalysis.this.finish();
                            } else {
                                PlayerAnalysis.this.destroyPlayer();
                                PlayerAnalysis.this.finish();
                            }
                        } else {
                            PlayerAnalysis.this.destroyPlayer();
                            PlayerAnalysis.this.finish();
                        }
                    });
                    builder.setNegativeButton("Import", (dialog1, which) -> {
                        if (dialog1 != null) {
                            dialog1.dismiss();
                        }
                        // frameSized makes this resize happen once. getWidth and getHeight still
                        // return the last laid-out size, because setLayoutParams does not
                        // re-measure right away.
                        if (!frameSized) {
                            frameSized = true;
                            shapesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));int vidWidth = shapesView.getWidth();
                            int vidHeight = shapesView.getHeight();
                            // The height is passed first.
                            setAspectRatio(vidHeight,vidWidth);
                        }
                        VideoAlert();
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // AlertDialog only creates its buttons in show(), so the button styling has to
                    // come after show().
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(boldTypeface);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(boldTypeface);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
                } else {
                    if (framePlayer != null && framePlayer.isPlaying()) {
                        framePlayer.pause();
                        if (seekBar.getVisibility()==View.VISIBLE){
                            seekBar.setVisibility(View.GONE);
                        }
                        playIcon.setImageResource(R.drawable.analyze_play_btn);
                        framePlayer.getCurrentPosition();
                        isPaused = false;
                        DeleteThumbs.deleteTempFiles(getBaseContext());
                        destroyPlayer();
                        finish();
                    } else {
                        DeleteThumbs.deleteTempFiles(getBaseContext());
                        destroyPlayer();
                        finish();
                    }
                }
            }
        }
        else {
            finish();
        }
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same value is used as flags and mask, so only that bit changes.
        getWindow().setFlags(0x00000400,0x00000400);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        String videoPath = "";
        if (getIntent().getExtras() != null) {
           videoPath = getIntent().getExtras().getString("videoUri");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screenRecorder = new HBRecorder(this, this);
        }
        if (videoPath != null) {
            if (Uri.parse(videoPath).getScheme() == null) {
                videoUri =  Uri.parse("file://" + videoPath);
            } else {
                videoUri = Uri.parse(videoPath);
            }
            if (Uri.parse(videoPath).getScheme() == null) {
                fileUri =  Uri.parse("file://" + videoPath);
            } else {
                fileUri = Uri.parse(videoPath);
            }
        } else {
            new CustomToastMessage(this, "File path is null. Please let us know");
            finish();
        }
        handlePrefsAndStringExtras();
        setContentViewAndRotateScreen(videoPath);
        // Setup runs from here only for portrait videos.
        if (isPortraitVideo){
            onCreateMethods();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A failure while stopping the recording is caught so the rest of teardown still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && screenRecorder.isBusyRecording()){
                try {
                    recordingOverlay.clearAnimation();
                    recordingOverlay.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screenRecorder.stopScreenRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (initialized) {
            if (framePlayer != null) {
                if (framePlayer.isPlaying()) {
                    framePlayer.pause();
                }
            }
            // getExternalFilesDir can return null when external storage is unavailable. In that
            // case the TempDropBox cleanup is skipped.
            File videoTempFile = getBaseContext().getExternalFilesDir("TempDropBox");
            if (videoTempFile != null){
                deleteRecursively(videoTempFile);
            }

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            if (confirmDialog != null) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }
            DeleteThumbs.deleteTempFiles(getBaseContext());
            removeAllCallbacks();
            // With sourceActivity "yes", the video file itself is removed when the activity is
            // destroyed.
            if (sourceActivity != null) {
                if (sourceActivity.equals("yes")) {
                    playerDeleteFile(videoPath);
                }
            }
            // Marks in OpenClose that this screen is no longer open.
            SharedPreferences.Editor editorOpenClose = getSharedPreferences("OpenClose", MODE_PRIVATE).edit();
            editorOpenClose.putString("isOpen", "no");
            editorOpenClose.apply();

            if (ffmpegTask != null && !ffmpegTask.isProcessCompleted()) {
                ffmpegTask.killRunningProcess();
            }
            if (convertTask != null && !convertTask.isProcessCompleted()) {
                convertTask.killRunningProcess();
            }
            // Player release errors are caught so that super.onDestroy() is always reached.
            if (framePlayer != null) {
                try {
                    destroyPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (initialized) {
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
            }
            framePlayer.getCurrentPosition();
            // Tells onResume to restart playback.
            pendingFlag = true;
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }
            removeAllCallbacks();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 22 is the audio request and 23 is the storage request. Recording starts only once
        // both permissions are held. An empty grantResults means the request was cancelled and
        // counts as a denial.
        if (requestCode == 22) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, 22) && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23)) {
                    hasAudioPermissions = true;
                    // After audio is granted, recording starts only if storage was already granted
                    // earlier.
                    if (hasStoragePermissions) {
                        startRecordingScreen();
                    }
                } else {
                    hasAudioPermissions = false;
                }
            } else {
                // Permission request was denied.
                hasAudioPermissions = false;
            }
        } else if (requestCode == 23) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, 22) && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 23)) {
                    hasStoragePermissions = true;
                    startRecordingScreen();
                } else {
                    hasStoragePermissions = false;
                }
            } else {
                // Permission request was denied.
                hasStoragePermissions = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If isSoundOn was false, this resume skips restoring the UI once. The flag is then reset
        // to true below.
        if (isSoundOn && initialized) {
            if (actionButton2.isClickable()){

            } else {
                actionButton2.setClickable(true);
            }
            if (seekBar.getVisibility() != View.VISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
            if (framePlayer != null) {
                // pendingFlag is set only by onPause, so playback restarts only when resuming
                // after a pause.
                if (pendingFlag) {
                    pendingFlag = false;
                    isPaused = false;
                    // With the wheel running, the wheel play image is restored before the click.
                    // Otherwise swingPlay follows the click.
                    if (isWheelRunning){
                        playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                        playButton.performClick();
                    } else {
                        playButton.performClick();
                        swingPlay();
                    }

                }
            } else {
                DeleteThumbs.deleteTempFiles(getBaseContext());
                destroyPlayer();
                finish();

            }
        }
        isSoundOn = true;
    }

    /**
     * Shape codes stored in CurrentShapeSellected are: 1 rectangle, 2 arrow, 3 circle, 4 line.
     * Arrow, angle and freehand need a purchase. Otherwise a purchase sheet opens, with mode 1
     * when the matching count is "1" and 0 otherwise.
     */
    public void onShapeButtonClicked(View view) {
        int id = view.getId();
        if (id == R.id.btnLine) {
            AddDrawView();
            //when draw line button clicked
            CurrentShapeSellected = 4;
        } else if (id == R.id.btnCircle) {
            AddDrawView();
            //when draw circle button clicked
            CurrentShapeSellected = 3;
        } else if (id == R.id.btnRectangle) {
            AddDrawView();
            //when draw rectangle button clicked
            CurrentShapeSellected = 1;
        } else if (id == R.id.btnArrow) {
            if(wasPurchased()){
                AddDrawView();
                CurrentShapeSellected = 2;
            } else {
                if (arrowCount.equals("1")){
                    bottomSheetPurchase(1,"arrow");
                } else {
                    bottomSheetPurchase(0,"arrow");
                }
            }
        } else if (id == R.id.btnAngle) {
            if (wasPurchased()) {
                drawAngle();
            } else {
                if (angleCount.equals("1")) {
                    bottomSheetPurchase(1,"angle");
                } else {
                    bottomSheetPurchase(0,"angle");
                }
            }
        } else if (id == R.id.btnFreeHand){
            if (wasPurchased()){
                // Freehand replaces the shape draw view instead of adding to it.
                drawContainer.removeView(drawView);
                StartFreeHand();
            } else {
                if (freeHandCount.equals("1")) {
                    bottomSheetPurchase(1,"freehand");
                } else {
                    bottomSheetPurchase(0,"freehand");
                }
            }
        }
        // The tool panel closes after every click, including one that opened a purchase sheet.
        bottomLayout.setVisibility(View.GONE);
    }
    //greatest common divisor
    int gcd(int i1, int i2) {
            if(i2 == 0) {
              return i1;
            }
            return gcd(i2, i1 % i2);
        }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The two one-shot listeners below call setTopPaddingForNotch only after both downArrow
        // and allToHideContainer have laid out, whichever finishes second. isExporting means
        // "downArrow done" and frameLayoutReady means "container done". Each focus gain adds a new
        // pair, and each listener removes itself after its first call.
        if (hasFocus) {
            ViewTreeObserver observer = downArrow.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Set before the check so that the container listener, if it fires later,
                    // knows this one has already run.
                    isExporting = true;
                    if (frameLayoutReady) {
                        setTopPaddingForNotch();
                        isExporting = false;
                        frameLayoutReady = false;
                    }
                    downArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            ViewTreeObserver observer1 = allToHideContainer.getViewTreeObserver();
            observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.e("hgak", "lkadhsfkljadhsfsadfasdf111");
                        // Set before the check so that the downArrow listener, if it fires later,
                        // knows this one has already run.
                        frameLayoutReady = true;
                        if (isExporting) {
                            setTopPaddingForNotch();
                            isExporting = false;
                            frameLayoutReady = false;
                        }
                    allToHideContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
    //delete the video selected
    public boolean playerDeleteFile(String path) {
        // Returns false both when the file does not exist and when deletion fails.
        boolean deleted = false;
        File file = new File(path);
        if (file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    @Override
    public void stateChanged() {
        // Each state change replaces the model's listener with a logging one. A true state hides
        // the container and a false state shows it.
        CustomModel.setListener(() -> Log.e("VideoRangeTrimmer -", " State has changed"));
        if (CustomModel.getInstance().getState()) {
            thumbsHolderVisibilityFadeOut();
        } else {
            thumbsHolderVisibilityFadeIn();
        }
    }

    public void thumbsHolderVisibilityFadeIn() {
        // The container becomes VISIBLE only once the 300 ms fade to full alpha ends.
        allToHideContainer.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                allToHideContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void thumbsHolderVisibilityFadeOut() {
        // INVISIBLE rather than GONE, so the container keeps its layout space after it fades out.
        allToHideContainer.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                allToHideContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void recyclerviewOnUpdate(int position) {

    }
    /**
     * Deletes the contents depth-first, then the directory itself. Only the result for the top
     * directory is returned. It is false when the directory does not exist, when listFiles returns
     * null (nothing is deleted in that case), or when any child could not be removed.
     */
    boolean deleteRecursively(File directory){
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if(null==files){return false;}
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    if (file.delete()){
                        Log.i("Deleted ", "succesfully");
                    }
                }
            }
        }
        return directory.delete();
    }
}
