/*
 * Lists saved students from the local database in a RecyclerView, with a search bar that filters
 * by name and a menu action that opens the add-student screen. onCreate and onResume both read
 * four parallel lists (names, handicaps, profile images, IDs) from SQLiteHelper and zip them by
 * index into StudentData rows held in studentList. Search text filters that list through the
 * adapter, and the empty-state label and app bar switch visibility with the row count. When the
 * stored purchase flag is not set, an ad banner is shown, and the list gets bottom padding equal
 * to the banner height so the last rows stay visible.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Adapters.StudentAdapter3Model;
import com.HBiSoft.ProGolf.Adapters.StudentData;
import com.HBiSoft.ProGolf.Adapters.StudentsAdapter;
import com.HBiSoft.ProGolf.Utils.LightFont;
import com.HBiSoft.ProGolf.Utils.dpConvert;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class StudentsActivity extends AppCompatActivity {
    private RecyclerView mrecycler;
    private LightFont empty;
    private FloatingActionButton fab;
    private SQLiteHelper sqLiteHelper;
    AppBarLayout appBar;
    EditText searchText;
    CardView downloadedProsCard;
    String purchaseStatus;
    SharedPreferences openClosePrefs;
    RelativeLayout cancelIcon;
    Toolbar searchToolbar;
    /**
     * Pixel height used as the list's bottom padding; it starts from the BannerHeight intent
     * extra, or 0 when the extra is absent, and is replaced when a banner loads.
     */
    int bannerHeight = 0;

    private StudentsAdapter adapter;

    /**
     * Backing list for the adapter: refilled on each resume and scanned by filter, so every search
     * starts from the full set and not from the last filtered result.
     */
    ArrayList<StudentData> studentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        getSupportActionBar().setTitle("Students");
        applyFontForToolbarTitle(this);

        // Read before any banner setup, so setupBannerCallbacks can pad the list right away,
        // before the banner reports its own height.
        bannerHeight = getIntent().getIntExtra("BannerHeight", 0);

        init();

        sqLiteHelper = new SQLiteHelper(this);
        DBManager dbManager = new DBManager(this).open();

        // The four queries return parallel lists: element i of each belongs to the same student,
        // so they have to share order and length.
        ArrayList<StudentAdapter3Model> studentName = sqLiteHelper.MAINStudentName();
        ArrayList<StudentAdapter3Model> studentHandicap = sqLiteHelper.MAINStudentHandicap();
        ArrayList<StudentAdapter3Model> studentProfileImage = sqLiteHelper.MAINStudentProfile();
        ArrayList<StudentAdapter3Model> studentID = sqLiteHelper.MAINStudentID();

        if (studentName != null && studentName.size() != 0) {
            appBar.setVisibility(View.VISIBLE);
        } else {
            appBar.setVisibility(View.GONE);
        }

        //Load student data
        if (studentName != null) {
            // Relies on the other three lists holding at least as many entries as studentName,
            // since get(i) is called on each of them.
            for (int i = 0; i < studentName.size(); i++) {
                StudentData mainData = new StudentData();
                mainData.studentName = studentName.get(i).getSname();
                mainData.studentHandicap = studentHandicap.get(i).getShandicap();
                mainData.studentProfileImage = studentProfileImage.get(i).getSprofileImage();
                mainData.studentID = studentID.get(i).getSid();

                studentList.add(mainData);
            }
        }

        adapter = new StudentsAdapter(StudentsActivity.this, studentList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout combined with stack-from-end draws the last element of studentList at the
        // top, and the list starts there.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        mrecycler.setLayoutManager(layoutManager);
        mrecycler.setAdapter(adapter);


        // Checked after the adapter is attached, so the empty label shows exactly when there are
        // no rows and the app bar hides with it.
        if (adapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        // The manager is opened only for these reads and is closed together with the helper once
        // the list is built.
        dbManager.close();
        sqLiteHelper.close();

        //Check if purchase was made
        openClosePrefs = getSharedPreferences("OpenClose", MODE_PRIVATE);
        // An empty default means no purchase, so the banner is shown unless the flag holds exactly
        // purchaseWasMade.
        purchaseStatus = openClosePrefs.getString("purchasedSuccess", "");

        //Banner
        if (!purchaseStatus.equals("purchaseWasMade")) {
            // The numeric ad type 64 is used for the check and for show, both here and in
            // onResume; the banner view id is set before show so the banner lands in this layout's
            // container.
            if (Appodeal.isInitialized(64)) {
                Appodeal.setBannerViewId(R.id.myFilesBannerView);
                Appodeal.show(this, 64);
                setupBannerCallbacks();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens AddStudent, whatever its id, and the event is reported as handled.
        Intent intent = new Intent();
        intent.setClass(this, AddStudent.class);
        startActivity(intent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Show banner
        if (!purchaseStatus.equals("purchaseWasMade")) {
            if (Appodeal.isInitialized(64)) {
                Appodeal.setBannerViewId(R.id.myFilesBannerView);
                Appodeal.show(this, 64);
                setupBannerCallbacks();
            }
        }

        // Reloads from the database so students added in AddStudent appear on return; studentList
        // is cleared first so rows are not duplicated.
        ArrayList<StudentAdapter3Model> studentName = sqLiteHelper.MAINStudentName();
        ArrayList<StudentAdapter3Model> studentHandicap = sqLiteHelper.MAINStudentHandicap();
        ArrayList<StudentAdapter3Model> studentProfileImage = sqLiteHelper.MAINStudentProfile();
        ArrayList<StudentAdapter3Model> studentID = sqLiteHelper.MAINStudentID();

        studentList.clear();

        //Load student data
        for (int i = 0; i < studentName.size(); i++) {
            StudentData mainData = new StudentData();
            mainData.studentName = studentName.get(i).getSname();
            mainData.studentHandicap = studentHandicap.get(i).getShandicap();
            mainData.studentProfileImage = studentProfileImage.get(i).getSprofileImage();
            mainData.studentID = studentID.get(i).getSid();

            studentList.add(mainData);
        }

        // A new adapter over the same studentList replaces the old one, so later filter calls go
        // to this adapter.
        adapter = new StudentsAdapter(StudentsActivity.this, studentList);
        adapter.notifyDataSetChanged();
        mrecycler.setAdapter(adapter);
        sqLiteHelper.close();

        if (adapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views and wires the search UI. Tapping the card swaps it for the search toolbar
     * and forces the keyboard open. The cancel icon clears the text, hides the keyboard and swaps
     * the card back. Clearing the text fires afterTextChanged with an empty string, which matches
     * every name and restores the full list.
     */
    private void init() {
        appBar = findViewById(R.id.a_bar);
        mrecycler = findViewById(R.id.mrecycler);
        empty = findViewById(R.id.esc);

        downloadedProsCard = findViewById(R.id.downloaded_pros);
        searchToolbar = findViewById(R.id.mapp_bar_search);
        cancelIcon = searchToolbar.findViewById(R.id.cancel_icon);

        searchText = searchToolbar.findViewById(R.id.m_app_bar_title_txt);
        Typeface searchTypeFace = Typeface.createFromAsset(getAssets(), "fonts/KelsonSansLight.otf");
        searchText.setTypeface(searchTypeFace);
        downloadedProsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadedProsCard.setVisibility(View.GONE);
                searchToolbar.setVisibility(View.VISIBLE);

                searchToolbar.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // Added once here, not at each opening of the search, so each keystroke filters once.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();

                filter(text);
            }
        });

        cancelIcon.setOnClickListener(view -> {
            searchText.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(searchToolbar.getWindowToken(), 0);
                searchToolbar.setVisibility(View.GONE);
                downloadedProsCard.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Case-insensitive substring match on the name: text "an" keeps a student named "Dana",
     * because "dana" contains "an". Empty text keeps every row. The matches go into a new list, so
     * studentList itself is never narrowed.
     */
    private void filter(String text) {
        ArrayList<StudentData> fList = new ArrayList<>();

        for (StudentData s : studentList) {
            if (s.studentName.toLowerCase().contains(text.toLowerCase())) {
                fList.add(s);
            }
        }
        adapter.filterList(fList);
    }

    public void setRVPadding(int mHeight) {
        if (mrecycler != null) {
            // Only bottom padding is set. With clipping to padding turned off, rows scroll through
            // the padded strip, and the last row can still come to rest above the banner.
            mrecycler.setPadding(0, 0, 0, mHeight);
            mrecycler.setClipToPadding(false);
        }
    }

    /**
     * Pads with the current bannerHeight first, then registers callbacks. A loaded banner converts
     * its dp height to whole pixels and stores it, a shown banner applies the stored height, and a
     * failed load removes the padding.
     */
    private void setupBannerCallbacks() {
        setRVPadding(bannerHeight);

        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {

                // This local shadows the field, which is why the assignment below is qualified
                // with StudentsActivity.this.
                float bannerHeight = dpConvert.convertDpToPixel(height);

                // Rounds to the nearest pixel: if dpConvert returned 131.25, Math.round stores
                // 131.
                int adsHeight = Math.round(bannerHeight);

                StudentsActivity.this.bannerHeight = adsHeight;
            }

            @Override
            public void onBannerFailedToLoad() {
                setRVPadding(0);
            }

            @Override
            public void onBannerShown() {
                // Reads the field, so the padding is the value from the latest onBannerLoaded, or
                // the intent extra if no load has reported yet.
                setRVPadding(bannerHeight);
            }

            @Override
            public void onBannerClicked() {
                // Called when banner was clicked
            }

            @Override
            public void onBannerExpired() {
                // Called when banner was expired
            }

            @Override
            public void onBannerShowFailed() {
                // Called when banner failed to show

            }

        });
    }

    /**
     * Static, so it needs only an Activity. It sets the bold font on the first toolbar TextView
     * whose text equals the current title.
     */
    public static void applyFontForToolbarTitle(Activity context) {
        Toolbar toolbar = context.findViewById(R.id.app_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }
}
