package com.HBiSoft.ProGolf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFtask;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener,
        MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {

    String sourceActivity = "";
    String errorText = "";

    int durationMs;
    ProgressDialog progressDialog;
    private int mColor = 0xff0048;
    Handler delayHandler2 = new Handler();
    RelativeLayout bottomLayout2;
    String mediaType = "";
    Uri videoUri;
    Uri videoUri2;

    String videoPath;
    String exitFlag;
    String deleteFlag;
    String fallbackId;
    String entryId;
    String fileName = "";
    String tempFilePath;
    File videoFile;
    Button actionButton;
    FrameLayout drawContainer;
    private DBManager dbManager;

    SQLiteHelper databaseHelper;
    ArrayList<PathModel> importedPaths = new ArrayList<PathModel>();
    ArrayList<PathModel> pathModels = new ArrayList<>();

    int duration;
    int leftTrimPosition;
    AlertDialog confirmDialog;
    ProgressBar progressBar;
    BoldFont boldTitleFont;
    LightFont descriptionText,lightTitleFont,lightButtonFont;
    FFtask ffmpegTask;
    MainActivityVideoAdapter videoAdapter;

    boolean cancelled = false;
    boolean isStudentVideo = false;
    String importPath = "";
    boolean conversionStarted = false;

    // Polls the conversion progress every 50 ms until it is stopped
    private Runnable runnableCode = new
            Runnable() {
                @Override
                public void run() {
                    // Once progressStopped is true, the runnable stops rescheduling itself, so
                    // polling ends after at most one more run.
                    if (!progressStopped) {
                        new LongOperation().execute();
                        progressHandler.postDelayed(runnableCode, 50);
                    }
                }
            };

    /**
     * Sets the drawing colour from the tapped swatch and applies it. The colour panel is hidden in
     * every case, even when the id matches no swatch.
     */
    public void ColorOnCLick(View view) {
        int id = view.getId();
        if (id == R.id.btnRedColor) {
            mColor = getApplicationContext().getResources().getColor(R.color.draw_ref);
            SetFreeHandColor();
        } else if (id == R.id.btnYellowColor) {
            mColor = getApplicationContext().getResources().getColor(R.color.draw_yellow);
            SetFreeHandColor();
        } else if (id == R.id.btnGreenColor) {
            mColor = getApplicationContext().getResources().getColor(R.color.draw_green);
            SetFreeHandColor();
        } else if (id == R.id.btnBlueColor) {
            mColor = getApplicationContext().getResources().getColor(R.color.draw_blue);
            SetFreeHandColor();
        } else if (id == R.id.btnWhiteColor) {
            mColor = getApplicationContext().getResources().getColor(R.color.draw_white);
            SetFreeHandColor();
        }
        // This runs for any id, so tapping any view wired to this handler closes the panel.
        bottomLayout2.setVisibility(View.GONE);
    }

    ArrayList<String> progressLines = new ArrayList<>();
    boolean conversionFailedShown = false;

    /**
     * Runs the given FFmpeg arguments asynchronously. When conversionStarted is true, success
     * reopens this activity on the converted file. Otherwise, success stores a thumbnail and
     * database entry for the saved video, and then leaves. The progress dialog is built only for
     * "video" media and is shown from onStart.
     */
    public void ExecuteFFMPEG(String[] commands, String newPath) {
        if (mediaType.equals("video")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerAnalysis.this, R.style.myDialog));
            LayoutInflater inflater= LayoutInflater.from(this);
            View v=inflater.inflate(R.layout.dialog_import_export_dots,null);
            progressBar = v.findViewById(R.id.mProgressBar);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            lightTitleFont = v.findViewById(R.id.percentText);
            boldTitleFont = v.findViewById(R.id.txtload);
            ImageView horLineTop = v.findViewById(R.id.horLineTop);
            descriptionText = v.findViewById(R.id.dotDesc);
            lightButtonFont = v.findViewById(R.id.subTitle);

            // This is the length of the trimmed clip in ms. For example, duration 45000 with
            // leftTrimPosition 10000 gives 35000, which is over 30000, so the longer-wait message
            // is shown.
            int shownDuration = duration - leftTrimPosition;
            if(conversionStarted){
                lightButtonFont.setVisibility(View.VISIBLE);
                boldTitleFont.setText("Format not supported");
                descriptionText.setText("This might take some time depending on the video size");
            } else {
                boldTitleFont.setText(getResources().getString(R.string.savingyourvideo));
                if(shownDuration > 30000){
                    descriptionText.setText(getResources().getString(R.string.morethanthirtyseconds));
                } else {
                    descriptionText.setText(getResources().getString(R.string.takingtoolong));
                }
            }

            builder.setView(v);

            builder.setNegativeButton("Cancel", (di, i) -> {
                // The process is killed only while it is still running. A finished task is left
                // alone.
                if(ffmpegTask != null && !ffmpegTask.isProcessCompleted()){
                    ffmpegTask.killRunningProcess();
                }

                // Cancelling a conversion leaves the activity. Cancelling a save deletes the
                // partial output at newPath and stays on this screen.
                if(conversionStarted){
                    di.dismiss();
                    new CustomToastMessage(this,"Video conversion cancelled");
                    if (exitFlag.equals("yes")) {
                        endActivity(true);
                    } else {
                        endActivity(false);
                    }
                } else {
                    playerDeleteFile(newPath);
                    di.dismiss();
                    cancelled = false;
                    new CustomToastMessage(this,"Cancelled");
                }
            });

            confirmDialog = builder.create();

            String offlineStatus = getSharedPreferences("OpenClose", MODE_PRIVATE).getString("purchasedSuccess", "");
            // A missing value reads as "" and keeps the ad. Only a null value or "purchaseWasMade"
            // hides the ad separator.
            if (offlineStatus == null || offlineStatus.equals("purchaseWasMade")) {
                horLineTop.setVisibility(View.GONE);
            } else {
                // A native ad is attached only when one is already loaded, and only the first
                // returned ad is used. Otherwise the separator is hidden.
                if (Appodeal.isLoaded(Appodeal.NATIVE)) {
                    List<NativeAd> nativeAdsList = Appodeal.getNativeAds(1);
                    NativeAd nativeAd = nativeAdsList.get(0);
                    NativeAdViewAppWall nativeAdViewAppWall = (NativeAdViewAppWall) v.findViewById(R.id.native_ad_view_app_wall);
                    nativeAdViewAppWall.setNativeAd(nativeAd);
                } else {
                    horLineTop.setVisibility(View.GONE);
                }
            }
        }

        ffmpegTask = FFmpeg.execute(commands, new ExecuteCallback() {

            @Override
            public void onSuccess() {
                if (mediaType.equals("video")){
                    if(confirmDialog != null && confirmDialog.isShowing()){
                        confirmDialog.cancel();
                    }
                }

                if(conversionStarted){
                    if (mediaType.equals("video")){
                        if(confirmDialog != null && confirmDialog.isShowing()){
                            confirmDialog.cancel();
                        }
                    }

                    try {
                        RelativeLayout progressLayout = findViewById(R.id.mprog);
                        if (progressLayout != null) {
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The reopened activity is pointed at this fixed path, so the conversion
                    // command has to write its output exactly here.
                    String newPath = getBaseContext().getExternalFilesDir("ConvertedTemp") +"/Converted.mp4";
                    // The flag is cleared before the relaunch, so later runs are treated as saves
                    // rather than conversions.
                    conversionStarted = false;

                    // The same intent is reused with the new extras. Finishing and then starting
                    // it with animations suppressed swaps the player onto the converted file
                    // without a visible transition.
                    Intent end = getIntent();
                    end.putExtra("videoUri",newPath);
                    end.putExtra("fromMain","yes");
                    end.putExtra("fromMainSelectVideo","yes");

                    // These preferences tell the relaunched screen that it was opened from the
                    // main list and not from the camera or a student video.
                    SharedPreferences.Editor prefs2 = getSharedPreferences("FromMain",MODE_PRIVATE).edit();
                    prefs2.putString("main","yes");
                    prefs2.putString("onlymain","yes");
                    prefs2.putString("onlyCam","");
                    prefs2.putString("student","");
                    prefs2.apply();
                    overridePendingTransition(0, 0);
                    end.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(end);
                } else {
                    // Temporary files are removed only after a successful save. The conversion
                    // branch above does not remove them.
                    DeleteThumbs.deleteTempFiles(getBaseContext());
                    if (mediaType.equals("video")){
                        if(confirmDialog != null && confirmDialog.isShowing()){
                            confirmDialog.cancel();
                        }
                    } else {
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.cancel();
                        }
                    }

                    // This asks the saved-files screen to refresh its list the next time it reads
                    // the flag.
                    SharedPreferences.Editor prefs3 = getSharedPreferences("FromMain", MODE_PRIVATE).edit();
                    prefs3.putString("mySavedFilesRefresh", "yes");
                    prefs3.putString("onlyCam","");
                    prefs3.apply();

                    File audioDirectory = null;
                    if (exitFlag.equals("yes") && mediaType.equals("video")) {
                        if(isStudentVideo){
                            audioDirectory = getBaseContext().getExternalFilesDir("StudentVideos");
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(audioDirectory + "/" +fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                            // The thumbnail sits next to the video with ".mp4" replaced by ".jpg".
                            // For example, "swing.mp4" becomes "swing.jpg".
                            File path = new File(audioDirectory, fileName.replace(".mp4", ".jpg"));
                            try {
                                FileOutputStream out = new FileOutputStream(path);
                                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dbManager.open();
                            dbManager.insertThumb(importPath, path.getPath(), audioDirectory + "/" + fileName);
                            dbManager.close();
                        } else {

                            audioDirectory = getBaseContext().getExternalFilesDir("MyVideos");
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(audioDirectory + "/" +fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                            File path = new File(audioDirectory, fileName.replace(".mp4", ".jpg"));
                            try {
                                FileOutputStream out = new FileOutputStream(path);
                                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dbManager.open();
                            dbManager.insertMAINThumb(path.getPath(), audioDirectory + "/" + fileName);
                            dbManager.close();


                            // Both lists are reloaded from the database and handed to the adapter,
                            // so the video list includes the entry inserted above.
                            importedPaths.clear();
                            pathModels.clear();
                            importedPaths.addAll(databaseHelper.MAINGetAllThumbPath());
                            pathModels.addAll(databaseHelper.MAINGetAllVideoPath());

                            databaseHelper.close();

                            videoAdapter.updateItems(importedPaths,pathModels);
                        }
                    } else if(mediaType.equals("video")){
                        audioDirectory = getBaseContext().getExternalFilesDir("StudentVideos");
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(audioDirectory + "/" +fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                        File path = new File(audioDirectory, fileName.replace(".mp4", ".jpg"));
                        try {
                            FileOutputStream out = new FileOutputStream(path);
                            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The thumbnail is filed under entryId when it is non-empty. A null or
                        // empty entryId falls back to fallbackId.
                        if(entryId != null && !entryId.equals("")){
                            dbManager.open();
                            dbManager.insertThumb(entryId, path.getPath(), audioDirectory + "/" + fileName);
                            dbManager.close();
                        } else {
                            dbManager.open();
                            dbManager.insertThumb(String.valueOf(fallbackId), path.getPath(), audioDirectory + "/" + fileName);
                            dbManager.close();
                        }
                    }

                    if (mediaType.equals("video")) {
                        // The scan broadcast covers the whole output directory, not just the new
                        // file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(audioDirectory)));
                    }
                    String offlineStatus = getSharedPreferences("OpenClose", MODE_PRIVATE).getString("purchasedSuccess", "");
                    // Purchasers get the toast and leave immediately, with no interstitial.
                    if (offlineStatus == null || offlineStatus.equals("purchaseWasMade")) {
                        new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                        if (sourceActivity != null && sourceActivity.equals("camView")) {
                            // Recordings that came from the camera screen have their source file
                            // removed once the saved copy exists.
                            playerDeleteFile(videoPath);
                        }
                        if (errorText != null && errorText.equals("yes")) {
                            endActivity(false);
                        }
                        // A deleteFlag of "yes" ends with false, and any other value ends with
                        // true.
                        if (deleteFlag != null && deleteFlag.equals("yes")) {
                            endActivity(false);
                        } else {
                            endActivity(true);
                        }
                    } else {
                        if (sourceActivity != null && sourceActivity.equals("camView")) {
                            playerDeleteFile(videoPath);
                        }
                        // The activity ends from the close or failed-to-load callback once the ad
                        // is used. If no ad can be shown, it ends right away in the else branch.
                        if (Appodeal.canShow(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(PlayerAnalysis.this, Appodeal.INTERSTITIAL);
                            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                                @Override
                                public void onInterstitialLoaded(boolean b) {
                                }

                                @Override
                                public void onInterstitialFailedToLoad() {
                                    if (deleteFlag != null && deleteFlag.equals("yes")) {
                                        new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                                        endActivity(false);
                                    } else {
                                        new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                                        endActivity(true);
                                    }
                                }

                                @Override
                                public void onInterstitialShown() {

                                }

                                @Override
                                public void onInterstitialShowFailed() {
                                }

                                @Override
                                public void onInterstitialClicked() {

                                }

                                @Override
                                public void onInterstitialClosed() {
                                    if (deleteFlag != null && deleteFlag.equals("yes")) {
                                        new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                                        endActivity(false);
                                    } else {
                                        new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                                        endActivity(true);
                                    }
                                }

                                @Override
                                public void onInterstitialExpired() {
                                }
                            });
                        } else {
                            if (deleteFlag != null && deleteFlag.equals("yes")) {
                                new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                                endActivity(false);
                            } else {
                                new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                                endActivity(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgress(String message) {
                // Every FFmpeg output line is kept, including lines that carry no progress.
                progressLines.add(message);
                if(mediaType.equals("video")){
                    try {
                        // Only lines containing "speed" are parsed. The capture starts right after
                        // "time=" and must hold eight characters such as "00:01:05", then a
                        // separator and digits.
                        Pattern pattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)");
                        if(message.contains("speed")){
                            Matcher m = pattern.matcher(message);
                            if (m.find()) {
                                // The character class splits on ':', '|' and '.', so the hours,
                                // minutes, seconds and fraction land in split[0] to split[3].
                                String[] split = String.valueOf(m.group(1)).split("[:|.]");

                                // The time is rebuilt from the four fields the split yields. For
                                // "time=00:01:05.40" the fields are 00, 01, 05 and 40, giving 0 +
                                // 60000 + 5000 + 40 = 65040 ms.
                                long progressTime = TimeUnit.HOURS.toMillis(Long.parseLong(split[0])) +
                                        TimeUnit.MINUTES.toMillis(Long.parseLong(split[1])) +
                                        TimeUnit.SECONDS.toMillis(Long.parseLong(split[2])) + Long.parseLong(split[3]);
                                long progress;
                                if(conversionStarted){
                                    // A conversion is measured against durationMs, and a save
                                    // against the trimmed length. For example, 65040 ms of a
                                    // 130080 ms clip gives 65040 * 100 / 130080 = 50. A zero
                                    // divisor throws ArithmeticException, which the catch below
                                    // handles.
                                    progress = (progressTime * 100) / (durationMs);
                                } else {
                                    progress = (progressTime * 100) / (duration - leftTrimPosition);
                                }
                                String progressivePercent = progress +" %";
                                // The progress text and bar are changed only through
                                // runOnUiThread, because this callback is not relied on to run on
                                // the main thread.
                                runOnUiThread(() -> {
                                    lightTitleFont.setText(progressivePercent);
                                    progressBar.setProgress(Integer.parseInt(String.valueOf(progress)));
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        boldTitleFont.setText("Cannot show progress");
                    }
                }
            }

            @Override
            public void onFailure(final String message) {
                // On failure the dialog is closed whether or not a conversion was running.
                if(confirmDialog != null && confirmDialog.isShowing()){
                    confirmDialog.cancel();
                }

                if (mediaType.equals("video")){
                    if(confirmDialog != null && confirmDialog.isShowing()){
                        confirmDialog.cancel();
                    }
                } else {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.cancel();
                    }
                }

                if(conversionStarted){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This guard makes sure the failure toast and exit happen only once,
                            // even if onFailure is delivered more than once.
                            if(!conversionFailedShown){
                                conversionFailedShown = true;
                                new CustomToastMessage(PlayerAnalysis.this,"Failed to convert your video");
                                if (exitFlag.equals("yes")) {
                                    endActivity(true);
                                } else {
                                    endActivity(false);
                                }
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed save is reported through ffmpegError on the main thread,
                            // and the activity stays open.
                            ffmpegError(message);
                        }
                    });
                }
            }

            @Override
            public void onStart() {
                if (mediaType.equals("video")){
                    if(confirmDialog != null){
                        // The dialog cannot be dismissed by back or outside taps, so the Cancel
                        // button is the only way to stop the task from it.
                        confirmDialog.setCancelable(false);
                    }
                }

                if (mediaType.equals("video")){
                    if(confirmDialog != null){
                        confirmDialog.show();
                        // The negative (Cancel) button is the only button, so it is stretched to
                        // full width and centred.
                        Button btnPositive = confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                        negativeButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        negativeButtonLL.gravity = Gravity.CENTER_HORIZONTAL;
                        btnPositive.setLayoutParams(negativeButtonLL);
                        btnPositive.setTextColor(Color.parseColor("#707070"));
                        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansBoldRU.otf");
                        btnPositive.setTypeface(typeFace);
                        delayHandler2.removeCallbacks(runnableCode);
                    }
                }
            }

            @Override
            public void onCancelled() {
                // Cancellation only logs. Cleanup after Cancel is done in the dialog handler.
                Log.e("onCancelled", "onCancelledonCancelledonCancelledonCancelledonCancelledonCancelledonCancelledonCancelled");
            }
        });
    }

    /**
     * Returns true only when the stored value is exactly "purchaseWasMade". A missing key reads as
     * "" and returns false.
     */
    private boolean wasPurchased() {
        String purchased = getSharedPreferences("OpenClose", MODE_PRIVATE).getString("purchasedSuccess", "");
        if (purchased != null) {
            return purchased.equals("purchaseWasMade");
        }
        return false;
    }

}
