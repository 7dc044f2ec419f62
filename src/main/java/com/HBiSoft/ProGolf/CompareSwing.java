/*
 * Shows two swing videos stacked in portrait or side by side in landscape, lets the user draw
 * shapes and freehand strokes over them, and saves both frames plus the drawings as one JPEG.
 * onCreate picks a layout, and player one starts from the intent's path and frame count; player
 * two is set up only after the picker started with request 852 returns. Each player has a wheel
 * whose 0 to 720 degree range maps onto the video's duration: 10 ms polling runnables move the
 * wheels during playback, and dragging a wheel seeks its player. Once linked, wheel two also moves
 * wheel one by the offset between their angles at link time. onUserLeaveHint, onPause,
 * onSaveInstanceState and onResume share the userLeaving and wasScreenOff flags, which decide
 * whether state is saved for restore or the players are simply re-seeked.
 */
package com.HBiSoft.ProGolf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.PlayerCompare.FramePlayerViewTwo;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.HBiSoft.ProGolf.freedrawview.FreeDrawView;
import com.HBiSoft.ProGolf.freedrawview.PathDrawnListener;
import com.HBiSoft.ProGolf.shape.MyShapesView;
import com.HBiSoft.ProGolf.wheelview.WheelView;
import com.HBiSoft.ProGolf.wheelviewTwo.WheelViewTwo;
import com.appodeal.ads.Appodeal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CompareSwing extends AppCompatActivity {

    /**
     * Holds the shape being dragged on the DrawView overlay; only index 0 is ever drawn or read.
     * The list is cleared once the shape is handed to shapesView, and each DrawView constructor
     * replaces it with a new list.
     */
    private List<DrawShape> ListDrawShape;

    /**
     * Current colour for both drag shapes and freehand strokes; onCreateMethods and
     * onRestoreMethods set it from the blue colour resource, and ColorOnCLick replaces it.
     */
    private int mColor = 0xFF0048;
    private static final int MOVE_RIGHT = 1;
    /**
     * Shape type code that DrawView stamps on a dragged shape: 1 rectangle, 2 arrow, 3 circle and
     * 4 line, matching the cases in DrawView.onDraw. The angle tool passes 5 and freehand passes 6
     * to shapesView directly, so neither uses this field; it stays -1 until a drag tool is picked.
     */
    private int CurrentShapeSellected = -1;

    FreeDrawView freeDrawView;
    /**
     * True between StartFreeHand and the next press of the done-drawing button.
     */
    boolean freeHandActive = false;

    RelativeLayout doneDrawingLayout;
    MyShapesView shapesView;

    LinearLayout toolsButtonsLayout;

    String keepShapeSelected;
    SharedPreferences settingsPrefs;
    /**
     * Mirrors which slide animation for the done-drawing button was built last: it is set when the
     * animation object is created, not when the animation ends. DrawView and the freehand listener
     * check it so the button does not slide in again while it is already shown.
     */
    boolean keepShapeSelectedVisible = false;

    /**
     * The first time the tools are opened, shapesView is resized to fill its parent; later
     * openings skip the resize.
     */
    boolean toolsExpanded = false;

    Button compareShapeButton;
    Button compareColorButton;
    Button undoButton;
    Button saveButton;
    Button flipButton;
    Button hideToolsButton;

    RelativeLayout colorViewLayout;
    RelativeLayout shapesViewLayout;

    /**
     * videoPath is the raw "path" extra from the intent; videoUri is the same location with a file
     * scheme added when the path has none.
     */
    String videoPath;
    Uri videoUri;

    RelativeLayout playPauseOneLayout;
    ImageView playPauseOneIcon;
    RelativeLayout playPauseTwoLayout;
    ImageView playPauseTwoIcon;

    FramePlayerView playerOne;
    FramePlayerViewTwo playerTwo;

    ImageView downDropper;
    ImageView menuIcon;

    FrameLayout shapesFrame;

    /**
     * Last known position of each player in milliseconds, kept by the polling runnables and by
     * wheel seeks. When a player is prepared, zero means "start fresh at the two-frame offset" and
     * any other value is a position to restore.
     */
    private int playerOnePosition = 0;
    private int playerTwoPosition = 0;

    /**
     * handlerOne and handlerTwo drive the 10 ms wheel-sync loops; the restart handlers hold the
     * delayed loop-back after a video completes.
     */
    Handler handlerOne = new Handler();
    Handler handlerTwo = new Handler();
    Handler restartHandlerOne = new Handler();
    Handler restartHandlerTwo = new Handler();

    int playerOneFrames;
    /**
     * Frame count of the compare video. It is static because getFramesTwo sets it from outside
     * this instance, and FramePlayerTwoIntervals reads it.
     */
    static long playerTwoFrames;

    /**
     * Set once a compare video is picked. Play/pause on either wheel, and saving, all refuse with
     * a toast until it is true.
     */
    boolean playerTwoSelected = false;
    boolean playerOnePlaying = false;
    boolean playerTwoPlaying = false;
    String playerTwoPath="";

    WheelView wheelOne;
    WheelViewTwo wheelTwo;

    RelativeLayout wheelHolderOne;
    RelativeLayout wheelHolderTwo;

    DrawView drawView;
    int drawState;
    boolean drawFinished;

    FrameLayout allToHideContainer, playerViewHolder;
    /**
     * Each flag is set by the one-shot layout listener of one view; setViewTreeObserver resets all
     * four once they are all true.
     */
    boolean allToHideReady = false, downDropperReady = false;
    boolean playPauseOneReady = false, wheelHolderReady = false;

    RelativeLayout selectCompareVideoLayout;

    // Video Player Threads
    private Runnable runnablePlayerOne = new Runnable() {
        // Moves wheel one to match playback and then reposts itself every 10 ms. The loop runs
        // until handlerOne.removeCallbacks is called by pause, completion, a wheel touch or
        // removeAllCallbacks.
        public void run() {
            runOnUiThread(() -> {
                int currentPos = playerOne.getCurrentPosition();
                wheelOne.setDegreesAngle(returnAngleBasedOnCurrentTime(currentPos), false);
                playerOnePosition = currentPos;
                // Reposting from inside the run is what keeps the loop going; removing the
                // callback between two posts ends it.
                handlerOne.postDelayed(runnablePlayerOne, 10);
            });
        }
    };

    /**
     * Same loop as runnablePlayerOne, driving wheel two and playerTwoPosition from player two.
     */
    private Runnable runnablePlayerTwo = new Runnable() {
        public void run() {

            runOnUiThread(() -> {

                int currentPos = playerTwo.getCurrentPosition();
                wheelTwo.setDegreesAngle(returnAngleTwoBasedOnCurrentTime(currentPos), false);
                playerTwoPosition = currentPos;
                handlerTwo.postDelayed(runnablePlayerTwo, 10);
            });
        }
    };

    /**
     * Save step three renders these two containers, mirrored when their player was flipped, as the
     * two halves of the saved image.
     */
    FrameLayout zoomLayoutOne, zoomLayoutTwo;

    /**
     * During a save, the frame grabbed from each player is shown here before step three composites
     * the zoom layouts; both are cleared when the save ends.
     */
    ImageView imageViewTwo, imageViewOne;
    ProgressDialog progressDialog;


    RelativeLayout linkWheelViews;
    ImageView linkWheelsImage;

    /**
     * While linked, wheel one's controls are hidden and wheel two drives it. The two link
     * positions are the wheel angles captured at the moment of linking, so their difference is the
     * fixed offset kept between the wheels.
     */
    boolean playersLinked = false;
    int wheelOneLinkPos = 0;
    int wheelTwoLinkPos = 0;
    /////
    // -------------------  Log Params
    String savedImagePath = "";
    String imageFileName = "";
    String imageName = "";

    String imageId;
    String fromMain;

    /**
     * Save pipeline step for bitmapAsyncTask: "first" grabs player one's frame, "second" grabs
     * player two's, "third" composites and writes the file, and "" means idle.
     */
    String saveStep = "";

    String toolsHiddenFlag;
    String linkButtonPref = "";

    /**
     * Metadata of the main video, passed to player one at setup; save step one reads its rotation.
     */
    MediaInfoExtractor.MediaInfo mediaInfo;
    /**
     * True during a restore so that the first onPlayersLinked callback seeks to the saved
     * linkedWheelOneAngle instead of the position the wheel reports.
     */
    boolean restoringLinkedPlayers = false;
    /**
     * Makes sure only the first player error in this activity opens the error dialog, whichever
     * player reports it.
     */
    boolean maxCodecErrorShown = false;

    RelativeLayout wheelOneContainer, wheelTwoContainer;

    boolean wheelOneAnimating = false;
    /**
     * Last angle sent to wheel one by a linked seek; it is saved and restored with the instance
     * state.
     */
    int linkedWheelOneAngle = 0;

    boolean wheelTwoAnimating = false;

    /**
     * wasScreenOff records that the last onPause happened with the screen off, or while the user
     * was leaving. orientationReset records that onPause pinned the orientation and onResume must
     * release it. userLeaving is set by onUserLeaveHint and cleared at the end of onResume.
     */
    boolean wasScreenOff = false;
    boolean orientationReset = false;

    boolean userLeaving = false;

    /**
     * Chosen layout orientation. It decides how frames are combined, how notch insets are applied,
     * which wheel controls are hidden when linking, and the flip dialog's labels.
     */
    boolean portrait = false;

    ///////////////////////////////////////////////////////
    /////////////////       onCreate Methods        ///////
    /////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which happens below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 19 and later the status bar is made translucent on top of the fullscreen flag.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Each orientation has its own layout, and some views exist in only one of them, which is
        // why the listener setup below checks every view for null.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(R.layout.activity_compare_swing);
            portrait = true;
        }else{
            setContentView(R.layout.activity_compare_swing_land);
            portrait = false;
        }

        // initAds runs only when the purchase flag in the "OpenClose" preferences is not set; it
        // only hides an already initialised banner.
        SharedPreferences preferencesAds = getSharedPreferences("OpenClose", Context.MODE_PRIVATE);
        String purchasedSuccess = preferencesAds.getString("purchasedSuccess", "");
        if(!purchasedSuccess.equals("purchaseWasMade")){
            initAds();
        }

        // A saved state whose "shouldOnRestoreBeCalled" flag is false or absent holds nothing to
        // restore (onSaveInstanceState writes the flag false when the screen was off, and writes
        // nothing while the user is leaving), so the screen starts again from its intent.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("shouldOnRestoreBeCalled")) {
            // The drawing overlay is created first in both branches because shape buttons add and
            // remove this single instance from shapesFrame.
            drawView = new DrawView(this);
            onCreateMethods();
        } else {
            //Get previously saved values
            if (savedInstanceState.getBoolean("shouldOnRestoreBeCalled")) {
                // Restore path: views and layout listeners come first, then the saved values, and
                // only then the players in onRestoreMethods, because player setup reads the
                // restored paths and positions.
                drawView = new DrawView(this);
                initViews();
                setViewTreeObserver();
                // playerTwoPath is only in the bundle when a compare video had been chosen, so it
                // is read only in that case.
                playersLinked = savedInstanceState.getBoolean("isPlayersLinked");
                playerTwoSelected = savedInstanceState.getBoolean("wasCompareVideoSelected");
                if (playerTwoSelected) {
                    playerTwoPath = savedInstanceState.getString("playerTwoPath");
                }
                imageId = savedInstanceState.getString("imageId");
                fromMain = savedInstanceState.getString("fromMain");
                videoPath = savedInstanceState.getString("pathhh");
                videoUri = savedInstanceState.getParcelable("pathUri");
                playerOnePosition = savedInstanceState.getInt("framePlayerOnePos");
                playerTwoPosition = savedInstanceState.getInt("framePlayerTwoPos");
                playerOnePlaying = savedInstanceState.getBoolean("framePlayerOneWasInPlayback");
                playerTwoPlaying = savedInstanceState.getBoolean("framePlayerTwoWasInPlayback");
                playerOneFrames = savedInstanceState.getInt("playerOneFrames");
                linkedWheelOneAngle = savedInstanceState.getInt("linkedPlayerWheelOneAngle");
                // Player setup happens before the link state is applied, because
                // handleLinkPlayerButton reads both wheels' angles.
                onRestoreMethods();
                // handleLinkPlayerButton(true) inverts the restored playersLinked first and then
                // toggles it back. A saved linked state therefore ends up linked again, with wheel
                // one's controls hidden.
                handleLinkPlayerButton(true);
                // These are read after handleLinkPlayerButton, so the saved link offsets overwrite
                // the angles that method captured from the freshly set up wheels.
                wheelOneLinkPos = savedInstanceState.getInt("wheelOneLinkPos");
                wheelTwoLinkPos = savedInstanceState.getInt("wheelTwoLinkPos");

                // Puts wheel one back at its link-time angle; the false argument leaves the move
                // marked as not coming from the user.
                wheelOne.setDegreesAngle(wheelOneLinkPos, false);
            }
        }
    }

    /**
     * Fresh start: reads the drawing settings, wires the buttons, resolves the video from the
     * intent and prepares player one. Player two waits for the compare-video picker.
     */
    private void onCreateMethods() {
        initViews();
        setViewTreeObserver();

        settingsPrefs = getSharedPreferences("Settings",MODE_PRIVATE);
        keepShapeSelected = settingsPrefs.getString("keepShapeSelected","");
        // Building this animation also clears keepShapeSelectedVisible, so the done-drawing button
        // begins hidden off to the left.
        doneDrawingLayout.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());

        onClickListeners();

        mColor = getApplicationContext().getResources().getColor(R.color.draw_blue);

        // Besides sliding the menu up, outToTopAnimation starts a thread that, after 100 ms, hides
        // the tools bar and shows the drop-down handle.
        menuIcon.startAnimation(outToTopAnimation(100));

        fromMain = getIntent().getStringExtra("fromMain");
        imageId = getIntent().getStringExtra("imageId");

        videoPath = getIntent().getStringExtra("path");
        if (Uri.parse(videoPath).getScheme() == null)
        {
            videoUri = Uri.parse("file://" + videoPath);
        }
        else {
            videoUri = Uri.parse(videoPath);
        }


        // End lock is set before setupWheelView, so wheel one stops at its ends.
        wheelOne.setEndLock(true);
        setupWheelView();

        // The "frames" extra must be a numeric string; Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric value.
        playerOneFrames = Integer.parseInt(getIntent().getStringExtra("frames"));

        // Player setup comes last, after playerOneFrames is known, because the prepared listener
        // seeks to the two-frame offset computed from it.
        setupFramePlayerOne();
    }

    /**
     * Restore counterpart of onCreateMethods. It takes paths and positions from the fields that
     * onCreate filled from the bundle, not from the intent.
     */
    private void onRestoreMethods() {
        // Consumed by the first onPlayersLinked callback of wheel one.
        restoringLinkedPlayers = true;

        onClickListeners();
        settingsPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
         keepShapeSelected = settingsPrefs.getString("keepShapeSelected", "");

         mColor = getApplicationContext().getResources().getColor(R.color.draw_blue);

        menuIcon.startAnimation(outToTopAnimation(100));

        // Player two and wheel two are rebuilt only if a compare video had been chosen before the
        // restart; the picker prompt is hidden in that case.
        if (playerTwoSelected) {
            selectCompareVideoLayout.setVisibility(RelativeLayout.GONE);
            wheelTwo.setEndLock(true);
            setupWheelViewTwo();
            setupFramePlayerTwo();
        }

        wheelOne.setEndLock(true);
        setupWheelView();
        setupFramePlayerOne();
    }

    ///////////////////////////////////////////////////////
    /////////////////        Initializers           ///////
    /////////////////////////////////////////////////////
    private void initViews() {
        // Wheel two stays untouchable until setupWheelViewTwo runs after a compare video is
        // chosen.
        wheelTwo = findViewById(R.id.horizontalWheelViewTwo);
        wheelTwo.setTouchable(false);
        downDropper = findViewById(R.id.downdroper);
        toolsButtonsLayout = findViewById(R.id.toolsBtnClicks);
        menuIcon = findViewById(R.id.IVMenu);
        colorViewLayout = findViewById(R.id.colorView);
        shapesViewLayout = findViewById(R.id.shapesView);

        shapesFrame = findViewById(R.id.shapesPr);

        doneDrawingLayout = findViewById(R.id.btnDoneDrawingShape);

        shapesView = findViewById(R.id.edgeAdjustViewAnalyzeActivity);

        playerOne = findViewById(R.id.mFramePlayerView);

        wheelOne = findViewById(R.id.horizontalWheelView);

        wheelHolderOne = findViewById(R.id.wheelHolder);
        wheelHolderTwo = findViewById(R.id.wheelHolderTwo);

        playPauseOneLayout = findViewById(R.id.wheelPlayPauseOne);
        playPauseOneIcon = findViewById(R.id.wheelPlayPauseIV);

        playPauseTwoLayout = findViewById(R.id.wheelPlayPauseTwo);
        playPauseTwoIcon = findViewById(R.id.wheelPlayPauseIVTwo);

        selectCompareVideoLayout = findViewById(R.id.selectCompareVideo);

        compareShapeButton = findViewById(R.id.compareShapePopup);
        compareColorButton = findViewById(R.id.compareColorPopup);
        undoButton = findViewById(R.id.comparebtnUndo);
        saveButton = findViewById(R.id.comparebtnSave);
        flipButton = findViewById(R.id.comparebtnFlip);
        hideToolsButton = findViewById(R.id.comparebtnHideTools);

        allToHideContainer = findViewById(R.id.allToHide_container);
        playerViewHolder = findViewById(R.id.playerViewHolder);

        zoomLayoutOne = findViewById(R.id.zoomLayoutOne);
        zoomLayoutTwo = findViewById(R.id.zoomLayoutTwo);
        imageViewOne = findViewById(R.id.imageViewImageOne);
        imageViewTwo = findViewById(R.id.imageViewImageTwo);
        // This one dialog instance is shown during a save and dismissed by save step three.
        progressDialog = new ProgressDialog(this);

        linkWheelViews = findViewById(R.id.link_wheelviews);
        linkWheelsImage = findViewById(R.id.link_wheelviews_img);

        wheelOneContainer = findViewById(R.id.wheelViewOneContainer);
        wheelTwoContainer = findViewById(R.id.wheelViewTwoContainer);
    }

    ///////////////////////////////////////////////////////
    ////////////        OnClickListeners        ///////////
    /////////////////////////////////////////////////////

    private void onClickListeners() {

        // Each listener is attached only when its view exists in the inflated layout.
        if (doneDrawingLayout != null) {
            doneDrawingLayout.setOnClickListener(v -> {
                // Leaving freehand mode and hiding the done button: the overlay is removed and
                // freehand drawing is disabled, so touches go back to the views underneath.
                if (freeHandActive) {
                    freeHandActive = false;
                    doneDrawingLayout.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());
                }
                doneDrawingLayout.startAnimation(shouldKeepShapeSelectedOutToLeftAnimation());
                // removeView does nothing if drawView is not attached, so this is harmless when no
                // drag tool was active.
                shapesFrame.removeView(drawView);
                if (freeDrawView != null) {
                    freeDrawView.setEnabled(false);
                }
            });
        }

        if (downDropper != null) {
            // Swaps the drop-down handle for the tools bar and slides the menu in from the top.
            downDropper.setOnClickListener(v -> {
                downDropper.setVisibility(View.GONE);
                toolsButtonsLayout.setVisibility(View.VISIBLE);
                menuIcon.startAnimation(inFromTopAnimation());

                // Also rezise the edgeAdjustView
                if (!toolsExpanded) {
                    // The flag keeps the resize to one time, however many times the tools are
                    // opened.
                    toolsExpanded = true;
                    /////
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    shapesView.setLayoutParams(layoutParams);
                }
            });
        }

        if (playPauseOneLayout != null) {
            playPauseOneLayout.setOnClickListener(v -> {

                // Play/pause on wheel one also requires a compare video; until one is chosen, only
                // the toast appears.
                if (playerTwoSelected) {
                    if (playerOne.isPlaying()) {
                        pauseFramePlayerOne();
                    }  else {
                        playFramePlayerOne();
                    }
                } else {
                    new CustomToastMessage(this, "Select a video first");
                }
            });
        }

        if (playPauseTwoLayout != null) {
            playPauseTwoLayout.setOnClickListener(v -> {

                    if (playerTwoSelected) {
                        if (playerTwo.isPlaying()) {
                            pauseFramePlayerTwo();
                        } else {
                            playFramePlayerTwo();
                        }
                    } else {
                        new CustomToastMessage(this, "Select a video first");
                    }
            });
        }

        if (selectCompareVideoLayout != null) {
            selectCompareVideoLayout.setOnClickListener(v -> {

                // Writes "selected" = "yes" to the "CompareSwing" preferences before opening the
                // picker. The picked path comes back in onActivityResult under request code 852.
                SharedPreferences preferences = getSharedPreferences("CompareSwing", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selected", "yes");
                editor.apply();

                Intent intent = new Intent(CompareSwing.this, SelectCompareVideo.class);
                startActivityForResult(intent, 852);
            });
        }

        if (compareShapeButton != null) {
            compareShapeButton.setOnClickListener(v -> {
                // Hide the colors bar if its been opened:
                if (colorViewLayout != null && colorViewLayout.getVisibility() == View.VISIBLE) {
                    colorViewLayout.setVisibility(RelativeLayout.GONE);
                }
                // The shapes and colour panels toggle only while shapesView is visible; the other
                // panel is closed first so that at most one is open.
                if (shapesView != null && shapesView.getVisibility() == View.VISIBLE) {

                    if (shapesViewLayout != null && shapesViewLayout.getVisibility() == View.VISIBLE) {
                        shapesViewLayout.setVisibility(RelativeLayout.GONE);
                    } else {
                        if (shapesViewLayout != null) {
                            shapesViewLayout.setVisibility(RelativeLayout.VISIBLE);
                        }
                    }
                }
            });
        }

        if (compareColorButton != null) {
            compareColorButton.setOnClickListener(v -> {

                // Hide the Shapes bar if its been opened:
                if (shapesViewLayout != null && shapesViewLayout.getVisibility() == View.VISIBLE) {
                    shapesViewLayout.setVisibility(RelativeLayout.GONE);
                }
                // Open the color bar if its not open:
                if (shapesView != null && shapesView.getVisibility() == View.VISIBLE) {
                    // Same toggle as the shape button, applied to the colour panel.
                    if (colorViewLayout != null && colorViewLayout.getVisibility() == View.VISIBLE) {
                        colorViewLayout.setVisibility(RelativeLayout.GONE);
                    } else {
                        if (colorViewLayout != null) {
                            colorViewLayout.setVisibility(RelativeLayout.VISIBLE);
                        }
                    }
                }
            });
        }

        if (undoButton != null) {
            undoButton.setOnClickListener(v -> {

                // "empty" means nothing is left to undo. Otherwise the text has the form
                // "qualified.Name@suffix": the part before '@' is taken, then the part after its
                // last '.'. For example, "pkg.shape.FreeHand@1a2b" becomes "FreeHand".
                String lastShape = shapesView.getLastDrawnShape();
                String toDelete = "";

                if (!lastShape.equals("empty")) {
                    toDelete = lastShape.substring(0, lastShape.indexOf("@"));
                    toDelete = toDelete.substring(toDelete.lastIndexOf(".") + 1);
                }
                // A freehand entry has its stroke in freeDrawView as well as an entry in
                // shapesView, so both are undone together.
                if (toDelete.equals("FreeHand")) {
                    freeDrawView.undoLast();
                }

                shapesView.undoLastDrawnShape();
                shapesView.postInvalidate();
            });
        }

        if (saveButton != null) {
            saveButton.setOnClickListener(v -> {
                if (playerTwoSelected) {
                    // Saving is allowed only while neither video is flipped; otherwise a dialog
                    // explains that the flip must be undone first.
                    if (!playerOne.wasRotated() && !playerTwo.wasRotated()) {
                        ImageAlert();
                    } else {
                        ImageFlippedAlert();
                    }
                } else {
                    new CustomToastMessage(this, "Select a video first");
                }
            });
        }

        if (flipButton != null) {
            flipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipVideoDialog();
                }
            });
        }

        if (hideToolsButton != null) {
            hideToolsButton.setOnClickListener(v -> {
                if (colorViewLayout != null && colorViewLayout.getVisibility() == View.VISIBLE) {
                    colorViewLayout.setVisibility(View.GONE);

                }
                if (shapesViewLayout != null && shapesViewLayout.getVisibility() == View.VISIBLE) {
                    shapesViewLayout.setVisibility(View.GONE);

                }

                menuIcon.startAnimation(outToTopAnimation(500));
            });
        }

        if (linkWheelViews != null) {
            linkWheelViews.setOnClickListener(v -> {

                // Once the "compareLinkButton" preference is "yes", presses link or unlink at
                // once; before that, the explanation dialog is shown and links the players when
                // dismissed.
                SharedPreferences preferences = getSharedPreferences("FromMain", MODE_PRIVATE);
                linkButtonPref = preferences.getString("compareLinkButton","");
                if (linkButtonPref.equals("yes")) {
                    handleLinkPlayerButton(false);
                } else {
                    linkPlayersDialog();
                }
            });
        }
    }
    ///////////////////////////////////////////////////////
    ////////////               Tools              ///////
    /////////////////////////////////////////////////////

    /**
     * A JPEG that can't be written (a name with a '/', a full storage) leaves savedImagePath null,
     * and the stream is closed either way.
     */
    public void storeImage(Bitmap image, String imageNameLog) {
        // The name is kept for the database row that save step three writes once the file exists.
        imageFileName = imageNameLog;
        // The file goes under the app-specific "SavedImages" external directory, using the name
        // exactly as entered, which ImageAlert has already given a ".jpeg" ending.
        savedImagePath = getBaseContext().getExternalFilesDir("SavedImages") + File.separator + imageNameLog;

        // try-with-resources closes the stream on both success and failure.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savedImagePath))) {
            // compress returns false when it cannot encode; turning that into an IOException sends
            // it through the same path as a write error.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                throw new IOException("JPEG not written");
            }
        } catch (Exception e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            savedImagePath = null;
        }
    }

    /**
     * Registers one-shot layout listeners on four views. Whichever listener fires last sees the
     * other three flags set, resets all four and calls setTopPaddingForNotch a single time, so the
     * notch offsets are measured only after all four views have been laid out.
     */
    private void setViewTreeObserver() {

        downDropper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each listener removes itself on its first call, so only the first layout pass
                // counts.
                downDropper.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                downDropperReady = true;
                if (allToHideReady && playPauseOneReady && wheelHolderReady) {
                    downDropperReady = false;
                    allToHideReady = false;
                    playPauseOneReady = false;
                    wheelHolderReady = false;
                    setTopPaddingForNotch();
                }
            }
        });

        allToHideContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                allToHideContainer.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                allToHideReady = true;
                if (downDropperReady && playPauseOneReady && wheelHolderReady) {
                    downDropperReady = false;
                    allToHideReady = false;
                    playPauseOneReady = false;
                    wheelHolderReady = false;
                    setTopPaddingForNotch();
                }
            }
        });

        playPauseOneLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                playPauseOneLayout.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                playPauseOneReady = true;
                if (allToHideReady && downDropperReady && wheelHolderReady) {
                    downDropperReady = false;
                    allToHideReady = false;
                    playPauseOneReady = false;
                    wheelHolderReady = false;
                    setTopPaddingForNotch();
                }
            }
        });

        wheelHolderOne.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wheelHolderOne.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                wheelHolderReady = true;
                if (downDropperReady && allToHideReady && playPauseOneReady) {
                    downDropperReady = false;
                    allToHideReady = false;
                    playPauseOneReady = false;
                    wheelHolderReady = false;
                    setTopPaddingForNotch();
                }
            }
        });
    }

    /**
     * Called when player one reaches the end. It stops the sync loop, shows the play icon, and one
     * second later restarts playback and the loop, so the video repeats.
     */
    private void playerCompleted() {
        playerOnePlaying = false;
        playPauseOneIcon.setImageResource(R.drawable.wheel_play_btn);
        handlerOne.removeCallbacks(runnablePlayerOne);

        // A later wheel touch cancels this pending restart with removeMessages(0): a posted
        // Runnable travels as a message whose what is 0.
        restartHandlerOne.postDelayed(() -> runOnUiThread(() -> {
            playerOnePlaying = true;
            playerOne.start();
            playPauseOneIcon.setImageResource(R.drawable.wheel_pause_btn);
            handlerOne.post(runnablePlayerOne);
        }), 1000);
    }

    /**
     * Same loop-back as playerCompleted, for player two.
     */
    private void playerTwoCompleted() {
        playerTwoPlaying = false;
        playPauseTwoIcon.setImageResource(R.drawable.wheel_play_btn);
        handlerTwo.removeCallbacks(runnablePlayerTwo);

        restartHandlerTwo.postDelayed(() -> runOnUiThread(() -> {
            playerTwoPlaying = true;
            playerTwo.start();
            playPauseTwoIcon.setImageResource(R.drawable.wheel_pause_btn);
            handlerTwo.post(runnablePlayerTwo);
        }), 1000);
    }

    // Player One

    private int FramePlayerOneIntervals() {
        // Duration divided by frame count gives one frame's length, doubled to two. For example,
        // 3000 ms and 100 frames give 30, then 60 ms. A prepared player with no saved position
        // seeks there, and onResume advances by it after the screen was off.
        double ratio = playerOne.getDuration() / playerOneFrames;
        ratio = ratio * 2;
        return (int) ratio;
    }

    /**
     * Maps a position in ms to a wheel angle in the 0 to 720 range. For example, 1500 ms of a 3000
     * ms video gives 0.5 × 720 = 360 degrees.
     */
    private int returnAngleBasedOnCurrentTime(int pos) {
        double currentposition = pos;
        double totalLength = playerOne.getDuration();
        double ratio = currentposition / totalLength;
        return (int) (ratio * 720);
    }

    /**
     * Starting the sync loop with post rather than running it directly lets the player start
     * before the first position read.
     */
    private void playFramePlayerOne() {
        playerOnePlaying = true;
        playerOne.start();
        playPauseOneIcon.setImageResource(R.drawable.wheel_pause_btn);

        handlerOne.post(runnablePlayerOne);
    }

    /**
     * Guarded by the playing flag, so it does nothing when playback was not started here.
     * destroyPlayerOne depends on that when player one never played.
     */
    private void pauseFramePlayerOne() {
        if (playerOnePlaying) {
            playerOnePlaying = false;
            playerOne.pause();
            playPauseOneIcon.setImageResource(R.drawable.wheel_play_btn);
            handlerOne.removeCallbacks(runnablePlayerOne);
        }

    }

    /**
     * Hands the path, Uri and extracted metadata to player one and wires its listeners. The
     * prepared listener both restores the position and resumes playback, so position and playing
     * flag must be set before this runs.
     */
    private void setupFramePlayerOne() {

        mediaInfo = MediaInfoExtractor.extract(this, videoUri);
        playerOne.setVideoPath(videoPath, videoUri, mediaInfo);

        playerOne.setOnPreparedListener(player -> {
            // A zero position means a fresh start at the two-frame offset; otherwise the saved
            // position is restored and the wheel is moved to match.
            if (playerOnePosition == 0) {
                playerOne.seekTo(FramePlayerOneIntervals());
            } else {
                playerOne.seekTo(playerOnePosition);
                wheelOne.setDegreesAngle(returnAngleBasedOnCurrentTime(playerOnePosition), false);
            }

            // Resumes playback only if it was running before a recreate, as restored from
            // "framePlayerOneWasInPlayback".
            if (playerOnePlaying) {
                playFramePlayerOne();
            }
        });

        playerOne.setOnCompletionListener(player -> playerCompleted());
        playerOne.setOnErrorListener((player, what, extra, errorMessage) -> {

            // A missing codec instance gets its own message with the "Send Log" button hidden; any
            // other error shows the generic video-error text with the button offered.
            if (what == FramePlayerView.ERROR_NO_CODEC_INSTANCE) {
                if (!maxCodecErrorShown) {
                    maxMediaCodecInstanceDialog("Please make sure that you do not have any camera/video applications open in the background. If you keep getting this message, please send us an email.", true, errorMessage);
                }
            } else {
                if (!maxCodecErrorShown) {
                    maxMediaCodecInstanceDialog(getResources().getString(R.string.videoError), false, errorMessage);
                }
            }
            // Set after either branch, so a second error from either player opens no second
            // dialog.
            maxCodecErrorShown = true;
            return false;
        });
    }

    /**
     * Wheel one stays within positive angles; its listener tracks animation state, seeks on user
     * drags, pauses on touch, and seeks player one when the wheels are linked.
     */
    private void setupWheelView() {
        wheelOne.setOnlyPositiveValues(true);
        wheelOne.setListener(new WheelView.Listener() {
            @Override
            public void onAnimationStarted() {
                super.onAnimationStarted();

                // The animating flags let back press and onResume cancel a running wheel animation
                // before the players are destroyed.
                wheelOneAnimating = true;
            }

            @Override
            public void onAnimationEnded() {
                super.onAnimationEnded();

                wheelOneAnimating = false;
            }

            @Override
            public void onPlayersLinked(int linkPos) {
                super.onPlayersLinked(linkPos);
                // The first link callback after a restore seeks to the saved angle and clears the
                // flag; every later one seeks to the angle the wheel passes in.
                if (restoringLinkedPlayers) {
                    restoringLinkedPlayers = false;
                    handlePlayersLinkedSeeking(linkedWheelOneAngle);
                } else {
                    handlePlayersLinkedSeeking(linkPos);
                }
            }

            @Override
            public void onTouchListener() {

                // A touch during the one-second pause after completion cancels the pending
                // restart, so the video stays where the user grabbed it.
                restartHandlerOne.removeMessages(0);

                // When playing, the player is paused, the wheel is snapped to the actual position
                // and the sync loop is stopped, so the loop does not fight the user's drag.
                if (playerOne.isPlaying()) {
                    playerOne.pause();
                    playPauseOneIcon.setImageResource(R.drawable.wheel_play_btn);
                    wheelOne.setDegreesAngle(returnAngleBasedOnCurrentTime(playerOne.getCurrentPosition()), false);
                    handlerOne.removeCallbacks(runnablePlayerOne);
                }
            }

            @Override
            public void onRotationChanged(double angle, boolean fromUser) {
                // Only user drags seek; angles set by code, such as the sync loop, come back with
                // fromUser false and are ignored.
                if (fromUser) {
                    int degree = (int) Math.round(wheelOne.getDegreesAngle());
                    double ratio = wheelOne.getDegreesAngle();
                    // At an angle of exactly 0 no seek happens.
                    if (ratio != 0) {
                        double videoLength = playerOne.getDuration();
                        // Inverse of returnAngleBasedOnCurrentTime, using the rounded angle. For
                        // example, 360 degrees on a 3000 ms video gives 3000 / 720 × 360 = 1500
                        // ms.
                        ratio = videoLength / 720.0 * degree;
                        playerOne.seekTo((int) ratio);
                        playerOnePosition = (int) ratio;
                        playerOnePlaying = false;
                    }
                }
            }

            @Override
            public void onDoubleTap(boolean transparent) {
                // A double tap switches the wheel holder between fully transparent and the
                // translucent dark background.
                if (transparent) {
                    wheelHolderOne.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    wheelHolderOne.setBackgroundColor(Color.parseColor("#70000000"));
                }
            }
        });
    }

    /**
     * Builds player two from the picked path. It mirrors setupFramePlayerOne, except that the
     * frame offset comes from the static playerTwoFrames and no metadata is passed.
     */
    private void setupFramePlayerTwo() {

        // Player two is looked up only here, so playerTwo stays null until a compare video is set
        // up; destroyPlayerTwo checks for that.
        playerTwo = findViewById(R.id.mFramePlayerViewTwo);
        playerTwo.setVideoPath(playerTwoPath);

        playerTwo.setOnPreparedListener(two -> {
            // Same fresh-start versus restore seek as player one, using FramePlayerTwoIntervals.
            if (playerTwoPosition == 0) {
                playerTwo.seekTo(FramePlayerTwoIntervals());
            } else {
                playerTwo.seekTo(playerTwoPosition);
                wheelTwo.setDegreesAngle(returnAngleTwoBasedOnCurrentTime(playerTwoPosition), false);
            }

            if (playerTwoPlaying) {
                playFramePlayerTwo();
            }
        });

        playerTwo.setOnCompletionListener(two -> playerTwoCompleted());
        playerTwo.setOnErrorListener((two, what, extra, errorMessage) -> {

            if (what == FramePlayerView.ERROR_NO_CODEC_INSTANCE) {
                if (!maxCodecErrorShown) {
                    maxMediaCodecInstanceDialog("Please ensure that you do not have any camera/video applications open in the background. If you keep getting this message, after closing all background apps, it could be that your device only supports one player instance.", false, errorMessage);
                }
            } else {
                if (!maxCodecErrorShown) {
                    maxMediaCodecInstanceDialog(getResources().getString(R.string.videoError), false, errorMessage);
                }
            }
            maxCodecErrorShown = true;
            return false;
        });
    }

    // Player Two

    private int FramePlayerTwoIntervals() {

        // The long frame count goes through a String so that parseInt yields an int; a count above
        // the int range makes parseInt throw.
        int playerFrames = Integer.parseInt(String.valueOf(playerTwoFrames));

        // Two frames' length of the compare video. For example, 4000 ms and 200 frames give 20,
        // then 40 ms.
        double ratio = playerTwo.getDuration() / playerFrames;
        ratio = ratio * 2;
        return (int) ratio;
    }

    /**
     * Same position-to-angle mapping as returnAngleBasedOnCurrentTime, using player two's
     * duration.
     */
    private int returnAngleTwoBasedOnCurrentTime(int pos) {
        double currentposition = pos;
        double totalLength = playerTwo.getDuration();
        double ratio = currentposition / totalLength;
        return (int) (ratio * 720);
    }

    private void playFramePlayerTwo() {
        // Playback starts only when playerTwo reports that its internal player exists.
        if (playerTwo.playerTwoIsNotNull()) {
            playerTwoPlaying = true;
            playerTwo.start();
            playPauseTwoIcon.setImageResource(R.drawable.wheel_pause_btn);

            handlerTwo.post(runnablePlayerTwo);
        }
    }

    /**
     * Guarded by the playing flag like pauseFramePlayerOne. When no compare video was chosen the
     * flag is false, so a null playerTwo is never touched here.
     */
    private void pauseFramePlayerTwo() {
        if (playerTwoPlaying) {
            playerTwoPlaying = false;
            playerTwo.pause();
            playPauseTwoIcon.setImageResource(R.drawable.wheel_play_btn);
            handlerTwo.removeCallbacks(runnablePlayerTwo);
        }
    }

    /**
     * Runs after a compare video is chosen, both fresh and on restore. It is what makes both
     * wheels touchable, because initViews left wheel two untouchable.
     */
    private void setupWheelViewTwo() {
        wheelTwo.setOnlyPositiveValues(true);
        wheelTwo.setEndLock(true);
        wheelTwo.setTouchable(true);
        wheelOne.setTouchable(true);
        wheelTwo.setListener(new WheelViewTwo.Listener() {
            @Override
            public void onTouchListener() {

                // Cancels a pending loop-back restart of player two, as wheel one's touch handler
                // does for player one.
                if (restartHandlerTwo != null) {
                    restartHandlerTwo.removeMessages(0);
                }
                if (playerTwo.isPlaying()) {
                    playerTwo.pause();
                    playPauseTwoIcon.setImageResource(R.drawable.wheel_play_btn);

                    wheelTwo.setDegreesAngle(returnAngleTwoBasedOnCurrentTime(playerTwo.getCurrentPosition()), false);
                    if (handlerTwo != null) {
                        handlerTwo.removeCallbacks(runnablePlayerTwo);
                    }

                }

            }

            @Override
            public void onRotationChanged(double angle, boolean fromUser) {
                // User drags seek player two with the same degree-to-ms mapping as wheel one, but
                // only when playerTwo can seek.
                if (fromUser) {
                    int degree = (int) Math.round(wheelTwo.getDegreesAngle());
                    double ratio = wheelTwo.getDegreesAngle();
                    if (ratio != 0) {
                        if (playerTwo != null && playerTwo.canSeek()) {
                            double videoLength = playerTwo.getDuration();
                            ratio = videoLength / 720.0 * degree;
                            playerTwo.seekTo((int) ratio);
                            playerTwoPosition = (int) ratio;
                            playerTwoPlaying = false;
                            ///----------- LINKED
                            if (playersLinked) {
                                // Both branches set wheel one to degree + (wheelOneLinkPos −
                                // wheelTwoLinkPos). For example, with link angles 200 and 150 and
                                // wheel two at 300, wheel one is sent to 350; with 150 and 200 it
                                // is sent to 250.
                                if (wheelOneLinkPos > wheelTwoLinkPos) {
                                    int toAddToWheelOne = wheelOneLinkPos - wheelTwoLinkPos;
                                    int wheelOneAngle = degree + toAddToWheelOne;
                                    wheelOne.onPlayersLinkedScroll(wheelOneAngle);
                                } else {
                                    int toSubtractFromWheelOne = wheelTwoLinkPos - wheelOneLinkPos;
                                    int wheelOneAngle = degree - toSubtractFromWheelOne;
                                    Log.e("Pos", "TO SEEEEEK ---- " + wheelOneAngle);
                                    wheelOne.onPlayersLinkedScroll(wheelOneAngle);
                                }
                            }
                            ///----------- END_LINKED
                        } else {
                            Log.e("Whould have Crashed", "CantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeekCantSeek");

                        }

                    }
                } else {
                    // Angles set by code, such as player two's sync loop, also carry wheel one
                    // along while linked. Linked playback therefore moves both wheels even though
                    // only wheel two is driven.
                    if (playersLinked) {
                        int degree = (int) Math.round(wheelTwo.getDegreesAngle());

                        if (wheelOneLinkPos > wheelTwoLinkPos) {
                            int toAddToWheelOne = wheelOneLinkPos - wheelTwoLinkPos;
                            int wheelOneAngle = degree + toAddToWheelOne;
                            wheelOne.onPlayersLinkedScroll(wheelOneAngle);
                        } else {
                            int toSubtractFromWheelOne = wheelTwoLinkPos - wheelOneLinkPos;
                            int wheelOneAngle = degree - toSubtractFromWheelOne;

                            wheelOne.onPlayersLinkedScroll(wheelOneAngle);
                        }
                    }
                }
            }

            @Override
            public void onDoubleTap(boolean transparent) {
                // Same transparent/translucent toggle as wheel one, on wheel two's holder.
                if (transparent) {
                    wheelHolderTwo.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    wheelHolderTwo.setBackgroundColor(Color.parseColor("#70000000"));
                }
            }

            @Override
            public void animationStarted() {
                super.animationStarted();
                wheelTwoAnimating = true;
            }

            @Override
            public void onAnimationEnded() {
                super.onAnimationEnded();
                wheelTwoAnimating = false;
            }
        });
    }

    /**
     * Only hides the ad library's banner when it is already initialised; nothing is loaded or
     * shown here.
     */
    private void initAds() {
        //Appodeal Banner
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
    }

    /**
     * Returns a copy rotated 90 degrees clockwise, swapping its size; for example, 1920×1080
     * becomes 1080×1920. Save step one uses it for portrait videos whose metadata says 90.
     */
    private Bitmap checkRotation(Bitmap source) {

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * On API 28 and later, moves layouts away from a display cutout: in portrait, the top bar is
     * pushed down; in landscape, the player area or single controls are pushed right. Without a
     * cutout, or below API 28, nothing changes.
     */
    private void setTopPaddingForNotch() {

        // Any exception here, including missing window insets, is printed and the layout is left
        // unchanged.
        try {

            FrameLayout.LayoutParams layoutParams;
            // The handle's x is read after layout; setViewTreeObserver only calls this once all
            // four tracked views have been laid out.
            int downDropperxPos = (int) downDropper.getX();


            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                 layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

                if (cutout != null) {

                    List<Rect> cutoutRects = cutout.getBoundingRects();
                    int rightNotchValue = 0;
                    // Only the last bounding rect's right edge survives the loop.
                    for (int i = 0; i < cutoutRects.size(); i++) {
                        rightNotchValue = cutoutRects.get(i).right;
                    }
                    if (portrait) {
                        // The container moves down only when the cutout has a top inset and
                        // reaches horizontally at least as far as the drop-down handle.
                        if (cutout.getSafeInsetTop() != 0 && rightNotchValue >= downDropperxPos) {
                            // For example, a 90 px top inset gives an 83 px top margin.
                            layoutParams.topMargin = cutout.getSafeInsetTop()-7;
                            allToHideContainer.setLayoutParams(layoutParams);
                        }
                    }else{


                        // Landscape uses the last bounding rect's bottom edge instead.
                        List<Rect> cutoutBoundingRects = cutout.getBoundingRects();
                        int BottomNotchValue = 0;
                        for (int i = 0; i < cutoutBoundingRects.size(); i++) {
                            BottomNotchValue = cutoutBoundingRects.get(i).bottom;
                        }

                        // With a left inset, if the notch reaches down to the wheel holder's top,
                        // the whole player area is moved right by the inset. Otherwise only the
                        // done-drawing button and play/pause control are moved, each when the
                        // notch reaches them.
                        if (cutout.getSafeInsetLeft() != 0) {

                            if (BottomNotchValue >= wheelHolderOne.getY()) {
                                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                layoutParams.leftMargin = cutout.getSafeInsetLeft();
                                playerViewHolder.setLayoutParams(layoutParams);
                            } else {
                                //Same for the done drawing and play pause one

                                if (BottomNotchValue <= 148) {
                                    // The button's params are replaced with a fixed 147×147 px
                                    // size and a left margin equal to the inset; this applies only
                                    // when the notch bottom is at most 148 px.
                                    RelativeLayout.LayoutParams doneDrawingLayoutparams = new RelativeLayout.LayoutParams(147,147);
                                    doneDrawingLayoutparams.leftMargin = cutout.getSafeInsetLeft();
                                    doneDrawingLayout.setLayoutParams(doneDrawingLayoutparams);
                                }
                                // The play/pause control gets fixed 46×46 px params with the inset
                                // as left margin when the notch bottom reaches its top.
                                if (BottomNotchValue >= playPauseOneLayout.getY()) {
                                    RelativeLayout.LayoutParams playpauseoneParams = new RelativeLayout.LayoutParams(46,46);
                                    playpauseoneParams.leftMargin = cutout.getSafeInsetLeft();
                                    playPauseOneLayout.setLayoutParams(playpauseoneParams);
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown instead of the name dialog when either video is flipped; OK only closes it.
     */
    public void ImageFlippedAlert() {

        Typeface titleTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View customView1 = View.inflate(getApplicationContext(), R.layout.dialog_image_or_video, null);

        TextView title = customView1.findViewById(R.id.title);
        TextView desc = customView1.findViewById(R.id.dialog_desc);

        title.setText("Video is flipped");
        desc.setText("Unfortunately, You can't save the file when the video is flipped. Please flip the video back to it's original rotation before saving.");

        desc.setGravity(Gravity.CENTER_HORIZONTAL);

        title.setTypeface(titleTypeface);
        desc.setTypeface(titleTypefaceLight);

        // The button styling below works only after show(), because AlertDialog creates its
        // buttons then.
        builder1.setPositiveButton("OK", (dialog1, which1) -> dialog1.dismiss());
        builder1.setView(customView1);
        AlertDialog alertCheckForExperience = builder1.create();
        alertCheckForExperience.show();
        alertCheckForExperience.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(titleTypeface);
        alertCheckForExperience.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
    }

    /**
     * Asks for the image name and starts the three-step save. It is reached only when a compare
     * video exists and neither video is flipped.
     */
    public void ImageAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View customView = LayoutInflater.from(this).inflate(R.layout.activity_custom_dialog, null);
        TextView tv = customView.findViewById(R.id.title);
        EditText et = customView.findViewById(R.id.edit1);
        TextView alertDesc = customView.findViewById(R.id.alertdesc);
        et.setHint(R.string.alert_dialog_image_hint);
        tv.setText(R.string.alert_dialog_image_title);
        alertDesc.setVisibility(View.GONE);
        Typeface titleTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        // The keyboard is hidden at creation and again on cancel and timestamp.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        tv.setTypeface(titleTypeface);
        et.setTypeface(titleTypefaceLight);
        // The neutral button gets no listener here; it receives one after show(), which stops it
        // from closing the dialog.
        builder.setNeutralButton("Use Time Stamp", null);
        builder.setPositiveButton("OK", (dialog, which) -> {
            // An empty name reopens this dialog, since the positive button has already closed the
            // current one, and shows a toast.
            if (!et.getText().toString().isEmpty()) {
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Apostrophes are removed and ".jpeg" is appended when missing. For example,
                // "Tom's swing" becomes "Toms swing.jpeg", and "a.jpeg" is kept as is.
                if (et.getText().toString().contains("'")) {
                    imageName = et.getText().toString().replace("'", "");
                } else {
                    imageName = et.getText().toString();
                }
                if (!imageName.endsWith(".jpeg")) {
                    imageName = imageName + ".jpeg";
                }
                dialog.dismiss();
                // The save runs as a chain of bitmapAsyncTask runs, each scheduling the next in
                // onPostExecute, starting at step "first".
                saveStep = "first";
                new bitmapAsyncTask().execute();

            } else {
                ImageAlert();
                new CustomToastMessage(this, "Please enter an image name");
            }

        });
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            InputMethodManager imm1 = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm1 != null) {
                imm1.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
            dialog.dismiss();
        });
        builder.setView(customView);
        AlertDialog d = builder.create();
        d.show();
        d.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(titleTypeface);
        d.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(titleTypeface);
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(titleTypeface);
        d.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_grey));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getApplicationContext().getResources().getColor(R.color.dialog_buttons_blue));
        // Fills the field with the current time formatted as year_month_day_hour_minute_second,
        // leaving the dialog open so the user can still edit or confirm it.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
            @SuppressLint("SimpleDateFormat") String timeLog = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            InputMethodManager imm2 = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm2 != null) {
                imm2.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
            et.setText(timeLog);
        });
        et.setOnEditorActionListener((v, actionId, event) -> {
            // The Enter key, or the keyboard's Done action, acts like pressing OK. The && binds
            // first, so Done counts even when event is null.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return false;
        });
    }

    /**
     * Renders the view into a bitmap of its own size. When flipped, the canvas is mirrored about
     * the vertical centre line first, so the capture matches a flipped player.
     */
    public Bitmap getBitmapFromView(View view, boolean flipped) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        if(flipped) {
            canvas.scale(-1, 1, view.getWidth() / 2f, view.getHeight() / 2f);
        }

        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Joins the two captures and lays the shapes bitmap over the top-left corner. For example, in
     * portrait two 1080×800 captures become 1080×1600 with the second at y = 800; in landscape
     * they sit side by side.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s, Bitmap ShapeBitmap) {
        Bitmap cs = null;
        if (portrait) {
            cs = Bitmap.createBitmap(c.getWidth(), c.getHeight() + s.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(c, 0f, 0f, null);
            comboImage.drawBitmap(s, 0f, c.getHeight(), null);
            comboImage.drawBitmap(ShapeBitmap, 0f, 0f, null);
        }else{
            cs = Bitmap.createBitmap(c.getWidth() + s.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(c, 0f, 0f, null);
            comboImage.drawBitmap(s, c.getWidth(), 0f, null);
            comboImage.drawBitmap(ShapeBitmap, 0f, 0f, null);
        }
        return cs;
    }

    /**
     * Click handler for the shape buttons. The angle tool adds a fixed-size shape at once; arrow,
     * rectangle, circle and line attach the drag overlay and set the type it will draw; freehand
     * hands over to StartFreeHand. The shapes panel closes in every case.
     */
    public void onShapeButtonClicked(View v) {
        switch (v.getId()) {
            case R.id.btnAngle:

                // The overlay is added and then removed again below, so this case leaves it
                // detached.
                AddDrawView();
                // The angle starts 200 px right of and 300 px above the centre of shapesView.
                int posX =  +shapesView.getWidth() / 2 + 200;
                int posY =  shapesView.getHeight() / 2 - 300;

                ListDrawShape = new ArrayList<DrawShape>();
                ListDrawShape.add(new DrawShape());
                DrawShape dShape = ListDrawShape.get(0);
                dShape.setShape(posX, posY, posX + 200, posY + 200, 5, mColor);

                // Type 5 with a fixed 300×300 size and 2 as the last argument, the value DrawView
                // passes for its default direction.
                shapesView.createNewShape(getApplicationContext(), dShape.shapeType, dShape.startX, dShape.startY, 300, 300, dShape.color,2);

                ListDrawShape.clear();
                shapesView.invalidate();

                shapesFrame.removeView(drawView);
                break;

            case R.id.btnArrow:
                AddDrawView();
                // The overlay is attached on top; the type takes effect on the next drag in
                // DrawView.onTouchEvent.
                CurrentShapeSellected = 2;
                break;

            case R.id.btnRectangle:
                AddDrawView();
                CurrentShapeSellected = 1;
                break;

            case R.id.btnCircle:
                AddDrawView();
                CurrentShapeSellected = 3;
                break;

            case R.id.btnLine:
                AddDrawView();
                CurrentShapeSellected = 4;
                break;

            case R.id.btnFreeHand:
                // The drag overlay is removed so touches reach freeDrawView.
                shapesFrame.removeView(drawView);
                    StartFreeHand();
                break;
        }
        shapesViewLayout.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Click handler for the colour buttons. It sets mColor from the matching resource, pushes it
     * to freeDrawView if one exists, and closes the colour panel; the next drag shape picks the
     * colour up on touch-down.
     */
    public void ColorOnCLick(View v) {
        switch (v.getId()) {
            case R.id.btnRedColor:
                mColor = getApplicationContext().getResources().getColor(R.color.draw_ref);
                SetFreeHandColor();
                break;

            case R.id.btnWhiteColor:
                mColor = getApplicationContext().getResources().getColor(R.color.draw_white);
                SetFreeHandColor();
                break;

            case R.id.btnBlueColor:
                mColor = getApplicationContext().getResources().getColor(R.color.draw_blue);
                SetFreeHandColor();
                break;

            case R.id.btnYellowColor:
                mColor = getApplicationContext().getResources().getColor(R.color.draw_yellow);
                SetFreeHandColor();
                break;

            case R.id.btnGreenColor:
                mColor = getApplicationContext().getResources().getColor(R.color.draw_green);
                SetFreeHandColor();
                break;
        }
        colorViewLayout.setVisibility(RelativeLayout.GONE);
    }

    ///////////////////////////////////////////////////////
    ////////////        Drawing Methods        ///////////
    /////////////////////////////////////////////////////

    private void StartFreeHand() {

        // freeDrawView is looked up here, so SetFreeHandColor and the undo button only reach it
        // after freehand has been used once.
        freeHandActive = true;
        freeDrawView = findViewById(R.id.freeHandDrawView);
        // Clearing resets previous ones:
        freeDrawView.undoAll();
        ///
        float thickness = getSharedPreferences("Settings", MODE_PRIVATE).getFloat("shapeThickness",0);
        // Exact float matches map the thickness setting to pixel widths; for example, 1.6 gives 9
        // px. Any other value, including the default 0, leaves the width as it was.
        if (thickness == 1.0f){
            freeDrawView.setPaintWidthPx(5);
        }
        if (thickness == 1.3f){
            freeDrawView.setPaintWidthPx(7);
        }
        if (thickness ==1.6f){
            freeDrawView.setPaintWidthPx(9);
        }
        if (thickness ==1.9f){
            freeDrawView.setPaintWidthPx(11);
        }
        if (thickness == 2.1f){
            freeDrawView.setPaintWidthPx(12);
        }
        if (thickness ==2.5f){
            freeDrawView.setPaintWidthPx(14);
        }
        if (thickness == 2.8f){
            freeDrawView.setPaintWidthPx(15.5f);
        }
        if (thickness == 3.1f){
            freeDrawView.setPaintWidthPx(17);
        }
        // Colour is applied last, so a colour chosen before freehand mode carries over.
        freeDrawView.setEnabled(true);
        freeDrawView.setVisibility(View.VISIBLE);
        SetFreeHandColor();

        freeDrawView.setOnPathDrawnListener(new PathDrawnListener() {
            @Override
            public void onNewPathDrawn() {
                // Each finished stroke is also recorded in shapesView as type 6 with zero bounds.
                // The undo button uses that entry to undo the stroke in freeDrawView as well.
                shapesView.createNewShape(getApplicationContext(), 6, 0, 0, 0, 0, mColor, 0);
                ListDrawShape.clear();
                shapesView.invalidate();
                shapesFrame.removeView(drawView);
                // The done button slides in only if it is not already shown.
                if (!keepShapeSelectedVisible) {
                    doneDrawingLayout.setVisibility(RelativeLayout.VISIBLE);
                    doneDrawingLayout.startAnimation(shouldKeepShapeSelectedInFromLeftAnimation());
                }
            }

            @Override
            public void onPathStart() {

            }
        });
    }

    /**
     * Safe to call before freehand is used: with no freeDrawView yet, only mColor has changed.
     */
    private void SetFreeHandColor() {
        if (freeDrawView != null) {
            freeDrawView.setPaintColor(mColor);
        }
    }

    /**
     * Transparent overlay on which a drag draws a preview of the chosen shape. On release it
     * passes the shape's corner, size and direction to shapesView, then either stays for another
     * shape or detaches itself, depending on the "keepShapeSelected" setting.
     */
    protected class DrawView extends View {

        private float mX, mY, pX, pY;
        Paint paint;

        public DrawView(Context context) {
            super(context);
            // The thickness setting is treated as dp; the default 0 falls back to 2 dp.
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            /////
            float thickness = getSharedPreferences("Settings",MODE_PRIVATE).getFloat("shapeThickness", 0);
            if (thickness == 0.0f){
                paint.setStrokeWidth(dpConvert.convertDpToPixel(2, context));
            }else{
                paint.setStrokeWidth(dpConvert.convertDpToPixel(thickness, context));
            }
            ////
            paint.setAlpha(255);
            paint.setAntiAlias(true);
            // Writes the outer list, so building a new DrawView throws away any shape in progress.
            ListDrawShape = new ArrayList<DrawShape>();
        }

        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);

            // Only the first entry is previewed; outside a drag the list is empty and nothing is
            // drawn.
            if (ListDrawShape.size() > 0) {
                // draw the shape that is currently being dragged
                DrawShape dShape = ListDrawShape.get(0);

                float startX = dShape.startX;
                float startY = dShape.startY;
                float endX = dShape.endX;
                float endY = dShape.endY;

                switch (dShape.shapeType) {
                    case 1://rect
                        paint.setStyle(Paint.Style.STROKE);
                        float left, right, top, bottom;
                            // Orders the two drag corners into left < right and top < bottom,
                            // whichever way the drag went. For example, start (100,100) and end
                            // (40,160) give left 40, right 100, top 100, bottom 160.
                            if (dShape.endX < dShape.startX && dShape.endY < dShape.startY) {
                                left = dShape.endX;
                                right = dShape.startX;
                                top = dShape.endY;
                                bottom = dShape.startY;
                            }
                            else if (dShape.endX < dShape.startX && dShape.endY > dShape.startY) {
                                left = dShape.endX;
                                right = dShape.startX;
                                top = dShape.startY;
                                bottom = dShape.endY;
                            }
                            else if (dShape.endX > dShape.startX && dShape.endY < dShape.startY){
                                left = dShape.startX;
                                right = dShape.endX;
                                top = dShape.endY;
                                bottom = dShape.startY;
                            }
                            else {
                                left = dShape.startX;
                                right = dShape.endX;
                                top = dShape.startY;
                                bottom = dShape.endY;
                            }

                            RectF rect = new RectF(left, top, right, bottom);

                        canvas.drawRect(rect, paint);
                        break;
                    case 2://arrow
                        // The arrow is drawn filled, so both the shaft and the head come out
                        // solid.
                        paint.setStyle(Paint.Style.FILL);
                        float x_2, y_2;
                        // Vector from the drag's end back to its start; the head's tip is the
                        // start point.
                        x_2 = startX - endX;
                        y_2 = startY - endY;
                        Path endArrow = new Path();
                        endArrow.setFillType(Path.FillType.EVEN_ODD);
                        // The head's base lies 90 % of the way from end to start, and the two
                        // wings sit 10 % of the vector away on either side of it. For example, end
                        // (0,0) and start (100,0) give base (90,0), wings (90,−10) and (90,10),
                        // and tip (100,0).
                        float arrowXStart_2 = endX + (x_2 * 0.9f);
                        float arrowYStart_2 = endY + (y_2 * 0.9f);
                        float endArrowX_2 = arrowXStart_2 + (y_2 * 0.1f);
                        float endArrowY_2 = arrowYStart_2 - (x_2 * 0.1f);
                        endArrow.moveTo(endArrowX_2, endArrowY_2);
                        endArrow.lineTo(startX, startY);
                        endArrow.lineTo(arrowXStart_2 - (y_2 * 0.1f), arrowYStart_2 + (x_2 * 0.1f));
                        endArrow.lineTo(endArrowX_2, endArrowY_2);
                        endArrow.lineTo(endArrowX_2, endArrowY_2);
                        endArrow.close();
                        // The shaft runs from the end point to the head's base, so it does not
                        // overlap the tip.
                        canvas.drawLine(endX, endY, startX - x_2 * 0.1f, startY - y_2 * 0.1f, paint);
                        canvas.drawPath(endArrow, paint);
                        SharedPreferences preferencesTwoo = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        String showDots = preferencesTwoo.getString("showDots", "");
                        // With the "showDots" setting at "yes", a 5 px dot marks the arrow's tail;
                        // line shapes get dots at both ends.
                        if (showDots.equals("yes")) {
                            canvas.drawCircle(endX, endY, 5, paint);
                        }
                        break;
                    case 3://Circle
                        paint.setStyle(Paint.Style.STROKE);
                        float leftOval, rightOval, topOval, bottomOval;
                        if (dShape.endX < dShape.startX && dShape.endY < dShape.startY) {
                            leftOval = dShape.endX;
                            rightOval = dShape.startX;
                            topOval = dShape.endY;
                            bottomOval = dShape.startY;
                        }
                        else if (dShape.endX < dShape.startX && dShape.endY > dShape.startY){
                            leftOval = dShape.endX;
                            rightOval = dShape.startX;
                            topOval = dShape.startY;
                            bottomOval = dShape.endY;
                        }
                        else if (dShape.endX > dShape.startX && dShape.endY < dShape.startY){
                            leftOval = dShape.startX;
                            rightOval = dShape.endX;
                            topOval = dShape.endY;
                            bottomOval = dShape.startY;
                        }
                        else {
                            leftOval = dShape.startX;
                            rightOval = dShape.endX;
                            topOval = dShape.startY;
                            bottomOval = dShape.endY;
                        }
                        RectF ovalRect = new RectF(leftOval, topOval, rightOval, bottomOval);
                        canvas.drawOval(ovalRect, paint);
                        break;
                    case 4://line
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawLine(dShape.startX, dShape.startY, dShape.endX, dShape.endY, paint);
                        SharedPreferences preferencesTwo = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                        String showDotss = preferencesTwo.getString("showDots", "");
                        if (showDotss.equals("yes")) {
                            canvas.drawCircle(dShape.startX, dShape.startY, 5, paint);
                            canvas.drawCircle(dShape.endX, dShape.endY, 5, paint);
                        }
                        break;
                }
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            // Down starts a shape at the touch point; move updates its far corner and redraws; up
            // commits it to shapesView and clears the preview.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The colour is read on each touch-down, so a colour change applies to the
                    // next shape.
                    paint.setColor(mColor);
                    mX = event.getX();
                    mY = event.getY();
                    // Adds an empty shape that move and up then read at index 0.
                    ListDrawShape.add(new DrawShape());
                    drawState = 5;
                    break;
                case MotionEvent.ACTION_MOVE:
                    pX = event.getX();
                    pY = event.getY();
                    DrawShape dShape = ListDrawShape.get(0);
                    // Start stays at the touch-down point and the end follows the finger.
                    dShape.setShape(mX, mY, pX, pY, CurrentShapeSellected, mColor);
                    ListDrawShape.add(0, dShape);
                    invalidate();
                    break;
                // A tap with no move event commits the zero-initialised shape from touch-down.
                case MotionEvent.ACTION_UP:
                    drawFinished = true;

                    dShape = ListDrawShape.get(0);
                    // The signs of the drag decide the direction code: up-left is 0, up-right 1,
                    // down-right 3, and everything else is 2 (down-left, or any drag with a zero
                    // component). For example, (100,100) to (60,150) gives −40, +50 and code 2.
                    float x_2 = dShape.endX - dShape.startX;
                    float y_2 = dShape.endY - dShape.startY;
                    int diffCheck = 2;
                    drawState = 2;

                    if (x_2 < 0 && y_2 < 0) {//-X -- -y Left top
                        drawState = 0;
                        diffCheck = 0;
                    } else if (x_2 > 0 && y_2 > 0) {//x -- y Right Bottom
                        diffCheck = 3;
                        drawState = 3;
                    } else if (x_2 > 0 && y_2 < 0) {//x -- -y right Top
                        drawState = 1;
                        diffCheck = 1;
                    }

                    // shapesView receives the start corner, the absolute width and height, and the
                    // direction code; in that example, a width of 40 and a height of 50.
                    float differenceX = x_2 < 0 ? x_2 * -1 : x_2;
                    float differenceY = y_2 < 0 ? y_2 * -1 : y_2;
                    shapesView.createNewShape(getApplicationContext(), dShape.shapeType, dShape.startX, dShape.startY, differenceX, differenceY, dShape.color, diffCheck);
                    // Clearing the list stops the preview, so onDraw draws nothing until the next
                    // touch-down.
                    ListDrawShape.clear();
                    invalidate();

                    // With "keepShapeSelected" at "yes", the overlay stays for further shapes of
                    // the same type and the done button is shown. Otherwise the button is hidden
                    // and the overlay detaches at once.
                    if (keepShapeSelected != null && keepShapeSelected.equals("yes")) {
                        if (!keepShapeSelectedVisible) {
                            doneDrawingLayout.setVisibility(RelativeLayout.VISIBLE);
                            doneDrawingLayout.startAnimation(shouldKeepShapeSelectedInFromLeftAnimation());
                        }
                    } else {
                        if (doneDrawingLayout.getVisibility() == View.VISIBLE) {
                            doneDrawingLayout.setVisibility(View.GONE);
                        }
                        shapesFrame.removeView(drawView);
                    }

                    break;
            }
            return true;
        }
    }

    /**
     * Removing first avoids adding a view that already has a parent, which would throw.
     */
    private void AddDrawView() {
        shapesFrame.removeView(drawView);
        shapesFrame.addView(drawView);
    }

    /**
     * A shape's two corners, type code and colour; DrawView reads it in onDraw and in
     * onTouchEvent.
     */
    private class DrawShape {
        float startX, startY, endX, endY;
        int shapeType;
        public int color;

        void setShape(float startX, float startY, float endX, float endY, int shapeType, int color) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.shapeType = shapeType;
            this.color = color;
        }
    }

    /**
     * Slides its view down from one parent height above into place in 100 ms and keeps the end
     * position.
     */
    private Animation inFromTopAnimation() {
        Animation inFromTop = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromTop.setDuration(100);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        inFromTop.setFillAfter(true);
        return inFromTop;
    }

    /**
     * Slides its view up by one parent height and keeps it there. It also starts a thread that
     * waits the same duration and then, on the UI thread, hides the tools bar and shows the
     * drop-down handle, so every call has that side effect.
     */
    private Animation outToTopAnimation(int duration) {
        Animation outToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f);
        outToTop.setDuration(duration);
        outToTop.setInterpolator(new AccelerateInterpolator());
        outToTop.setFillAfter(true);
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(duration);
                } catch (InterruptedException e) {
                    Log.e("Analyze - Line 263", e.toString());
                }
                runOnUiThread(() -> {
                    toolsButtonsLayout.setVisibility(View.GONE);
                    downDropper.setVisibility(View.VISIBLE);
                    toolsHiddenFlag = "no";
                });
            }
        };
        thr.start();
        return outToTop;
    }

    /**
     * Slide in from the left over 200 ms. The visibility flag is set when the animation is built,
     * not when it finishes.
     */
    private Animation shouldKeepShapeSelectedInFromLeftAnimation() {
        Animation shouldKeepShapeSelectedInFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        shouldKeepShapeSelectedInFromLeft.setDuration(200);
        shouldKeepShapeSelectedInFromLeft.setInterpolator(new AccelerateInterpolator());
        shouldKeepShapeSelectedInFromLeft.setFillAfter(true);
        keepShapeSelectedVisible = true;
        return shouldKeepShapeSelectedInFromLeft;
    }

    /**
     * Slide out to the left over 200 ms, clearing the visibility flag when built.
     */
    private Animation shouldKeepShapeSelectedOutToLeftAnimation() {
        Animation shouldKeepShapeSelectedInFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        shouldKeepShapeSelectedInFromLeft.setDuration(200);
        shouldKeepShapeSelectedInFromLeft.setInterpolator(new AccelerateInterpolator());
        shouldKeepShapeSelectedInFromLeft.setFillAfter(true);
        keepShapeSelectedVisible = false;
        return shouldKeepShapeSelectedInFromLeft;
    }

    /**
     * Each run does one step chosen by saveStep: background work in doInBackground, then
     * onPostExecute moves saveStep on and starts a new task for the next step. Each step therefore
     * runs after the previous one has finished.
     */
    @SuppressLint("StaticFieldLeak")
    private class bitmapAsyncTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Integer... voids) {

            switch (saveStep) {
            case "first":

                // The directory is created if missing. If external storage is unavailable,
                // storagePath is null and File(null, name) resolves the temporary file against the
                // working directory.
                File storagePath = getBaseContext().getExternalFilesDir("SavedImages");

                if (storagePath != null && !storagePath.exists()) {
                    if (storagePath.mkdir())
                        Log.i("Directory", "is created");
                }

                // The first step writes player one's frame as a PNG and returns a frame only if
                // that file exists afterwards; a failed write only prints the stack trace.
                File imageFile = new File(storagePath, "tempBitmap.png");

                try {
                    OutputStream fos = new FileOutputStream(imageFile);
                    Bitmap bitmapPlayer = playerOne.getBitmap();
                    bitmapPlayer.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (imageFile.exists()) {
                    int rotation = mediaInfo.rotation;
                    if (portrait) {
                        // Portrait video tagged 90 degrees: the frame is requested with height and
                        // width swapped and then rotated 90 degrees clockwise.
                        if (rotation == 90) {
                            return checkRotation(playerOne.getBitmap(playerOne.getPlayerHeight(), playerOne.getPlayerWidth()));
                        } else {
                            return playerOne.getBitmap();
                        }
                    }else{
                        return playerOne.getBitmap();
                    }
                }

                // With no temporary file this falls through to return null; onPostExecute still
                // moves on to step two with an empty image.
                break;

            case "second":

                return playerTwo.getBitmap();

            case "third":

                // Each zoom layout is captured mirrored when its player is flipped, then both are
                // combined with the shapes layer and written under the chosen name.
                Bitmap zoomOneBitmap = getBitmapFromView(zoomLayoutOne, playerOne.wasRotated());
                Bitmap zoomTwoBitmap = getBitmapFromView(zoomLayoutTwo, playerTwo.wasRotated());

                Bitmap shapesBitmap = getBitmapFromView(shapesView, false);

                Bitmap bitmap = combineImages(zoomOneBitmap, zoomTwoBitmap, shapesBitmap);
                storeImage(bitmap, imageName);
                break;
        }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            switch (saveStep) {

                case "first":
                    // Each frame is shown before the next step is started, so the zoom layouts
                    // captured in step three contain it.
                    imageViewOne.setImageBitmap(bitmap);
                    saveStep = "second";
                    new bitmapAsyncTask().execute();
                    break;

                case "second":
                    imageViewTwo.setImageBitmap(bitmap);
                    saveStep = "third";
                    new bitmapAsyncTask().execute();
                    break;

                case "third":
                    // Resetting saveStep ends the chain; the progress dialog is closed whatever
                    // the outcome.
                    saveStep = "";
                    progressDialog.dismiss();
                    // With no file written, no row is stored for it.
                    if (savedImagePath == null) {
                        new CustomToastMessage(CompareSwing.this, "Could not save the image");
                    } else {
                        new CustomToastMessage(CompareSwing.this, "Image Saved");
                        // The row goes to the main or the student table depending on the
                        // "fromMain" extra, keyed by imageId, and the helper is closed right
                        // after.
                        SQLiteHelper helper = new SQLiteHelper(getApplicationContext());

                        if (fromMain != null && fromMain.equals("yes")) {
                            helper.insertMainImage(imageId, savedImagePath, imageFileName);
                        } else {
                            helper.insertStudentImage(imageId, savedImagePath, imageFileName);
                        }
                        helper.close();
                    }
                    // The frames shown during the save are cleared, so the image views are empty
                    // again.
                    imageViewOne.setImageDrawable(null);
                    imageViewTwo.setImageDrawable(null);
                    break;
            }
        }
    }

    ///////////////////////////////////////////////////////
    ///////////////       Import bubble        ///////////
    /////////////////////////////////////////////////////

    private void linkPlayersDialog() {

        // Explains how to line both videos up before linking. The dialog cannot be cancelled, so
        // the only way out is the button that links the players.
        View checkBoxView = LayoutInflater.from(this).inflate(R.layout.dialog_player_import_experience, null);

        AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        deleteAlertBuilder.setView(checkBoxView);
        AppCompatCheckBox checkBox = checkBoxView.findViewById(R.id.appCompatCheckBox);
        LightFont description = checkBoxView.findViewById(R.id.sDesc);
        description.setText("Seek to the impact position of both videos and then press the link button. \n\nThis feature works best when using two videos with the same frame rate and playback speed");

        deleteAlertBuilder.setCancelable(false);
        deleteAlertBuilder.setPositiveButton("GOT IT!", (dialog, which) -> {
            // The players are linked; with the box ticked the preference is saved, so later presses
            // link or unlink without this explanation.
            if (checkBox.isChecked()) {
                SharedPreferences preferencesImport = getSharedPreferences("FromMain", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencesImport.edit();
                editor.putString("compareLinkButton", "yes");
                editor.apply();
            }
            handleLinkPlayerButton(false);
        });

        AlertDialog alertCheckForExperience = deleteAlertBuilder.create();
        alertCheckForExperience.show();
        alertCheckForExperience.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CompareSwing.this, R.color.dialog_buttons_blue));

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");
        alertCheckForExperience.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(titleTypeface);
    }

    ///////////////////////////////////////////////////////
    ///////////////      Activity Life Cycle      ///////
    /////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 404 is the request code of the send-log chooser, and any result from it ends the screen:
        // the "student" and "main" preferences are cleared, temporary files are deleted and both
        // players are destroyed.
        if (requestCode == 404) {
            new CustomToastMessage(this, "Thank you for sending us the log");

            SharedPreferences preferences = getSharedPreferences("FromMain", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("student", "");
            editor.putString("main", "");
            editor.apply();

            DeleteThumbs.deleteTempFiles(getBaseContext());

            destroyPlayerOne();
            destroyPlayerTwo();
            finish();
        }

        // 852 is the compare-video picker. The path arrives in the "Test" extra and is used only
        // when the result is OK and carries data.
        if (requestCode == 852 && resultCode == RESULT_OK && data != null) {
            playerTwoPath = data.getStringExtra("Test");
            // Player one pauses so both videos start from rest.
            pauseFramePlayerOne();
            playerTwoSelected = true;

            if (selectCompareVideoLayout != null && selectCompareVideoLayout.getVisibility() == View.VISIBLE) {
                selectCompareVideoLayout.setVisibility(View.GONE);
            }

            // The player is set up before the wheel because wheel two's listener calls into
            // playerTwo.
            setupFramePlayerTwo();

            setupWheelViewTwo();


        }

    }

    @Override
    public void onBackPressed() {

        // Order matters here: pending loops and restarts are removed first, then wheel animations
        // are cancelled and playback paused, then the players are torn down before the activity
        // finishes.
        removeAllCallbacks();

        if (wheelOneAnimating) {
            wheelOne.cancelAnimation();
        }

        if (wheelTwoAnimating) {
            wheelTwo.cancelAnimation();
        }

        if (playerOnePlaying) {
            pauseFramePlayerOne();
        }

        if (playerTwoPlaying) {
            pauseFramePlayerTwo();
        }

        destroyPlayerOne();
        destroyPlayerTwo();

        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops both 10 ms sync loops and both pending loop-back restarts; a null handler is skipped,
     * and any exception is printed.
     */
    private void removeAllCallbacks() {

        try {
            if (restartHandlerOne != null) {
                restartHandlerOne.removeMessages(0);
            }

            if (restartHandlerTwo != null) {
                restartHandlerTwo.removeMessages(0);
            }

            if (handlerOne != null) {
                handlerOne.removeCallbacks(runnablePlayerOne);
            }

            if (handlerTwo != null) {
                handlerTwo.removeCallbacks(runnablePlayerTwo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        // userLeaving is set by onUserLeaveHint, which runs before onPause; in that case the
        // screen is not tested and wasScreenOff is set to true.
        if (!userLeaving) {

            removeAllCallbacks();

            // isInteractive replaces isScreenOn from API 20; a missing power manager counts as
            // screen off.
            PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isScreenOn;
            if (Build.VERSION.SDK_INT >= 20) {
                if (mPowerManager != null) {
                    isScreenOn = mPowerManager.isInteractive();
                } else {
                    isScreenOn = false;
                }
            } else {
                if (mPowerManager != null) {
                    isScreenOn = mPowerManager.isScreenOn();
                } else {
                    isScreenOn = false;
                }
            }

            // onSaveInstanceState reads this flag: when the screen went off, it stores only
            // "shouldOnRestoreBeCalled" = false.
            wasScreenOff = !isScreenOn;

            // With the screen off, the current orientation is pinned; orientationReset tells
            // onResume to release the pin.
            if (!isScreenOn) {
                orientationReset = true;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portrait = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    portrait = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } else{
            wasScreenOff = true;
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (!userLeaving) {
            // After the screen was off, each existing player is moved forward by its two-frame
            // offset. For example, 1000 ms + 60 ms gives a seek to 1060. If a needed player is
            // gone, everything is torn down and the activity finishes.
            if (wasScreenOff) {
                // Both players must still exist, player two only once a compare video was chosen;
                // otherwise the else branch closes the activity.
                if (playerOne != null && playerOne.playerIsNotNull() && (!playerTwoSelected || playerTwo != null && playerTwo.playerTwoIsNotNull())) {

                    playerOnePosition = playerOne.getCurrentPosition() + FramePlayerOneIntervals();
                    playerOne.seekTo(playerOnePosition);

                    if (playerTwoSelected) {
                        playerTwoPosition = playerTwo.getCurrentPosition() + FramePlayerTwoIntervals();
                        playerTwo.seekTo(playerTwoPosition);
                    }


                } else {
                    // Same teardown order as onBackPressed.
                    removeAllCallbacks();
                    if (wheelOneAnimating) {
                        wheelOne.cancelAnimation();
                    }

                    if (wheelTwoAnimating) {
                        wheelTwo.cancelAnimation();
                    }

                    if (playerOnePlaying) {
                        pauseFramePlayerOne();
                    }

                    if (playerTwoPlaying) {
                        pauseFramePlayerTwo();
                    }

                    destroyPlayerOne();
                    destroyPlayerTwo();

                    finish();
                }
            }
        } else {
            // Coming back after the user left, the orientation pin set in onUserLeaveHint is
            // released.
            if (wasScreenOff) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Releases the orientation pin set by onPause while the screen was off.
        if (orientationReset) {
            if (wasScreenOff) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // All three flags are cleared on every resume, so each pause starts from a clean state.
        wasScreenOff = false;
        userLeaving = false;
        orientationReset = false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written while the user is leaving, so a recreate then finds no restore flag
        // and starts again from the intent.
        if (!userLeaving) {
            removeAllCallbacks();

            // Only a normal save, with the screen on, stores the full state and sets the restore
            // flag; a save while the screen was off stores only the flag, as false.
            if (!wasScreenOff) {
                outState.putInt("wheelOneLinkPos", wheelOneLinkPos);
                outState.putInt("wheelTwoLinkPos", wheelTwoLinkPos);
                outState.putInt("linkedPlayerWheelOneAngle", linkedWheelOneAngle);
                outState.putBoolean("isPlayersLinked", playersLinked);
                outState.putBoolean("shouldOnRestoreBeCalled", true);
                // The playing flags are written before destroyPlayerOne and destroyPlayerTwo,
                // because those call the pause methods, which set the flags to false.
                outState.putBoolean("framePlayerOneWasInPlayback", playerOnePlaying);
                outState.putBoolean("framePlayerTwoWasInPlayback", playerTwoPlaying);
                // The players are torn down while saving, so the restored activity rebuilds them
                // from the stored paths and positions.
                destroyPlayerOne();
                destroyPlayerTwo();
                outState.putBoolean("wasCompareVideoSelected", playerTwoSelected);
                if (playerTwoSelected) {
                    outState.putString("playerTwoPath", playerTwoPath);
                }
                outState.putString("pathhh", videoPath);
                outState.putParcelable("pathUri", videoUri);
                outState.putString("imageId", imageId);
                outState.putString("fromMain", fromMain);
                outState.putInt("framePlayerOnePos", playerOnePosition);
                outState.putInt("framePlayerTwoPos", playerTwoPosition);
                outState.putInt("playerOneFrames", playerOneFrames);
            } else {
                // A false flag makes onCreate take the fresh-start branch.
                outState.putBoolean("shouldOnRestoreBeCalled", false);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {

        // Runs before onPause when the user leaves. It stops the loops, pauses both players and
        // pins the orientation; onResume releases the pin on return.
        removeAllCallbacks();

        // Setting this first makes the next onPause and onSaveInstanceState skip their own
        // handling.
        userLeaving = true;

        if (playerOnePlaying) {
            pauseFramePlayerOne();
        }

        if (playerTwoPlaying) {
            pauseFramePlayerTwo();
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            portrait = true;
        } else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            portrait = false;
        }
        super.onUserLeaveHint();
    }

    ///
    public static void getFramesTwo(long videoFrames) {
        // Static setter that stores the compare video's frame count for FramePlayerTwoIntervals;
        // it must be called before player two is prepared.
        playerTwoFrames = videoFrames;
    }

    /**
     * Offers a flip for each video. In both orientations btn1 flips player two and btn2 flips
     * player one; only the labels change with the layout.
     */
    private void flipVideoDialog() {
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

        View customView = View.inflate(getApplicationContext(), R.layout.dialog_main, null);
        AlertDialog d = new AlertDialog.Builder(this, R.style.NewDialog).create();
        RelativeLayout dialogView = customView.findViewById(R.id.transi);
        dialogView.setBackgroundColor(Color.TRANSPARENT);

        Button btn1 =  customView.findViewById(R.id.btnAdd1);
        Button btn2 =  customView.findViewById(R.id.btnAdd2);
        if(portrait){
            btn1.setText("Flip Bottom Video");
            btn2.setText("Flip Top Video");
        }else{
            btn1.setText("Flip Right Video");
            btn2.setText("Flip Left Video");
        }

        btn1.setTypeface(titleTypeface);
        btn2.setTypeface(titleTypeface);



        // Without a compare video, btn1 only closes the dialog.
        btn1.setOnClickListener(v -> {
            if (playerTwoSelected) {
                try {
                    playerTwo.flipVideo();
                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Player one exists from onCreate, so btn2 always has a player to flip; an exception is
        // printed and leaves the dialog open.
        btn2.setOnClickListener(v -> {
            try {
                playerOne.flipVideo();
                d.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        d.setView(customView);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        d.show();
    }


    /**
     * Pauses first, through the flag-guarded pause, then stops the player's work loop and runs its
     * own back and destroy handling.
     */
    private void destroyPlayerOne() {
        pauseFramePlayerOne();
        if (playerOne != null) {
            playerOne.stopPlayWorkloop();
            playerOne.onBackPressed();
            playerOne.onDestroy();
        }
    }

    private void destroyPlayerTwo() {
        // pauseFramePlayerTwo is safe before the null check because it only touches playerTwo
        // while playerTwoPlaying is true.
        pauseFramePlayerTwo();
        if (playerTwo != null) {
            playerTwo.stopPlayWorkloop();
            playerTwo.onBackPressed();
            playerTwo.onDestroy();
        }
    }

    /**
     * Toggles the link. Linking hides wheel one's controls and records both wheels' current angles
     * as the link offset; unlinking shows the controls again. On restore the flag is inverted
     * first, so the toggle brings back the saved state instead of reversing it.
     */
    private void handleLinkPlayerButton(boolean fromRestore) {
        if (fromRestore) {
            playersLinked = !playersLinked;
        }

        // Portrait hides wheel one's play/pause and holder separately; landscape hides the whole
        // wheel-one container.
        if(portrait){
            if (!playersLinked) {
                playersLinked = true;
                playPauseOneLayout.setVisibility(View.GONE);
                wheelHolderOne.setVisibility(View.GONE);
                linkWheelsImage.setImageResource(R.drawable.compare_link_activte);
                // Angles are rounded to whole degrees; wheel two's listener adds their difference
                // to its own angle to drive wheel one.
                wheelOneLinkPos = (int) Math.round(wheelOne.getDegreesAngle());
                wheelTwoLinkPos = (int) Math.round(wheelTwo.getDegreesAngle());
            } else {
                playersLinked = false;
                playPauseOneLayout.setVisibility(View.VISIBLE);
                wheelHolderOne.setVisibility(View.VISIBLE);
                linkWheelsImage.setImageResource(R.drawable.compare_link_not_activte);
            }
        }else{
            if (!playersLinked) {
                playersLinked = true;
                wheelOneContainer.setVisibility(View.GONE);
                linkWheelsImage.setImageResource(R.drawable.compare_link_activte);
                wheelOneLinkPos = (int) Math.round(wheelOne.getDegreesAngle());
                wheelTwoLinkPos = (int) Math.round(wheelTwo.getDegreesAngle());
            } else {
                playersLinked = false;
                wheelOneContainer.setVisibility(View.VISIBLE);
                linkWheelsImage.setImageResource(R.drawable.compare_link_not_activte);
            }
        }
    }

    /**
     * Moves wheel one and seeks player one to a linked angle; linkedWheelOneAngle keeps the value
     * for save and restore.
     */
    private void handlePlayersLinkedSeeking(int linkPos) {
        linkedWheelOneAngle = linkPos;
        // Inside 1..719 the seek uses the same degree-to-ms mapping as a drag. For example, 360
        // degrees on a 3000 ms video seeks to 1500 ms.
        if (linkPos > 0 && linkPos < 720) {
            Log.e("posssss", "-------------------------------------> " + linkPos);
            wheelOne.setDegreesAngle(linkPos, false);
            double videoLength = playerOne.getDuration();
            double ratio = videoLength / 720.0 * linkPos;
            playerOne.seekTo((int) ratio);
            playerOnePosition = (int) ratio;
            playerOnePlaying = false;
        } else {
            // At 0 or below, or 720 and above, the wheel still receives the angle, but the player
            // goes to one degree's worth of time. For example, 3000 / 720 gives about 4.17, cast
            // to 4 ms.
            wheelOne.setDegreesAngle(linkPos, false);

            // Out of range: seek to the first degree of the wheel
            double videoLength = playerOne.getDuration();
            double widthLength = 720;
            double ratio = videoLength / widthLength * 1.0;
            playerOnePosition = (int) ratio;
            playerOne.seekTo(playerOnePosition);
        }

    }

    /**
     * Error dialog for a failed player. It cannot be cancelled; OK clears the "student" and "main"
     * preferences, deletes temporary files, destroys both players and finishes.
     */
    private void maxMediaCodecInstanceDialog(String description, boolean hideSendLog, String errorLog) {

        Typeface descTypefaceLight = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_image_or_video, null);

        builder.setView(customView);

        TextView title = customView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alert_error_opening_video_title));
        title.setTypeface(titleTypeface);

        TextView desc = customView.findViewById(R.id.dialog_desc);
        desc.setText(description);
        desc.setTypeface(descTypefaceLight);

        builder.setPositiveButton("OK", (dialog, which) -> {

            SharedPreferences preferences = getSharedPreferences("FromMain", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("student", "");
            editor.putString("main", "");
            editor.apply();

            DeleteThumbs.deleteTempFiles(getBaseContext());

            destroyPlayerOne();
            destroyPlayerTwo();
            finish();
        });

        // "Send Log" appears only when hideSendLog is false; it opens the mail chooser with the
        // error text.
        if (!hideSendLog) {
            builder.setNegativeButton("Send Log", (dialog, which) -> {

                sendEmailLog(errorLog);

            });
        }

        builder.setCancelable(false);

        AlertDialog d = builder.create();
        d.show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(descTypefaceLight);
        d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));

        if (!hideSendLog) {
            d.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(descTypefaceLight);
            d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttons_plus_blue));
        }
    }

    /**
     * Opens a mail chooser with a fixed subject and the error text as the body. It is started with
     * request 404, so onActivityResult ends the activity on return.
     */
    private void sendEmailLog(String errorLog) {
        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse("mailto:support@mail.example"));
        Email.putExtra(Intent.EXTRA_SUBJECT, "Player error");
        Email.putExtra(Intent.EXTRA_TEXT, errorLog);
        startActivityForResult(Intent.createChooser(Email, "Send feedback"), 404);
    }

    }
