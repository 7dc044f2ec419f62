/*
 * Launches MainActivity from the package's launch intent after AppHost.start, drains the main
 * looper, and checks that the activity is resumed and not finishing. It then reads the tab count,
 * the tab titles in order, and the add button's visibility.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts to its home screen. The screens that home leads to are opened from it by the
 * tests of their jobs (ScoresTest, SettingsTest, StudentsTest, ProsTabTest, SavedFilesTest,
 * ImportVideoTest, CameraTest, PlayerAnalysisTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Test
    public void theLauncherShowsHomeWithItsThreeTabs() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent resolves the launcher entry of the manifest, so the test checks that
        // entry as well as the class.
        MainActivity home = (MainActivity) Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Idling runs what creation and resume posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isResumed());
        assertFalse(home.isFinishing());

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertTrue(tabs.isShown());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Pro's", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        assertEquals("Images", tabs.getTabAt(2).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
    }
}
