package com.HBiSoft.ProGolf;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.RangeSlider;
import com.HBiSoft.ProGolf.freedrawview.FreeDrawView;
import com.HBiSoft.ProGolf.freedrawview.PathDrawnListener;
import com.HBiSoft.ProGolf.freedrawview.PathRedoUndoCountChangeListener;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.arthenica.mobileffmpeg.FFtask;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {

    private class DrawShape {

        float startX, startY, endX, endY;
        int shapeType;

        public int color;

        void setShape(float startx, float starty, float stopx, float stopy, int shapeType, int color) {

            this.startX = startx;
            this.startY = starty;
            this.endX = stopx;
            this.endY = stopy;
            this.shapeType = shapeType;
            this.color = color;
        }
    }

    private static final int MOVE_RIGHT = 1;
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 23;
    private static final int SCREEN_RECORD_REQUEST_CODE = 777;
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;
    public static int thisIsMySpeed = 1;
    public static int thisIsMyTime;
    public static String tiemml;
    ImageView previewImage;
    ZoomLayout zoomLayout;
    ImageView headerImage;
    MediaInfoExtractor.MediaInfo mediaInfo;
    FreeDrawView freeDrawView;
    String videoPath;
    HBRecorder screenRecorder;
    FrameLayout notchSideLayout;
    RelativeLayout fadeLayout;
    private int END_POSITION;
    RelativeLayout controlsLayout;
    FrameLayout container;
    int durationMs;
    RelativeLayout bottomBarLayout;
    RelativeLayout allToHideContainer;
    WheelView wheelView;
    String analysisMode;
    String camSelection;
    boolean isPaused;
    private List<DrawShape> ListDrawShape;
    String onlyCam;
    String mediaName;
    String deleteFlag;
    AlertDialog progressAlertDialog;
    String entryId;
    int fullDuration;
    String fromMainSelectVideo;
    String excelName;
    String imageId;
    ProgressDialog progressDialog;
    Uri fileUri;
    SQLiteHelper databaseHelper;
    Canvas drawCanvas;
    RelativeLayout doubleTapRangeLayout;
    ProgressBar progressBar;
    RelativeLayout playerControls;
    LightFont lightTitleFont;
    MainActivityVideoAdapter videoAdapter;
    BoldFont boldTitleFont;
    int leftTrimPosition;
    View rootView;
    LightFont lightDescFont;
    int rightTrimPosition;
    Button tryButton;
    LightFont lightInfoFont;
    ImageButton backButton;
    Button buyButton;
    Uri videoUri;
    FFtask ffmpegTask;
    BottomSheetDialog purchaseBottomSheet;
    FramePlayerView framePlayer;
    FFtask convertTask;
    BillingProcessor billingProcessor;
    Animation blinkAnimation;
    RangeSliderView rangeSliderView;
    AlertDialog alertDialog;
    BoldFont boldFont;
    private DBManager dbManager;
    private GestureDetector detector;
    FrameLayout drawContainer;
    LinearLayout speedControlsLayout;
    ContentResolver contentResolver;
    DrawView drawView;
    LinearLayout videoNameLayout;
    RelativeLayout frameImageLayout;
    ContentValues contentValues;
    Typeface lightTypeface;
    RelativeLayout loadingLayout;
    RelativeLayout backgroundLayout;
    Uri outputUri;
    Typeface boldTypeface;
    RelativeLayout swingCompareLayout;
    SharedPreferences purchasePrefs;
    File outputFile;
    RelativeLayout previewLayout;
    String arrowCount;
    RangeSlider rangeSlider;
    RelativeLayout bottomLayout;
    String angleCount;
    SeekBar positionSeekBar;
    RelativeLayout doneDrawingButton;
    String freeHandCount;
    Button prevFrameButton;
    RelativeLayout frameControlsLayout;
    String swingCompareCount;
    private MainActivityVideoAdapter.UpdateInterface listner;
    Button playButton;
    RelativeLayout infoLayout;
    Button undoButton;
    Button frameStepButton;
    RelativeLayout swingCompareProgressLayout;
    Button exportButton;
    Button drawButton;
    RelativeLayout recordingOverlay;
    Button colorPopupButton;
    RelativeLayout exportSwingCompareProgressLayout;
    Button freeHandToolButton;
    RelativeLayout bottomLayoutSwingCompare;
    Button actionButton;
    Timer positionTimer;
    ImageView closePanel;
    Button shareButton;
    TextView sheetTitleText;
    Uri savedVideoUri;
    TextView sheetDescText;
    ImageView arrowIcon;
    ImageView angleIcon;
    RelativeLayout exportLayout;
    ImageView freeHandIcon;
    int moveDirection;
    ImageView compareIcon;
    RelativeLayout keepShapeLayout;
    ImageView colorIcon;
    SharedPreferences settingsPrefs;
    FrameLayout childContainer;
    ImageView playButtonImage;
    String exitFlag;
    ImageView downArrow;
    private int CurrentShapeSellected = -1;
    private int mColor = 16711752;
    Handler positionHandler = new Handler();
    Handler handler = new Handler();
    Boolean isStartReached;
    /**
     * isStartReached has no initializer of its own. This chained assignment sets both end flags to
     * FALSE, and it runs in field order, before any method can read them.
     */
    Boolean isEndReached = isStartReached = Boolean.FALSE;
    String imageLocation = "";
    String stime = "";
    String time = "";
    String fromFolderSelection = "";
    String keepShapeSetting = "";
    String studentId = "";
    String videoDate = "";
    String videoTitle = "";
    ArrayList<PathModel> drawnPaths = new ArrayList<>();
    ArrayList<PathModel> undonePaths = new ArrayList<>();
    boolean isPlayerStarted = false;
    boolean isKeepShapeSelected = true;
    boolean isFreeHandBeingDrawn = false;
    boolean isAngleDrawn = false;
    private boolean wasThereAnyShapesDrawn = false;
    boolean isWheelRunning = false;
    boolean angleMode = false;
    boolean errorShown = false;
    Handler delayHandler = new Handler();
    boolean isEndDelayRunning = false;
    Handler endDelayHandler = new Handler();
    boolean hideHandlerPending = false;
    Handler wheelHandler = new Handler();
    boolean isStudentVideo = false;
    boolean isSoundOn = true;
    String licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    int requestCode = 775;
    boolean cancelled = false;
    String importPath = "";
    boolean isPlayerReleased = false;
    boolean isRecording = false;
    boolean isExporting = false;
    boolean isFromCamera = false;
    boolean isFirstLoad = true;
    boolean isCompareMode = false;
    boolean isBottomSheetShown = false;
    boolean isControlsVisible = true;
    boolean isTrimming = false;
    boolean isSaving = false;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // The broadcast must carry a "message" extra, because switching on a null String
            // throws NullPointerException. DOUBLE_TAP and any unknown message are ignored.
            switch (message) {
                case "ACTION_DOWN":
                    PlayerAnalysis.this.thumbsHolderVisibilityFadeOut();
                    break;
                case "ACTION_UP":
                    PlayerAnalysis.this.thumbsHolderVisibilityFadeIn();
                    break;
                case "DOUBLE_TAP":
                default:
                    break;
            }
        }
    };
    String logText = "";
    // Keeps the wheel in sync with the playback position while it is running
    private Runnable fokkit = new Runnable() {
        @Override
        public void run() {
            // The wheel loop reposts itself every 10 ms only while isWheelRunning is set. Clearing
            // the flag ends it after the current tick, so starting it again needs a fresh post.
            if (isWheelRunning) {
                runOnUiThread(() -> {
                    wheelView.setDegreesAngle(returnAngleBasedOnCurrentTime(), false);
                    wheelHandler.postDelayed(PlayerAnalysis.this.fokkit, 10L);
                });
            }
        }
    };
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            // This loop runs only while the wheel is idle, so it and the wheel loop never both
            // repost. Once the wheel starts, this loop stops for good and must be posted again to
            // resume its 50 ms polling.
            if (!isWheelRunning) {
                new LongOperation().execute(new Integer[0]);
                positionHandler.postDelayed(PlayerAnalysis.this.runnableCode, 50L);
            }
        }
    };
    String firstVideoPath = "";
    String secondVideoPath = "";
    String outputPath = "";
    ArrayList<String> logLines = new ArrayList<>();
    boolean isZoomed = false;
    private boolean hasStoragePermissions = false;
    private boolean hasAudioPermissions = false;
    boolean isPurchased = false;

    /**
     * Removing first keeps the add from failing. Adding a view that already has a parent throws
     * IllegalStateException, and removeView does nothing if drawView is not a child.
     */
    private void AddDrawView() {
        drawContainer.removeView(drawView);
        drawContainer.addView(drawView);
    }

    private void FreeHandListener(FreeDrawView view) {
        view.setPathRedoUndoCountChangeListener(new PathRedoUndoCountChangeListener() {
            @Override
            public void onRedoCountChanged(int redoCount) {}

            @Override
            public void onUndoCountChanged(int undoCount) {}
        });
    }

    private void SetFreeHandColor() {
        FreeDrawView view = freeDrawView;
        if (view != null) {
            view.setPaintColor(mColor);
        }
    }

    private void StartFreeHand() {
        isFreeHandBeingDrawn = true;
        freeDrawView = (FreeDrawView) findViewById(R.id.freeHandDrawView);
        // Thickness is compared with == against exact float literals, so only these eight stored
        // values change the width. For example, 1.9 gives 11 px. Any other value, including the 0
        // default, leaves the paint width as it was.
        float thickness = getSharedPreferences("Settings", MODE_PRIVATE).getFloat("shapeThickness", 0.0F);
        if (thickness == 0.0F) {
            Log.i("shapeThikness", " equals 0");
        }
        if (thickness == 1.0F) {
            freeDrawView.setPaintWidthPx(5.0F);
        }
        if (thickness == 1.3F) {
            freeDrawView.setPaintWidthPx(7.0F);
        }
        if (thickness == 1.6F) {
            freeDrawView.setPaintWidthPx(9.0F);
        }
        if (thickness == 1.9F) {
            freeDrawView.setPaintWidthPx(11.0F);
        }
        if (thickness == 2.1F) {
            freeDrawView.setPaintWidthPx(12.0F);
        }
        if (thickness == 2.5F) {
            freeDrawView.setPaintWidthPx(14.0F);
        }
        if (thickness == 2.8F) {
            freeDrawView.setPaintWidthPx(15.5F);
        }
        if (thickness == 3.1F) {
            freeDrawView.setPaintWidthPx(17.0F);
        }
        freeDrawView.setEnabled(true);
        FreeHandListener(freeDrawView);
        freeDrawView.setVisibility(View.VISIBLE);
        SetFreeHandColor();
        freeDrawView.setOnPathDrawnListener(new PathDrawnListener() {
            @Override
            public void onNewPathDrawn() {
                // Shape type 6 is the free hand shape
                shapesView.createNewShape(getApplicationContext(), 6, 0.0F, 0.0F, 0.0F, 0.0F, mColor, 0);
                ListDrawShape.clear();
                shapesView.invalidate();
                drawContainer.removeView(drawView);
                // The keep-shape prompt slides in after each finished stroke only while keep-shape
                // is off.
                if (!isKeepShapeSelected) {
                    keepShapeLayout.setVisibility(View.VISIBLE);
                    keepShapeLayout.startAnimation(shouldKeepShapeSelectedInFromLeftAnimation());
                }
            }

            @Override
            public void onPathStart() {}
        });
    }

    /**
     * remainingTries is the count before this use. A try stores remainingTries - 1 as a string, so
     * 3 becomes "2". The field and the preference get the same value in one expression, so memory
     * and storage match.
     */
    private void bottomSheetPurchase(int remainingTries, String feature) {
        handleTryBeforeBuyPrefs(remainingTries, feature);
        purchaseBottomSheet.show();
        // Both listeners are set again on every call, so they always capture the latest
        // remainingTries and feature.
        tryButton.setOnClickListener(view -> {
            // When the button reads CANCEL, the sheet closes without using a try.
            if (tryButton.getText().equals("CANCEL")) {
                purchaseBottomSheet.cancel();
            } else {
                int triesLeft = remainingTries - 1;
                SharedPreferences.Editor editor = purchasePrefs.edit();
                switch (feature) {
                    case "arrow":
                        editor.putString("arrowCount", arrowCount = "" + triesLeft);
                        editor.apply();
                        AddDrawView();
                        // Arrow mode only arms shape type 2 on drawView, so the arrow itself is
                        // drawn later by touch.
                        CurrentShapeSellected = 2;
                        purchaseBottomSheet.cancel();
                        break;
                    case "angle":
                        editor.putString("angleCount", angleCount = "" + triesLeft);
                        editor.apply();
                        drawAngle();
                        purchaseBottomSheet.cancel();
                        break;
                    case "freehand":
                        editor.putString("freeHandCount", freeHandCount = "" + triesLeft);
                        editor.apply();
                        drawContainer.removeView(drawView);
                        StartFreeHand();
                        purchaseBottomSheet.cancel();
                        break;
                    // The sheet is cancelled before leaving for the compare screen, so it is not
                    // left open behind it.
                    case "compareswing":
                        editor.putString("swingCompareCount", swingCompareCount = "" + triesLeft);
                        editor.apply();
                        purchaseBottomSheet.cancel();
                        goToCompareSwing();
                        break;
                    default:
                        break;
                }
            }
        });
        buyButton.setOnClickListener(view -> {
            purchaseBottomSheet.dismiss();
            billingProcessor.purchase(this, "buyfullversion");
        });
    }

    /**
     * This always rotates by 90 degrees, whatever the bitmap's size or origin, and the result is a
     * new bitmap.
     */
    private Bitmap checkRotationFromCamera(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns true only when the permission is already held. On false the request is made
     * asynchronously, and its outcome arrives later in onRequestPermissionsResult with the same
     * requestCode.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        return granted;
    }

    /**
     * drawCanvas is left pointing at the returned bitmap, so later drawing on drawCanvas lands on
     * it. The source is always drawn at the origin.
     */
    private Bitmap combineImages(Bitmap bitmap) {
        try {
            if (drawCanvas != null) {
                drawCanvas = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap result;
        if (isFromCamera) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // For a landscape camera frame, the rotation swaps the dimensions, so 1920x1080
            // becomes 1080x1920. Portrait frames keep their size.
            if (width > height) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90.0F);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                result = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
            } else {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            drawCanvas = new Canvas(result);
            drawCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        } else {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(result);
            drawCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        }
        return result;
    }

    private void createScreenRecordingFolder() {
        // mkdirs also creates missing parents. The log line appears only when the folder is newly
        // created; if it already exists or creation fails, nothing is logged.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ProGolf Recordings");
        if (!file.exists() && file.mkdirs()) {
            Log.i("Folder ", "created");
        }
    }

    /**
     * Hides the seek bar and brings it back after 200 ms, but only if the range slider is showing
     * by then.
     */
    private void curPositionDelay() {
        if (positionSeekBar.getVisibility() == View.VISIBLE) {
            positionSeekBar.setVisibility(View.GONE);
        }
        new Handler().postDelayed(() -> runOnUiThread(() -> {
            if (positionSeekBar.getVisibility() != View.VISIBLE && rangeSlider.getVisibility() == View.VISIBLE) {
                positionSeekBar.setVisibility(View.VISIBLE);
            }
        }), 200L);
    }

    /**
     * Pausing depends only on the player being present. Stopping the work loop and destroying the
     * player happen only once it has started.
     */
    private void destroyPlayer() {
        FramePlayerView player = framePlayer;
        if (player != null) {
            if (player.isPlaying()) {
                framePlayer.pause();
            }
            if (isPlayerStarted) {
                framePlayer.stopPlayWorkloop();
                framePlayer.onBackPressed();
                framePlayer.onDestroy();
            }
        }
    }

    private void drawAngle() {
        AddDrawView();
        int x = shapesView.getWidth() / 2 + 200;
        int y = shapesView.getHeight() / 2 - 300;
        ListDrawShape = new ArrayList<>();
        ListDrawShape.add(new DrawShape());
        DrawShape shape = ListDrawShape.get(0);
        shape.setShape(x, y, x + 200, y + 200, 5, mColor);
        // Shape type 5 is the angle shape
        shapesView.createNewShape(getApplicationContext(), 5, shape.startX, shape.startY, 300.0F, 300.0F, mColor, 2);
        ListDrawShape.clear();
        shapesView.invalidate();
        drawContainer.removeView(drawView);
    }

    private byte[] drawable2ByteArray(@DrawableRes int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The quality value 100 has no effect on PNG output, because PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * keepStudent true clears just the "main" preference, while false also clears "student". In
     * both cases callbacks are removed and the player is torn down before finish().
     */
    private void endActivity(boolean keepStudent) {
        if (keepStudent) {
            SharedPreferences.Editor editor = getSharedPreferences("FromMain", MODE_PRIVATE).edit();
            editor.putString("main", "");
            editor.apply();
            removeAllCallbacks();
            destroyPlayer();
            finish();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("FromMain", MODE_PRIVATE).edit();
            editor.putString("student", "");
            editor.putString("main", "");
            editor.apply();
            removeAllCallbacks();
            destroyPlayer();
            finish();
        }
    }

    // Pauses at the end of the trimmed range, then restarts playback from its start
    private void endDelay() {
        // The play icon shows during the 1 s pause, and isEndDelayRunning marks that a restart is
        // pending.
        playButtonImage.setImageResource(R.drawable.analyze_play_btn);
        isEndDelayRunning = true;
        if (positionSeekBar.getVisibility() == View.VISIBLE) {
            positionSeekBar.setVisibility(View.GONE);
        }
        endDelayHandler.postDelayed(() -> runOnUiThread(() -> {
            // Without seek support, start() resumes from the current position instead of the left
            // trim point.
            if (framePlayer.canVideoSeek()) {
                framePlayer.seekTo(leftTrimPosition);
            }
            playButtonImage.setImageResource(R.drawable.this_pause_btn);
            framePlayer.start();
            curPositionDelay();
            // Both flags are reset only after playback restarts, so the next arrival at the range
            // end can trigger this delay again.
            isEndReached = Boolean.FALSE;
            isEndDelayRunning = false;
        }), 1000L);
    }

    private void fadeOutAnimation() {
        // This first brings the overlay to full opacity over 500 ms, then fades it back to
        // transparent over another 500 ms, one second in all.
        fadeLayout.animate().alpha(1.0F).setDuration(500L).setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> fadeLayout.animate().alpha(0.0F).setDuration(500L)
                .setInterpolator(new AccelerateInterpolator()).start());
    }

    /**
     * The log is handed to sendFFmpegLog only when SEND LOG is tapped. The dialog cannot be
     * cancelled, so the user must pick a button.
     */
    private void ffmpegError(String log) {
        Typeface lightFace = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface boldFace = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_or_video, null);
        builder.setView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.dialog_desc);
        title.setText("Error saving video");
        title.setTypeface(boldFace);
        description.setText("There was a problem saving your video. Please send us the log, or try again.");
        description.setTypeface(lightFace);
        builder.setPositiveButton("OK", (dialogInterface, which) -> dialogInterface.dismiss());
        builder.setNegativeButton("SEND LOG", (dialogInterface, which) -> sendFFmpegLog(log));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog buttons exist only after show(), so styling them has to come after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(boldFace);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(boldFace);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
    }

    /**
     * Typefaces are loaded from assets on every call, and the sheet's text views and buttons must
     * already be bound before this runs.
     */
    private void fontSetter() {
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        sheetTitleText.setTypeface(boldTypeface);
        sheetDescText.setTypeface(boldTypeface);
        tryButton.setTypeface(boldTypeface);
        buyButton.setTypeface(boldTypeface);
    }

}
