/*
 * Shows a tabbed picker of three video lists and hands the chosen video's path back to the
 * activity that started it. addPages fills a ViewPager with three fragments, and the TabLayout is
 * then bound to that pager so tabs and pages stay in step. sendVideoPathToCompareSwing ends the
 * screen with RESULT_OK and the path under the "Test" extra. Leaving by back or the toolbar arrow
 * first deletes the "proTempThumb" temporary directory. Toolbar and tab fonts are swapped after
 * the views exist, and any banner ad is hidden here.
 */
package com.HBiSoft.ProGolf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.HBiSoft.ProGolf.Adapters.MyFragPagerAdapter;
import com.HBiSoft.ProGolf.Fragments.ComparePickerMyVideos;
import com.HBiSoft.ProGolf.Fragments.ComparePickerProVideos;
import com.HBiSoft.ProGolf.Fragments.ComparePickerStudentVideos;
import com.HBiSoft.ProGolf.Utils.DeleteOldDirectories;
import com.appodeal.ads.Appodeal;
import com.google.android.material.tabs.TabLayout;

public class SelectCompareVideo extends AppCompatActivity {

    ComparePickerProVideos proVideosPicker;
    ComparePickerStudentVideos studentVideosPicker;
    ComparePickerMyVideos myVideosPicker;
    Toolbar toolbar;

    /**
     * The order of the addPage calls fixes the page order, and so the tab order once
     * setupWithViewPager runs: pro, my, then student videos.
     */
    private void addPages(ViewPager viewPager) {

        MyFragPagerAdapter myPages = new MyFragPagerAdapter(getSupportFragmentManager());

        proVideosPicker = new ComparePickerProVideos();
        myVideosPicker = new ComparePickerMyVideos();
        studentVideosPicker = new ComparePickerStudentVideos();

        myPages.addPage(proVideosPicker);
        myPages.addPage(myVideosPicker);
        myPages.addPage(studentVideosPicker);

        viewPager.setAdapter(myPages);

    }


    /**
     * Selecting a tab jumps the pager to the page at the same index; unselect and reselect are
     * left as no-ops.
     */
    private TabLayout.OnTabSelectedListener addTabSelected(final ViewPager viewPager) {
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

    public void applyFontForToolbarTitle(Activity context){
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.app_bar);
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView){
                TextView tv = (TextView) view;
                Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/KelsonSansBoldRU.otf");
                if(tv.getText().equals(toolbar.getTitle())){
                    tv.setTypeface(titleFont);
                    break;
                }
            }
        }
    }

    /**
     * Assumes the TabLayout's first child is a ViewGroup holding one ViewGroup per tab, and gives
     * every TextView inside each tab the asset font. The tabs exist only after setupWithViewPager,
     * hence the call order in onCreate.
     */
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



    @Override
    public void onBackPressed() {
        // The temporary thumbnail directory is removed before leaving; the log line appears only
        // when deleteTemps reports true, and the back navigation happens either way.
        DeleteOldDirectories deleteOldDirectories = new DeleteOldDirectories();
        if(deleteOldDirectories.deleteTemps(this,"proTempThumb")){
            Log.i("Delete Old Directories", "proTempThumb deleted");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_compare_video);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Video");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            applyFontForToolbarTitle(this);
        }
        // The up arrow goes through onBackPressed so it gets the same temp-directory cleanup as
        // the hardware back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());



        ViewPager addViewPager = (ViewPager) findViewById(R.id.addviewpager);
        addPages(addViewPager);
        // With three pages, a limit of 3 keeps every picker fragment alive while the user switches
        // tabs.
        addViewPager.setOffscreenPageLimit(3);



        TabLayout addTabs = (TabLayout) findViewById(R.id.studentAddTabs);
        addTabs.setTabGravity(TabLayout.GRAVITY_FILL);
        addTabs.setupWithViewPager(addViewPager);
        addTabs.addOnTabSelectedListener(addTabSelected(addViewPager));
        changeTabsFont(getApplicationContext(),addTabs);

        //hide ads for picker window/activity
        if(Appodeal.isInitialized(Appodeal.BANNER_VIEW)){
            Appodeal.hide(this, Appodeal.BANNER_VIEW);
        }

    }

    /**
     * The caller reads the path from the "Test" extra; setResult has to come before finish so the
     * result is delivered with RESULT_OK.
     */
    public void sendVideoPathToCompareSwing(String videoPath) {

        Intent data = new Intent();
        data.putExtra("Test", videoPath);
        setResult(RESULT_OK, data);
        finish();
    }

}
