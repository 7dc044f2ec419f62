/*
 * Builds videos and images with the ffmpeg command line, stores their rows as the camera and the
 * player do, then opens MainActivity on the Videos or Images tab. It checks that rows are listed
 * and opened, and that the row menu renames, shares, moves and deletes them. Files are made before
 * startHome, except in the one test where a pause and resume of the activity reloads the list.
 * Rows are read through RecyclerView view holders, and menu items are picked by pickPopupItem in
 * the newest window. rename and shared then handle the dialog or chooser the item opens.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's Videos and Images tabs, on videos and images made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    /**
     * The application context, used for external folders, preferences and the database helpers.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the home screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void host() throws Exception {
        AppHost.start();
    }

    /**
     * Puts -y (overwrite) and -loglevel error ahead of the caller's arguments and inherits the
     * test's console. It fails the test unless ffmpeg exits with 0.
     */
    static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** A 1 s video and its thumbnail in MyVideos with their row, as the camera's auto-save leaves them. */
    private File saveVideo(String name) throws Exception {
        File video = new File(context.getExternalFilesDir("MyVideos"), name + ".mp4");
        File thumb = new File(video.getParent(), name + ".jpg");
        // A 160x120 test pattern, 1 s long at 10 frames per second, in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p", video.getPath());
        // The first frame, encoded as PNG by the image2 muxer, is written under the .jpg thumbnail
        // name.
        ffmpeg("-i", video.getPath(), "-frames:v", "1", "-c:v", "png", "-f", "image2", thumb.getPath());
        DBManager db = new DBManager(context).open();
        // The row ties the thumbnail to the video. Ids follow insertion order, so a second
        // saveVideo gets id 2, as savedVideosAreListedAndOpenInThePlayer expects.
        db.insertMAINThumb(thumb.getPath(), video.getPath());
        db.close();
        return video;
    }

    /** A frame saved in SavedImages with its row, as the player saves one from the video with row id 1. */
    private File saveImage(String name) throws Exception {
        File image = new File(context.getExternalFilesDir("SavedImages"), name + ".jpeg");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1", image.getPath());
        // The row is tied to video id "1" and named with the file's full name, e.g. "top.jpeg".
        new SQLiteHelper(context).insertMainImage("1", image.getPath(), image.getName());
        return image;
    }

    private void startHome(int tab) throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Lets the tab's list load before any row is read.
        AppHost.settle(500);
    }

    private RecyclerView list(int id) {
        return home.findViewById(id);
    }

    private View row(int listId, int position) {
        // Only a laid-out row has a view holder; for any other position,
        // findViewHolderForAdapterPosition returns null and this line throws.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads one TextView per row in adapter order, e.g. ["a.mp4", "b.mp4"].
     */
    private List<String> names(int listId, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(listId).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(listId, i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** Presses a row's options button, then the named item of the popup menu that opens. */
    private void menu(int listId, int position, String item) throws InterruptedException {
        row(listId, position).findViewById(R.id.viewholderOptions).performClick();
        pickPopupItem(item);
    }

    /** Presses the named item of the popup menu that is open. */
    static void pickPopupItem(String item) throws InterruptedException {
        // Lets the popup window attach before the window list is read.
        AppHost.settle(200);
        // The popup is taken to be the last window view, the one opened most recently.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The first ListView found depth-first in that window holds the menu items.
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        // Every child whose first TextView reads item is clicked. With no match nothing happens,
        // and only items laid out as children are searched.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (find(items.getChildAt(i), TextView.class).getText().toString().equals(item)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        AppHost.settle(300);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Tests the view itself before its children, so the first match in a depth-first,
        // pre-order walk wins; the result is null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a name into the open rename dialog and presses OK. */
    static void rename(String name) throws InterruptedException {
        // The latest dialog is the rename dialog that the menu item opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_text)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
    }

    /** The shared stream, as the receiving app sees it through the FileProvider: its name and size. */
    private String shared(String type) {
        // The share arrives as a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // With a null projection, the FileProvider answers with its display name and size columns;
        // try-with-resources closes the cursor.
        try (Cursor cursor = home.getContentResolver().query(stream, null, null, null, null)) {
            cursor.moveToFirst();
            // Gives a result such as "drive.mp4 12345", which the tests match against the file's
            // own name and length.
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    private List<String> mainVideoPaths() {
        List<String> paths = new ArrayList<>();
        // Collects every path in the main video rows, in the order the helper returns them.
        for (PathModel model : new SQLiteHelper(context).MAINGetAllVideoPath()) paths.add(model.getPath());
        return paths;
    }

    @Test
    public void savedVideosAreListedAndOpenInThePlayer() throws Exception {
        saveVideo("a");
        File b = saveVideo("b");
        // Tab 1 is the Videos tab, whose list is frag2recycler.
        startHome(1);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), names(R.id.frag2recycler, R.id.FilePath));
        assertEquals(View.GONE, home.findViewById(R.id.txtEmptyAdapter).getVisibility());

        // Row 1 is b, the second video saved, so its row id is 2.
        row(R.id.frag2recycler, 1).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerAnalysis.class.getName(), play.getComponent().getClassName());
        assertEquals(b.getPath(), play.getStringExtra("videoUri"));
        assertEquals(b.getPath(), play.getStringExtra("selectedStudentVid"));
        assertEquals("file://" + b.getPath(), play.getStringExtra("trueUri"));
        assertEquals("2", play.getStringExtra("_idd"));
        assertEquals("2", play.getStringExtra("imageid"));
        assertEquals("fromFA2", play.getStringExtra("fromFA2"));
        // Opening a video from here sets main to "yes" in the FromMain preferences.
        assertEquals("yes", home.getSharedPreferences("FromMain", 0).getString("main", ""));
    }

    @Test
    public void aVideoIsRenamedSharedAndDeletedFromItsMenu() throws Exception {
        File a = saveVideo("a");
        startHome(1);
        menu(R.id.frag2recycler, 0, "Rename");
        // An empty name is refused with a toast, and the rename dialog opens again.
        rename("");
        assertEquals("Please enter a video name", ShadowToast.getTextOfLatestToast());
        // Renaming moves both the video and its thumbnail and updates the row's path.
        rename("drive");
        File drive = new File(a.getParent(), "drive.mp4");
        assertEquals(Arrays.asList("drive.mp4"), names(R.id.frag2recycler, R.id.FilePath));
        assertTrue(drive.exists() && new File(a.getParent(), "drive.jpg").exists() && !a.exists());
        assertEquals(Arrays.asList(drive.getPath()), mainVideoPaths());

        menu(R.id.frag2recycler, 0, "Share");
        assertEquals("drive.mp4 " + drive.length(), shared("video/mp4"));

        // The row's view is kept so it can be tapped after the delete.
        View deleted = row(R.id.frag2recycler, 0);
        // Delete removes the row, the video, its thumbnail and the database row, and then shows
        // the empty text.
        menu(R.id.frag2recycler, 0, "Delete");
        assertEquals(0, list(R.id.frag2recycler).getAdapter().getItemCount());
        assertFalse(drive.exists() || new File(a.getParent(), "drive.jpg").exists());
        assertTrue(mainVideoPaths().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtEmptyAdapter).getVisibility());
        // A tap on the row that the delete takes away opens nothing.
        deleted.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aVideoWhoseThumbnailIsGoneIsRenamedAndDeleted() throws Exception {
        File a = saveVideo("a");
        // The thumbnail is removed before the home screen opens, so rename and delete run with
        // only the video on disk.
        assertTrue(new File(a.getParent(), "a.jpg").delete());
        startHome(1);
        menu(R.id.frag2recycler, 0, "Rename");
        rename("drive");
        File drive = new File(a.getParent(), "drive.mp4");
        assertEquals(Arrays.asList("drive.mp4"), names(R.id.frag2recycler, R.id.FilePath));
        assertEquals(Arrays.asList(drive.getPath()), mainVideoPaths());

        menu(R.id.frag2recycler, 0, "Delete");
        assertFalse(drive.exists());
        assertTrue(mainVideoPaths().isEmpty());
        assertEquals(0, list(R.id.frag2recycler).getAdapter().getItemCount());
    }

    @Test
    public void aVideoIsMovedToAStudent() throws Exception {
        DBManager db = new DBManager(context).open();
        // The first student inserted gets id 1, the id the moved video's row is later looked up
        // by.
        db.insertStudent("Ann", "12", null, null);
        db.close();
        File a = saveVideo("a");
        startHome(1);
        menu(R.id.frag2recycler, 0, "Move to student");
        Intent move = shadowOf(home).getNextStartedActivity();
        // The move screen receives the video's path through the mVideoPath extra.
        assertEquals(a.getPath(), move.getStringExtra("mVideoPath"));
        MoveVideoToStudent students = Robolectric.buildActivity(MoveVideoToStudent.class, move).setup().get();
        AppHost.settle(300);
        ((RecyclerView) students.findViewById(R.id.mrecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle(1000);

        // The video and its thumbnail go to StudentVideos under the same names, the MyVideos copy
        // is removed, and the main row is dropped.
        File moved = new File(context.getExternalFilesDir("StudentVideos"), "a.mp4");
        assertTrue(moved.length() > 0 && new File(moved.getParent(), "a.jpg").exists());
        assertFalse(a.exists());
        SQLiteHelper helper = new SQLiteHelper(context);
        assertEquals(moved.getPath(), helper.getAllVideoPath("1").get(0).getPath());
        assertTrue(mainVideoPaths().isEmpty());
        assertTrue(students.isFinishing());
    }

    @Test
    public void aVideoWhoseFileIsGoneIsRemovedWithItsThumbnail() throws Exception {
        File a = saveVideo("a");
        startHome(1);
        // The file is deleted after the list is built, so its row is still shown when tapped.
        assertTrue(a.delete());
        // Tapping a row whose file is gone opens a dialog; its positive button removes the row,
        // its database entry and the thumbnail.
        row(R.id.frag2recycler, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        assertEquals(0, list(R.id.frag2recycler).getAdapter().getItemCount());
        assertTrue(mainVideoPaths().isEmpty());
        assertFalse(new File(a.getParent(), "a.jpg").exists());
    }

    @Test
    public void theEmptyTextFollowsTheListWhenTheTabComesBack() throws Exception {
        startHome(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtEmptyAdapter).getVisibility());
        saveVideo("a");
        // Pausing and resuming makes the tab reload from the database, which shows the new row and
        // hides the empty text.
        controller.pause().resume();
        AppHost.settle(300);
        assertEquals(Arrays.asList("a.mp4"), names(R.id.frag2recycler, R.id.FilePath));
        assertEquals(View.GONE, home.findViewById(R.id.txtEmptyAdapter).getVisibility());
    }

    @Test
    public void savedImagesAreListedAndOpenInTheViewer() throws Exception {
        saveImage("top");
        File swing = saveImage("swing");
        // Tab 2 is the Images tab, whose list is student_image_rv.
        startHome(2);
        // Images are listed in insertion order, so swing, the second row, has id 2.
        assertEquals(Arrays.asList("top.jpeg", "swing.jpeg"), names(R.id.student_image_rv, R.id.imagepath));
        assertEquals(View.GONE, home.findViewById(R.id.txtnoimage).getVisibility());

        row(R.id.student_image_rv, 1).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(swing.getPath(), view.getStringExtra("selectedStudentVid"));
        // Here _idd is an int extra, while the Videos tab passes it as a string.
        assertEquals(2, view.getIntExtra("_idd", 0));
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, view).setup().get();
        // The viewer shows the file name without its .jpeg extension.
        assertEquals("swing", ((TextView) viewer.findViewById(R.id.displayFileName)).getText().toString());
    }

    @Test
    public void anImageIsRenamedSharedAndDeletedFromItsMenu() throws Exception {
        File top = saveImage("top");
        startHome(2);
        menu(R.id.student_image_rv, 0, "Rename");
        // A name that the file can't take (no folder "3") leaves the row as it was.
        rename("3/4");
        assertEquals(Arrays.asList("top.jpeg"), names(R.id.student_image_rv, R.id.imagepath));
        // The database row keeps its old path as well.
        assertEquals(top.getPath(), new SQLiteHelper(context).fetchMainImage().get(0).getPath());
        menu(R.id.student_image_rv, 0, "Rename");
        rename("swing");
        File swing = new File(top.getParent(), "swing.jpeg");
        assertEquals(Arrays.asList("swing.jpeg"), names(R.id.student_image_rv, R.id.imagepath));
        assertTrue(swing.exists() && !top.exists());
        assertEquals(swing.getPath(), new SQLiteHelper(context).fetchMainImage().get(0).getPath());

        menu(R.id.student_image_rv, 0, "Share");
        // Shares the renamed image as image/jpeg, under its new name and size.
        assertEquals("swing.jpeg " + swing.length(), shared("image/jpeg"));

        // Delete removes the row, the file and the database entry, and shows the no-image text.
        menu(R.id.student_image_rv, 0, "Delete");
        assertEquals(0, list(R.id.student_image_rv).getAdapter().getItemCount());
        assertFalse(swing.exists());
        assertTrue(new SQLiteHelper(context).fetchMainImage().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtnoimage).getVisibility());
    }
}
