/*
 * Shows a two-page screen of a student's saved videos and images. onCreate sets up the toolbar,
 * builds a ViewPager with two fragments through addPages, and links a TabLayout to it so tabs and
 * swipes stay in step. Custom typefaces are applied to the toolbar title and to the tab labels
 * once those views exist. Lifecycle overrides write flags into shared preferences: onResume marks
 * the student as being viewed, and onBackPressed clears the lesson-origin flag before leaving.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.HBiSoft.ProGolf.Adapters.MyFragPagerAdapter;
import com.HBiSoft.ProGolf.Fragments.StudentFragmentAdapter1;
import com.HBiSoft.ProGolf.Fragments.StudentFragmentAdapter2;
import com.appodeal.ads.Appodeal;
import com.google.android.material.tabs.TabLayout;

//Screen where student has files saved. Contains videos and images of student
public class StudentSelectVidImg extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Held as fields so the fragments built in addPages stay reachable from the activity after
     * they are handed to the adapter.
     */
    StudentFragmentAdapter1 pageOneFragment;
    StudentFragmentAdapter2 pageTwoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_select_vid_img);

        toolbar = findViewById(R.id.app_bar);

        SharedPreferences studentID_Prefs = getSharedPreferences("StudentID", MODE_PRIVATE);
        String TheStudentName = studentID_Prefs.getString("studentName", "");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Files");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Runs after setTitle, so the title TextView already carries the text that
            // applyFontForToolbarTitle matches against.
            applyFontForToolbarTitle(this);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ViewPager viewPager = findViewById(R.id.addviewpager);
        addPages(viewPager);
        // With only two pages, a limit of 2 keeps the other page alive, so switching tabs does not
        // recreate either fragment.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabs = findViewById(R.id.studentAddTabs);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager takes the tab titles from the adapter and follows swipes; the extra
        // listener moves the pager when a tab is tapped.
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(listener(viewPager));

        // Must come after setupWithViewPager, which creates the tab views this method walks.
        changeTabsFont(getApplicationContext(), tabs);

        // Hides the BANNER_VIEW banner on this screen. The call is made only once the SDK reports
        // it is initialized.
        if (Appodeal.isInitialized(Appodeal.BANNER_VIEW)) {
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }
    }

    @Override
    public void onBackPressed() {
        SharedPreferences closeFromStudentLesson = getSharedPreferences("FromStudentLesson", MODE_PRIVATE);
        SharedPreferences.Editor Editor = closeFromStudentLesson.edit();
        // Stores an empty string rather than removing the key, so a reader that uses an empty
        // default sees the same value either way.
        Editor.putString("isFromStudentLesson", "");
        Editor.apply();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next screen already sees the cleared flag.
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        SharedPreferences isViewingPrefs = getSharedPreferences("ViewStudent", MODE_PRIVATE);
        SharedPreferences.Editor Editor = isViewingPrefs.edit();
        // Set on every resume, including a return from another screen, so the flag reads yes
        // whenever this screen is in front.
        Editor.putString("isViewing", "yes");
        Editor.apply();
        super.onResume();
    }

    private void addPages(ViewPager viewPager) {
        MyFragPagerAdapter adapter = new MyFragPagerAdapter(getSupportFragmentManager());
        pageOneFragment = new StudentFragmentAdapter1();
        pageTwoFragment = new StudentFragmentAdapter2();

        // Page position follows addPage order: the first fragment becomes position 0 and pairs
        // with the first tab.
        adapter.addPage(pageOneFragment);
        adapter.addPage(pageTwoFragment);

        viewPager.setAdapter(adapter);
    }

    /**
     * Only selection needs handling; unselection and reselection do nothing because the pager is
     * already on the matching page.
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
     * Treats the TabLayout's first child as the strip that holds one ViewGroup per tab, and sets
     * the bold asset font on every TextView inside each tab. The context only supplies the assets,
     * and a Typeface is created for each label found.
     */
    @SuppressWarnings("SameParameterValue")
    public void changeTabsFont(Context context, TabLayout tabLayout) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf"));
                }
            }
        }
    }

    /**
     * Scans the toolbar's children for the TextView whose text equals the current title and stops
     * at the first match; if none matches, nothing changes.
     */
    @SuppressWarnings("SameParameterValue")
    public void applyFontForToolbarTitle(Activity context) {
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
