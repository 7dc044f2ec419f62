package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The app starts to its home screen, and each screen that home leads to opens with what home sends. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private MainActivity home;
    private File video;

    @Before
    public void startHome() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        // A saved video and a saved image, as the camera and the player leave them.
        video = copy("stubs/server-data/content/videos/carter_driver.mp4",
                new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"));
        File thumb = copy("stubs/server-data/content/thumbs/carter_driver.png",
                new File(context.getExternalFilesDir("ThumbTemp"), "swing.png"));
        new DBManager(context).open().insertMAINThumb(thumb.getPath(), video.getPath());
        File image = copy("stubs/server-data/content/thumbs/novak_iron.png",
                new File(context.getExternalFilesDir("SavedImages"), "frame.png"));
        new SQLiteHelper(context).insertMainImage("1", image.getPath(), "frame.png");
        home = (MainActivity) open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Starts the screen that the intent names, as Android would, and checks that it is created and
     * resumed with nothing left to run on the main looper.
     */
    static Activity open(Intent intent) throws Exception {
        assertNotNull("nothing was started", intent);
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSimpleName() + " not resumed", activity.isResumed());
        assertFalse(screen.getSimpleName() + " finished", activity.isFinishing());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        return activity;
    }

    static Activity next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    static View shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        return view;
    }

    /** A row's view in a list, laid out as on a device. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an item of the popup menu that is showing, as a tap on its row does. */
    static void pickFromPopup(int itemId) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    static File copy(String from, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), to.toPath());
        return to;
    }

    @Test
    public void homeShowsItsThreeTabs() {
        TabLayout tabs = (TabLayout) shown(home, R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Pro's", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        assertEquals("Images", tabs.getTabAt(2).getText().toString());
        shown(home, R.id.fab);
    }

    @Test
    public void menuOpensStudents() throws Exception {
        shadowOf(home).clickMenuItem(1);
        shown(next(home), R.id.mrecycler);
    }

    @Test
    public void menuOpensWorldRanking() throws Exception {
        shadowOf(home).clickMenuItem(2);
        shown(next(home), R.id.fishPriceList);
    }

    @Test
    public void menuOpensTournament() throws Exception {
        shadowOf(home).clickMenuItem(3);
        shown(next(home), R.id.mRv);
    }

    @Test
    public void menuOpensSettings() throws Exception {
        shadowOf(home).clickMenuItem(5);
        shown(next(home), R.id.dotIndicatorcheckBox);
    }

    @Test
    public void menuOpensInstructions() throws Exception {
        shadowOf(home).clickMenuItem(6);
        shown(next(home), R.id.webView);
    }

    @Test
    public void menuOpensWhatsNew() throws Exception {
        shadowOf(home).clickMenuItem(7);
        next(home);
    }

    @Test
    public void prosCardOpensDownloadedPros() throws Exception {
        shown(home, R.id.downloaded_pros).performClick();
        shown(next(home), R.id.rycledrills);
    }

    @Test
    public void recordOpensTheCameraAndItsSettings() throws Exception {
        home.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd1).performClick();
        Activity camera = next(home);
        shown(camera, R.id.camera);
        AppHost.settle(2500); // its buttons show 2 s after it opens
        shown(camera, R.id.settingsBtn).performClick();
        shown(next(camera), R.id.relFps);
    }

    /**
     * This host reads no video track from a real file (README), so the player takes its own path
     * for a video it can't read: it converts the file with ffmpeg and opens again on the copy.
     */
    @Test
    public void videoRowOpensThePlayerWhichConvertsWhatItCantRead() throws Exception {
        row(home.findViewById(R.id.frag2recycler), 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(video.getPath(), intent.getStringExtra("videoUri"));
        Activity player = Robolectric.buildActivity(PlayerAnalysis.class, intent).setup().get();
        AppHost.settle(3000);
        assertTrue(player.isFinishing());
        Intent again = shadowOf(player).getNextStartedActivity();
        File converted = new File(home.getExternalFilesDir("ConvertedTemp"), "Converted.mp4");
        assertEquals(converted.getPath(), again.getStringExtra("videoUri"));
        assertTrue(converted.length() > 0);
    }

    @Test
    public void imageRowOpensTheViewer() throws Exception {
        row(home.findViewById(R.id.student_image_rv), 0).performClick();
        shown(next(home), R.id.ImageHolder);
    }

    @Test
    public void videoRowMenuOpensMoveToStudent() throws Exception {
        row(home.findViewById(R.id.frag2recycler), 0).findViewById(R.id.viewholderOptions).performClick();
        pickFromPopup(R.id.move);
        shown(next(home), R.id.mrecycler);
    }
}
