/*
 * Shows one image full screen in a zoomable PhotoView, taking its path from the
 * "selectedStudentVid" extra and showing the file name without extension in a top bar. Taps on or
 * beside the photo toggle the bar, and each branch that shows it calls runner(), which hides it
 * again after three seconds. The share button sends the file through a system chooser. The
 * displayed name is saved in onSaveInstanceState and restored in onCreate when the activity is
 * recreated.
 */
package com.HBiSoft.ProGolf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.appodeal.ads.Appodeal;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class ImageViewer extends AppCompatActivity {

    PhotoView imageHolder;
    RelativeLayout topBar;
    RelativeLayout shareButton;
    RelativeLayout backButton;
    RelativeLayout fullLayout;
    TextView displayFileName;
    /**
     * Raw path from the intent, used both for the displayed image and the shared file.
     */
    String selectedImagePath;

    String fileName;
    String fileBaseName;
    File savedImagesDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_viewer);

        Typeface kelSonsLightOtf = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        imageHolder = findViewById(R.id.ImageHolder);
        topBar = findViewById(R.id.topBar);
        fullLayout = findViewById(R.id.fullLayout);
        shareButton = findViewById(R.id.shareBtn);
        displayFileName = findViewById(R.id.displayFileName);
        displayFileName.setTypeface(kelSonsLightOtf);

        backButton = findViewById(R.id.backBtn);
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
        selectedImagePath = getIntent().getStringExtra("selectedStudentVid");

        Uri myUri = Uri.parse(selectedImagePath);
        imageHolder.setImageURI(myUri);
        // Example: "/x/Saved/swing.jpeg" gives fileName "swing.jpeg" and fileBaseName "swing".
        fileName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/") + 1);
        fileBaseName = fileName.substring(0, fileName.lastIndexOf('.'));
        savedImagesDir = getBaseContext().getExternalFilesDir("SavedImages");

        // On recreation the name comes from the bundle; otherwise it is worked out from the intent
        // again.
        if (savedInstanceState != null) {
            String savedFileBaseName = savedInstanceState.getString(KEY_TEXT_VALUE);
            displayFileName.setText(savedFileBaseName);
        } else {
            selectedImagePath = getIntent().getStringExtra("selectedStudentVid");
            fileName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/") + 1);
            fileBaseName = fileName.substring(0, fileName.lastIndexOf('.'));
            displayFileName.setText(fileBaseName);
        }

        backButton.setOnClickListener(view -> finish());

        shareButton.setOnClickListener(view -> {

            Uri phototUri = null;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                phototUri = Uri.parse("file://" + savedImagesDir + "/" + fileName);
            } else {
                File myImageFile = new File(selectedImagePath);
                phototUri = FileProvider.getUriForFile(getApplication(), getApplication().getPackageName() + ".provider", myImageFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
            Intent chooser = Intent.createChooser(shareIntent, "Share image using");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);

        });

        // Minimum, medium and maximum zoom levels; the double-tap handler below moves between 1x
        // and 2x.
        imageHolder.setScaleLevels(1.0f, 2.0f, 3.0f);
        imageHolder.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (topBar.getVisibility() == View.VISIBLE) {
                    topBar.setVisibility(View.GONE);
                } else {
                    topBar.setVisibility(View.VISIBLE);
                    runner();
                }
                return true;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x returns to 1x; at 1x it zooms to 2x, centred on the tap point
                // and animated.
                if (imageHolder.getScale()>1.0f){
                    imageHolder.setScale(1.0f,e.getX(),e.getY(),true);
                }
                else imageHolder.setScale(2.0f,e.getX(),e.getY(),true);
                return true;
            }
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Events within the double-tap gesture are not consumed here.
                return false;
            }
        });

        // PhotoView sends taps on the image and taps outside it to separate listeners, so both
        // toggle the bar the same way.
        imageHolder.setOnPhotoTapListener((view, x, y) -> {
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
                runner();
            }
        });
        imageHolder.setOnOutsidePhotoTapListener(view -> {
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
                runner();
            }

        });

        // Starts the hide timer for a bar that is visible when the layout loads.
        if(topBar.getVisibility() == View.VISIBLE){
            runner();
        }

    }

    /**
     * Marks the viewer as closed by storing "no" under "isOpen" in the "OpenClose" preferences.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedP = getSharedPreferences("OpenClose", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit2 = sharedP.edit();
        edit2.putString("isOpen", "no");
        edit2.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The base name is rebuilt from the intent rather than read from the fields or the TextView.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Make sure to call the super method so that the states of our views are saved

        super.onSaveInstanceState(outState);
        // Save our own state now
        String path = getIntent().getStringExtra("selectedStudentVid");
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String fileBaseName = fileName.substring(0, fileName.lastIndexOf('.'));
        outState.putString(KEY_TEXT_VALUE, fileBaseName);
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_TEXT_VALUE = "textValue";

    /**
     * Created with the constructing thread's looper, so the hide runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks in runner() can find and cancel the pending
     * hide.
     */
    private final Runnable hideTopBar = () -> topBar.setVisibility(View.GONE);

    /**
     * Hides the top bar 3000 ms later on the main looper. Each call first removes the hide that an
     * earlier call scheduled, so the bar stays 3 s after its latest show.
     */
    public void runner() {
        handler.removeCallbacks(hideTopBar);
        handler.postDelayed(hideTopBar, 3000);
    }
}
