package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.appodeal.ads.Appodeal;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import com.mindorks.Screenshot;
import com.mindorks.properties.Flip;
import com.mindorks.properties.Quality;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {


    String headerText = "";
    String mediaType = "";
    String fileName = "";
    AlertDialog alertDialog;

    // Use to determine if there is any shapes drawn or not
    private boolean wasThereAnyShapesDrawn = false;

    Boolean pendingFlag;

    String foldername;

    String videoPath;
    String exitFlag;

    int leftTrimPosition = 0, rightTrimPosition = 0;

    // Player Object

    FramePlayerView framePlayer;

    ZoomLayout zoomLayout;

    Button playButton;
    ImageView playIcon;

    // Purchase Object
    BillingProcessor billingProcessor;

    FrameLayout drawContainer;

    Typeface regularFont;
    Typeface boldFont;


    boolean isPlayerReleased = false;

    File outputFile;

    Uri fileUri;



    /**
     * Static, so other classes and getPixelBitmap can reach the current activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;

    HBRecorder screenRecorder;

    // Shapes
    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;


    public void VideoAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerAnalysis.this, R.style.myDialog));
        View viewInflater = LayoutInflater.from(PlayerAnalysis.this).inflate(R.layout.activity_custom_dialog, null);

        TextView title = viewInflater.findViewById(R.id.title);
        final EditText input = viewInflater.findViewById(R.id.edit1);
        TextView description = viewInflater.findViewById(R.id.alertdesc);

        if (exitFlag.equals("yes")) {
            ImageView imageView = viewInflater.findViewById(R.id.studentImageHolder);
            Picasso.get().load(R.drawable.ic_select_student_24dp).into(imageView);
            RelativeLayout pickStudent = viewInflater.findViewById(R.id.pickStudent);
            pickStudent.setVisibility(View.VISIBLE);

            // Picking a student works only after a name is entered. The result comes back in
            // onActivityResult under requestCode, which clicks this dialog's positive button
            // again.
            pickStudent.setOnClickListener(v -> {
                if (!input.getText().toString().isEmpty()) {

                    InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }

                    Intent intent = new Intent(this, MoveVideoToStudent.class);
                    intent.putExtra("wasPlayerCalled", "yes");
                    startActivityForResult(intent, requestCode);

                } else {
                    new CustomToastMessage(this, "Enter a video name first");
                }

            });
        }



        // A one-element array lets the button lambda assign the folder even though the variable is
        // final.
        final File[] pendingVideoPath = new File[1];


        // Hide keyboard if open
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }

        headerText = input.getText().toString();
        input.setHint(R.string.alert_dialog_video_hint);



        title.setText(R.string.alert_dialog_video_title);
        description.setText(R.string.alert_dialog_video_desc);

        description.setTextColor(
                this.getApplicationContext().getResources().getColor(R.color.blue_grey_800_50p));
        title.setTypeface(boldFont);
        description.setTypeface(regularFont);
        input.setTypeface(regularFont);


        builder.setNeutralButton("Use Time Stamp", null);

        builder.setPositiveButton("OK", (dialog, which) -> {


            if (!input.getText().toString().isEmpty()) {
                mediaType = "video";


                // The name always ends in ".mp4" exactly once, and apostrophes are stripped from
                // both the file name and the header text.
                if (input.getText().toString().endsWith(".mp4")) {
                    headerText = input.getText().toString();
                    fileName = headerText;

                    if (headerText.contains("'")) {
                        headerText = headerText.replace("'", "");
                    }
                    if (fileName.contains("'")) {
                        fileName = fileName.replace("'", "");
                    }
                } else {
                    headerText = input.getText().toString() + ".mp4";
                    fileName = headerText;

                    if (headerText.contains("'")) {
                        headerText = headerText.replace("'", "");
                    }
                    if (fileName.contains("'")) {
                        fileName = fileName.replace("'", "");
                    }
                }


                // A student pick sends the export to StudentVideos. Otherwise exitFlag "yes" picks
                // MyVideos, and any other value picks StudentVideos.
                if (isStudentVideo) {
                    pendingVideoPath[0] = getBaseContext().getExternalFilesDir("StudentVideos");
                } else {
                    if (exitFlag.equals("yes")) {
                        pendingVideoPath[0] = getBaseContext().getExternalFilesDir("MyVideos");
                    } else {
                        pendingVideoPath[0] = getBaseContext().getExternalFilesDir("StudentVideos");
                    }
                }

                // Hide keyboard if open
                InputMethodManager imm2 = (InputMethodManager) this.getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm2 != null) {
                    imm2.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }

                String logPath = pendingVideoPath[0] + "/" + fileName;

                File Existing = new File(logPath);
                // On a duplicate name the dialog is opened again instead of overwriting the file.
                if (Existing.exists()) {
                    // Hide keyboard if open
                    InputMethodManager imm5 = (InputMethodManager) this.getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm5 != null) {
                        imm5.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                    VideoAlert();
                    new CustomToastMessage(this, "File name already exist");
                } else {
                    int endPos = rightTrimPosition;
                    int startPos = leftTrimPosition;
                    // The length of the kept range. For example, trim positions 2000 and 7500 give
                    // 5500, and gethhmmss turns that into the "-t" argument.
                    int adjustedduration = endPos - startPos;


                    String startPosHHMMSS = gethhmmss(startPos);
                    String durationHHMMSS = gethhmmss(adjustedduration);
                    int videoWidthDashBoard = getPlayerWidth(framePlayer.getWidth());


                    Bitmap OverlayBitmap;
                    // The overlay is drawn at the shapes view's own pixel size. That is why the
                    // video is scaled to a width based on the player view, so the two line up.
                    OverlayBitmap = getBitmapFromView(shapesView); // shapes view is a static object


                    // Path to save image

                    File file = new File(pendingVideoPath[0], "tempShapes" + ".png");
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        OverlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String shapesOverlay = file.getPath();


                    // 1.0 Check if the are any shapes drawn or not
                    if (!wasThereAnyShapesDrawn) {

                        // 1.1 if no shapes and start and end default position
                        if (startPos == 0 && endPos == framePlayer.getDuration()) {
                            // "-g 2" puts a keyframe at least every second frame. Only this
                            // untrimmed case copies the audio stream as it is.
                            String[] cmd = {"-i", videoPath, "-g", "2", "-crf", "18", "-c:v", "libx264", "-c:a", "copy", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);

                        }

                        // 1.2 no Shapes with edited video
                        if (startPos > 0 && endPos < framePlayer.getDuration()) {
                            // Putting "-ss" before "-i" seeks the input, so "-t" counts from the
                            // trimmed start and not from the beginning of the file.
                            String[] cmd = {"-ss", startPosHHMMSS, "-i", videoPath, "-t", durationHHMMSS, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                        }

                        // no shape with case that edited right side

                        if (startPos < 1 && endPos < framePlayer.getDuration()) {
                            String[] cmd = {"-i", videoPath, "-t", durationHHMMSS, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                        }
                        // no shape but, default right position with edited video on the left side
                        if (startPos > 0 && endPos == framePlayer.getDuration()) {
                            String[] cmd = {"-ss", startPosHHMMSS, "-i", videoPath, "-g", "2", "-crf", "18", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                        }

                    } else {


                        // 2.0 With Shapes Drawn

                        // default video with shapes, no edits
                        if (startPos == 0 && endPos == framePlayer.getDuration()) {
                            // The video is scaled to the given width, and its height follows the
                            // aspect ratio rounded down to an even number, which libx264 needs.
                            // For example, width 1080 at 16:9 gives 607.5, halved 303.75,
                            // truncated to 303, doubled to 606. The overlay PNG is then centred on
                            // the scaled frame.
                            String[] cmd = {"-i", videoPath, "-i", shapesOverlay, "-filter_complex", "scale=" + videoWidthDashBoard + ":trunc(ow/a/2)*2,overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2", "-g", "2", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        // Edited Video and Edit shapes
                        if (startPos > 0 && endPos < framePlayer.getDuration()) {
                            String[] cmd = {"-ss", startPosHHMMSS, "-i", videoPath, "-i", shapesOverlay, "-t", durationHHMMSS, "-filter_complex", "scale=" + videoWidthDashBoard + ":trunc(ow/a/2)*2,overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2", "-g", "2", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        // no default edit on the very left side
                        if (startPos < 1 && endPos < framePlayer.getDuration()) {
                            String[] cmd = {"-i", videoPath, "-i", shapesOverlay, "-t", durationHHMMSS, "-filter_complex", "scale=" + videoWidthDashBoard + ":trunc(ow/a/2)*2,overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2", "-g", "2", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        if (startPos > 0 && endPos == framePlayer.getDuration()) {
                            String[] cmd = {"-ss", startPosHHMMSS, "-i", videoPath, "-i", shapesOverlay, "-filter_complex", "scale=" + videoWidthDashBoard + ":trunc(ow/a/2)*2,overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2", "-g", "2", "-c:v", "libx264", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                    }
                }
            } else {
                // An empty name reopens the dialog, so an export never starts without a name.
                VideoAlert();
                new CustomToastMessage(this, "Please enter a name for your video");
            }
        });


        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            // User cancelled the dialog
            // Hide keyboard if open
            InputMethodManager imm1 = (InputMethodManager) this.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm1 != null) {
                imm1.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            dialog.dismiss();
        });

        builder.setView(viewInflater);

        alertDialog = builder.create();
        alertDialog.show();


        // getButton returns the buttons only once the dialog has been shown, so these calls must
        // stay after show().
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(boldFont);
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(boldFont);
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setTypeface(boldFont);


        neutralButton.setTextColor(this.getApplicationContext().getResources().getColor(R.color.dialog_buttons_grey));
        positiveButton.setTextColor(this.getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
        negativeButton.setTextColor(this.getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));

        // Setting the listener after show() replaces the default handler, so the dialog stays open
        // and only the field is filled, with a name in the pattern yyyy_MM_dd_HH_mm_ss.
        neutralButton.setOnClickListener(v -> {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            Date myDate = new Date();
            String filename = timeStampFormat.format(myDate);

            // Hide keyboard if open
            InputMethodManager imm4 = (InputMethodManager) this.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm4 != null) {
                imm4.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }

            input.setText(filename);

        });


        // Enter or Done acts like pressing OK. Returning false still lets the keyboard run its own
        // handling.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            }
            return false;
        });


        // Pauses playback so the video does not keep running behind the naming dialog.
        if (framePlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.analyze_play_btn);
            framePlayer.pause();
        }
    }


    public void buyAppInit() {
        String key = licenseKey;

        billingProcessor = new BillingProcessor(PlayerAnalysis.this, key, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {

                // Check to see if purchase was successful
                if (billingProcessor.isPurchased("buyfullversion")) {

                    SharedPreferences getBuyNowPref = getSharedPreferences("OpenClose", 0);
                    String getBuyNowString = getBuyNowPref.getString("purchasedSuccess", "");

                    if (getBuyNowString != null && !getBuyNowString.equals("purchaseWasMade")) {
                        onPurchaseSuccess();
                    } else {
                        new CustomToastMessage(PlayerAnalysis.this, "You have already made a purchase");
                    }
                }

            }

            @Override
            public void onPurchaseHistoryRestored() {

                // The stored flag is written only when "buyfullversion" is owned.
                if (billingProcessor.isPurchased("buyfullversion")) {
                    SharedPreferences buyNowPref = getSharedPreferences("OpenClose", 0);
                    SharedPreferences.Editor editor = buyNowPref.edit();
                    editor.putString("purchasedSuccess", "purchaseWasMade");
                    editor.apply();


                }

                // Ad SDK calls are wrapped so that an exception from them is printed and does not
                // break the restore callback.
                try {
                    if (Appodeal.isInitialized(579)) {
                        Appodeal.hide(PlayerAnalysis.this, 64);
                        Appodeal.hide(PlayerAnalysis.this, 512);
                        Appodeal.hide(PlayerAnalysis.this, 3);
                        Appodeal.destroy(64);
                        Appodeal.destroy(512);
                        Appodeal.destroy(3);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                if (errorCode == 1) {
                    new CustomToastMessage(PlayerAnalysis.this, "Purchase cancelled");

                } else if (errorCode == 2) {
                    new CustomToastMessage(PlayerAnalysis.this, "Network unavailable");
                } else if (errorCode == 3) {
                    new CustomToastMessage(PlayerAnalysis.this, "Billing unavailable");
                } else if (errorCode == 4) {
                    new CustomToastMessage(PlayerAnalysis.this, "Item unavailable");
                } else if (errorCode == 5) {
                    new CustomToastMessage(PlayerAnalysis.this, "Developer error");
                } else if (errorCode == 6) {
                    new CustomToastMessage(PlayerAnalysis.this, "Unknown error when trying to purchase premium");
                } else if (errorCode == 8) {
                    new CustomToastMessage(PlayerAnalysis.this, "Item not owned");
                } else {
                    new CustomToastMessage(PlayerAnalysis.this, "There was a error with your purchase. Error code : " + errorCode);
                }
            }

            @Override
            public void onBillingInitialized() {
            }
        });
    }

    /**
     * The zoom layout's reference values are negated and applied first. The optional flip is then
     * mirrored around the bitmap centre, so the result keeps the source size.
     */
    public Bitmap createFlippedBitmap(Bitmap bm, boolean xFlip, boolean yFlip) {
        Matrix matrix = new Matrix();
        matrix.setScale(((-1) * zoomLayout.getmXref()), ((-1) * zoomLayout.getmYref())); // Scale X and Y while keeping the image in position on the screen
        matrix.postScale(xFlip ? -1 : 1, yFlip ? -1 : 1, bm.getWidth() / 2f, bm.getHeight() / 2f);


        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * The view has to be laid out first, because a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Bitmap getPixelBitmap(View view) {
        final Bitmap[] bitmap = {null};
        try {
            final Bitmap copyTarget = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final int[] locationOfViewInWindow = new int[2];
            view.getLocationInWindow(locationOfViewInWindow);

            Rect rect1 = new Rect(locationOfViewInWindow[0], locationOfViewInWindow[1],
                    locationOfViewInWindow[0] + view.getWidth(), locationOfViewInWindow[1] + view.getHeight());


            // The copy finishes asynchronously; the result is only stored on success
            PixelCopy.request(activity.getWindow(), rect1, copyTarget, copyResult -> {
                // The callback is posted to the main looper. When this method is called on the
                // main thread, the callback runs only after the method has already returned
                // bitmap[0].
                if (copyResult == PixelCopy.SUCCESS) {
                    bitmap[0] = copyTarget;
                }

            }, new Handler(Looper.getMainLooper()));
        } catch (Exception ie) {
            ie.printStackTrace();
        }
        return bitmap[0];
    }

    public Bitmap getScreenShot(View view) {
        return Screenshot.INSTANCE.with(this)
                .setView(view)
                .setQuality(Quality.HIGH)
                .setFlip(Flip.HORIZONTALLY)
                .getScreenshot();
    }

    public Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        // The drawing-cache settings are saved here and restored after the copy, so the view is
        // left as it was found.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        // A cache built with a non-zero background colour is thrown away, so the rebuild uses a
        // transparent background.
        if (color != 0) {
            v.destroyDrawingCache();
        }

        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // Returns null when no cache can be built, for example for a view that is too large or not
        // laid out.
        if (cacheBitmap == null) {
            return null;
        }
        // The cache is copied because it is destroyed on the next line.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }


    public void runFFmpegCommand(String[] cmd, String path) {
        FFmpeg.execute(cmd, new ExecuteCallback() {

            @Override
            public void onSuccess() {
                new CustomToastMessage(PlayerAnalysis.this, "onSuccess");
            }

            @Override
            public void onFailure(String message) {
                Log.e("failed", message);

                new CustomToastMessage(PlayerAnalysis.this, "onFailure");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onCancelled() {

            }
        });

    }

    public void newPlayerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_player_import_experience, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        dialog.setView(view);
        AppCompatCheckBox checkBox = view.findViewById(R.id.appCompatCheckBox);
        // Not cancelable, so "GOT IT!" is the only way out. A ticked box stores
        // "playerDontShowAgain" as "yes".
        dialog.setCancelable(false);
        dialog.setPositiveButton("GOT IT!", (dialog1, which) -> {
            if (checkBox.isChecked()) {
                SharedPreferences fromMainPref2 = getSharedPreferences("FromMain", 0);
                SharedPreferences.Editor editor2 = fromMainPref2.edit();
                editor2.putString("playerDontShowAgain", "yes");
                editor2.apply();
            }
            // Playback resumes only if the player was released and still exists.
            if (isPlayerReleased && playerIsNotNull()) {
                playButton.performClick();
                swingPlay();
            }
            dialog1.dismiss();

        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.dialog_buttons_blue));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(boldFont);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 777 is the screen-capture permission result. The output path has to be set before
            // recording starts.
            if (requestCode == 777) {
                if (resultCode == Activity.RESULT_OK) {
                    //Start screen recording
                    setOutputPath();
                    screenRecorder.startScreenRecording(data, resultCode);
                }
            }
        }


        // Both log results clear the "student" and "main" entries. Only 404 also deletes temp
        // files and destroys the player before finishing.
        if (requestCode == 404) {
            new CustomToastMessage(this, "Thank you for sending us the log");
            SharedPreferences fromMainPref = getSharedPreferences("FromMain", 0);
            SharedPreferences.Editor editor = fromMainPref.edit();
            editor.putString("student", "");
            editor.putString("main", "");
            editor.apply();
            DeleteThumbs.deleteTempFiles(this.getBaseContext());
            destroyPlayer();
            finish();
        }


        if (requestCode == 4042) {
            new CustomToastMessage(this, "Thank you for sending us the log");
            SharedPreferences fromMainPref = getSharedPreferences("FromMain", 0);
            SharedPreferences.Editor editor = fromMainPref.edit();
            editor.putString("student", "");
            editor.putString("main", "");
            editor.apply();
            finish();
        }

        // Result of the student picker started from VideoAlert. Only RESULT_OK with a "studentId"
        // extra triggers an export.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                isSoundOn = false;

                String passedStudentId = null;
                if (data != null) {
                    passedStudentId = data.getStringExtra("studentId");
                }

                if (passedStudentId != null) {

                    isStudentVideo = true;
                    importPath = passedStudentId;

                    // Reuses the same OK handler with isStudentVideo now set, so the export goes
                    // to StudentVideos. This depends on alertDialog still being the naming dialog.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();


                }


            }
        }


    }

    /**
     * Must match the code checked in onActivityResult for the student picker.
     */
    int requestCode = 775;
    /**
     * Set to true only after a student is picked, and this routes exports to StudentVideos.
     */
    boolean isStudentVideo = false;
    String importPath = "";
    boolean isSoundOn = true;
}
