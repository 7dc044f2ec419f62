/*
 * Exercises the Pro's tab of MainActivity against StandInServer, whose cutOff makes requests under
 * a path prefix fail and whose files are what gets downloaded. Each test starts AppHost and turns
 * on real view animations and draw traversals; reset turns them off and clears any cutOff.
 * startHome builds MainActivity and settles until the list has an adapter. row, names and
 * layoutNow read the list, and download clicks a row and waits until DBManager holds a path for
 * that pro, whose id is the position plus one. Waiting is polled in real time because downloads
 * run on background threads.
 */
package com.HBiSoft.ProGolf.Fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.HBiSoft.ProGolf.AppHost;
import com.HBiSoft.ProGolf.DBManager;
import com.HBiSoft.ProGolf.DownloadedPros;
import com.HBiSoft.ProGolf.MainActivity;
import com.HBiSoft.ProGolf.PlayerAnalysis;
import com.HBiSoft.ProGolf.R;
import com.HBiSoft.ProGolf.standin.StandInServer;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Pro's tab: its list from the pros' host or the bundled copy, downloads, the purchase sheet
 * and the downloads screen. Frames are drawn as on a device, so the pull spinner's animation runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProsTabTest {

    /**
     * The names the fetched list gives, in row order; the bundled copy lists only the first two.
     */
    private static final String CARTER = "Alex Carter - Driver", NOVAK = "Sam Novak - 7 Iron", REYES = "Jo Reyes - Wedge";

    /**
     * Kept so a test can put the same activity through configuration changes, stops and restarts.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void host() throws Exception {
        AppHost.start();
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void reset() {
        // The shadow flags are static, so they are put back here, and the cutOff is cleared so the
        // next test reaches the host.
        StandInServer.cutOff(null);
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 passes of 100 ms, about 10 s. It never fails on timeout; the assertions
        // after it do.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.settle(100);
        }
        // The extra 300 ms lets work that follows the condition, such as a row rebinding, finish.
        AppHost.settle(300);
    }

    private RecyclerView list() {
        return home.findViewById(R.id.frag1recycler);
    }

    /** Lays the list out now, as the next frame would, without running what else is queued. */
    private void layoutNow() {
        RecyclerView list = list();
        // Measures at the list's current size, EXACTLY, and lays it out in place, so rows rebound
        // by a click show their new state without settling, which would also run the download.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private View row(int position) {
        // Only rows that are laid out have a view holder.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the children on screen, so this is the visible rows' names in layout order, not
        // the whole adapter.
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.nameTxt)).getText().toString());
        }
        return names;
    }

    private void startHome() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        settleUntil(() -> list().getAdapter() != null);
    }

    /** A finger drags the list down from its top and lets go. */
    private void pull() throws InterruptedException {
        View swipe = home.findViewById(R.id.swipe_container);
        // All events share the down time t. Moves go from y=30 to y=480 in steps of 30, each y ms
        // after down, and the up is at y=500, 600 ms after down.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 500; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        // The spinner stopping marks the end of the fetch the pull started.
        settleUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) swipe).isRefreshing());
    }

    private File proVideo(String name) {
        return new File(home.getExternalFilesDir("ProVideos"), name);
    }

    private String storedPath(int proId) {
        // Opens and closes a DBManager on every call because settleUntil calls it repeatedly; null
        // means that pro id has no stored download.
        DBManager db = new DBManager(home).open();
        String path = db.fetchVideoPath(proId);
        db.close();
        return path;
    }

    private void download(int position) throws InterruptedException {
        row(position).performClick();
        // Pro ids start at 1, so position 0 is pro 1.
        settleUntil(() -> storedPath(position + 1) != null);
    }

    @Test
    public void theListComesFromTheHostOrTheBundledCopyAndAPullFetchesItAgain() throws Exception {
        // With the list's path cut off, the first start falls back to the bundled two pros;
        // clearing the cutOff and pulling fetches all three.
        StandInServer.cutOff("/json/");
        startHome();
        assertEquals(Arrays.asList(CARTER, NOVAK), names());

        StandInServer.cutOff(null);
        pull();
        assertEquals(Arrays.asList(CARTER, NOVAK, REYES), names());
    }

    @Test
    public void aBrokenDownloadOfTheListKeepsTheStoredCopy() throws Exception {
        startHome();
        StandInServer.cutOff("/json/");
        // The first start stores the fetched list. The second, with the list cut off, must show
        // that stored copy of three, not the bundled two.
        startHome();
        assertEquals(Arrays.asList(CARTER, NOVAK, REYES), names());
    }

    @Test
    public void aTurnOfTheDeviceShowsTheLoadedListInTheNewViews() throws Exception {
        startHome();
        Configuration turned = new Configuration(home.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so home is read again from the controller;
        // the new views must hold the list with no shimmer or spinner.
        home = controller.configurationChange(turned).visible().get();
        AppHost.settle(500);
        assertEquals(Arrays.asList(CARTER, NOVAK, REYES), names());
        assertEquals(View.GONE, home.findViewById(R.id.shimmerLoading).getVisibility());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void leavingBeforeTheListsDownloadFailsWithNoStoredCopyEndsQuietly() throws Exception {
        StandInServer.cutOff("/json/");
        // The list's download runs once the screen is gone.
        List<Runnable> tasks = new ArrayList<>();
        // Queued tasks run after destroy, with the fetch failing and no list stored; passing means
        // nothing threw.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        tasks.forEach(Runnable::run);
        AppHost.settle(300);
    }

    @Test
    public void aPressDownloadsTheProWithProgressAndTheNextPressPlaysIt() throws Exception {
        // As a download that the app's end cut off leaves it: the next start clears it.
        RuntimeEnvironment.getApplication().getSharedPreferences("busyDownloading", 0).edit().putString("isItBusy", "yes").commit();
        startHome();
        row(0).performClick();
        // The rebound row must show 0% and its overlay before any progress arrives.
        layoutNow();
        TextView percentage = row(0).findViewById(R.id.percentage);
        assertEquals(View.VISIBLE, percentage.getVisibility());
        assertEquals("0%", percentage.getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.blackOverlay).getVisibility());

        settleUntil(() -> storedPath(1) != null);
        File video = proVideo("carter_driver.mp4");
        assertEquals(video.getPath(), storedPath(1));
        // The stored file must match, byte for byte, the file under stubs/server-data.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/content/videos/carter_driver.mp4")),
                Files.readAllBytes(video.toPath()));

        // Once stored, the same row opens PlayerAnalysis with the file path and the fromPros
        // marker.
        row(0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerAnalysis.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("videoUri"));
        assertEquals("fromPros", play.getStringExtra("fromPros"));
    }

    @Test
    public void aDownloadedProPlaysWhileAnotherDownloadsAndAThirdWaits() throws Exception {
        startHome();
        download(1);
        // Pro 2 is downloaded first, then pro 1's download is started and left running.
        row(0).performClick();
        layoutNow();

        row(1).performClick();
        assertEquals(proVideo("novak_iron.mp4").getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("videoUri"));
        // A press on a third row while one download runs is refused with a toast, and pro 3 never
        // gets a path.
        row(2).performClick();
        assertEquals("You can only download one file at a time...", ShadowToast.getTextOfLatestToast());
        settleUntil(() -> storedPath(1) != null);
        assertNull(storedPath(3));
    }

    @Test
    public void afterTheFreeDownloadsThePurchaseSheetOpensAndTheStoreAnswersUnpaid() throws Exception {
        startHome();
        download(0);
        download(1);
        download(2);
        // After three downloads, pro 1's file is deleted, so its row needs a download again, which
        // now opens the purchase sheet.
        row(0).findViewById(R.id.deletebtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        assertFalse(proVideo("carter_driver.mp4").exists());

        row(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.purchaseBtn).performClick();
        AppHost.settle(300);
        // The store's answer is shown as an error toast, and nothing is downloaded or stored.
        assertEquals("There was a error with your purchase. Error code : 3", ShadowToast.getTextOfLatestToast());
        assertNull(storedPath(1));
        assertFalse(proVideo("carter_driver.mp4").exists());
    }

    @Test
    public void theDownloadsScreenDeletesADownloadAndTheTabShowsTheProAsNotDownloaded() throws Exception {
        startHome();
        download(0);
        // The centre pixel of row 0's icon while downloaded, compared later with the icon after
        // deletion.
        int playPixel = centre(((ImageView) row(0).findViewById(R.id.downloadpic)));

        home.findViewById(R.id.downloaded_pros).performClick();
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        // MainActivity is paused and stopped as when DownloadedPros covers it, and restarted
        // later.
        controller.pause().stop();
        DownloadedPros downloads = Robolectric.buildActivity(DownloadedPros.class, open).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.rycledrills);
        AppHost.settle(300);
        assertEquals(1, rows.getChildCount());
        assertEquals(CARTER, ((TextView) rows.getChildAt(0).findViewById(R.id.vidName)).getText().toString());
        // The click asks to delete; the positive button removes the file and the stored path and
        // shows the empty text.
        rows.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        assertEquals(0, rows.getChildCount());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.txtnoswings).getVisibility());
        assertFalse(proVideo("carter_driver.mp4").exists());
        assertNull(storedPath(1));

        downloads.finish();
        // Restart and resume must redraw row 0 with the download drawable, checked by comparing
        // centre pixels.
        controller.restart().resume();
        AppHost.settle(500);
        int pixel = centre(((ImageView) row(0).findViewById(R.id.downloadpic)));
        assertEquals(centre(BitmapFactory.decodeResource(home.getResources(), R.drawable.download)), pixel);
        assertTrue(pixel != playPixel);
    }

    private static int centre(ImageView view) {
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves, so a 5x5 bitmap gives the pixel at (2,2).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
