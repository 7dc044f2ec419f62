/*
 * Full-screen player for one swing video: it steps through frames, trims a range with a slider,
 * scrubs with a wheel, takes drawn shapes over the picture, and saves a video or a JPEG through
 * FFmpeg. onCreate resolves the video URI, reads launch flags from the intent and the "FromMain"
 * preferences, and picks a portrait or landscape layout from the metadata before onCreateMethods
 * wires views and the player. When the player is prepared, prepared() fixes the trimmed range
 * leftTrimPosition..duration, which looping, frame stepping and every export command share.
 * Position tracking runs as self-reposting runnables on several handlers, which removeAllCallbacks
 * cancels before seeks, dialogs and exits.
 */
package com.HBiSoft.ProGolf;
import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.HBiSoft.ProGolf.Adapters.MainActivityVideoAdapter;
import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.Player.SeekListener;
import com.HBiSoft.ProGolf.RangeSliderView.RangeSliderView;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.GetBitmapFromView;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.CustomModel;
import com.HBiSoft.ProGolf.VideoRangeTrimmer.RangeSlider;
import com.HBiSoft.ProGolf.camfolder.camView;
import com.HBiSoft.ProGolf.freedrawview.FreeDrawView;
import com.HBiSoft.ProGolf.freedrawview.PathDrawnListener;
import com.HBiSoft.ProGolf.freedrawview.PathRedoUndoCountChangeListener;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.topsnackbar.TSnackbar;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFtask;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import com.mindorks.Screenshot;
import com.mindorks.properties.Flip;
import com.mindorks.properties.Quality;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements three callback sets. stateChanged from CustomModel fades the overlay container
 * according to the model's state. recyclerviewOnUpdate from the video adapter does nothing. The
 * HBRecorder callbacks drive the blinking recording indicator and the gallery update. The static
 * activity and shapesView fields are assigned in onCreateMethods and init, so they hold the most
 * recently created screen and its shapes view.
 */
public class PlayerAnalysis extends AppCompatActivity implements CustomModel.OnCustomStateListener, MainActivityVideoAdapter.UpdateInterface, HBRecorderListener {

    private static final int MOVE_RIGHT = 1;
    /**
     * Request codes handed to ActivityCompat.requestPermissions by checkSelfPermission.
     * onRequestPermissionsResult switches on them to tell the audio answer from the storage answer
     * before it starts a recording.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 23;
    /**
     * Request code for the screen-capture consent intent from startRecordingScreen.
     * onActivityResult starts the recorder only when this code comes back with RESULT_OK.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 777;
    /**
     * Static copy of the left trim pin index, written each time the left pin is dragged in
     * rangeSliderEvents.
     */
    public static int thisIsMyTime;
    /**
     * Static text form of the player position read when the right trim pin is dragged.
     */
    public static String rightPinPosition;
    ImageView previewImage;
    ZoomLayout zoomLayout;
    ImageView headerImage;
    /**
     * Metadata from MediaInfoExtractor. totalFrames drives frame stepping and thumbnails, rotation
     * with width and height chooses the layout, and durationUs seeds durationMs.
     */
    MediaInfoExtractor.MediaInfo mediaInfo;
    FreeDrawView freeDrawView;
    FrameLayout notchSideLayout;
    RelativeLayout fadeLayout;
    /**
     * prepared() sets this to the full player duration while it is still zero.
     */
    private int END_POSITION;
    RelativeLayout flipVideoLayout;
    /**
     * Video length in milliseconds from the metadata. During a format conversion it is the
     * denominator of the progress percentage. When it is zero, maxMediaCodecInstanceDialog reads
     * it again with MediaMetadataRetriever.
     */
    int durationMs;
    WheelView wheelView;
    String analysisMode;
    /**
     * Scratch list for the shape being dragged. DrawView.onDraw only reads element 0, and the list
     * is cleared as soon as the shape is handed to shapesView. Each new DrawView replaces it with
     * an empty list.
     */
    private List<DrawShape> ListDrawShape;
    AlertDialog progressAlertDialog;
    int fullDuration;
    String excelName;
    ProgressDialog progressDialog;
    Uri fileUri;
    SQLiteHelper databaseHelper;
    Canvas drawCanvas;
    RelativeLayout doubleTapRangeLayout;
    ProgressBar progressBar;
    MainActivityVideoAdapter videoAdapter;
    BoldFont boldTitleFont;
    /**
     * Start of the trimmed range in milliseconds. prepared() resets it to 0 and the left pin moves
     * it. It is the restart point after the end of the range and the -ss value of exports.
     */
    int leftTrimPosition;
    View rootView;
    LightFont lightDescFont;
    LightFont lightInfoFont;
    ImageButton importButton;
    Uri videoUri;
    FFtask ffmpegTask;
    FFtask convertTask;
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
    RelativeLayout backgroundLayout;
    Uri outputUri;
    Typeface boldTypeface;
    RelativeLayout swingCompareLayout;
    File outputFile;
    RelativeLayout previewLayout;
    /**
     * Remaining free tries per feature, stored as numeric strings. setTryBeforeBuyPrefs loads them
     * from the "tryBeforeBuy" preferences, and bottomSheetPurchase rewrites one after each spent
     * try.
     */
    String arrowCount;
    RangeSlider rangeSlider;
    String angleCount;
    String freeHandCount;
    RelativeLayout importLayout;
    String swingCompareCount;
    private MainActivityVideoAdapter.UpdateInterface listner;
    RelativeLayout wheelPlayPauseLayout;
    Button undoButton;
    RelativeLayout swingCompareProgressLayout;
    Button exportButton;
    Button drawButton;
    Button colorPopupButton;
    RelativeLayout exportSwingCompareProgressLayout;
    RelativeLayout bottomLayoutSwingCompare;
    Timer positionTimer;
    Button shareButton;
    Uri savedVideoUri;
    TextView sheetDescText;
    ImageView arrowIcon;
    ImageView imageFour;
    ImageView freeHandIcon;
    int moveDirection;
    ImageView imageFive;
    ImageView colorIcon;
    SharedPreferences settingsPrefs;
    FrameLayout childContainer;
    ImageView playButtonImage;
    ImageView downArrow;
    /**
     * Shape type the next drag in DrawView creates: 1 rectangle, 2 arrow, 3 oval, 4 line, matching
     * the cases of DrawView.onDraw. It stays -1 until a shape button is pressed.
     */
    private int CurrentShapeSellected = -1;
    /**
     * Current drawing colour. onCreateMethods replaces this start value with the draw_blue
     * resource colour, and ColorOnCLick changes it later. DrawView reads it on each touch down,
     * and SetFreeHandColor copies it into the free-hand view.
     */
    private int mColor = 16711752;
    Boolean isStartReached;
    /**
     * The chained assignment sets both flags to FALSE. endDelay clears isEndReached again once
     * playback restarts.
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
    boolean isKeepShapeSelected = true;
    boolean isAngleDrawn = false;
    boolean angleMode = false;
    boolean errorShown = false;
    /**
     * Only messages with what 0 are removed from this handler. hideHandlerPending tells the play
     * and wheel handlers whether there is anything to cancel first.
     */
    Handler delayHandler = new Handler();
    boolean isEndDelayRunning = false;
    /**
     * Runs the one-second hold at the end of the trimmed range that endDelay posts.
     */
    Handler endDelayHandler = new Handler();
    boolean hideHandlerPending = false;
    /**
     * Key handed to BillingProcessor in buyAppInit.
     */
    String licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    boolean cancelled = false;
    String importPath = "";
    /**
     * Set by the player's prepared listener. Play taps are ignored until it is true, and without
     * it destroyPlayer skips stopping the work loop and destroying the player.
     */
    boolean isPlayerPrepared = false;
    boolean isRecording = false;
    boolean isFromCamera = false;
    boolean isFirstLoad = true;
    boolean isCompareMode = false;
    boolean isControlsVisible = true;
    boolean isTrimming = false;
    boolean isSaving = false;
    /**
     * Receives local broadcasts under "custom-event-name"; onCreateMethods registers it, and
     * onBackPressed and onDestroy unregister it. A "message" extra of ACTION_DOWN fades the
     * overlay container out and ACTION_UP fades it back in; DOUBLE_TAP and other texts do nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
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
    private Runnable wheelSync = new Runnable() {
        @Override
        public void run() {
            // Each run posts the next one 10 ms later from inside the UI-thread block. The wheel
            // therefore follows playback until isWheelRunning turns false, and the chain stops at
            // the next run after that.
            if (isWheelRunning) {
                runOnUiThread(() -> {
                    wheelView.setDegreesAngle(returnAngleBasedOnCurrentTime(), false);
                    animationHandler.postDelayed(PlayerAnalysis.this.wheelSync, 10L);
                });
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
     * Launch flags compared with fixed strings ("fromPros", "fromFA2", "yes", "camView"). They
     * decide which controls appear, whether playback starts by itself and how the screen closes.
     */
    String fromPros = "", proOrientation = "", fromFa2 = "", sourceActivity = "", fromStudent = "";
    String fromStudentAdapter, imageId, entryId, secondId, fromMain, videoPath, camSelection, onlyCam, fromMainSelectVideo;
    TextView speed100Text, speed25Text;
    RelativeLayout speedButton, loadingLayout, speedControlsContainer, doneDrawingButton, shapesPanel, colorPanel, playerControls, adsLayout,
            wheelHolder, bottomBar, switchScrubberLayout, compareSwingButton, recordingOverlay;
    RelativeLayout container;
    /**
     * Playback speed step from the speed slider, stored as step + 1 so the first step is 1.
     * onCreateMethods resets it to 1, and other classes read it through getSpeed.
     */
    public static int thisIsMySpeed = 1;
    SeekBar seekBar;
    Button hideToolsButton, prevFrameButton, nextFrameButton, closeSpeedButton, cancelButton, playPauseButton, recordScreenButton;
    @SuppressLint("StaticFieldLeak")
    static MyShapesView shapesView;
    boolean isPortrait = false;

    ImageView playIcon;
    String selectedMode;
    Handler handler = new Handler();
    Boolean playState;
    /**
     * End of the trimmed range in milliseconds. prepared() sets it to the full duration and the
     * right pin moves it. LongOperation pauses playback when the position reaches it, and exports
     * use duration - leftTrimPosition as the clip length.
     */
    int duration;
    String mediaType = "";
    String pendingAction;
    /**
     * True while playerCompletedWheelView has a restart posted on angleHandler. The wheel toggle
     * checks it before cancelling that restart.
     */
    boolean angleHandlerActive = false;
    /**
     * Records whether wheelSync is posted, so the pausing paths remove it only when it is there.
     */
    boolean isWheelSyncPosted = false;
    Handler animationHandler = new Handler();
    boolean conversionStarted = false;
    boolean conversionFailed = false;
    /**
     * Set when play is tapped while the wheel is still animating. onAnimationEnded consumes it to
     * start playback.
     */
    boolean playAfterWheelAnimation = false;
    /**
     * Polls the playback position every 50 ms through a LongOperation while the wheel is not
     * shown. Once isWheelRunning is true a run no longer reposts itself, so the loop ends on its
     * own.
     */
    private Runnable positionPoll = new Runnable() {
        @Override
        public void run() {
            if (!isWheelRunning) {
                LongOperation longOperation = new LongOperation();
                longOperation.execute();
                handler.postDelayed(PlayerAnalysis.this.positionPoll, 50);
            }
        }
    };

    SharedPreferences fromMainPrefs;

    /**
     * Lists handed to the video adapter. After a save into MyVideos they are refilled from the
     * database and pushed back with updateItems.
     */
    ArrayList<PathModel> pathModels = new ArrayList<>();
    ArrayList<PathModel> importedPaths = new ArrayList<>();
    boolean freeHandActive = false;

    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    View overlayView;
    Boolean pendingFlag;
    /**
     * Both flags start FALSE. isPaused true means the right pin was just moved, so the next play
     * restarts from leftTrimPosition. onPause sets pendingFlag, and onResume consumes it to step
     * one frame and resume.
     */
    Boolean isPaused = pendingFlag = Boolean.FALSE;

    // screen recorder
    HBRecorder screenRecorder;

    String resumeState;

    /**
     * Purchase bottom sheet, built once in onCreateMethods. bottomSheetPurchase relabels it and
     * shows it for each locked feature.
     */
    BottomSheetDialog purchaseSheet;
    /**
     * Carries the one-second restart posted after playback finishes with the wheel open. It is
     * cleared with removeMessages(0).
     */
    Handler angleHandler = new Handler();
    /**
     * Read from the "enableAudioPlayback" setting. When true, the wheel restart seeks two frame
     * intervals in before playing.
     */
    boolean audioPlaybackEnabled = false;

    String statusText;
    FrameLayout playerFrame;
    File videoFile;
    Boolean pauseFlag = false;

    RelativeLayout drawActions;

    /**
     * Full path and bare name of the last JPEG written by storeImage. The second image pass stores
     * them as a database row.
     */
    String dbKeyOne = "", dbKeyTwo = "";

    Uri videoUri2;
    String fileName = "";
    String tempFilePath;
    /**
     * Export progress dialog built in ExecuteFFMPEG. The FFmpeg onStart callback shows it, and
     * success, failure or onDestroy cancels it.
     */
    AlertDialog confirmDialog;
    LightFont descriptionText,lightTitleFont,lightButtonFont;

    ArrayList<String> progressLines = new ArrayList<>();
    /**
     * Limits the conversion-failure toast and exit to one run, even if failure is reported more
     * than once.
     */
    boolean conversionFailedShown = false;

    RelativeLayout secondaryLayout;
    Button captureButton;
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    /**
     * Set by HBRecorderOnError so that the completion that follows skips the success toast.
     * HBRecorderOnComplete clears it.
     */
    boolean recordingFailed = false;
    String headerText = "";
    String imageFileName="";
    /**
     * Step of the two-pass image save. "first" grabs the frame, "second" captures and writes the
     * JPEG, and "" marks the save finished.
     */
    String saveMode = "";

    // Use to determine if there is any shapes drawn or not
    private boolean wasThereAnyShapesDrawn = false;

    String foldername;

    // Player Object

    FramePlayerView framePlayer;

    // Purchase Object
    BillingProcessor billingProcessor;

    /**
     * Request code used to open MoveVideoToStudent from the video name dialog. onActivityResult
     * matches its result.
     */
    int requestCode = 775;
    /**
     * Set once a student is picked for an export. It routes the file to StudentVideos and makes
     * the success handler file the thumbnail under importPath.
     */
    boolean isStudentVideo = false;

    FrameLayout allToHideContainer;
    /**
     * initialized goes false when the video cannot be read, and onBackPressed, onPause, onResume
     * and onDestroy then skip the player views. restoreOnResume false skips one onResume restore.
     * downArrowLaidOut and frameLayoutReady pair the layout listeners in onWindowFocusChanged.
     * wheelAnimating mirrors the wheel's animation callbacks.
     */
    boolean frameSized = false,isWheelRunning = false,initialized = true,downArrowLaidOut = false,frameLayoutReady = false,videoReadable = true,restoreOnResume = true,wheelAnimating = false;

    int debugValue;
    /**
     * Flipped as a side effect of building the done-button animations: true after the slide-in is
     * built, false after the slide-out. Stroke handlers slide the button in only while it is
     * false, so a second stroke does not replay the slide.
     */
    boolean areShapesHidden = true;
    /**
     * Anchor code passed to shapesView.createNewShape. DrawView chooses it from the drag direction
     * on ACTION_UP, and drawAngle passes 2 directly.
     */
    int drawState;
    Button button;
    ArrayList<String> stringList = new ArrayList<>();
    boolean optionFlag = false;
    boolean modeFlag = false;
    LinearLayout thumbsHolder;

    /**
     * Removing first keeps addView from failing when drawView is already attached, since a view
     * can have only one parent. Removing a view that is not a child does nothing.
     */
    private void AddDrawView() {
        drawContainer.removeView(drawView);
        drawContainer.addView(drawView);
    }

    /**
     * Installs empty undo and redo count callbacks on the free-hand view.
     */
    private void FreeHandListener(FreeDrawView view) {
        view.setPathRedoUndoCountChangeListener(new PathRedoUndoCountChangeListener() {
            @Override
            public void onRedoCountChanged(int redoCount) {}

            @Override
            public void onUndoCountChanged(int undoCount) {}
        });
    }

    /**
     * Copies mColor into the free-hand view once one has been looked up. Before the first
     * StartFreeHand the field is null and nothing happens.
     */
    private void SetFreeHandColor() {
        FreeDrawView view = freeDrawView;
        if (view != null) {
            view.setPaintColor(mColor);
        }
    }

    /**
     * Enables free-hand drawing. The "shapeThickness" setting maps to a stroke width in pixels:
     * 1.0 gives 5 px, 1.6 gives 9 px and 3.1 gives 17 px. A value of 0 only logs, and any value
     * not listed keeps the view's current width. The colour is applied from mColor, and each
     * finished stroke registers with shapesView.
     */
    private void StartFreeHand() {
        freeHandActive = true;
        freeDrawView = findViewById(R.id.freeHandDrawView);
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
        // Each finished stroke is also added to shapesView as type 6. The undo button undoes the
        // last shape of shapesView, so this entry tells it to undo the free-hand stroke as well.
        freeDrawView.setOnPathDrawnListener(new PathDrawnListener() {
            @Override
            public void onNewPathDrawn() {
                // Shape type 6 is the free hand shape
                shapesView.createNewShape(getApplicationContext(), 6, 0.0F, 0.0F, 0.0F, 0.0F, mColor, 0);
                // drawView is detached so its touch handling does not compete with the free-hand
                // view for the next strokes.
                ListDrawShape.clear();
                shapesView.invalidate();
                drawContainer.removeView(drawView);
                // The Done button slides in after a finished stroke unless it is already shown.
                if (!areShapesHidden) {
                    doneDrawingButton.setVisibility(View.VISIBLE);
                    doneDrawingButton.startAnimation(shouldKeepShapeSelectedInFromLeftAnimation());
                }
            }

            @Override
            public void onPathStart() {}
        });
    }

    /**
     * Shows the purchase sheet for a locked feature. handleTryBeforeBuyPrefs sets the button text
     * first, and that text decides what a tap does: "CANCEL" only closes the sheet, and any try
     * label spends one try. For example, swingCompareCount "3" shows "Try it for free (3)", and a
     * tap stores "2" and opens Compare Swing. Both listeners are replaced on every call, so they
     * capture the current count and feature.
     */
    private void bottomSheetPurchase(int remainingTries, String feature) {
        handleTryBeforeBuyPrefs(remainingTries, feature);
        purchaseSheet.show();
        cancelButton.setOnClickListener(view -> {
            if (cancelButton.getText().equals("CANCEL")) {
                purchaseSheet.cancel();
            } else {
                // The stored count drops by one before the feature opens, so the next visit to the
                // sheet sees the reduced number.
                int triesLeft = remainingTries - 1;
                SharedPreferences.Editor editor = settingsPrefs.edit();
                switch (feature) {
                    case "arrow":
                        editor.putString("arrowCount", arrowCount = "" + triesLeft);
                        editor.apply();
                        AddDrawView();
                        CurrentShapeSellected = 2;
                        purchaseSheet.cancel();
                        break;
                    case "angle":
                        editor.putString("angleCount", angleCount = "" + triesLeft);
                        editor.apply();
                        drawAngle();
                        purchaseSheet.cancel();
                        break;
                    case "freehand":
                        editor.putString("freeHandCount", freeHandCount = "" + triesLeft);
                        editor.apply();
                        drawContainer.removeView(drawView);
                        StartFreeHand();
                        purchaseSheet.cancel();
                        break;
                    case "compareswing":
                        editor.putString("swingCompareCount", swingCompareCount = "" + triesLeft);
                        editor.apply();
                        purchaseSheet.cancel();
                        goToCompareSwing();
                        break;
                    default:
                        break;
                }
            }
        });
        button.setOnClickListener(view -> {
            purchaseSheet.dismiss();
            // Starts the purchase flow for the "buyfullversion" product. The result arrives in the
            // BillingProcessor handler set up in buyAppInit.
            billingProcessor.purchase(this, "buyfullversion");
        });
    }

    /**
     * Rotates 90 degrees clockwise, which swaps width and height. The portrait image save uses it
     * for 90-degree videos.
     */
    private Bitmap checkRotationFromCamera(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts the system
     * request and returns false, and the answer comes back in onRequestPermissionsResult under the
     * given code.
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
     * Returns a new ARGB_8888 bitmap of the source's size with the source drawn at the origin.
     * drawCanvas is left pointing at it, so later draws land on the same result. For a landscape
     * camera frame the starting bitmap is a 90-degree rotated copy of the source instead of a
     * blank one.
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

    /**
     * Creates the recordings folder under the public Movies directory. It is used before Android
     * Q, where the recorder writes to a path instead of a MediaStore URI.
     */
    private void createScreenRecordingFolder() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ProGolf Recordings");
        if (!file.exists() && file.mkdirs()) {
            Log.i("Folder ", "created");
        }
    }

    /**
     * Hides the position bar during a seek and brings it back 200 ms later, but only while the
     * range slider is visible. A double tap that hid the slider therefore keeps the bar hidden
     * too.
     */
    private void curPositionDelay() {
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.GONE);
        }
        new Handler().postDelayed(() -> runOnUiThread(() -> {
            if (seekBar.getVisibility() != View.VISIBLE && rangeSlider.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }), 200L);
    }

    /**
     * Pauses a playing player. Only after preparation does it also stop the work loop and destroy
     * the player. Callers finish the activity straight after.
     */
    private void destroyPlayer() {
        FramePlayerView player = framePlayer;
        if (player != null) {
            if (player.isPlaying()) {
                framePlayer.pause();
            }
            if (isPlayerPrepared) {
                framePlayer.stopPlayWorkloop();
                framePlayer.onBackPressed();
                framePlayer.onDestroy();
            }
        }
    }

    /**
     * Adds a ready-made angle shape without a drag: a 300 by 300 angle with anchor 2, placed 200
     * px right of and 300 px above the centre of shapesView. On a 1080 by 1920 view it starts at
     * (740, 660).
     */
    private void drawAngle() {
        AddDrawView();
        int x = shapesView.getWidth() / 2 + 200;
        int y = shapesView.getHeight() / 2 - 300;
        ListDrawShape = new ArrayList<>();
        // A one-element list is built only to reuse DrawShape.setShape. It is cleared once
        // shapesView owns the shape.
        ListDrawShape.add(new DrawShape());
        DrawShape shape = ListDrawShape.get(0);
        shape.setShape(x, y, x + 200, y + 200, 5, mColor);
        // Shape type 5 is the angle shape
        shapesView.createNewShape(getApplicationContext(), 5, shape.startX, shape.startY, 300.0F, 300.0F, mColor, 2);
        wasThereAnyShapesDrawn = true;
        ListDrawShape.clear();
        shapesView.invalidate();
        drawContainer.removeView(drawView);
    }

    /**
     * Encodes a drawable resource as PNG bytes, the form the recorder takes for its notification
     * icon.
     */
    private byte[] drawable2ByteArray(@DrawableRes int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Closes the screen after clearing launch flags. true clears only "main"; false also clears
     * "student", so the next launch does not open in student import mode. Both paths stop every
     * posted callback and tear down the player before finish.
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
        // During the one-second hold the icon shows play, and isEndDelayRunning marks that the
        // hold is in progress.
        playButtonImage.setImageResource(R.drawable.analyze_play_btn);
        isEndDelayRunning = true;
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.GONE);
        }
        // After one second the clip restarts from leftTrimPosition. A range of 2000..5000 ms thus
        // loops by pausing at 5000 and resuming at 2000, and the position bar returns through
        // curPositionDelay.
        endDelayHandler.postDelayed(() -> runOnUiThread(() -> {
            if (framePlayer.canVideoSeek()) {
                framePlayer.seekTo(leftTrimPosition);
            }
            playButtonImage.setImageResource(R.drawable.this_pause_btn);
            framePlayer.start();
            curPositionDelay();
            isEndReached = Boolean.FALSE;
            isEndDelayRunning = false;
        }), 1000L);
    }

    /**
     * Pulses fadeLayout: it fades in over 500 ms, then the end action fades it out over another
     * 500 ms.
     */
    private void fadeOutAnimation() {
        fadeLayout.animate().alpha(1.0F).setDuration(500L).setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> fadeLayout.animate().alpha(0.0F).setDuration(500L)
                .setInterpolator(new AccelerateInterpolator()).start());
    }

    /**
     * Shows a save-failure dialog that cannot be cancelled. SEND LOG hands the FFmpeg output to
     * sendFFmpegLog, whose request code 404 makes onActivityResult close the screen when the mail
     * app returns.
     */
    private void ffmpegError(String log) {
        Typeface lightFace = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface boldFace = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_or_video, null);
        builder.setView(view);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.dialog_desc);
        title.setText("Error saving video");
        title.setTypeface(boldFace);
        description.setText("There was a problem saving your video. Please send us the log, or try again.");
        description.setTypeface(lightFace);
        builder.setPositiveButton("OK", (dialogInterface, which) -> dialogInterface.dismiss());
        builder.setNegativeButton("SEND LOG", (dialogInterface, which) -> sendFFmpegLog(log));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(boldFace);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(boldFace);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
    }

    /**
     * Loads the two asset fonts into lightTypeface and boldTypeface, which later dialogs reuse,
     * and styles the purchase sheet. It needs the sheet's views, so onCreateMethods calls it after
     * inflating overlayView.
     */
    private void fontSetter() {
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        boldFont.setTypeface(boldTypeface);
        sheetDescText.setTypeface(boldTypeface);
        cancelButton.setTypeface(boldTypeface);
        button.setTypeface(boldTypeface);
    }

    /**
     * Reads the launch flags from the "FromMain" preferences and the intent. onCreate runs it
     * before the layout is chosen, because fromPros and proOrientation decide the orientation. It
     * may already finish the activity, which onCreate checks with isFinishing.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void handlePrefsAndStringExtras() {
        //Get shared preferences
        SharedPreferences prefs = getSharedPreferences("FromMain", MODE_PRIVATE);
        onlyCam = prefs.getString("onlyCam", "");
        fromMain = prefs.getString("main", "");
        fromStudent = prefs.getString("student", "");

        //Get Intents
        entryId = getIntent().getStringExtra("iddd");
        secondId = getIntent().getStringExtra("_idd");
        videoPath = getIntent().getStringExtra("videoUri");
        camSelection = getIntent().getStringExtra("whatCamWasSelected");


        if (videoPath != null) {
            videoUri2 = Uri.parse(videoPath);
        }
        // String.valueOf turns a missing extra into the text "null", so fromPros, fromFa2, imageId
        // and sourceActivity are never null. proOrientation and fromStudentAdapter can still be null.
        fromPros = String.valueOf(getIntent().getStringExtra("fromPros"));
        proOrientation = getIntent().getStringExtra("proOrientation");
        fromFa2 = String.valueOf(getIntent().getStringExtra("fromFA2"));
        imageId = String.valueOf(getIntent().getStringExtra("imageid"));
        sourceActivity = String.valueOf(getIntent().getStringExtra("camView"));
        getIntent().getStringExtra("title");
        getIntent().getStringExtra("desc");
        fromStudentAdapter = getIntent().getStringExtra("fromStudentAdapter");
        fromMainSelectVideo = getIntent().getStringExtra("fromMainSelectVideo");

        // A camera-only launch whose video file no longer exists resets the camera flags, returns
        // to the camera screen, deletes the path and closes this screen.
        if (onlyCam != null && onlyCam.equals("yes")) {
            File file = new File(videoPath);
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
        // hint and keeps speedButton hidden in inToBottuoAnimation.
        if (fromStudent.equals("yes")) {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

            final TSnackbar snackbar = TSnackbar
                    .make(findViewById(android.R.id.content), "Student videos needs to be imported first.\nSelect start and end points, then press done", 0);
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            int primaryDark = Color.parseColor("#292929");
            snackbarView.setBackgroundColor(primaryDark);
            try {
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(font);


            } catch (Exception e) {
                e.printStackTrace();
            }
            snackbar.show();
            final ViewTreeObserver viewTreeObserver = snackbarView.getViewTreeObserver();

            // Cutout insets are only known once the window is laid out. The margin is therefore
            // applied from a global layout listener that removes itself after its first call.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Keep the snackbar clear of a display cutout
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                                if (cutout != null) {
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
                            snackbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    /**
     * Speed step for other classes, as set by the speed slider (1 for the first step).
     */
    public static int getSpeed() {
        return thisIsMySpeed;
    }

    /**
     * Labels the purchase sheet for a feature. Drawing tools offer a free try only when exactly
     * one is left; Compare Swing shows the count for 1 to 3. Any other count gets "CANCEL", which
     * bottomSheetPurchase treats as close-only. An unknown feature leaves the labels as they were.
     */
    @SuppressLint("SetTextI18n")
    private void handleTryBeforeBuyPrefs(int tries, String whichTry) {
        switch (whichTry) {
            case "freehand":
            case "arrow":
            case "angle":
                boldFont.setText("UNLOCK ALL FEATURES");
                if (tries == 1) {
                    cancelButton.setText("Try it for free");
                } else {
                    cancelButton.setText("CANCEL");
                }
                break;
            case "compareswing":
                boldFont.setText("UNLOCK SWING COMPARISON");
                if (tries == 3 || tries == 2 || tries == 1) {
                    String msg = "Try it for free (" + tries + ")";
                    cancelButton.setText(msg);
                } else {
                    cancelButton.setText("CANCEL");
                }
                break;
        }

    }

    /**
     * Resolves every view the screen uses. It must follow setContentView, because findViewById
     * searches the layout that setContentViewAndRotateScreen installed.
     */
    private void init() {
        downArrow = findViewById(R.id.downdroper);
        fadeLayout = findViewById(R.id.seekIndicator);
        drawButton = findViewById(R.id.ShapePopup);
        colorPopupButton = findViewById(R.id.ColorPopup);
        undoButton = findViewById(R.id.btnUndo);
        shapesView = findViewById(R.id.edgeAdjustViewAnalyzeActivity);
        playerControls = findViewById(R.id.playerControlsContainer);
        backgroundLayout = findViewById(R.id.mediaButtonsHolder);
        shapesPanel = findViewById(R.id.shapesView);
        colorPanel = findViewById(R.id.colorView);
        bottomBar = findViewById(R.id.bot);
        rangeSliderView = findViewById(R.id.reversedSeekBar);
        framePlayer = findViewById(R.id.mFramePlayerView);
        loadingLayout = findViewById(R.id.prepare_video_progressbar);
        doneDrawingButton = findViewById(R.id.btnDoneDrawingShape);
        exportButton = findViewById(R.id.btnExport);
        allToHideContainer = findViewById(R.id.allToHide_container);
        switchScrubberLayout = findViewById(R.id.switch_scrubber);
        wheelPlayPauseLayout = findViewById(R.id.wheelPlayPause);
        playButtonImage = findViewById(R.id.wheelPlayPauseIV);
        wheelHolder = findViewById(R.id.wheelHolder);
        wheelView = findViewById(R.id.horizontalWheelView);
        compareSwingButton = findViewById(R.id.go_to_compare);
        flipVideoLayout = findViewById(R.id.rotate_video);
        adsLayout = findViewById(R.id.pro_features_drawing_tools);
        playPauseButton = findViewById(R.id.playBtn);
        recordScreenButton = findViewById(R.id.btnInfo);
        notchSideLayout = findViewById(R.id.playerViewHolder);
        thumbsHolder = findViewById(R.id.thumbsHolder);
        previewImage = findViewById(R.id.imageViewImageOne);
        zoomLayout = findViewById(R.id.zoomLayout);
        nextFrameButton = findViewById(R.id.nextFrameBtn);
        speed100Text = findViewById(R.id.speed100);
        speed25Text = findViewById(R.id.speed25);
        imageOne = findViewById(R.id.imgOne);
        imageTwo = findViewById(R.id.imgTwo);
        imageThree = findViewById(R.id.imgThree);
        imageFour = findViewById(R.id.imgFour);
        imageFive = findViewById(R.id.imgFive);
        hideToolsButton = findViewById(R.id.btnHideTools);
        headerImage = findViewById(R.id.IVMenu);
        speedControlsLayout = findViewById(R.id.toolsBtnClicks);
        speedButton = findViewById(R.id.hideSpeed);
        speedControlsContainer = findViewById(R.id.mSpeedControlsContainer);
        container = findViewById(R.id.mContainer);
        rangeSlider = findViewById(R.id.mrange_sliderr);
        prevFrameButton = findViewById(R.id.prevFrameBtn);
        closeSpeedButton = findViewById(R.id.hide_speed_btn_click);
        seekBar = findViewById(R.id.currentPositionThumb);
        importButton = findViewById(R.id.saveItImg);
        importLayout = findViewById(R.id.saveIt);
        playIcon = findViewById(R.id.playImv);
        drawContainer = findViewById(R.id.shapesPr);
        recordingOverlay = findViewById(R.id.stop_screen_recording);
        childContainer = findViewById(R.id.mChild);
    }

    /**
     * Tapping the controls strip toggles between the collapsed bar and the full bar, judged by
     * whether backgroundLayout is visible.
     */
    private void hidePlayerControls() {
        playerControls.setOnClickListener(view -> {
            if (backgroundLayout.getVisibility() == View.VISIBLE) {
                outToBottuoAnimation("");
            } else {
                inToBottuoAnimation("");
            }
        });
    }

    /**
     * Restores the full bottom bar: 60 dp high, background visible, controls rotated back to 0.
     * With "switcher" it also swaps the wheel and its play button back for the normal player
     * controls. The speed button returns except in student import. The thread only hops to the UI
     * thread, where all view changes run.
     */
    private void inToBottuoAnimation(final String whichAnimation) {
        final int toHeight = dpConvert.convertDpToPixelInt(60.0f, this);

        Animation inFromTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        inFromTopAnimation.setDuration(300);
        inFromTopAnimation.setInterpolator(new AccelerateInterpolator());
        inFromTopAnimation.setFillAfter(true);

        new Thread() {

            public void run() {

                runOnUiThread(() -> {
                    if (!fromStudent.equals("yes") && speedButton.getVisibility() != View.VISIBLE) {
                        speedButton.setVisibility(View.VISIBLE);
                    }
                    if (whichAnimation.equals("switcher")) {
                        wheelPlayPauseLayout.setVisibility(View.GONE);
                        playerControls.setVisibility(View.VISIBLE);
                        wheelHolder.setVisibility(View.GONE);
                    }
                    backgroundLayout.setVisibility(View.VISIBLE);
                    bottomBar.getLayoutParams().height = toHeight;
                    bottomBar.requestLayout();
                    playerControls.setRotation(0);
                });

            }
        }.start();

    }

    /**
     * Hides the banner placement when the ad SDK has it initialised. onCreateMethods calls it only
     * when no purchase is recorded.
     */
    private void initAds() {
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW); //Hide banner ads
        }
    }

    /**
     * The close button slides the speed panel out over 500 ms.
     */
    private void hideSpeedControls() {
        closeSpeedButton.setOnClickListener(view -> {
            speedControlsContainer.startAnimation(outToLeftAnimation(500));
        });
    }

    /**
     * Makes the speed panel visible and returns its slide-in animation. Touch on the slider and
     * the close button is re-enabled 400 ms later, after outToLeftAnimation disabled it, so a tap
     * during the slide cannot close the panel.
     */
    private Animation inFromLeftAnimation() {
        speedControlsContainer.setVisibility(View.VISIBLE);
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
                    sleep(400);
                } catch (InterruptedException e) {
                    Log.e("Analyze - Line 263", e.toString());
                }
                runOnUiThread(() -> {
                    rangeSliderView.setTouchable(true);
                    closeSpeedButton.setClickable(true);
                });
            }
        }.start();
        return inFromLeft;
    }

    /**
     * Slide-down from above over 100 ms for the header. It is only returned; the caller starts it.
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
     * Formats milliseconds as HH:MM:SS.mmm for FFmpeg -ss and -t values. For example, 83456 gives
     * "00:01:23.456" and 3723000 gives "01:02:03.000".
     */
    private String gethhmmss(long toHHMMSS) {
        return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(toHHMMSS),
                TimeUnit.MILLISECONDS.toMinutes(toHHMMSS) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(toHHMMSS) % TimeUnit.MINUTES.toSeconds(1), toHHMMSS % 1000);
    }

    /**
     * Opens Compare Swing with the video path, the frame count, imageId and the fromMain flag. A
     * running screen recording is stopped first, and the player is torn down after the new screen
     * starts.
     */
    private void goToCompareSwing() {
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
        intent.putExtra("frames", String.valueOf(mediaInfo.totalFrames));
        intent.putExtra("imageId", imageId);
        intent.putExtra("fromMain", fromMain);

        // fromMain has already been copied into the intent, so clearing "main" here does not lose
        // it. Clearing "student" keeps the next launch out of import mode.
        SharedPreferences prefs = this.getSharedPreferences("FromMain", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("student", "");
        editor.putString("main", "");
        editor.apply();
        removeAllCallbacks();
        startActivity(intent);
        destroyPlayer();
        finish();
    }

    /**
     * Timestamp name in the pattern yyyy-MM-dd-HH-mm-ss for the device locale. Screen recordings
     * use it as their file and title name.
     */
    private String generateFileName() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()))
                .replace(" ", "");
    }

    /**
     * Rounds an odd width down to the next even number: 1081 gives 1080, and 1080 stays as it is.
     * The result becomes the width of the FFmpeg scale filter that feeds libx264.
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

    /**
     * Handles a player or metadata failure. A reason mentioning MediaInfoExtractor triggers one
     * re-encode of the source to ConvertedTemp/Converted.mp4. conversionFailed is set up front, so
     * a second such failure shows "Unable to convert video" and leaves. Any other reason opens an
     * error dialog. OK leaves directly when doexit is true, and otherwise first clears the launch
     * flags and temporary files. Send Log mails the details.
     */
    private void maxMediaCodecInstanceDialog(String tx, String from, final boolean doexit, String msgType, final String uri) {
        if (from.contains("MediaInfoExtractor")) {
            if (conversionFailed) {
                new CustomToastMessage(this, "Unable to convert video");
                endActivity(fromMain.equals("yes"));
            } else {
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
                // durationMs is the progress denominator while converting, so a zero value is
                // filled from the file's duration metadata. If that read fails it stays 0.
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
                // -crf 18 with libx264 re-encodes the picture, while -c:a copy keeps the audio
                // stream unchanged.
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
            final TextView title = promptsView.findViewById(R.id.title);
            TextView txT = promptsView.findViewById(R.id.dialog_desc);
            if (msgType.equals("FileNotFoundException")) {
                title.setText("FileNotFoundException");
            } else {
                title.setText("Error trying to open video");
            }
            title.setTypeface(albusBold);
            txT.setText(tx);
            txT.setTypeface(albusBody);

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
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(albusBody);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));

        }
    }

    /**
     * Steps forward by two frame intervals, where an interval is the duration divided by
     * totalFrames. For a 3000 ms clip of 90 frames the interval is 33 ms, so each tap moves 66 ms.
     * At or past the right trim end it jumps back to leftTrimPosition instead. Polling stops and
     * the play icon resets first, because stepping leaves playback paused.
     */
    private void nextFrame(boolean isWheelRunning) {
        playPauseButton.setClickable(true);
        removeAllCallbacks();
        isPaused = false;
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.GONE);
        }
        // isWheelRunning selects whether the wheel play icon or the analyse play icon is reset.
        if (isWheelRunning) {
            playButtonImage.setImageResource(R.drawable.wheel_play_btn);
        } else {
            playIcon.setImageResource(R.drawable.analyze_play_btn);
        }
        int iframes = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
        int duration = framePlayer.getDuration();
        int frameduration = duration / iframes;

        if (framePlayer.getCurrentPosition() >= this.duration) {
            if (framePlayer.canVideoSeek()) {
                framePlayer.seekTo(leftTrimPosition);
            }
        } else {
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition() + frameduration * 2);
                }
            } else {
                if (framePlayer.canVideoSeek() != false) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition() + frameduration * 2);
                }
            }
        }
        framePlayer.getCurrentPosition();
    }

    private void nextFrameButtonClickEvent() {
        nextFrameButton.setOnClickListener(view -> {
            nextFrame(isWheelRunning);
        });
    }

    /**
     * Wires every button. Most handlers first stop or inspect playback, because the player, the 50
     * ms poll and the wheel sync would otherwise keep moving the position while a panel or dialog
     * is open.
     */
    private void onClickListeners() {
        // Tapping the blinking recording indicator stops a running screen recording on API 21 and
        // up.
        recordingOverlay.setOnClickListener(v -> {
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
        switchScrubberLayout.setOnClickListener(v -> {
            // Each flag is null-checked on its own. At least one must hold: a video from the student
            // list, one opened from FA2, or a pro video.
            if ((fromStudentAdapter != null && fromStudentAdapter.equals("yes")) || (fromFa2 != null && fromFa2.equals("fromFA2")) || (fromPros != null && fromPros.equals("fromPros"))) {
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
                // cancelled and isWheelRunning is set. Otherwise the angle updates and wheelSync are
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
                    animationHandler.removeCallbacks(wheelSync);
                    isWheelSyncPosted = false;
                    isWheelRunning = false;
                    inToBottuoAnimation("switcher");
                }
                wheelView.setEndLock(true);
                setupWheelView();
            } else {
                new CustomToastMessage(this, "Only available with imported videos");
            }
        });
        wheelPlayPauseLayout.setOnClickListener(v -> {
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
                playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                animationHandler.removeCallbacks(wheelSync);
                isWheelSyncPosted = false;
            } else {
                // While the wheel is animating, the player is not started; only
                // playAfterWheelAnimation and the pause icon change. isWheelSyncPosted records
                // whether wheelSync is currently posted.
                if (wheelAnimating) {
                    playAfterWheelAnimation = true;
                    playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
                } else {
                    playAfterWheelAnimation = false;
                    framePlayer.start();
                    playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
                    animationHandler.post(wheelSync);
                    isWheelSyncPosted = true;
                }
            }
        });
        // Opening the speed panel hides the speed and wheel toggles. outToLeftAnimation shows them
        // again once the panel slides out.
        speedButton.setOnClickListener(v -> {
            speedButton.setVisibility(View.GONE);
            switchScrubberLayout.setVisibility(View.GONE);
            if (recordingOverlay.getVisibility() == View.VISIBLE) {
                recordingOverlay.setVisibility(View.GONE);
            }
            speedControlsContainer.startAnimation(inFromLeftAnimation());
        });
        // Closes any open colour or shape panel before sliding the header up, so no panel is left
        // showing without its header.
        hideToolsButton.setOnClickListener(v -> {
            if (colorPanel != null && colorPanel.getVisibility() == View.VISIBLE) {
                colorPanel.setVisibility(View.GONE);
            }
            if (shapesPanel != null && shapesPanel.getVisibility() == View.VISIBLE) {
                shapesPanel.setVisibility(View.GONE);
            }
            headerImage.startAnimation(outToTopAnimation(500));
        });

        // Opens the header tools. The first time, shapesView is set to fill its parent and its
        // size is passed to setAspectRatio; frameSized limits that to one run.
        downArrow.setOnClickListener(v -> {
            if (!isPortrait) {
                flipVideoLayout.setVisibility(View.GONE);
                compareSwingButton.setVisibility(View.GONE);
            }
            downArrow.setVisibility(View.GONE);
            speedControlsLayout.setVisibility(View.VISIBLE);
            headerImage.startAnimation(inFromTopAnimation());
            if (!frameSized) {
                frameSized = true;
                shapesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                int mW = shapesView.getWidth();
                int mH = shapesView.getHeight();
                setAspectRatio(mH, mW);
            }
        });
        // Toggles the shape panel and closes the colour panel first, so only one panel shows. A
        // hidden shapesView blocks drawing with the zoom message.
        drawButton.setOnClickListener(v -> {
            if (colorPanel.getVisibility() == View.VISIBLE) {
                colorPanel.setVisibility(View.GONE);
            }
            if (shapesView.getVisibility() == View.VISIBLE) {
                if (shapesPanel.getVisibility() == View.VISIBLE) {
                    shapesPanel.setVisibility(View.GONE);
                } else {
                    shapesPanel.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity, "You cannot draw when zoomed in", Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle for the colour panel, closing the shape panel first.
        colorPopupButton.setOnClickListener(v -> {
            if (shapesPanel.getVisibility() == View.VISIBLE) {
                shapesPanel.setVisibility(View.GONE);
            }
            if (shapesView.getVisibility() == View.VISIBLE) {
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.GONE);
                } else {
                    colorPanel.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity, "You cannot draw when zoomed in", Toast.LENGTH_SHORT).show();
            }
        });

        // getLastDrawnShape() returns either "empty" or an Object.toString()-style
        // "package.Class@hash" value, which is cut down to the simple class name, e.g.
        // "a.b.FreeHand@1f2e" gives "FreeHand". Any other value must contain "@", or substring(0,
        // -1) throws.
        undoButton.setOnClickListener(v -> {
            String shape;
            String lastShape = shapesView.getLastDrawnShape();
            if (!lastShape.equals("empty")) {
                shape = lastShape.substring(0, lastShape.indexOf("@"));
                shape = shape.substring(shape.lastIndexOf(".") + 1);
            } else {
                shape = lastShape;
            }
            // A FreeHand entry is undone in both views, because each stroke exists in freeDrawView
            // and as a type 6 entry in shapesView.
            if (shape.equals("FreeHand")) {
                freeDrawView.undoLast();
                shapesView.undoLastDrawnShape();
                shapesView.postInvalidate();
            } else {
                shapesView.undoLastDrawnShape();
                shapesView.postInvalidate();
            }
        });

        // A flipped video cannot be exported. Otherwise the panels close and playback stops before
        // the Video / Image / Cancel choice appears. Videos opened from the pros list are refused.
        exportButton.setOnClickListener(v -> {
            if (framePlayer.wasRotated()) {
                ImageFlippedAlert();
            } else {
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.GONE);
                }
                if (shapesPanel.getVisibility() == View.VISIBLE) {
                    shapesPanel.setVisibility(View.GONE);
                }
                // Playback, the 50 ms poll and any posted wheelSync are stopped before the export
                // choice is offered.
                if (framePlayer != null) {
                    if (framePlayer.isPlaying()) {
                        framePlayer.pause();
                        if (seekBar.getVisibility() == View.VISIBLE) {
                            seekBar.setVisibility(View.GONE);
                        }
                        playIcon.setImageResource(R.drawable.analyze_play_btn);
                        framePlayer.getCurrentPosition();
                        handler.removeCallbacks(positionPoll);
                        if (isWheelSyncPosted) {
                            animationHandler.removeCallbacks(wheelSync);
                        }
                        isPaused = false;
                    }
                }
                if (fromPros != null && fromPros.equals("fromPros")) {
                    new CustomToastMessage(this, "Pro videos can't be exported");
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    View promptsView = View.inflate(getApplicationContext(), R.layout.dialog_image_or_video, null);
                    TextView title = promptsView.findViewById(R.id.title);
                    final TextView txT = promptsView.findViewById(R.id.dialog_desc);
                    title.setText(R.string.savingYourFile);
                    txT.setGravity(Gravity.CENTER_HORIZONTAL);
                    title.setTypeface(boldTypeface);
                    txT.setTypeface(lightTypeface);
                    // Video opens the naming dialog that builds the FFmpeg export; Image opens the
                    // naming dialog for a frame capture.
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

        playPauseButton.setOnClickListener(v -> {
            // Taps do nothing until isPlayerPrepared is true. In the paused state the clip
            // restarts from leftTrimPosition, but only when the wheel is not open. Otherwise
            // swingPlay runs, and any exception it throws is ignored.
            if (isPlayerPrepared) {
                if (isPaused) {
                    if (!isWheelRunning) {
                        if (hideHandlerPending) {
                            delayHandler.removeMessages(0);
                        }
                        framePlayer.seekTo(leftTrimPosition);
                        playIcon.setImageResource(R.drawable.this_pause_btn);
                        framePlayer.start();
                        handler.post(positionPoll);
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
        // Screen recording needs API 21. quickSettings configures the recorder before
        // recordScreenButtons decides between starting and stopping.
        recordScreenButton.setOnClickListener(v -> {
            removeAllCallbacks();
            if (Build.VERSION.SDK_INT >= 21) {
                quickSettings();
                recordScreenButtons();
            } else {
                new CustomToastMessage(this, "Not supported on your device");
            }
        });
        flipVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the player's flip. While the video is flipped, exports are blocked by
                // ImageFlippedAlert.
                framePlayer.flipVideo();
            }
        });
        // A null onlyCam is treated like "yes". Without a purchase, swingCompareCount must be non-null,
        // because a switch on a null String throws NullPointerException.
        compareSwingButton.setOnClickListener(view -> {
            if (onlyCam == null || onlyCam.equals("yes")) {
                new CustomToastMessage(this, "Only available with saved videos");
            } else {
                if (framePlayer != null && framePlayer.isPlaying()) {
                    framePlayer.pause();
                }
                if (wasPurchased()) {
                    goToCompareSwing();
                } else {
                    // The two switches pass the stored count through unchanged. "3" opens the
                    // sheet with 3 tries, "2" with 2, "1" with 1, and any other text with 0, which
                    // leaves only CANCEL and the purchase button.
                    int getDrawable;
                    switch (swingCompareCount) {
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

    /**
     * Stores the purchase flag that wasPurchased and the ad checks read, and hides the pro-feature
     * panels. When the ad SDK reports itself initialised, the listed ad placements are hidden and
     * destroyed.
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

    /**
     * Builds everything after the layout is chosen, and only when the video was readable. The
     * order matters: init resolves the views, the purchase sheet's views exist before
     * setTryBeforeBuyPrefs and fontSetter use them, and the player listeners are set right after
     * setVideoPath starts loading.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void onCreateMethods() {

        if (initialized) {
            init();
            overlayView = getLayoutInflater().inflate(R.layout.bottom_sheet_purchase, (ViewGroup) getWindow().getDecorView().getRootView(), false);
            cancelButton = overlayView.findViewById(R.id.cancelBtn);
            button = overlayView.findViewById(R.id.purchaseBtn);

            boldFont = overlayView.findViewById(R.id.purchase_title);
            sheetDescText = overlayView.findViewById(R.id.purchase_desc);

            setTryBeforeBuyPrefs();

            SharedPreferences mPrefs = getSharedPreferences("PurchasePrice", 0);
            String price = mPrefs.getString("mPrice", "");

            // A cached price from the "PurchasePrice" preferences is appended to the purchase
            // button when present.
            if (price != null && !price.equals("")) {
                String text = "GET FULL VERSION (" + price + ")";
                button.setText(text);
            }

            purchaseSheet = new BottomSheetDialog(this);
            purchaseSheet.setContentView(overlayView);
            // The behaviour is looked up from the sheet's parent once the content is set. The peek
            // height is set to the full content height on show, so the sheet opens completely.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) overlayView.getParent());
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
            // Without a recorded purchase, the banner is hidden and the pro-features panel is
            // shown.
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

            if (fromStudentAdapter != null && fromStudentAdapter.equals("yes")) {
                compareSwingButton.setVisibility(View.VISIBLE);
            } else if (fromFa2 != null && fromFa2.equals("fromFA2")) {
                compareSwingButton.setVisibility(View.VISIBLE);
            }

            // Starting the slide-out here hides the done button at launch and sets areShapesHidden
            // to false, so the first finished shape slides the button in.
            doneDrawingButton.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());

            // Done ends free-hand mode, hides the button, detaches drawView and disables the
            // free-hand view, so touches go back to the player until a shape is chosen again.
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
            // Dragging the speed slider sets the speed step. Lifting the finger while the panel is
            // open (speed button hidden) slides the panel away.
            rangeSliderView.setOnSlideListener(new RangeSliderView.OnSlideListener() {
                @Override
                public void onSlide(int step) {
                    thisIsMySpeed = step + 1;
                }

                @Override
                public void onPointerUp(boolean state) {
                    if (state && speedButton != null && speedButton.getVisibility() == View.GONE) {
                        speedControlsContainer.startAnimation(outToLeftAnimation(500));
                    }
                }
            });
            // A zero-length slide-out hides the speed panel immediately at launch and disables its
            // touch.
            speedControlsContainer.startAnimation(outToLeftAnimation(0));
            rangeSliderView.setTouchable(false);
            // press listeners
            onClickListeners();
            headerImage.startAnimation(outToTopAnimation(0));

            SharedPreferences mPrefs5 = getSharedPreferences("Settings", 0);
            String savedAudio = mPrefs5.getString("enableAudioPlayback", "");
            // Only the exact text "yes" turns on audio playback handling for the wheel restart.
            if (savedAudio != null && !savedAudio.equals("") && savedAudio.equals("yes")) {
                audioPlaybackEnabled = true;
            } else {
                audioPlaybackEnabled = false;
            }

            // The path, file URI and extracted metadata go to the player together. Preparation
            // completes later in the prepared listener.
            framePlayer.setVideoPath(videoPath, fileUri, mediaInfo);

            // on player prepared listener
            framePlayer.setOnPreparedListener(mediaPlayer -> {
                // prepared() runs first, so the trim range and frame buttons exist before the
                // wheel reads the position.
                isPlayerPrepared = true;
                prepared();

                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }

                // Playback starts on its own only for the pros or FA2 sources, or for a video from
                // the student list outside student import (fromStudent empty).
                if ((fromPros != null && fromPros.equals("fromPros")) ||
                        (fromFa2 != null && fromFa2.equals("fromFA2")) ||
                        (fromStudentAdapter != null && fromStudentAdapter.equals("yes") && fromStudent.equals(""))) {

                    playAfterWheelAnimation = false;
                    playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
                    showScrubberIfImportedOrPros();

                    animationHandler.post(wheelSync);
                    isWheelSyncPosted = true;
                }
            });

            // on player error listener
            framePlayer.setOnErrorListener((mediaPlayer, what, extra, videoUnavailabilityReason) -> {
                //open dialog
                if (what == FramePlayerView.ERROR_NO_CODEC_INSTANCE) {
                    if (!errorShown) {
                        maxMediaCodecInstanceDialog("Please make sure that you do not have any camera/video applications open in the background. If you keep getting this message, please send us an email. You can also send us the log by pressing SEND LOG.", videoUnavailabilityReason, false, "maxMediaCodec", null);
                    }
                } else {
                    if (!errorShown) {
                        maxMediaCodecInstanceDialog(getResources().getString(R.string.videoError), videoUnavailabilityReason, false, "Unknown", null);
                    }
                }
                // Set after the first error of any kind, so later errors on this screen open no
                // further dialog.
                errorShown = true;
                return false;
            });


            // Student import button. If the video is playing, it pauses and syncs the wheel, then
            // starts the trim-and-save through startingFfmpeg. cancelled stops a second tap from
            // starting another export; the Cancel button of the progress dialog resets it.
            if (importButton != null && importButton.getVisibility() != View.GONE) {
                importButton.setOnClickListener(view -> {
                    if (framePlayer != null && framePlayer.isPlaying()) {
                        animationHandler.removeCallbacks(wheelSync);
                        isWheelSyncPosted = false;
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

            this.mColor = this.getApplicationContext().getResources().getColor(R.color.draw_blue);

            // The double-tap detector drives doubleTapRangeLayout, which shows or hides the range
            // slider, the thumbnails and the position bar.
            detector = new GestureDetector(this, new GestureDoubleTap());

            doubleTapRangeLayout = findViewById(R.id.doubleTapToHideRange);
            doubleTapRangeLayout.setOnTouchListener((view, motionEvent) -> {
                Log.e("range ", "was clicked");
                return detector.onTouchEvent(motionEvent);

            });


        }
    }

    /**
     * Runs once the player is ready. It sets the trimmed range to 0..full duration, sizes the
     * range slider and the position bar in milliseconds, wires the frame buttons and the
     * end-of-clip behaviour, and steps one frame to show a picture. It then passes one frame
     * interval to moveSeekbarCurrent and starts the thumbnail chain. Playback starts next, unless
     * a first-run dialog for camera or picked videos asks first.
     */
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

        // With the wheel shown, completion restarts after one second through
        // playerCompletedWheelView; otherwise endDelay loops the trimmed range.
        framePlayer.setOnCompletionListener(mediaPlayer -> {

            if (isWheelRunning) {
                playerCompletedWheelView();
            } else {
                endDelay();
            }
        });

        if (framePlayer.canVideoSeek()) {
            nextFrameButton.performClick();
        }

        int mNumFrames = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
        int interval2 = framePlayer.getDuration() / mNumFrames;

        rangeSlider.moveSeekbarCurrent(interval2);

        // First thumbnail at one sixth of the duration, for example 00:00:01.000 for a 6000 ms
        // clip. Its success callback extracts the other four in turn.
        ExecuteThumbFFMPEG(new String[]{
                "-ss", gethhmmss(framePlayer.getDuration() / 6L),
                "-i", videoPath,
                "-v",
                "48",
                "-vframes", "1",
                outputFile + "/thumb1.bmp"});

        int maxLengthOfVideo = framePlayer.getDuration();
        if (END_POSITION == 0) {
            END_POSITION = maxLengthOfVideo;
        }

        SharedPreferences mPrefs = getSharedPreferences("FromMain", 0);
        String playerDontShowAgain = mPrefs.getString("playerDontShowAgain", "");

        // The intro dialog shows only for camera or picked videos, and only until
        // "playerDontShowAgain" is "yes". In every other case playback starts at once.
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
        prevFrameButton.setOnClickListener(v -> previousFrame(isWheelRunning));
    }

    /**
     * Steps back by one frame interval minus 2 ms, and only while the position is after
     * leftTrimPosition. For 3000 ms and 90 frames the interval is 33 ms, so each tap moves back 31
     * ms. Like nextFrame, it clears polling first and leaves playback paused.
     */
    private void previousFrame(boolean isWheelRunning) {
        playPauseButton.setClickable(true);
        removeAllCallbacks();
        isPaused = Boolean.FALSE;
        if (isWheelRunning) {
            playButtonImage.setImageResource(R.drawable.wheel_play_btn);
        } else {
            playIcon.setImageResource(R.drawable.analyze_play_btn);
        }

        if (framePlayer.getCurrentPosition() > leftTrimPosition) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }

            int mNumFrames = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
            int interval2 = framePlayer.getDuration() / mNumFrames;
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

    /**
     * Each change of the trim slider pauses playback and stops polling, then acts on the pressed
     * thumb. The left pin moves leftTrimPosition and seeks there; indices below 50 seek to 51 ms,
     * and exactly 50 does not seek. The current marker seeks to its own position. The right pin
     * sets duration and isPaused, so the next play starts again from the left pin.
     */
    private void rangeSliderEvents() {
        rangeSlider.setRangeChangeListener((slider, leftPinIndex, rightPinIndex, currentLeft) -> {
            playPauseButton.setClickable(true);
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
                duration = rightPinIndex;
                isPaused = Boolean.TRUE;

                playIcon.setImageResource(R.drawable.analyze_play_btn);

                framePlayer.getCurrentPosition();
                if (seekBar.getVisibility() == View.VISIBLE) {
                    seekBar.setVisibility(View.GONE);
                }
                rightPinPosition = String.valueOf(framePlayer.getCurrentPosition());
                rangeSlider.setLeftThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_trim_left_unselected));
                rangeSlider.setRightThumbDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_trim_left));

                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(rightPinIndex);

                }
            }

        });
    }

    /**
     * Recorder settings applied before each start: 128 kbit/s audio at 44100 Hz, no HD video,
     * audio enabled, plus the notification icon and texts.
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

    /**
     * Collapses the bottom bar. With "switcher" it becomes the 60 dp wheel bar, with the speed
     * button and player controls swapped for the wheel and its play button. Any other mode shrinks
     * the bar to 1 px. The controls strip is turned 180 degrees so its arrow points the other way.
     */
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

        Thread thread = new Thread() {

            @Override
            public void run() {

                runOnUiThread(() -> {
                    ViewGroup.LayoutParams params1 = bottomBar.getLayoutParams();

                    if (setMode.equals("switcher")) {
                        speedButton.setVisibility(View.GONE);
                        playerControls.setVisibility(View.GONE);
                        wheelPlayPauseLayout.setVisibility(View.VISIBLE);
                        wheelHolder.setVisibility(View.VISIBLE);
                        params1.height = setHeight;
                    } else {
                        params1.height = 1;
                    }

                    backgroundLayout.setVisibility(View.GONE);
                    bottomBar.requestLayout();
                    playerControls.setRotation(180);

                });
            }
        };
        thread.start();

    }

    /**
     * Returns a slide-out of myTime ms for the speed panel. Touch is disabled at once. After
     * myTime the panel is hidden and the toggles return, except in student import, where they stay
     * hidden. A running recording gets its indicator back here, since opening the panel hid it.
     */
    private Animation outToLeftAnimation(final int myTime) {
        rangeSliderView.setTouchable(false);
        closeSpeedButton.setClickable(false);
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
                    if (fromStudent.equals("yes")) {
                        speedControlsContainer.setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                        speedButton.setVisibility(View.GONE);
                        switchScrubberLayout.setVisibility(View.GONE);
                        if (recordingOverlay.getVisibility() == View.VISIBLE) {
                            recordingOverlay.setVisibility(View.GONE);
                        }

                    } else {
                        speedButton.setVisibility(View.VISIBLE);
                        switchScrubberLayout.setVisibility(View.VISIBLE);

                        speedControlsContainer.setVisibility(View.GONE);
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

    /**
     * Returns a slide-up of myTime ms for the header and, after that time, swaps the header
     * content for the down arrow. In student import the arrow and the compare button stay hidden
     * and the import button appears instead.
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
                    // The flip and compare buttons are shown only in landscape. Student import then
                    // hides the compare button again in the branch below.
                    if (!isPortrait) {
                        flipVideoLayout.setVisibility(View.VISIBLE);
                        compareSwingButton.setVisibility(View.VISIBLE);
                    }

                    if (fromStudent.equals("yes")) {
                        downArrow.setVisibility(View.GONE);

                        importLayout.setVisibility(View.VISIBLE);
                        compareSwingButton.setVisibility(View.GONE);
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
     * Loop for the wheel mode. After playback finishes the play icon shows, and one second later
     * playback restarts; with audio enabled it first seeks two frame intervals in. Touching the
     * wheel, or closing it while angleHandlerActive is set, cancels the pending restart through
     * angleHandler.removeMessages(0).
     */
    private void playerCompletedWheelView() {

        playButtonImage.setImageResource(R.drawable.wheel_play_btn);
        angleHandlerActive = true;

        angleHandler.postDelayed(() -> runOnUiThread(() -> {
            if (audioPlaybackEnabled) {
                int numFrames = Integer.parseInt(String.valueOf(mediaInfo.totalFrames));
                int frameInterval = framePlayer.getDuration() / numFrames;
                frameInterval = frameInterval * 2;
                framePlayer.seekTo(frameInterval);
            }

            framePlayer.start();
            playButtonImage.setImageResource(R.drawable.wheel_pause_btn);
            angleHandlerActive = false;

        }), 1000);
    }

    /**
     * True only when the view exists and reports an underlying player.
     */
    private boolean playerIsNotNull() {
        return framePlayer != null && framePlayer.playerIsNotNull();
    }

    /**
     * Toggles screen recording. The first use shows the beta dialog, which stores consent and
     * calls back here. Both permissions are checked in order, and storage only after audio passes.
     * A missing permission starts a request, and the result handler starts recording once both are
     * held.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void recordScreenButtons() {
        SharedPreferences betaFeaturePrefs = getSharedPreferences("BetaFeatures", 0);
        boolean isRecordingEnabled = betaFeaturePrefs.getString("screenRecording", "").equals("yes");
        if (!isRecordingEnabled) {
            screenRecordBeta();
            return;
        }
        if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
            hasStoragePermissions = true;
            hasAudioPermissions = true;
        }
        if (hasStoragePermissions && hasAudioPermissions) {
            if (screenRecorder.isBusyRecording()) {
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

    /**
     * Sets where the recording goes. From Android Q a MediaStore video row under Movies is
     * inserted and its URI handed to the recorder; before that, a file path in the public Movies
     * folder is used. restoreOnResume is cleared because onActivityResult calls this before the
     * activity resumes from the capture prompt, so that resume does not restart playback.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setOutputPath() {
        restoreOnResume = false;
        String filename = generateFileName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver = getContentResolver();
            contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + "ProGolf Recordings");
            contentValues.put(MediaStore.Video.Media.TITLE, filename);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The inserted row's URI is where the recorder writes. HBRecorderOnComplete later
            // updates the same row through updateGalleryUri.
            outputUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            screenRecorder.setFileName(filename);
            screenRecorder.setOutputUri(outputUri);
        } else {
            createScreenRecordingFolder();
            screenRecorder.setFileName(filename);
            screenRecorder.setOutputPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + "ProGolf Recordings");
        }
    }

    /**
     * Asks the system for screen-capture consent. Recording starts in onActivityResult with the
     * returned data.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startRecordingScreen() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        if (mediaProjectionManager != null) {
            permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        startActivityForResult(permissionIntent, SCREEN_RECORD_REQUEST_CODE);
    }

    /**
     * Sets IS_PENDING to 0 on the recording's MediaStore row.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void updateGalleryUri() {
        try {
            contentValues.clear();
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
            getContentResolver().update(outputUri, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before Android Q, asks the media scanner to index the recorded file so it appears in the
     * gallery.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void refreshGalleryFile() {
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

    /**
     * Cancels every posted playback task: the wheel restart and the delayed hide (both what 0),
     * the 50 ms position poll, a posted wheel sync, and the position timer. It does not pause the
     * player; callers do that themselves.
     */
    private void removeAllCallbacks() {
        if (angleHandler != null) {
            angleHandler.removeMessages(0);
        }
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
        }
        if (handler != null) {
            handler.removeCallbacks(positionPoll);
        }
        // wheelSync is only posted together with isWheelSyncPosted = true, so the flag tells
        // whether it has to be removed.
        if (isWheelSyncPosted) {
            if (animationHandler != null) {
                animationHandler.removeCallbacks(wheelSync);
            }
        }
        if (positionTimer != null) {
            positionTimer.cancel();
            this.positionTimer = null;
        }
    }

    // Maps the current playback position onto the wheel's 0-720 degree range
    private int returnAngleBasedOnCurrentTime() {
        // For example, 1500 ms of 6000 ms is a ratio of 0.25, which gives 180 degrees; the end of
        // the clip gives 720.
        double percentageValue = framePlayer.getCurrentPosition() / (double) framePlayer.getDuration();
        return (int) (percentageValue * 720.0);
    }

    /**
     * Records the even player width and, when any shape was drawn, writes and scales the shape
     * overlay in the background.
     */
    private void savveTempShape() {
        debugValue = getPlayerWidth(framePlayer.getWidth());
        if (wasThereAnyShapesDrawn) {
            new scaleTempShape().execute();
        }
    }

    /**
     * Explains that screen recording is a beta feature. GOT IT stores the consent and retries
     * recordScreenButtons on API 21 and up.
     */
    private void screenRecordBeta() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View dialogView = View.inflate(this, R.layout.dialog_image_or_video, null);
        final TextView dialogTitle = dialogView.findViewById(R.id.title);
        final TextView dialogDesc = dialogView.findViewById(R.id.dialog_desc);
        dialogTitle.setText("Beta feature");
        dialogDesc.setText("Screen recording might not work on all devices. If it doesn't work on your device, please send us an email with your device make and model");
        dialogDesc.setGravity(Gravity.CENTER_HORIZONTAL);
        Typeface lightKelsonSansFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface boldKelsonSansFont = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        dialogTitle.setTypeface(boldKelsonSansFont);
        dialogDesc.setTypeface(lightKelsonSansFont);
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(boldKelsonSansFont);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_buttons_blue));
    }

    /**
     * Opens a mail chooser with the log as body. Request code 4042, used when doexit was true,
     * makes onActivityResult clear the flags and finish. Code 404 also deletes temporary files and
     * destroys the player.
     */
    private void sendEmailLog(String errorLog, boolean shouldWeClearIntentFlags) {
        String uriText =
                "mailto:" + "support@mail.example" +
                        "?&subject=" + Uri.encode("Player error") +
                        "&body=" + Uri.encode(errorLog);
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

    /**
     * Same mail chooser for FFmpeg failures, with request code 404, so the screen closes when the
     * mail app returns.
     */
    private void sendFFmpegLog(String errorLog) {
        String uriText =
                "mailto:" + "support@mail.example" +
                        "?&subject=" + Uri.encode("FFmpeg error") +
                        "&body=" + Uri.encode(errorLog);
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse(uriText));
        startActivityForResult(Intent.createChooser(emailIntent, "Send Log"), 404);
    }

    /**
     * Chooses the layout from the metadata before any view exists. Pro videos follow
     * proOrientation. Otherwise a 90 or 270 rotation swaps the comparison, so a 1920 by 1080
     * stream rotated 90 degrees is shown in portrait. Square videos get portrait. A
     * RuntimeException marks the video unreadable and shows an error layout and dialog, and
     * onCreate then skips all setup.
     */
    private void setContentViewAndRotateScreen(String path) {
        File file =
                new File(path);
        // If the file does not exist, no content view is set and the screen closes.
        if (file.exists()) {
            try {
                mediaInfo =
                        MediaInfoExtractor.extract(this, fileUri);
                if (mediaInfo != null) {
                    // durationUs is in microseconds, and dividing by 1000 gives milliseconds:
                    // 6000000 becomes 6000.
                    durationMs = Integer.parseInt(String.valueOf(mediaInfo.durationUs / 1000));
                    // Videos opened from the pros list take their orientation from proOrientation
                    // alone and ignore the metadata. Any value other than "portrait" means
                    // landscape.
                    if (fromPros != null && fromPros.equals("fromPros") && proOrientation != null && !proOrientation.equals("")) {
                        if (proOrientation.equals("portrait")) {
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
                videoReadable = false;
                e.printStackTrace();
                setContentView(R.layout.video_error_black);
                initialized = false;
                String stacktrace = Log.getStackTraceString(e);
                String errorString = "For some reason this video could not be read. Please check if the file is a valid video, or send us the log by pressing SEND LOG below.";
                maxMediaCodecInstanceDialog(errorString, stacktrace, true, "RuntimeException", path);
            }
        } else {
            finish();
        }
    }

    /**
     * Sets the portrait layout and locks the orientation. isPortrait later selects notch handling
     * and whether the flip and compare buttons appear.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setLayoutPortrait() {
        setContentView(R.layout.activity_player_analysis);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isPortrait = true;
    }

    /**
     * Sets the landscape layout and locks the orientation.
     */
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

    /**
     * Sets the left and top margins of a view whose layout parameters support margins; other views
     * are left untouched.
     */
    private void setTSnackbarMargin(View view, int direction, int topPadding) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(direction, topPadding, 0, 0);
            view.requestLayout();
        }
    }

    /**
     * Connects the wheel to the player. 720 degrees span the whole clip, so on a 6000 ms clip
     * turning to 360 degrees seeks to 3000 ms. Only user turns seek, and an angle of 0 does not
     * seek.
     */
    private void setupWheelView() {
        wheelView.setOnlyPositiveValues(true);
        wheelView.setTouchable(true);
        wheelView.setListener(new WheelView.Listener() {
            @Override
            public void onRotationChanged(double radians, boolean byUser) {
                if (byUser) {
                    int visiblePart = (int) Math.round(wheelView.getDegreesAngle());
                    if (wheelView.getDegreesAngle() != 0) {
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
                // playAfterWheelAnimation is consumed once. Playback restarts and wheelSync is
                // posted, with isWheelSyncPosted recording that it must be removed later.
                if (playAfterWheelAnimation) {
                    playAfterWheelAnimation = false;
                    isAngleDrawn = true;
                    framePlayer.start();
                    animationHandler.post(wheelSync);
                    isWheelSyncPosted = true;
                }
            }

            @Override
            public void onTouchListener() {
                // Touching the wheel stops the pending wheelSync runs before pausing. The wheel is
                // then snapped to the real playback position. A restart still pending from
                // playerCompletedWheelView is dropped, so scrubbing in that second keeps it paused.
                isAngleDrawn = false;
                angleHandler.removeMessages(0);
                angleHandlerActive = false;
                if (framePlayer.isPlaying()) {
                    animationHandler.removeCallbacks(wheelSync);
                    isWheelSyncPosted = false;
                    playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                    framePlayer.pause();
                    int currentPositionNormalised = returnAngleBasedOnCurrentTime();
                    wheelView.setDegreesAngle(currentPositionNormalised, false);
                }
            }

            // A double tap tints the wheel area while it is paused and clears the tint while it
            // plays.
            @Override
            public void onDoubleTap(boolean wheelPlaying) {
                if (wheelPlaying) {
                    wheelHolder.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    wheelHolder.setBackgroundColor(Color.parseColor("#70000000"));
                }
            }
        });
    }

    /**
     * Lets zoom-layout swipe gestures step frames forward and backward with the same methods as
     * the frame buttons. A failure is logged to Crashlytics instead of stopping startup.
     */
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
                FirebaseCrashlytics.getInstance().log("Failed to set - framePlayerOneImage.setSeekListener(seekListener) - inside setupZoomLayoutSeekListener()");
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds the 200 ms slide-in from the left for the done button.
     */
    private Animation shouldKeepShapeSelectedInFromLeftAnimation() {
        final Animation shapesFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        shapesFromLeft.setDuration(200);
        shapesFromLeft.setInterpolator(new AccelerateInterpolator());
        shapesFromLeft.setFillAfter(true);
        areShapesHidden = true;
        return shapesFromLeft;
    }

    /**
     * Builds the 200 ms slide-out to the left for the done button.
     */
    private Animation shouldKeepShapeSelectedOutToLeftAnimation() {
        final Animation shapeOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        shapeOutToLeft.setDuration(200);
        shapeOutToLeft.setInterpolator(new AccelerateInterpolator());
        shapeOutToLeft.setFillAfter(true);
        areShapesHidden = false;
        return shapeOutToLeft;
    }

    /**
     * Opens wheel mode for videos that start playing by themselves. The wheel is set to the
     * current position, locked at its end and wired to the player, and the bar switches to the
     * wheel layout when it is expanded.
     */
    private void showScrubberIfImportedOrPros() {
        wheelView.setDegreesAngle(returnAngleBasedOnCurrentTime(), false);
        wheelView.setEndLock(true);
        setupWheelView();
        if (backgroundLayout.getVisibility() == View.VISIBLE) {
            if (hideHandlerPending) {
                delayHandler.removeMessages(0);
            }
            // Setting this stops positionPoll from re-posting itself.
            isWheelRunning = true;
            outToBottuoAnimation("switcher");
        }
    }

    /**
     * Saves the trimmed clip for student import into StudentVideos under a timestamp name. The
     * start goes in -ss before -i and the length in -t as duration - start: a range of 2000..5000
     * ms gives -ss 00:00:02.000 -t 00:00:03.000. Each mix of an untouched or moved start and end
     * selects one command, and all of them re-encode with libx264 at CRF 18.
     */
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
        String startValue = gethhmmss(position);
        String endValue = gethhmmss(lastItemPos - position);
        File outputFileDirectory = getBaseContext().getExternalFilesDir("StudentVideos");
        fileName = outName;
        mediaType = "video";
        if (position == 0 && lastItemPos == framePlayer.getDuration()) {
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

    /**
     * The defaults give one free try for each drawing tool and three for Compare Swing.
     */
    private void setTryBeforeBuyPrefs() {
        settingsPrefs = getSharedPreferences("tryBeforeBuy", 0);
        arrowCount = settingsPrefs.getString("arrowCount", "1");
        angleCount = settingsPrefs.getString("angleCount", "1");
        freeHandCount = settingsPrefs.getString("freeHandCount", "1");
        swingCompareCount = settingsPrefs.getString("swingCompareCount", "3");
    }

    /**
     * Moves controls clear of a display cutout on API 28 and up. In portrait the container drops
     * by the top inset minus 7 px, but only when the right edge of the last cutout rectangle
     * reaches the down arrow's x position. In landscape the player holder gets a left margin equal
     * to the left inset.
     */
    private void setTopPaddingForNotch() {
        try {
            int downArrowPos = (int) downArrow.getX();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            int cutoutRight = 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                List
                        <Rect> cutoutRects = displayCutout.getBoundingRects();
                for (int i = 0; i < cutoutRects.size(); i++) {
                    Rect bounds = cutoutRects.get(i);
                    cutoutRight = bounds.right;
                }

                if (isPortrait) {
                    if (displayCutout.getSafeInsetTop() != 0) {
                        if (cutoutRight >= downArrowPos) {
                            params.topMargin = displayCutout.getSafeInsetTop() - 7;
                            allToHideContainer.setLayoutParams(params);
                        }
                    }
                } else {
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

    /**
     * The position bar is display-only: touch is disabled and its padding removed.
     */
    private void thumbScale() {
        int screenHeight, screenWidth;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels / 2;
        screenWidth = displaymetrics.widthPixels / 2;
        seekBar.setEnabled(false);
        seekBar.setPadding(0, 0, 0, 0);
    }

    /**
     * Called from the second image pass with imageFileName. bitmapAsyncTask then checks dbKeyOne
     * to choose between the success and failure toast.
     */
    private void storeImage(Bitmap image, String getImageName) {
        dbKeyTwo = getImageName;
        // dbKeyOne holds the full path and dbKeyTwo the bare name. A JPEG that can't be written
        // (a name with a '/', a full storage) leaves dbKeyOne null; the stream is closed either way.
        dbKeyOne =
                getBaseContext().getExternalFilesDir("SavedImages") + File.separator + getImageName;
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dbKeyOne))) {
            if (!image.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                throw new IOException("JPEG not written");
            }
        } catch (Exception e) {
            Log.w("TAG",
                    "Error saving image file: " + e.getMessage());
            dbKeyOne = null;
        }
    }

    /**
     * Play/pause toggle of the analyse controls. If playing, it pauses and stops polling. If
     * paused normally, it resumes from the current position. After the right pin moved (isPaused),
     * it restarts from leftTrimPosition. Both start paths post the 50 ms poll and bring back the
     * position bar.
     */
    private void swingPlay() {
        if (framePlayer.isPlaying()) {
            framePlayer.pause();
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }
            playIcon.setImageResource(R.drawable.analyze_play_btn);
            framePlayer.getCurrentPosition();
            // Stops the 50 ms update loop together with any pending wheelSync run.
            handler.removeCallbacks(positionPoll);
            if (isWheelSyncPosted) {
                animationHandler.removeCallbacks(wheelSync);
            }
            isPaused = false;
        } else {
            if (!isPaused) {
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(framePlayer.getCurrentPosition());
                }
                playIcon.setImageResource(R.drawable.this_pause_btn);
                framePlayer.start();
                handler.post(positionPoll);
                curPositionDelay();
            } else {
                if (framePlayer.canVideoSeek()) {
                    framePlayer.seekTo(leftTrimPosition);
                }
                playIcon.setImageResource(R.drawable.this_pause_btn);
                framePlayer.start();
                handler.post(positionPoll);
                isPaused = false;
                curPositionDelay();
            }
        }
    }

    /**
     * The colour buttons set mColor for the next shape and for the free-hand view, then close the
     * colour panel.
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
        colorPanel.setVisibility(View.GONE);
    }

    /**
     * Runs an FFmpeg export or conversion. For mediaType "video" it builds a progress dialog
     * first, which onStart shows. On success, a conversion relaunches this screen with the
     * converted file, while an export writes a thumbnail, stores database rows and closes the
     * screen, possibly after an ad. Progress lines update the percentage. On failure a conversion
     * exits and an export offers the log.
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

            // Clips longer than 30000 ms get the longer-wait message.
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

            // Cancel kills the running process. During a conversion it leaves the screen. During
            // an export it deletes the partial output and clears cancelled, so the import button
            // works again.
            builder.setNegativeButton("Cancel", (di, i) -> {
                if(ffmpegTask != null && !ffmpegTask.isProcessCompleted()){
                    ffmpegTask.killRunningProcess();
                }

                if(conversionStarted){
                    di.dismiss();
                    new CustomToastMessage(this,"Video conversion cancelled");
                    if (fromMain.equals("yes")) {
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

            // A native ad fills the dialog only for users without a purchase, and only when one is
            // loaded; otherwise its divider is hidden.
            String offlineStatus = getSharedPreferences("OpenClose", MODE_PRIVATE).getString("purchasedSuccess", "");
            if (offlineStatus == null || offlineStatus.equals("purchaseWasMade")) {
                horLineTop.setVisibility(View.GONE);
            } else {
                if (Appodeal.isLoaded(Appodeal.NATIVE)) {
                    List<NativeAd> nativeAdsList = Appodeal.getNativeAds(1);
                    NativeAd nativeAd = nativeAdsList.get(0);
                    NativeAdViewAppWall nativeAdViewAppWall = v.findViewById(R.id.native_ad_view_app_wall);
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

                    // The converted file replaces the source. The current intent restarts with the
                    // new path and flags that mark it as a picked main video, so the relaunch goes
                    // through the normal player path.
                    String newPath = getBaseContext().getExternalFilesDir("ConvertedTemp") +"/Converted.mp4";
                    conversionStarted = false;

                    Intent end = getIntent();
                    end.putExtra("videoUri",newPath);
                    end.putExtra("fromMain","yes");
                    end.putExtra("fromMainSelectVideo","yes");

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

                    SharedPreferences.Editor prefs3 = getSharedPreferences("FromMain", MODE_PRIVATE).edit();
                    prefs3.putString("mySavedFilesRefresh", "yes");
                    prefs3.putString("onlyCam","");
                    prefs3.apply();

                    File videoDirectory = null;
                    // Decides where the thumbnail and row go. Main-screen exports for a student
                    // use StudentVideos and importPath. Other main-screen exports use MyVideos and
                    // refresh the adapter lists. All remaining video exports are filed under
                    // entryId or secondId.
                    if (fromMain.equals("yes") && mediaType.equals("video")) {
                        if(isStudentVideo){
                            videoDirectory = getBaseContext().getExternalFilesDir("StudentVideos");
                            // The thumbnail is written next to the video with ".mp4" replaced by
                            // ".jpg", so swing.mp4 gives swing.jpg.
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoDirectory + "/" +fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                            File path = new File(videoDirectory, fileName.replace(".mp4", ".jpg"));
                            try {
                                FileOutputStream out = new FileOutputStream(path);
                                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dbManager.open();
                            dbManager.insertThumb(importPath, path.getPath(), videoDirectory + "/" + fileName);
                            dbManager.close();
                        } else {

                            videoDirectory = getBaseContext().getExternalFilesDir("MyVideos");
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoDirectory + "/" +fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                            File path = new File(videoDirectory, fileName.replace(".mp4", ".jpg"));
                            try {
                                FileOutputStream out = new FileOutputStream(path);
                                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dbManager.open();
                            dbManager.insertMAINThumb(path.getPath(), videoDirectory + "/" + fileName);
                            dbManager.close();


                            importedPaths.clear();
                            pathModels.clear();
                            importedPaths.addAll(databaseHelper.MAINGetAllThumbPath());
                            pathModels.addAll(databaseHelper.MAINGetAllVideoPath());

                            databaseHelper.close();

                            videoAdapter.updateItems(importedPaths,pathModels);
                        }
                    } else if(mediaType.equals("video")){
                        videoDirectory = getBaseContext().getExternalFilesDir("StudentVideos");
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoDirectory + "/" +fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                        File path = new File(videoDirectory, fileName.replace(".mp4", ".jpg"));
                        try {
                            FileOutputStream out = new FileOutputStream(path);
                            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The thumbnail is filed under entryId when it is non-empty. A null or
                        // empty entryId falls back to secondId.
                        if(entryId != null && !entryId.equals("")){
                            dbManager.open();
                            dbManager.insertThumb(entryId, path.getPath(), videoDirectory + "/" + fileName);
                            dbManager.close();
                        } else {
                            dbManager.open();
                            dbManager.insertThumb(String.valueOf(secondId), path.getPath(), videoDirectory + "/" + fileName);
                            dbManager.close();
                        }
                    }

                    if (mediaType.equals("video")) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoDirectory)));
                    }
                    // Purchased users leave straight after the toast. Others may first see an
                    // interstitial, and the screen closes when it is closed or fails to load.
                    String offlineStatus = getSharedPreferences("OpenClose", MODE_PRIVATE).getString("purchasedSuccess", "");
                    if (offlineStatus == null || offlineStatus.equals("purchaseWasMade")) {
                        new CustomToastMessage(PlayerAnalysis.this,"Saved successfully");
                        if (sourceActivity != null && sourceActivity.equals("camView")) {
                            playerDeleteFile(videoPath);
                        }
                        if (fromStudent != null && fromStudent.equals("yes")) {
                            endActivity(false);
                        }
                        // A fromStudentAdapter of "yes" ends with false, and any other value ends with
                        // true.
                        if (fromStudentAdapter != null && fromStudentAdapter.equals("yes")) {
                            endActivity(false);
                        } else {
                            endActivity(true);
                        }
                    } else {
                        if (sourceActivity != null && sourceActivity.equals("camView")) {
                            playerDeleteFile(videoPath);
                        }
                        if (Appodeal.canShow(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(PlayerAnalysis.this, Appodeal.INTERSTITIAL);
                            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                                @Override
                                public void onInterstitialLoaded(boolean b) {
                                }

                                @Override
                                public void onInterstitialFailedToLoad() {
                                    if (fromStudentAdapter != null && fromStudentAdapter.equals("yes")) {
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
                                    if (fromStudentAdapter != null && fromStudentAdapter.equals("yes")) {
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
                            if (fromStudentAdapter != null && fromStudentAdapter.equals("yes")) {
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
                progressLines.add(message);
                if(mediaType.equals("video")){
                    try {
                        // Progress comes from the time= field of lines that also mention speed.
                        // The time is split at the colons and the dot: time=00:00:03.00 gives 3000
                        // ms, which on a 0..6000 ms range shows 50 %. A line that cannot be parsed
                        // changes the title to "Cannot show progress".
                        Pattern pattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)");
                        if(message.contains("speed")){
                            Matcher m = pattern.matcher(message);
                            if (m.find()) {
                                String[] split = String.valueOf(m.group(1)).split("[:|.]");

                                long progressTime = TimeUnit.HOURS.toMillis(Long.parseLong(split[0])) +
                                        TimeUnit.MINUTES.toMillis(Long.parseLong(split[1])) +
                                        TimeUnit.SECONDS.toMillis(Long.parseLong(split[2])) + Long.parseLong(split[3]);
                                long progress;
                                if(conversionStarted){
                                    progress = (progressTime * 100) / (durationMs);
                                } else {
                                    progress = (progressTime * 100) / (duration - leftTrimPosition);
                                }
                                String progressivePercent = progress +" %";
                                runOnUiThread(() -> {
                                    lightTitleFont.setText(progressivePercent);
                                    progressBar.setProgress(Integer.parseInt(String.valueOf(progress)));
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> boldTitleFont.setText("Cannot show progress"));
                    }
                }
            }

            @Override
            public void onFailure(final String message) {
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

                // A failed conversion shows one toast and leaves; a failed export offers the
                // FFmpeg log.
                if(conversionStarted){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!conversionFailedShown){
                                conversionFailedShown = true;
                                new CustomToastMessage(PlayerAnalysis.this,"Failed to convert your video");
                                if (fromMain.equals("yes")) {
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
                            ffmpegError(message);
                        }
                    });
                }
            }

            // The dialog is shown only once FFmpeg starts, with its cancel button stretched across
            // the bottom. The position poll stops so it cannot trigger seeks during the save.
            @Override
            public void onStart() {
                if (mediaType.equals("video")){
                    if(confirmDialog != null){
                        confirmDialog.setCancelable(false);
                    }
                }

                if (mediaType.equals("video")){
                    if(confirmDialog != null){
                        confirmDialog.show();
                        Button btnNegative = confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
                        negativeButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        negativeButtonLL.gravity = Gravity.CENTER_HORIZONTAL;
                        btnNegative.setLayoutParams(negativeButtonLL);
                        btnNegative.setTextColor(Color.parseColor("#707070"));
                        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KelsonSansBoldRU.otf");
                        btnNegative.setTypeface(typeFace);
                        handler.removeCallbacks(positionPoll);
                    }
                }
            }

            @Override
            public void onCancelled() {
                Log.e("onCancelled", "onCancelledonCancelledonCancelledonCancelledonCancelledonCancelledonCancelledonCancelled");
            }
        });
    }

    /**
     * True only when "OpenClose" holds "purchaseWasMade" under "purchasedSuccess". The drawing
     * tools and Compare Swing check it before offering tries.
     */
    private boolean wasPurchased() {
        String purchased = getSharedPreferences("OpenClose", MODE_PRIVATE).getString("purchasedSuccess", "");
        if (purchased != null) {
            return purchased.equals("purchaseWasMade");
        }
        return false;
    }

    /**
     * Extracts the five strip thumbnails one at a time. Each success loads the newest existing
     * file into its ImageView with Picasso and starts the next extraction, ending after thumb5.
     * Frames after the first are taken at 2/6 to 5/6 of the duration and sized to a third of the
     * player, so on a 6000 ms clip they fall at 2, 3, 4 and 5 seconds.
     */
    public void ExecuteThumbFFMPEG(String[] thumbs) {

        ExecuteCallback listener = new ExecuteCallback() {
            @Override
            public void onSuccess() {
                int eachThumbFrameWidth = framePlayer.getWidth()/3;
                int eachThumbFrameHeight = framePlayer.getHeight()/3;
                String thumbnailSize = eachThumbFrameWidth + ":" + eachThumbFrameHeight;
                try {
                    String thumb1Path = outputFile + "/thumb1.bmp";
                    String thumb2Path = outputFile + "/thumb2.bmp";
                    String thumb3Path = outputFile + "/thumb3.bmp";
                    String thumb4Path = outputFile + "/thumb4.bmp";
                    String thumb5Path = outputFile + "/thumb5.bmp";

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
                    // Which files already exist decides the step, so each callback loads one image
                    // and starts at most one extraction.
                    if (finalThumb1.exists() && !finalThumb2.exists()) {
                        try {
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
                            Picasso.get().load("file://" + thumb4Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageFour);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String[] thumb5 = {"-ss", thumb5Pos, "-i", videoPath, "-vframes", "1", "-s", thumbnailSize, outputFile + "/thumb5.bmp"};
                        ExecuteThumbFFMPEG(thumb5);
                    }
                    if (finalThumb5.exists()) {
                        try {
                            Picasso.get().load("file://" + thumb5Path).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageFive);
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
        convertTask = FFmpeg.execute(thumbs, listener);
    }

    /**
     * Divides width and height by their greatest common divisor, larger side first. For 1080 and
     * 1920 the divisor is 120, giving 16 and 9.
     */
    void setAspectRatio(int w, int h) {
        int common = gcd(w, h);
        if (w > h) {
            logRatio(w / common, h / common);
        } else {
            logRatio(h / common, w / common);
        }
    }

    /**
     * Hides the indicator and updates the gallery after a recording ends. A MediaStore URI only
     * needs its pending flag cleared on Android Q and up, and a file path is scanned instead.
     */
    @Override
    public void HBRecorderOnComplete() {

        // recordingFailed is true only after HBRecorderOnError. It suppresses the success toast
        // and gallery update for that one completion.
        if (!recordingFailed) {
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
        recordingFailed = false;


    }

    /**
     * Marks the failure so the completion that follows is silent, hides the indicator and reports
     * the error.
     */
    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        recordingFailed = true;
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

    /**
     * Shows the recording indicator and makes it blink: a fade from 0 to 1 over 500 ms that
     * reverses without end.
     */
    @Override
    public void HBRecorderOnStart() {
        if (recordingOverlay.getVisibility() == View.GONE) {
            recordingOverlay.setVisibility(View.VISIBLE);
        }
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

    /**
     * Asks for an image name and saves the current frame. Apostrophes are removed and ".jpeg" is
     * added unless already present, so "ball's path" becomes "balls path.jpeg". An empty name
     * reopens the dialog. The save runs as two passes of bitmapAsyncTask behind a progress dialog
     * that cannot be cancelled.
     */
    public void ImageAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper
                (PlayerAnalysis.this, R.style.myDialog));

        LayoutInflater inflater = LayoutInflater.from(this);
        View addReasonDialog = inflater.inflate(R.layout.activity_custom_dialog, null);
        TextView title = addReasonDialog.findViewById(R.id.title);
        final EditText input = addReasonDialog.findViewById(R.id.edit1);
        TextView alertDesc = addReasonDialog.findViewById(R.id.alertdesc);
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
        input.setTypeface(lightTypeface);
        builder.setNeutralButton("Use Time Stamp", (dialogInterface, i) -> {

        });
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            if (!input.getText().toString().isEmpty()) {
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                if (input.getText().toString().contains("'")) {
                    imageFileName = input.getText().toString();
                    imageFileName = imageFileName.replace("'", "");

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
            // This listener is attached after show and replaces the dialog's own button handling,
            // so the time-stamp button fills the name field without closing the dialog.
            input.setText(currentDateandTime);
        });
        input.setOnEditorActionListener((v, i, event) -> {
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return false;
        });


    }

    /**
     * Explains that a flipped video cannot be saved; export stays blocked until the flip is
     * undone.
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
        message.setTypeface(lightTypeface);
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

    /**
     * Asks for a video name and builds the export. ".mp4" is added when missing and apostrophes
     * are removed. From the main screen a student can be picked first: MoveVideoToStudent returns
     * the id, and onActivityResult presses OK with isStudentVideo set. An existing name reopens
     * the dialog. Without shapes the clip is re-encoded or trimmed; with shapes the shapesView
     * bitmap is saved as tempShapes.png and overlaid.
     */
    public void VideoAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PlayerAnalysis.this, R.style.myDialog));
        View viewInflater = LayoutInflater.from(PlayerAnalysis.this).inflate(R.layout.activity_custom_dialog, null);

        TextView title = viewInflater.findViewById(R.id.title);
        final EditText input = viewInflater.findViewById(R.id.edit1);
        TextView description = viewInflater.findViewById(R.id.alertdesc);

        if (fromMain.equals("yes")) {
            ImageView imageView = viewInflater.findViewById(R.id.studentImageHolder);
            Picasso.get().load(R.drawable.ic_select_student_24dp).into(imageView);
            RelativeLayout pickStudent = viewInflater.findViewById(R.id.pickStudent);
            pickStudent.setVisibility(View.VISIBLE);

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



        // One-element array so that the OK handler lambda can assign the destination folder.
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
        title.setTypeface(boldTypeface);
        description.setTypeface(lightTypeface);
        input.setTypeface(lightTypeface);


        builder.setNeutralButton("Use Time Stamp", null);

        builder.setPositiveButton("OK", (dialog, which) -> {


            if (!input.getText().toString().isEmpty()) {
                mediaType = "video";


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


                // A student pick sends the export to StudentVideos. Otherwise fromMain "yes" picks
                // MyVideos, and any other value picks StudentVideos.
                if (isStudentVideo) {
                    pendingVideoPath[0] = getBaseContext().getExternalFilesDir("StudentVideos");
                } else {
                    if (fromMain.equals("yes")) {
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

                // A file of the same name in the destination stops the export and reopens the
                // dialog with a toast.
                File Existing = new File(logPath);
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
                    // The clip spans leftTrimPosition to duration. For 2000..5000 ms the export
                    // uses -ss 00:00:02.000 and -t 00:00:03.000.
                    int endPos = duration;
                    int startPos = leftTrimPosition;
                    int adjustedduration = endPos - startPos;


                    String startPosHHMMSS = gethhmmss(startPos);
                    String durationHHMMSS = gethhmmss(adjustedduration);
                    int videoWidthDashBoard = getPlayerWidth(framePlayer.getWidth());


                    Bitmap OverlayBitmap;
                    // shapesView as currently drawn becomes the overlay image.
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
                            String[] cmd = {"-i", videoPath, "-g", "2", "-crf", "18", "-c:v", "libx264", "-c:a", "copy", "-preset", "ultrafast", pendingVideoPath[0] + "/" + fileName};
                            ExecuteFFMPEG(cmd, pendingVideoPath[0] + "/" + fileName);

                        }

                        // 1.2 no Shapes with edited video
                        if (startPos > 0 && endPos < framePlayer.getDuration()) {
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
                            // The filter scales the video to the even player width, takes the
                            // height from the aspect ratio rounded down to an even number, and
                            // centres the overlay. For width 1080 on a 16:9 video, 1080/1.778 =
                            // 607.5, halved and truncated to 303, gives a height of 606.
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


        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTypeface(boldTypeface);
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTypeface(boldTypeface);
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setTypeface(boldTypeface);


        neutralButton.setTextColor(this.getApplicationContext().getResources().getColor(R.color.dialog_buttons_grey));
        positiveButton.setTextColor(this.getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
        negativeButton.setTextColor(this.getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));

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


        input.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            }
            return false;
        });


        // A playing video is paused once the dialog is up, so the frame under the shapes stays
        // fixed while the user types a name.
        if (framePlayer.isPlaying()) {
            playIcon.setImageResource(R.drawable.analyze_play_btn);
            framePlayer.pause();
        }
    }

    /**
     * Creates the billing client. A completed purchase runs onPurchaseSuccess only when no
     * purchase was recorded yet. A restored history stores the flag and removes the ads. Billing
     * error codes 1 to 6 and 8 map to the messages below, and other codes show the number.
     */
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

                if (billingProcessor.isPurchased("buyfullversion")) {
                    SharedPreferences buyNowPref = getSharedPreferences("OpenClose", 0);
                    SharedPreferences.Editor editor = buyNowPref.edit();
                    editor.putString("purchasedSuccess", "purchaseWasMade");
                    editor.apply();


                }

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
     * setScale applies the negated zoom-layout reference values, then postScale mirrors around the
     * bitmap centre on the chosen axes. The new bitmap takes the size of the transformed bounds.
     */
    public Bitmap createFlippedBitmap(Bitmap bm, boolean xFlip, boolean yFlip) {
        Matrix matrix = new Matrix();
        matrix.setScale(((-1) * zoomLayout.getmXref()), ((-1) * zoomLayout.getmYref())); // Scale X and Y while keeping the image in position on the screen
        matrix.postScale(xFlip ? -1 : 1, yFlip ? -1 : 1, bm.getWidth() / 2f, bm.getHeight() / 2f);


        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because a zero width or height makes createBitmap throw.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Copies the view's on-screen pixels from the window with PixelCopy and waits for the result.
     * It returns null when the copy fails.
     */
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
            HandlerThread copyThread = new HandlerThread("PixelCopy");
            copyThread.start();
            CountDownLatch copied = new CountDownLatch(1);
            PixelCopy.request(activity.getWindow(), rect1, copyTarget, copyResult -> {
                // The callback runs on its own thread, which this method waits for, so it also
                // returns the copy when it is called on the main thread.
                if (copyResult == PixelCopy.SUCCESS) {
                    bitmap[0] = copyTarget;
                }
                copied.countDown();
            }, new Handler(copyThread.getLooper()));
            copied.await();
            copyThread.quitSafely();
        } catch (Exception ie) {
            ie.printStackTrace();
        }
        return bitmap[0];
    }

    /**
     * Screenshot of the view through the Screenshot helper, at high quality and flipped
     * horizontally.
     */
    public Bitmap getScreenShot(View view) {
        return Screenshot.INSTANCE.with(this)
                .setView(view)
                .setQuality(Quality.HIGH)
                .setFlip(Flip.HORIZONTALLY)
                .getScreenshot();
    }

    /**
     * Copies the view's drawing cache. Focus and pressed state are cleared and the cache
     * background set to 0 before the capture, and the original cache settings are put back
     * afterwards. The returned bitmap is a copy, so destroying the cache does not affect it.
     */
    public Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            v.destroyDrawingCache();
        }

        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Runs an FFmpeg command and only shows a toast for the outcome. The overlay scaling in
     * scaleTempShape uses it.
     */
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

    /**
     * First-run dialog for imported videos. Checking the box stores "playerDontShowAgain". GOT IT
     * steps one frame and starts playback if the player is ready.
     */
    public void newPlayerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_player_import_experience, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        dialog.setView(view);
        AppCompatCheckBox checkBox = view.findViewById(R.id.appCompatCheckBox);
        dialog.setCancelable(false);
        dialog.setPositiveButton("GOT IT!", (dialog1, which) -> {
            if (checkBox.isChecked()) {
                SharedPreferences fromMainPref2 = getSharedPreferences("FromMain", 0);
                SharedPreferences.Editor editor2 = fromMainPref2.edit();
                editor2.putString("playerDontShowAgain", "yes");
                editor2.apply();
            }
            if (isPlayerPrepared && playerIsNotNull()) {
                nextFrameButton.performClick();
                swingPlay();
            }
            dialog1.dismiss();

        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.dialog_buttons_blue));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(boldTypeface);
    }

    /**
     * Dispatches results. Screen-capture consent starts recording. Codes 404 and 4042 come back
     * from the log mail and close the screen. The student picker stores the id and presses OK on
     * the open video dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    //Start screen recording
                    setOutputPath();
                    screenRecorder.startScreenRecording(data, resultCode);
                }
            }
        }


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

        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                restoreOnResume = false;

                String passedStudentId = null;
                if (data != null) {
                    passedStudentId = data.getStringExtra("studentId");
                }

                if (passedStudentId != null) {

                    isStudentVideo = true;
                    importPath = passedStudentId;

                    // Pressing OK again runs the export with isStudentVideo set, so the file goes
                    // to StudentVideos under the chosen student.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();


                }


            }
        }


    }

    /**
     * Back stops a recording. Then, for a readable video, it cancels callbacks, the wheel
     * animation, the receiver and the FFmpeg tasks. Student-list videos leave at once, camera
     * videos ask whether to delete or import, and all others leave after cleanup.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && screenRecorder.isBusyRecording()){
            try {
                recordingOverlay.clearAnimation();
                recordingOverlay.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenRecorder.stopScreenRecording();
        }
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
            // Student-list videos clear the launch flags and leave without asking.
            if (fromStudentAdapter != null && fromStudentAdapter.equals("yes")) {
                SharedPreferences.Editor edito = (getSharedPreferences("FromMain", MODE_PRIVATE)).edit();
                edito.putString("student", "");
                edito.putString("main", "");
                edito.apply();

                DeleteThumbs.deleteTempFiles(getBaseContext());
                destroyPlayer();
                finish();
            } else {
                // Camera videos pause and ask whether to delete the recorded file or open the
                // video name dialog.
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
                        // camSelection decides whether the camView screen reopens after the delete
                        // or the screen simply closes.
                        if (camSelection != null) {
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
                    // Import resizes shapesView once, as the header arrow does, and opens the
                    // video name dialog.
                    builder.setNegativeButton("Import", (dialog1, which) -> {
                        if (dialog1 != null) {
                            dialog1.dismiss();
                        }
                        if (!frameSized) {
                            frameSized = true;
                            shapesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));int vidWidth = shapesView.getWidth();
                            int vidHeight = shapesView.getHeight();
                            setAspectRatio(vidHeight,vidWidth);
                        }
                        VideoAlert();
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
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
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        String videoPath = "";
        if (getIntent().getExtras() != null) {
           videoPath = getIntent().getExtras().getString("videoUri");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screenRecorder = new HBRecorder(this, this);
        }
        // With no extras at all, videoPath stays empty rather than null, so
        // setContentViewAndRotateScreen finds no file and closes the screen.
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
            return;
        }
        handlePrefsAndStringExtras();
        if (isFinishing()) {
            return;
        }
        setContentViewAndRotateScreen(videoPath);
        // Setup runs from here only for a video that could be read, on a screen that is not closing.
        if (videoReadable && !isFinishing()){
            onCreateMethods();
        }
    }

    /**
     * Stops any recording. If setup ran, it then pauses the player, deletes the TempDropBox folder
     * and thumbnail files, unregisters the receiver, closes the progress dialog, cancels
     * callbacks, stores "no" under "isOpen", kills FFmpeg tasks and destroys the player.
     */
    @Override
    public void onDestroy() {
        try {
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
            // TempDropBox under the app's external files is removed together with its contents.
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
            if (sourceActivity != null) {
                if (sourceActivity.equals("yes")) {
                    playerDeleteFile(videoPath);
                }
            }
            SharedPreferences.Editor editorOpenClose = getSharedPreferences("OpenClose", MODE_PRIVATE).edit();
            editorOpenClose.putString("isOpen", "no");
            editorOpenClose.apply();

            if (ffmpegTask != null && !ffmpegTask.isProcessCompleted()) {
                ffmpegTask.killRunningProcess();
            }
            if (convertTask != null && !convertTask.isProcessCompleted()) {
                convertTask.killRunningProcess();
            }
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

    /**
     * Pausing stops playback and all polling. pendingFlag asks onResume to step a frame and
     * restart.
     */
    @Override
    public void onPause() {
        if (initialized) {
            if (framePlayer.isPlaying()) {
                framePlayer.pause();
            }
            framePlayer.getCurrentPosition();
            pendingFlag = true;
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.GONE);
            }
            removeAllCallbacks();
        }
        super.onPause();
    }

    /**
     * Either answer re-checks both permissions, and recording starts only when both are now held.
     * A denial clears the matching flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
                    hasAudioPermissions = true;
                    // Both checks passed, so storage is held too and recording starts.
                    hasStoragePermissions = true;
                    startRecordingScreen();
                } else {
                    hasAudioPermissions = false;
                }
            } else {
                // Permission request was denied.
                hasAudioPermissions = false;
            }
        } else if (requestCode == PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO) && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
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
        // If restoreOnResume was false, this resume skips restoring the UI once. The flag is then
        // reset to true below.
        if (restoreOnResume && initialized) {
            if (playPauseButton.isClickable()){

            } else {
                playPauseButton.setClickable(true);
            }
            if (seekBar.getVisibility() != View.VISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
            if (framePlayer != null) {
                // After a pause, wheel mode only steps one frame, while the analyse mode steps and
                // resumes playback.
                if (pendingFlag) {
                    pendingFlag = false;
                    isPaused = false;
                    if (isWheelRunning){
                        playButtonImage.setImageResource(R.drawable.wheel_play_btn);
                        nextFrameButton.performClick();
                    } else {
                        nextFrameButton.performClick();
                        swingPlay();
                    }

                }
            } else {
                DeleteThumbs.deleteTempFiles(getBaseContext());
                destroyPlayer();
                finish();

            }
        }
        restoreOnResume = true;
    }

    /**
     * Shape buttons from the layout. Line, circle and rectangle attach drawView with type 4, 3 or
     * 1. Arrow, angle and free hand need a purchase or a free try: with the count at "1" the sheet
     * offers the try, otherwise only the purchase. The shape panel closes in every case.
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
        shapesPanel.setVisibility(View.GONE);
    }

    //greatest common divisor
    int gcd(int i1, int i2) {
            // Euclid's algorithm: gcd(1920, 1080) calls gcd(1080, 840), gcd(840, 240), gcd(240,
            // 120) and gcd(120, 0), and returns 120.
            if(i2 == 0) {
              return i1;
            }
            return gcd(i2, i1 % i2);
        }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The two one-shot listeners below call setTopPaddingForNotch only after both downArrow
        // and allToHideContainer have laid out, whichever finishes second. downArrowLaidOut means
        // "downArrow done" and frameLayoutReady means "container done". Each focus gain adds a new
        // pair, and each listener removes itself after its first call.
        if (hasFocus) {
            ViewTreeObserver observer = downArrow.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    downArrowLaidOut = true;
                    if (frameLayoutReady) {
                        setTopPaddingForNotch();
                        downArrowLaidOut = false;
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
                        frameLayoutReady = true;
                        if (downArrowLaidOut) {
                            setTopPaddingForNotch();
                            downArrowLaidOut = false;
                            frameLayoutReady = false;
                        }
                    allToHideContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    //delete the video selected
    public boolean playerDeleteFile(String path) {
        // Returns true only if the file existed and was deleted; a missing file gives false.
        boolean deleted = false;
        File file = new File(path);
        if (file.exists()) {
            deleted = file.delete();
        }
        return deleted;
    }

    /**
     * Registers a log-only listener on CustomModel on every call. It fades the overlay container
     * out when the model's state is true and in when it is false.
     */
    @Override
    public void stateChanged() {
        CustomModel.setListener(() -> Log.e("VideoRangeTrimmer -", " State has changed"));
        if (CustomModel.getInstance().getState()) {
            thumbsHolderVisibilityFadeOut();
        } else {
            thumbsHolderVisibilityFadeIn();
        }
    }

    /**
     * Fades the container in over 300 ms and marks it visible when the animation ends.
     */
    public void thumbsHolderVisibilityFadeIn() {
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

    /**
     * Fades the container out over 300 ms and makes it INVISIBLE at the end, so it keeps its
     * layout space.
     */
    public void thumbsHolderVisibilityFadeOut() {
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
     * Deletes a directory tree depth-first. The result only tells whether the top directory itself
     * was deleted. It is false when listFiles returns null, which includes a plain file, and false
     * for a path that does not exist.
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

    // Overlay view on which the user drags out a new shape before it is handed to shapesView
    protected class DrawView extends View {


        /**
         * Paint for the shape being dragged. Its colour is taken from mColor on each touch down.
         */
        Paint paint;
        private float mX, mY, pX, pY;

        /**
         * Stroke width is the "shapeThickness" setting in dp, or 2 dp when the setting is 0. The
         * constructor also replaces ListDrawShape with an empty list.
         */
        public DrawView(Context context) {
            super(context);

            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);

            SharedPreferences shapePref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            float thickness = shapePref.getFloat("shapeThickness", 0);
            if (thickness == 0) {

                paint.setStrokeWidth(dpConvert.convertDpToPixel(2, context));
            } else {
                paint.setStrokeWidth(dpConvert.convertDpToPixel(thickness, context));

            }


            paint.setAlpha(255);
            paint.setAntiAlias(true);
            ListDrawShape = new ArrayList<DrawShape>();
        }


        /**
         * Draws only the shape being dragged. Rectangles and ovals are normalised so the start is
         * the top-left corner: a drag from (300, 400) to (100, 200) draws the rectangle 100,200 to
         * 300,400.
         */
        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            if (ListDrawShape.size() > 0) {
                DrawShape drawShape = ListDrawShape.get(0);
                float startX = drawShape.startX;
                float startY = drawShape.startY;
                float endX = drawShape.endX;
                float endY = drawShape.endY;
                switch (drawShape.shapeType) {
                    case 1: // rectangle
                        paint.setStyle(Paint.Style.STROKE);
                        if (drawShape.endX < drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            startY = drawShape.endY;
                            endY = drawShape.startY;
                        } else if (drawShape.endX < drawShape.startX && drawShape.endY > drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            endY = drawShape.endY;
                            startY = drawShape.startY;

                        } else if (drawShape.endX > drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.startX;
                            endX = drawShape.endX;
                            endY = drawShape.startY;
                            startY = drawShape.endY;
                        }
                        canvas.drawRect(new RectF(startX, startY, endX, endY), paint);
                        break;

                    case 3: // oval
                        paint.setStyle(Paint.Style.STROKE);
                        if (drawShape.endX < drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            startY = drawShape.endY;
                            endY = drawShape.startY;
                        } else if (drawShape.endX < drawShape.startX && drawShape.endY > drawShape.startY) {
                            startX = drawShape.endX;
                            endX = drawShape.startX;
                            endY = drawShape.endY;
                            startY = drawShape.startY;
                        } else if (drawShape.endX > drawShape.startX && drawShape.endY < drawShape.startY) {
                            startX = drawShape.startX;
                            endX = drawShape.endX;
                            endY = drawShape.startY;
                            startY = drawShape.endY;
                        }
                        canvas.drawOval(new RectF(startX, startY, endX, endY), paint);
                        break;
                    case 2: // arrow
                        paint.setStyle(Paint.Style.FILL);


                        // The arrow head sits at the start point. With the differences taken from
                        // end to start, the head's base lies 90 % along the shaft and its
                        // half-width is 10 % of the length, at right angles. With start (200,100)
                        // and end (100,100), the base corners are (190,90) and (190,110), the tip
                        // is (200,100), and the shaft runs from (100,100) to (190,100).
                        float arrLength = startX - endX;
                        float arrwidth = startY - endY;
                        float Xarr_Point1 = (endX + (0.90f * arrLength));
                        float Xarr_Point2 = (endX + (0.90f * arrLength)) + (0.10f * arrwidth);
                        float Xarr_Point3 = (startX);
                        float Xarr_Point4 = (endX + (0.90f * arrLength)) - (0.10f * arrwidth);
                        float Yarr_Point1 = (endY + (0.90f * arrwidth));
                        float Yarr_Point2 = (endY + (0.90f * arrwidth)) - (0.10f * arrLength);
                        float Yarr_Point3 = (startY);
                        float Yarr_Point4 = (endY + (0.90f * arrwidth)) + (0.10f * arrLength);


                        Path trianglePath = new Path();
                        trianglePath.setFillType(Path.FillType.EVEN_ODD);
                        trianglePath.moveTo(Xarr_Point2, Yarr_Point2);
                        trianglePath.lineTo(Xarr_Point3, Yarr_Point3);
                        trianglePath.lineTo(Xarr_Point4, Yarr_Point4);
                        trianglePath.lineTo(Xarr_Point2, Yarr_Point2);
                        trianglePath.lineTo(Xarr_Point2, Yarr_Point2);
                        trianglePath.close();


                        // Then we can draw the triangle
                        canvas.drawLine(endX, endY, Xarr_Point3 - (0.10f * arrLength), Yarr_Point3 - (0.10f * arrwidth), paint);
                        canvas.drawPath(trianglePath, paint);
                        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
                        String showDotsPreference = sharedPreferences.getString("showDots", "");


                        // A "showDots" setting of "yes" marks the arrow's end point with a 5 px
                        // dot.
                        if (showDotsPreference != null && showDotsPreference.equals("yes")) {
                            canvas.drawCircle(endX, endY, 5, paint);
                        }


                        break;
                    case 4: // line
                        paint.setStyle(Paint.Style.STROKE);

                        canvas.drawLine(drawShape.startX, drawShape.startY, drawShape.endX, drawShape.endY, paint);
                        SharedPreferences sharedPreferences2 = getSharedPreferences("Settings", MODE_PRIVATE);
                        String showDotsPreference2 = sharedPreferences2.getString("showDots", "");

                        if (showDotsPreference2 != null && showDotsPreference2.equals("yes")) {
                            canvas.drawCircle(drawShape.startX, drawShape.startY, 5, paint);
                            canvas.drawCircle(drawShape.endX, drawShape.endY, 5, paint);
                        }

                        break;
                }
            }
        }

        /**
         * Down opens a shape at the touch point, Move updates it to the finger, and Up commits it
         * to shapesView. The anchor follows the drag: up-left gives 0, down-right 3, up-right 1,
         * and anything else (down-left or a zero side) 2. The sizes are then made positive, so a
         * drag from (300,400) to (100,200) commits 200 by 200 with anchor 0.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    paint.setColor(mColor);
                    mX = event.getX();
                    mY = event.getY();
                    DrawShape drawShapeNull = new DrawShape();
                    ListDrawShape.add(drawShapeNull);
                    drawState = 5;


                    break;
                case MotionEvent.ACTION_MOVE:
                    pX = event.getX();
                    pY = event.getY();
                    DrawShape drawShape = ListDrawShape.get(0);
                    drawShape.setShape(mX, mY, pX, pY, CurrentShapeSellected, mColor);
                    ListDrawShape.add(0, drawShape);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    wasThereAnyShapesDrawn = true;
                    DrawShape drawShape2 = ListDrawShape.get(0);
                    float shapeWidth = (drawShape2.endX - drawShape2.startX);
                    float shapeHeight = (drawShape2.endY - drawShape2.startY);
                    drawState = 2;

                    // The drag direction decides which corner the shape is anchored at
                    if (shapeWidth < 0 && shapeHeight < 0) {

                        drawState = 0;
                    } else if (shapeWidth > 0 && shapeHeight > 0) {

                        drawState = 3;
                    } else if (shapeWidth > 0 && shapeHeight < 0) {
                        drawState = 1;


                    }


                    if (shapeWidth < 0) {
                        shapeWidth *= (-1);
                    }
                    if (shapeHeight < 0) {
                        shapeHeight *= (-1);
                    }

                    shapesView.createNewShape(getApplicationContext(), drawShape2.shapeType, drawShape2.startX, drawShape2.startY, shapeWidth, shapeHeight, drawShape2.color, drawState);


                    ListDrawShape.clear();
                    invalidate();


                    // With "keepShapeSelected" set to "yes", drawView stays attached for more
                    // shapes and the done button slides in. Otherwise drawView is removed after
                    // one shape.
                    if (keepShapeSetting != null && keepShapeSetting.equals("yes")) {
                        if (!areShapesHidden) {
                            doneDrawingButton.setVisibility(View.VISIBLE);
                            doneDrawingButton.startAnimation(shouldKeepShapeSelectedInFromLeftAnimation());
                        }
                    } else {
                        if (doneDrawingButton.getVisibility() == View.VISIBLE) {

                            doneDrawingButton.setVisibility(View.GONE);
                        }
                        drawContainer.removeView(drawView);
                    }

                    break;
            }
            return true;
        }

    }

    /**
     * Start and end points of a dragged shape, with its type and colour. DrawView and drawAngle
     * fill it through setShape.
     */
    private class DrawShape {
        float startX;
        float startY;
        float endX;
        float endY;
        int shapeType;
        public int color;

        void setShape(float sX, float sY, float eX, float eY, int sType, int colorShape) {
            startX = sX;
            startY = sY;
            endX = eX;
            endY = eY;
            shapeType = sType;
            color = colorShape;
        }

    }

    /**
     * onDown returns true so that the detector receives the rest of the gesture, which double-tap
     * detection needs. A double tap hides the thumbnails, range slider and position bar when
     * either of the first two is showing, and shows them otherwise.
     */
    class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (thumbsHolder.getVisibility() == View.VISIBLE || rangeSlider.getVisibility() == View.VISIBLE)
            {
                thumbsHolder.setVisibility(View.INVISIBLE);
                rangeSlider.setVisibility(View.INVISIBLE);
                rangeSlider.setClickable(false);
                backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                if (seekBar.getVisibility()==View.VISIBLE)
                {
                    seekBar.setVisibility(View.GONE);
                }
            }

            else {
                thumbsHolder.setVisibility(View.VISIBLE);
                rangeSlider.setVisibility(View.VISIBLE);
                rangeSlider.setClickable(true);
                if (seekBar.getVisibility()==View.GONE || seekBar.getVisibility()==View.INVISIBLE)
                {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }

            return true;
        }
    }

    /**
     * One position poll. doInBackground reads the position, or 0 when not playing, and
     * onPostExecute updates the position bar. When the right pin is before the end and the
     * position reaches it, playback pauses and endDelay loops. For example, with duration 4000 of
     * 6000 ms, a reading of 4010 triggers it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {

            if (framePlayer.isPlaying()) {

                return framePlayer.getCurrentPosition();
            }

            return 0;

        }

        @Override
        protected void onPostExecute(Integer integer) {
            seekBar.setMax(framePlayer.getDuration());
            seekBar.setProgress(integer);

            if (duration < framePlayer.getDuration() && integer >= duration) {
                framePlayer.pause();
                endDelay();


            }
        }


        @Override
        protected void onPreExecute() {


        }


        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

    }

    /**
     * Writes the shapesView bitmap as tempShapes.png in the export folder, then scales it with
     * FFmpeg to scaledShape.png. The width is the video width plus the difference between the
     * shapes view and the player, and the height is the video height. For a 1920 by 1080 video and
     * a view 40 px wider than the player, the size is 1960 by 1080.
     */
    @SuppressLint("StaticFieldLeak")
    private class scaleTempShape extends AsyncTask<String, Void, String> {
        String filePath = null;

        @Override
        protected String doInBackground(String... voids) {
            File file2 = new File("");
            // Student videos always use StudentVideos. Otherwise fromMain "yes" selects MyVideos
            // and any other value selects StudentVideos.
            if (isStudentVideo) {
                file2 = getBaseContext().getExternalFilesDir("StudentVideos");
            } else if (fromMain.equals("yes")) {
                file2 = getBaseContext().getExternalFilesDir("MyVideos");
            } else if (!fromMain.equals("yes")) {
                file2 = getBaseContext().getExternalFilesDir("StudentVideos");
            }
            Bitmap bitmap = getBitmapFromView(shapesView);
            File myDirTemp = new File(file2, "tempShapes.png");
            try {

                FileOutputStream out = new FileOutputStream(myDirTemp);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                filePath = myDirTemp.getPath();
            } catch (Exception e) {
                filePath = null;
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (filePath != null) {
                File imgFile = new File(filePath);
                if (imgFile.exists()) {
                    File file2 = new File("");
                    if (isStudentVideo) {
                        file2 = getBaseContext().getExternalFilesDir("StudentVideos");
                    } else if (fromMain.equals("yes")) {
                        file2 = getBaseContext().getExternalFilesDir("MyVideos");
                    } else if (!fromMain.equals("yes")) {
                        file2 = getBaseContext().getExternalFilesDir("StudentVideos");
                    }

                    int new_width, new_height, offset_Width;
                    offset_Width = shapesView.getViewWidth() - framePlayer.getWidth();
                    new_width = ((int) mediaInfo.width) + offset_Width;
                    new_height = (int) mediaInfo.height;

                    Log.e("adsffasd", shapesView.getViewWidth()+ "  " + framePlayer.getWidth() + "   " + (debugValue));
                    String[] command = {"-i", filePath, "-vf", "scale= " + new_width + ":" + new_height, file2 + "/scaledShape.png"};

                    runFFmpegCommand(command, file2 + "/scaledShape.png");
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Two-pass frame save. The first pass grabs the player frame, writes tempBitmap.png and
     * returns the frame, rotated for portrait 90-degree videos; onPostExecute shows it in
     * previewImage and starts the second pass. The second pass captures zoomLayout, mirrored when
     * the player is flipped, and storeImage writes the JPEG. Its onPostExecute stores the row,
     * clears the preview and deletes the temporary PNG.
     */
    @SuppressLint("StaticFieldLeak")
    private class bitmapAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... voids) {
            Bitmap bitmap = null;
            switch (saveMode) {
                case "first":

                    bitmap = framePlayer.getBitmap();
                    File myDir = getBaseContext().getExternalFilesDir("SavedImages");

                    if (myDir != null && !myDir.exists()) {
                        if (myDir.mkdir())
                            Log.i("Directory", "SavedImages Created");
                    }
                    File myDirTemp = new File(myDir, "tempBitmap.png");
                    try {
                        OutputStream out = new FileOutputStream(myDirTemp);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("DOES FILE EXIST", " ------------- " + myDirTemp.exists());
                    if (myDirTemp.exists()) {
                        // In portrait, a rotation of 90 grabs the frame at the player's height by
                        // width and turns it 90 degrees clockwise.
                        int angle = mediaInfo.rotation;

                        if (isPortrait) {
                            if (angle == 90) {
                                Log.e("AAA", "AAA");
                                return checkRotationFromCamera(framePlayer.getBitmap(framePlayer.getPlayerHeight(), framePlayer.getPlayerWidth()));
                            } else {
                                Log.e("BBB", "BBB");
                                return bitmap;
                            }
                        } else {
                            Log.e("BBB222", "BBB222");
                            return bitmap;
                        }
                    }
                    break;
                case "second":
                    GetBitmapFromView bitmapFromView = new GetBitmapFromView();
                    Bitmap videoFrameBitmap = null;
                    if (framePlayer.wasRotated()) {
                        Log.e("CCC", "CCC");
                        Bitmap bitmap1 = createFlippedBitmap(bitmapFromView.viewBitmap(zoomLayout, zoomLayout.getWidth(), zoomLayout.getHeight()), true, false);
                        videoFrameBitmap = combineImages(bitmap1);
                    } else {
                        Log.e("DDD", "DDD");
                        videoFrameBitmap = bitmapFromView.viewBitmap(zoomLayout, zoomLayout.getWidth(), zoomLayout.getHeight());
                    }


                    if (videoFrameBitmap != null) {
                        Log.e("videoFrameBitmap", "is not null");

                    }

                    storeImage(videoFrameBitmap, imageFileName);
                    break;

            }

            return null;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            switch (saveMode) {
                case "first":

                    // The preview shows the grabbed frame before the second pass captures
                    // zoomLayout.
                    previewImage.setImageBitmap(bitmap);
                    saveMode = "second";
                    new bitmapAsyncTask().execute();

                    break;
                case "second":

                    saveMode = "";

                    progressDialog.dismiss();
                    // With no file written, no row is stored for it.
                    if (dbKeyOne == null) {
                        new CustomToastMessage(PlayerAnalysis.this, "Could not save the image");
                    } else {
                        new CustomToastMessage(PlayerAnalysis.this, "Image Saved");
                        SQLiteHelper sqLiteHelper = new SQLiteHelper(getApplicationContext());

                        // fromMain "yes" records the image against the main videos and anything else
                        // against student videos. A null fromMain counts as a student video here.
                        if (fromMain != null && fromMain.equals("yes")) {
                            sqLiteHelper.insertMainImage(imageId, dbKeyOne, dbKeyTwo);
                        } else {
                            sqLiteHelper.insertStudentImage(imageId, dbKeyOne, dbKeyTwo);
                        }
                        sqLiteHelper.close();
                    }
                    previewImage.setImageDrawable(null);
                    imageFileName = "";
                    try {

                        File fileDir = getBaseContext().getExternalFilesDir("SavedImages");
                        File tempImage = new File(fileDir, "tempBitmap.png");
                        if (tempImage.exists() && tempImage.delete()) {
                            Log.i("tempImage", "Deleted");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }
}
