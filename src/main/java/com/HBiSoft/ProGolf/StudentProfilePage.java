/*
 * Shows one student's profile screen. The student's id, title and description come from the
 * launching intent, are copied into static fields and a preferences file, and are shown in a
 * collapsing toolbar above three tabbed fragment pages. A floating action menu and an options-menu
 * dialog lead to recording a video, picking one from storage, editing the student or adding a
 * lesson. Recorded videos come back through onActivityResult and fromCamToPlayer, while picked
 * videos go through PickiT, whose callbacks drive two progress dialogs before PlayerAnalysis
 * starts with the resulting path. Runtime permissions are requested through EasyPermissions, which
 * calls the annotated method again once its request code is granted.
 */
package com.HBiSoft.ProGolf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.HBiSoft.ProGolf.Adapters.MyFragPagerAdapter;
import com.HBiSoft.ProGolf.Fragments.StudentFragmentAdapter1;
import com.HBiSoft.ProGolf.Fragments.StudentFragmentAdapter2;
import com.HBiSoft.ProGolf.Fragments.StudentFragmentAdapter3;
import com.HBiSoft.ProGolf.Utils.BoldFont;
import com.HBiSoft.ProGolf.Utils.CustomToastMessage;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.HBiSoft.ProGolf.camfolder.camView;
import com.appodeal.ads.Appodeal;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own app-bar offset listener, EasyPermissions callback target and PickiT callback
 * target, so all three report back into the methods below.
 */
public class StudentProfilePage extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, EasyPermissions.PermissionCallbacks, PickiTCallbacks {
    /**
     * Request code for the device camera capture; onActivityResult tells it apart from 100, the
     * code used both for the video picker and for its permission request.
     */
    private static final int VIDEO_REQUEST_CODE = 777;
    StudentFragmentAdapter1 adapter1;
    StudentFragmentAdapter2 adapter2;
    StudentFragmentAdapter3 adapter3;
    Typeface boldTypeface;
    RelativeLayout tryThisLayout;
    PickiT pickit;
    LightFont deviceLabel, progolfLabel;
    private TextView titleText, descText, idd;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    private AlertDialog mdialog;
    private DBManager dbManager;
    private FloatingActionButton fab_main, fab1_mail, fab2_share;
    private Animation fab_open, fab_close;
    ImageView profileImage;
    ProgressDialog progressDialog;
    LightFont percentText;
    ProgressBar progressBar;
    /**
     * Target file for the device camera's recording; it survives recreation through
     * onSaveInstanceState and is checked for existence in fromCamToPlayer.
     */
    File tempVideoFile;
    String studentTitle = "", studentDesc = "", studentId = "";
    /**
     * Mirrors whether the small action buttons are shown; only fabOpeningAnimation and
     * fabClosingAnimation change it.
     */
    Boolean fabOpen = false;
    /**
     * cameraSource records which small button was tapped until openCamera reads it. It stays set
     * while a permission request is pending, so the re-run after granting still takes the same
     * branch.
     */
    String imagePath = "", cameraSource = "";
    /**
     * Static copies of the current student's fields, written in onCreate and read through mID,
     * mTitl and mDesc; each newly created instance overwrites them.
     */
    static String staticStudentId, staticStudentTitle, staticStudentDesc;

    /**
     * The order of addPage calls fixes tab order: adapter1 is tab 0, adapter2 tab 1 and adapter3
     * tab 2, with each fragment also kept in a field.
     */
    private void addPages(ViewPager viewPager) {
        MyFragPagerAdapter pagerAdapter = new MyFragPagerAdapter(getSupportFragmentManager());
        adapter1 = new StudentFragmentAdapter1();
        adapter2 = new StudentFragmentAdapter2();
        adapter3 = new StudentFragmentAdapter3();
        pagerAdapter.addPage(adapter1);
        pagerAdapter.addPage(adapter2);
        pagerAdapter.addPage(adapter3);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Takes the TabLayout's first child as the strip holding one ViewGroup per tab, and sets the
     * bold font on every TextView inside each tab. With three tabs holding one label each, the
     * font is loaded from assets three times, once per label. It has to run after
     * setupWithViewPager, because the tab views exist only after that call.
     */
    public static void changeTabsFont(Context context, TabLayout tabLayout) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(
                            context.getAssets(), "fonts/KelsonSansBoldRU.otf"));
                }
            }
        }
    }

    /**
     * Reverses fabOpeningAnimation: hides both labels, animates the two small buttons out and
     * makes them unclickable so hidden buttons ignore taps, then turns the main button back into
     * the red camera button.
     */
    private void fabClosingAnimation() {
        deviceLabel.setVisibility(View.INVISIBLE);
        progolfLabel.setVisibility(View.INVISIBLE);
        fab2_share.startAnimation(fab_close);
        fab1_mail.startAnimation(fab_close);
        fab2_share.setClickable(false);
        fab1_mail.setClickable(false);
        fab_main.setImageResource(R.drawable.fab_cam);
        fab_main.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.redfab)));
        fabOpen = false;
    }

    /**
     * Shows both labels, animates the two small buttons in, makes them clickable and turns the
     * main button into a white close button.
     */
    private void fabOpeningAnimation() {
        deviceLabel.setVisibility(View.VISIBLE);
        progolfLabel.setVisibility(View.VISIBLE);
        fab2_share.startAnimation(fab_open);
        fab1_mail.startAnimation(fab_open);
        fab2_share.setClickable(true);
        fab1_mail.setClickable(true);
        fab_main.setImageResource(R.drawable.ic_close_black_24dp);
        fab_main.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        fabOpen = true;
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout; onCreate
     * later fills these views with the intent's student data.
     */
    private void initViews() {
        profileImage = findViewById(R.id.profileImage);
        titleText = findViewById(R.id.stitle);
        descText = findViewById(R.id.sage);
        idd = findViewById(R.id.myidd);
        tryThisLayout = findViewById(R.id.trythis);
    }

    /**
     * Moves the pager to the tapped tab's position; unselecting and reselecting need no action.
     */
    private TabLayout.OnTabSelectedListener listener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    /**
     * Lets other classes read the student shown by the most recently created instance; the value
     * stays null before any onCreate has run or when the intent lacked the extra.
     */
    public static String mDesc() {
        return staticStudentDesc;
    }

    public static String mID() {
        return staticStudentId;
    }

    public static String mTitl() {
        return staticStudentTitle;
    }

    /**
     * EasyPermissions re-invokes this after request code 123 is granted. With camera,
     * storage-write and audio permission present, it branches on cameraSource: the value set by
     * fab2_share opens camView with the student extras, and any other value, including the one set
     * by fab1_mail, starts the system video capture into a fresh file. Both branches clear
     * cameraSource first, so a later call without a button tap takes the system-capture branch.
     */
    @AfterPermissionGranted(123)
    private void openCamera() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (cameraSource.equals("ProGolf")) {
                cameraSource = "";
                Intent intent = new Intent();
                intent.putExtra("fromStudent", "yes");
                intent.putExtra("iddd", studentId);
                intent.putExtra("title", studentTitle);
                intent.putExtra("desc", studentDesc);
                intent.setClass(StudentProfilePage.this, camView.class);
                startActivity(intent);
            } else {
                cameraSource = "";
                File mediaStorageDir = null;
                // The file name is the current time formatted as
                // year_month_day_hour_minute_second, followed by ".mp4".
                String imageFileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".mp4";
                // Returns an app-specific directory on shared storage, or null when that storage
                // is unavailable.
                mediaStorageDir = this.getExternalFilesDir("CameraTemp");
                tempVideoFile = new File(mediaStorageDir, imageFileName);
                // getUriForFile needs a FileProvider registered under the package name plus
                // ".provider" whose paths include this directory; the content URI it returns lets
                // the camera app write to the file.
                Uri videoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tempVideoFile);
                Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                // The result arrives in onActivityResult under VIDEO_REQUEST_CODE; the camera
                // writes into tempVideoFile rather than returning data, so only that file is
                // checked afterwards.
                startActivityForResult(videoCaptureIntent, VIDEO_REQUEST_CODE);
            }
        } else {
            EasyPermissions.requestPermissions(this, "The app needs permissions to record video's on this device",
                    123, perms);
        }
    }

    /**
     * EasyPermissions re-invokes this after request code 100 is granted. With storage read and
     * write permission present, it opens a content chooser limited to video MIME types; otherwise
     * it asks for both permissions under the same code.
     */
    @AfterPermissionGranted(100)
    private void selectVideo() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            else
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI);

            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra("return-data", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chosen item comes back to onActivityResult with request code 100, where its URI
            // is handed to PickiT.
            startActivityForResult(intent, 100);
        } else {
            EasyPermissions.requestPermissions(this, "ProGolf needs permission to select a video from your phone",
                    100, perms);
        }
    }

    /**
     * Loads the two animations and binds the three buttons. Each tap on a small button toggles the
     * menu, records which camera to use and calls openCamera.
     */
    private void setupCustomFab() {
        fab_main = findViewById(R.id.fab);
        fab1_mail = findViewById(R.id.fab1);
        fab2_share = findViewById(R.id.fab2);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        deviceLabel = findViewById(R.id.tv_fab_device);
        progolfLabel = findViewById(R.id.tv_fab_progolf);

        // The main button only toggles the menu; fabOpen decides the direction.
        fab_main.setOnClickListener(view -> {
            if (fabOpen) {
                fabClosingAnimation();
            } else {
                fabOpeningAnimation();
            }
        });

        // Because the small buttons are clickable only while the menu is open, a tap here normally
        // closes the menu before the camera is requested.
        fab2_share.setOnClickListener(view -> {
            if (fabOpen) {
                fabClosingAnimation();
            } else {
                fabOpeningAnimation();
            }
            cameraSource = "ProGolf";
            openCamera();
        });

        // Same flow as the other small button, but "Device" sends openCamera down the system video
        // capture branch.
        fab1_mail.setOnClickListener(view -> {
            if (fabOpen) {
                fabClosingAnimation();
            } else {
                fabOpeningAnimation();
            }
            cameraSource = "Device";
            openCamera();
        });
    }

    /**
     * Collapsed titles use the bold font and expanded titles the light one; the expanded
     * appearance set here replaces the one onCreate set just before this call.
     */
    private void toolbarTextAppernce() {
        Typeface typeFaceBold = Typeface.createFromAsset(getApplication().getAssets(), "fonts/KelsonSansBoldRU.otf");
        Typeface typeFaceLight = Typeface.createFromAsset(getApplication().getAssets(), "fonts/KelsonSansLight.otf");
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
        collapsingToolbarLayout.setCollapsedTitleTypeface(typeFaceBold);
        collapsingToolbarLayout.setExpandedTitleTypeface(typeFaceLight);
    }

    /**
     * Final PickiT callback for a single file. It closes the progress dialog if shown, and on
     * failure shows a toast and stops; otherwise it starts PlayerAnalysis with the local path and
     * the student extras. The FromMain flags written here are student "yes" with main, onlymain
     * and onlyCam empty, the opposite of the camera path in fromCamToPlayer.
     */
    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        if (mdialog != null)
            if (mdialog.isShowing())
                mdialog.cancel();
        if (!wasSuccessful) {
            new CustomToastMessage(StudentProfilePage.this, "Failed to select video");
            return;
        }

        SharedPreferences sh = getSharedPreferences("FromMain", MODE_PRIVATE);
        SharedPreferences.Editor met = sh.edit();
        Intent i = new Intent();
        i.setClass(StudentProfilePage.this, PlayerAnalysis.class);
        i.putExtra("videoUri", path);
        i.putExtra("iddd", studentId);
        i.putExtra("title", studentTitle);
        i.putExtra("desc", studentDesc);
        met.putString("main", "");
        met.putString("student", "yes");
        met.putString("onlymain", "");
        met.putString("onlyCam", "");
        i.putExtra("fromStudentAdapter", "yes");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an activity in the same process reading FromMain sees these values.
        met.apply();
        startActivity(i);
    }


    /**
     * selectVideo sets no multiple-selection extra, so this callback has nothing to handle.
     */
    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason) {

    }

    /**
     * A progress of 42 shows as "42%" and as bar position 42 out of 100. percentText and
     * progressBar are assigned only when PickiTonStartListener inflates its dialog, so updates
     * depend on that callback running first.
     */
    @Override
    public void PickiTonProgressUpdate(int progress) {
        String m = progress + "%";
        percentText.setText(m);
        progressBar.setProgress(progress);
    }

    /**
     * Called when PickiT starts copying. It dismisses the waiting dialog from PickiTonUriReturned
     * and shows a dialog with a percentage label and a 0 to 100 bar. That dialog is kept in
     * mdialog so PickiTonCompleteListener can cancel it.
     */
    @Override
    public void PickiTonStartListener() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(StudentProfilePage.this, R.style.myDialog));

        LayoutInflater inflater = LayoutInflater.from(StudentProfilePage.this);
        View view = inflater.inflate(R.layout.dialog_pickit, null);
        percentText = view.findViewById(R.id.percentText);
        progressBar = view.findViewById(R.id.mProgressBar);
        progressBar.setMax(100);
        builder.setView(view);

        mdialog = builder.create();
        mdialog.show();
    }

    /**
     * Shows a spinner with a waiting message and stores it in progressDialog, which
     * PickiTonStartListener later dismisses.
     */
    @Override
    public void PickiTonUriReturned() {
        progressDialog = new ProgressDialog(StudentProfilePage.this);
        progressDialog.setMessage("Waiting for drive to return file...");
        progressDialog.show();
    }

    /**
     * Builds and shows an error dialog from a custom layout whose single button dismisses it; the
     * button font is the boldTypeface loaded in onCreate.
     */
    public void cameraNotSupported() {
        LayoutInflater inflater = LayoutInflater.from(StudentProfilePage.this);
        View view = inflater.inflate(R.layout.dialog_size_not_supported, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(StudentProfilePage.this, R.style.myDialog));
        builder.setView(view);
        BoldFont title = (BoldFont) view.findViewById(R.id.dTitle);
        LightFont bodyDesc = (LightFont) view.findViewById(R.id.mDesc);
        title.setText("Something went wrong");
        bodyDesc.setText("If you are getting this message it's probably because you are using a camera application that is not supported by ProGolf.\n\n" + "Please try using your default camera application. \n\n" + "If you are using your default camera or ProGolf's build in camera and you are still seeing this message, please let us know.");
        Button okay = view.findViewById(R.id.dButton);
        okay.setTypeface(boldTypeface);
        final AlertDialog alertDialog = builder.create();
        okay.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * The camera app is expected to have written into tempVideoFile, which a recreated instance
     * gets back from its saved state. A null field (no capture started) and a missing file both
     * lead to the error dialog.
     */
    public void fromCamToPlayer() {
        if (tempVideoFile != null) {
            if (tempVideoFile.exists()) {
                SharedPreferences sh = getSharedPreferences("FromMain", MODE_PRIVATE);
                SharedPreferences.Editor met = sh.edit();
                Intent i = new Intent();
                i.setClass(StudentProfilePage.this, PlayerAnalysis.class);
                // Passes the absolute file path rather than a content URI; the extras mark the
                // source as the camera view, with aiOrientate set to portrait.
                i.putExtra("videoUri", tempVideoFile.getAbsolutePath());
                i.putExtra("iddd", studentId);
                i.putExtra("title", studentTitle);
                i.putExtra("desc", studentDesc);
                i.putExtra("aiOrientate", "portrait");
                // The FromMain flags here are onlyCam "yes" with main, student and onlymain empty,
                // and fromStudentAdapter is cleared, marking a camera recording rather than a
                // picked file.
                met.putString("main", "");
                i.putExtra("camView", "camView");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                met.putString("student", "");
                met.putString("onlymain", "");
                met.putString("onlyCam", "yes");
                i.putExtra("fromStudentAdapter", "");
                met.apply();
                startActivity(i);
            } else {
                cameraNotSupported();
            }
        } else {
            cameraNotSupported();
        }
    }

    /**
     * Dispatches on request code. For 100, the picked URI goes to PickiT, whose callbacks continue
     * the flow; for VIDEO_REQUEST_CODE with RESULT_OK, control goes to fromCamToPlayer. A
     * cancelled capture does nothing, while a cancelled pick shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int sdkVersionInt = Build.VERSION.SDK_INT;
        if (requestCode == 100) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // On RESULT_OK the picker puts the chosen URI in the result intent; PickiT
                // receives it together with the device's SDK level.
                Uri uri = data.getData();
                pickit.getPath(uri, sdkVersionInt);
            } else {
                new CustomToastMessage(StudentProfilePage.this, "Failed to select video");
            }
        }

        if (requestCode == VIDEO_REQUEST_CODE) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                fromCamToPlayer();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // PickiT's copied file is removed before leaving, and onDestroy repeats this for other
        // exits, where the database is closed too.
        pickit.deleteTemporaryFile(this);
        super.onBackPressed();
    }

    /**
     * Order matters here. The layout is set before any view lookup, and PickiT and the database
     * are ready before callbacks or onDestroy use them. tempVideoFile is restored from saved state
     * so a capture started before recreation can still be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile_page);
        pickit = new PickiT(StudentProfilePage.this, StudentProfilePage.this, StudentProfilePage.this);

        Typeface.createFromAsset(getApplication().getAssets(), "fonts/KelsonSansLight.otf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansBoldRU.otf");

        dbManager = new DBManager(this);
        dbManager = dbManager.open();
        // The key is written only when a capture file existed, so a fresh start leaves
        // tempVideoFile null.
        if (savedInstanceState != null && savedInstanceState.getString("tempVideoFile") != null)
            tempVideoFile = new File(savedInstanceState.getString("tempVideoFile"));
        initViews();
        setupCustomFab();

        // Any of these extras may be null; they are shared through the static fields and the
        // StudentID preferences.
        studentTitle = getIntent().getStringExtra("title");
        studentDesc = getIntent().getStringExtra("desc");
        studentId = getIntent().getStringExtra("iddd");
        imagePath = getIntent().getStringExtra("imagePath");
        staticStudentId = studentId;
        staticStudentTitle = studentTitle;
        staticStudentDesc = studentDesc;
        // The banner is hidden only when Appodeal reports that banner type initialised.
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }

        // Only a non-null, non-empty path to an existing file is loaded from disk; the three other
        // cases load the default profile drawable. Every case scales to 800 by 800 and
        // center-crops.
        if (imagePath != null) {
            if (!imagePath.equals("")) {
                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    Picasso.get()
                            .load(imgFile)
                            .placeholder(R.drawable.profile)
                            .resize(800, 800)
                            .centerCrop().into(profileImage);
                } else {
                    Picasso.get()
                            .load(R.drawable.profile)
                            .placeholder(R.drawable.profile)
                            .resize(800, 800)
                            .centerCrop().into(profileImage);
                }
            } else {
                Picasso.get()
                        .load(R.drawable.profile)
                        .placeholder(R.drawable.profile)
                        .resize(800, 800)
                        .centerCrop().into(profileImage);
            }
        } else {
            Picasso.get()
                    .load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .resize(800, 800)
                    .centerCrop().into(profileImage);
        }

        // Stores the current student's id and name under StudentID; apply updates memory at once
        // and writes to disk in the background.
        SharedPreferences preferences = getSharedPreferences("StudentID", MODE_PRIVATE);
        SharedPreferences.Editor myEdt = preferences.edit();
        myEdt.putString("studentid", studentId);
        myEdt.putString("studentName", studentTitle);
        myEdt.apply();
        titleText.setText(studentTitle);
        descText.setText(studentDesc);
        idd.setText(studentId);
        AppBarLayout appbar;
        appbar = findViewById(R.id.appBarrr);
        appbar.addOnOffsetChangedListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow runs onBackPressed, so PickiT's temporary file is also removed on
        // that exit.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ViewPager viewPager;
        viewPager = findViewById(R.id.Studentviewpager);
        addPages(viewPager);
        // With three pages, a limit of 3 keeps every page alive, since from any tab the farthest
        // page is at most two positions away.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.Studetntabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // setupWithViewPager creates one tab per page and links the tabs and pager both ways; the
        // extra listener also sets the pager's current item on each selection.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(listener(viewPager));

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        // toolbarTextAppernce below sets the expanded appearance again, so its value is the one
        // that stays.
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setScrollBarFadeDuration(Integer.parseInt("2000"));
        collapsingToolbarLayout.setTitle(studentTitle);
        collapsingToolbarLayout.setStatusBarScrimColor(Color.WHITE);
        toolbarTextAppernce();
        // Fonts are applied last, after setupWithViewPager has created the tab views they style.
        changeTabsFont(getApplicationContext(), tabLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * onCreate reads the saved path back under the same "tempVideoFile" key.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The device camera may still be recording into this file when the screen is recreated.
        if (tempVideoFile != null)
            outState.putString("tempVideoFile", tempVideoFile.getPath());
    }

    /**
     * Removes PickiT's temporary file, closes the database opened in onCreate, and records "no"
     * under isOpen in OpenClose.
     */
    @Override
    public void onDestroy() {
        pickit.deleteTemporaryFile(this);
        super.onDestroy();
        dbManager.close();
        SharedPreferences sharedPreferences = getSharedPreferences("OpenClose", MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("isOpen", "no");
        myEdit.apply();
    }

    /**
     * i is the app bar's vertical offset: 0 when fully expanded and minus the scroll range when
     * fully collapsed. With a range of 300, an offset of -300 tints the up arrow blue grey, while
     * 0 or -150 tint it primary. The SDK check uses Context.getColor on API 23 and later and
     * Resources.getColor below that.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        Toolbar mToolbar = findViewById(R.id.toolbar);

        if (Math.abs(i) == appBarLayout.getTotalScrollRange()) {
            if (Build.VERSION.SDK_INT >= 23) {
                // requireNonNull throws if the toolbar has no navigation icon; the icon comes from
                // setDisplayHomeAsUpEnabled in onCreate.
                Objects.requireNonNull(mToolbar.getNavigationIcon()).setColorFilter(getColor(R.color.blue_grey_800_50p), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setScrollBarFadeDuration(Integer.parseInt("2000"));
            } else {
                Objects.requireNonNull(mToolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.blue_grey_800_50p), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setScrollBarFadeDuration(Integer.parseInt("2000"));
            }
        } else if (i == 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                Objects.requireNonNull(mToolbar.getNavigationIcon()).setColorFilter(getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setScrollBarFadeDuration(Integer.parseInt("2000"));
            } else {
                Objects.requireNonNull(mToolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setScrollBarFadeDuration(Integer.parseInt("2000"));
            }

        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                Objects.requireNonNull(mToolbar.getNavigationIcon()).setColorFilter(getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setScrollBarFadeDuration(Integer.parseInt("2000"));
            } else {
                Objects.requireNonNull(mToolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setScrollBarFadeDuration(Integer.parseInt("2000"));
            }
        }
    }

    /**
     * Only the add-student item opens a dialog, but true is returned for every item. The dialog's
     * three buttons edit the student, pick a video through selectVideo, or add a lesson, and each
     * one dismisses the dialog after starting its action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_student) {
            Typeface typeFaceBold = Typeface.createFromAsset(getApplication().getAssets(), "fonts/KelsonSansBoldRU.otf");
            View subView = View.inflate(getApplicationContext(), R.layout.dialog_student, null);
            final AlertDialog dialog = new AlertDialog.Builder(StudentProfilePage.this, R.style.NewDialog).create();
            dialog.setView(subView);
            Button BtnAdd1 = subView.findViewById(R.id.btnAdd1);
            Button BtnAdd2 = subView.findViewById(R.id.btnAdd2);
            Button BtnAdd3 = subView.findViewById(R.id.btnAdd3);
            BtnAdd1.setTypeface(typeFaceBold);
            BtnAdd2.setTypeface(typeFaceBold);
            BtnAdd3.setTypeface(typeFaceBold);

            BtnAdd1.setOnClickListener(view -> {
                // idk comes from the idd view, which onCreate filled with studentId; title and
                // description are read back from their views in the same way.
                String extras = idd.getText().toString();
                String sTitle = titleText.getText().toString();
                String sDesc = descText.getText().toString();
                Intent intent = new Intent(getApplicationContext(), EditStudent.class);
                intent.putExtra("title", sTitle);
                intent.putExtra("desc", sDesc);
                intent.putExtra("idk", extras);
                intent.putExtra("iddd", studentId);
                startActivity(intent);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            BtnAdd2.setOnClickListener(view -> {
                selectVideo();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            BtnAdd3.setOnClickListener(view -> {
                String extras = idd.getText().toString();
                Intent intent = new Intent(getApplicationContext(), AddLeason.class);
                intent.putExtra("idk", extras);
                intent.putExtra("iddd", studentId);
                startActivity(intent);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            // A transparent window background lets the dialog layout's own shape show.
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

        }
        return true;
    }

    /**
     * Only a permanently denied permission opens the system settings dialog. After a plain denial
     * the screen stays as it was, and a later tap asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

    }

    /**
     * Each time the screen comes to the front, the isFromStudentLesson and isViewing flags are
     * cleared to empty strings before the normal resume.
     */
    @Override
    protected void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("FromStudentLesson", MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("isFromStudentLesson", "");
        myEdit.apply();

        SharedPreferences sharedPreferences2 = getSharedPreferences("ViewStudent", MODE_PRIVATE);
        SharedPreferences.Editor myEdit2 = sharedPreferences2.edit();
        myEdit2.putString("isViewing", "");
        myEdit2.apply();
        super.onResume();
    }
}
