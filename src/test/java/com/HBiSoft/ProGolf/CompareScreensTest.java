package com.HBiSoft.ProGolf;

import static com.HBiSoft.ProGolf.HomeScreensTest.copy;
import static com.HBiSoft.ProGolf.HomeScreensTest.next;
import static com.HBiSoft.ProGolf.HomeScreensTest.open;
import static com.HBiSoft.ProGolf.HomeScreensTest.row;
import static com.HBiSoft.ProGolf.HomeScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.HBiSoft.ProGolf.Player.MediaInfoExtractor;
import com.HBiSoft.ProGolf.PlayerCompare.MediaInfoExtractorTwo;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The player, the compare screen and its video picker open one from the other. This host's
 * MediaExtractor reads no track from a real video (README), so here the player's media info is
 * read with ffprobe, as the compare screen's second player reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.HBiSoft.ProGolf.Player", shadows = CompareScreensTest.ReadWithFfprobe.class)
public class CompareScreensTest {

    @Implements(MediaInfoExtractor.class)
    public static class ReadWithFfprobe {
        @Implementation
        protected static MediaInfoExtractor.MediaInfo extract(Context context, Uri uri) {
            return MediaInfoExtractorTwo.extract(uri.getPath());
        }
    }

    @Test
    public void playerOpensCompareWhichOpensItsPickerOfThreeTabs() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        File video = copy("stubs/server-data/content/videos/reyes_wedge.mp4",
                new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"));
        File thumb = copy("stubs/server-data/content/thumbs/reyes_wedge.png",
                new File(context.getExternalFilesDir("ThumbTemp"), "swing.png"));
        new DBManager(context).open().insertMAINThumb(thumb.getPath(), video.getPath());
        Activity home = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        row(home.findViewById(R.id.frag2recycler), 0).performClick();
        Activity player = next(home);
        AppHost.settle(1000);

        shown(player, R.id.go_to_compare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick(); // a free try
        Activity compare = next(player);
        AppHost.settle(1000);
        shown(compare, R.id.mFramePlayerView);
        shown(compare, R.id.selectCompareVideo).performClick();
        FragmentActivity picker = (FragmentActivity) next(compare);
        TabLayout tabs = (TabLayout) shown(picker, R.id.studentAddTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, picker.getSupportFragmentManager().getFragments().size());
        for (Fragment tab : picker.getSupportFragmentManager().getFragments()) {
            assertNotNull(tab + " has no view", tab.getView());
        }
    }
}
