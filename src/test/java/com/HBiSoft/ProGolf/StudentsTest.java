/*
 * Exercises the student screens end to end under Robolectric. Each test seeds the app's database
 * through DBManager and SQLiteHelper, opens screens with open() or next() so every activity's
 * controller is kept in screens, and drives them with clicks, menu items and delivered activity
 * results. It then checks database rows, files on disk and the intents that were started.
 * startApp() resets all shared static state before each test. Pictures come from photo() with
 * known colours and EXIF orientation, and videos from ffmpeg, so scaling, rotation and copies can
 * be checked pixel by pixel or byte by byte.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.HBiSoft.ProGolf.camfolder.camView;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The students' jobs, each from its real start: list and search, add, edit and delete, profile, move, image viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentsTest {
    /**
     * These are static and package-visible so the static helpers below can use them; startApp()
     * replaces all three before each test.
     */
    static Application app;
    static DBManager db;
    static SQLiteHelper helper;

    @Before
    public void start() throws Exception {
        startApp();
    }

    /**
     * The permissions are granted up front, so permission checks in the screens find them granted.
     */
    static void startApp() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // open() is called on the DBManager, and its return value is what is kept.
        db = new DBManager(app).open();
        helper = new SQLiteHelper(app);
        // Controllers from an earlier test belong to that test's activities, so the map is
        // emptied.
        screens.clear();
    }

    /**
     * Maps each activity to the controller that built it. Only screens opened through open() are
     * in the map, so back() on any other screen finds null.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    static Activity open(Intent intent) throws Exception {
        // getNextStartedActivity returns null when nothing was started; this assertion names that
        // case instead of failing later on getComponent().
        assertNotNull("nothing was started", intent);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Runs what the new screen posted to the main looper during setup, so it is ready to read
        // when returned.
        shadowOf(Looper.getMainLooper()).idle();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The screen comes back to the front, as when the one started from it finishes. */
    static void back(Activity screen) {
        // Pausing and then resuming through the controller runs onPause and onResume on the
        // screen.
        screens.get(screen).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    static RecyclerView list(View list) {
        // A fixed 480 x 1600 measure and layout make the RecyclerView create and bind holders for
        // the rows that fit; any row below that height has no holder. Call this again after the
        // data changes, as the search step does.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return (RecyclerView) list;
    }

    static String text(RecyclerView list, int position, int id) {
        // This throws if the row is not laid out or has no view with that id.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A w x h JPEG, left half red, right half blue, with the given EXIF orientation. */
    static File photo(File file, int w, int h, int orientation) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the right half makes drawColor fill only that half: for w = 200, columns 0
        // to 99 stay red and 100 to 199 turn blue.
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 shifts colours slightly; rgb() absorbs that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the saved file afterwards; EXIF value 1 marks an
        // image that is already upright.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    static String id(String name) {
        // Walks the name list and the id list side by side, so both must come back in the same
        // order. Returns null when no student has exactly that name.
        for (int i = 0; i < helper.MAINStudentName().size(); i++) {
            if (helper.MAINStudentName().get(i).getSname().equals(name)) {
                return helper.MAINStudentID().get(i).getSid();
            }
        }
        return null;
    }

    @Test
    public void studentsAreListedFromTheDatabaseSearchedByNameAndOpenTheirProfile() throws Exception {
        // Orientation 1, so the row must show the photo unrotated: red on the left, blue on the
        // right.
        File annPhoto = photo(new File(app.getExternalFilesDir("Pictures"), "ann.jpg"), 200, 200, 1);
        db.insertStudent("Ann", "12", null, annPhoto.getPath());
        db.insertStudent("Bob", "3", null, null);

        // The home screen is started from the launcher intent, and menu item 1 opens the student
        // list.
        Activity home = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(home).clickMenuItem(1);
        Activity students = next(home);
        RecyclerView rows = list(students.findViewById(R.id.mrecycler));
        // Rows follow insertion order: the second student inserted is at position 1.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Bob", text(rows, 1, R.id.txtName));
        // Picasso shows Ann's own photo in her row, not the placeholder.
        AppHost.settle(500);
        // Pixels are sampled at mid-height on the first and last columns; a placeholder or a
        // mirrored image fails one of the two checks.
        Bitmap shown = ((BitmapDrawable) ((ImageView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imgFood)).getDrawable()).getBitmap();
        assertArrayEquals(new int[]{1, 0, 0}, rgb(shown, 0, shown.getHeight() / 2));
        assertArrayEquals(new int[]{0, 0, 1}, rgb(shown, shown.getWidth() - 1, shown.getHeight() / 2));

        // The click on downloaded_pros comes before the query is typed into m_app_bar_title_txt.
        students.findViewById(R.id.downloaded_pros).performClick();
        ((EditText) students.findViewById(R.id.m_app_bar_title_txt)).setText("aN");
        // The filter changes the adapter's data, so the list is laid out again before holders are
        // read.
        list(rows);
        // Only one of the two names contains "an" in any case, so the query "aN" shows the filter
        // ignores case.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Ann", text(rows, 0, R.id.txtName));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(students).getNextStartedActivity();
        // The profile intent carries the student's row id as the string extra "iddd".
        assertEquals(id("Ann"), profile.getStringExtra("iddd"));
        Activity page = open(profile);
        assertEquals("Ann", ((TextView) page.findViewById(R.id.stitle)).getText().toString());
        // sage shows the second value passed to insertStudent.
        assertEquals("12", ((TextView) page.findViewById(R.id.sage)).getText().toString());
    }

    static int[] rgb(Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        // Dividing each channel by 128 gives 0 for 0 to 127 and 1 for 128 to 255, so a JPEG red
        // such as (250, 4, 3) still reads {1, 0, 0}.
        return new int[]{Color.red(c) / 128, Color.green(c) / 128, Color.blue(c) / 128};
    }

    @Test
    public void aStudentIsAddedWithAPickedPhotoScaledAndUprightAndAnEmptyOrTakenNameIsRefused() throws Exception {
        Activity students = open(new Intent(app, StudentsActivity.class));
        shadowOf(students).clickMenuItem(R.id.action_add_student);
        Activity add = next(students);
        add.findViewById(R.id.reladd).performClick();
        // Tapping reladd starts a pick for result; its intent is kept so the picked image can be
        // delivered back.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The photo is 1000 x 900 and tagged ROTATE_90, so upright it is 900 x 1000, and the
        // screen must show it halved to 450 x 500.
        File shot = photo(new File(app.getExternalFilesDir("DCIM"), "shot.jpg"), 1000, 900, ExifInterface.ORIENTATION_ROTATE_90);
        // getUriForFile throws if no provider with this authority covers the file's folder.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", shot);
        // Delivers the pick's result as a picker would, with the content URI as its data.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.settle(500);
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(450, shown.getWidth());
        assertEquals(500, shown.getHeight());
        // A quarter turn clockwise moves the red left half to the top and the blue right half to
        // the bottom, so (225, 20) is red and (225, 480) is blue.
        assertArrayEquals(new int[]{1, 0, 0}, rgb(shown, 225, 20));
        assertArrayEquals(new int[]{0, 0, 1}, rgb(shown, 225, 480));

        EditText name = add.findViewById(R.id.edtName);
        ((EditText) add.findViewById(R.id.edtPrice)).setText("4");
        // A name of spaces alone is refused like an empty one.
        name.setText("  ");
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please provide a student name", ShadowToast.getTextOfLatestToast());
        name.setText("Ann");
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals("New student added", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        File saved = new File(db.getStudentImagePath(Integer.parseInt(id("Ann"))));
        // The saved file has the picked file's length, so what is stored is a copy of the file,
        // not the 450 x 500 bitmap shown.
        assertEquals(shot.length(), saved.length());

        shadowOf(students).clickMenuItem(R.id.action_add_student);
        add = next(students);
        ((EditText) add.findViewById(R.id.edtName)).setText("Ann ");
        ((EditText) add.findViewById(R.id.edtPrice)).setText("9");
        // The name with a trailing space is refused as already taken, so it is compared after
        // trimming, and the student count stays at 1.
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals("This student name already exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, helper.MAINStudentName().size());
    }

    static Activity profile(String name) throws Exception {
        // Each call opens a fresh student list and clicks the row whose name matches exactly.
        RecyclerView rows = list(open(new Intent(app, StudentsActivity.class)).findViewById(R.id.mrecycler));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(rows, i, R.id.txtName).equals(name)) {
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                // The list's context is the activity holding it, which is the screen the click
                // started from.
                return next((Activity) rows.getContext());
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static Activity profileMenu(Activity page, int button) throws Exception {
        // On the profile, the same menu id opens a dialog, and button picks which of its entries
        // starts the next screen.
        shadowOf(page).clickMenuItem(R.id.action_add_student);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return next(page);
    }

    static File file(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // getBytes() uses the default charset; the tests compare only the lengths and exact bytes
        // of these files.
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void anEditIsSavedAndADeleteRemovesTheStudentsOwnFilesAndRowsOnly() throws Exception {
        // The pro video is saved under key "1", the same value the first student's id takes below,
        // so a delete must tell the student's rows apart from this one.
        File pro = file(app.getExternalFilesDir("ProVideos"), "pro1.mp4", "pro");
        db.insertVideoPath("1", pro.getPath());
        db.insertStudent("Ann", "12", null, null);
        String ann = id("Ann");
        // Asserting the id makes sure it really equals the pro video's key.
        assertEquals("1", ann);
        File thumb = photo(new File(app.getExternalFilesDir("StudentVideos"), "swing.jpg"), 40, 30, 1);
        File video = file(app.getExternalFilesDir("StudentVideos"), "swing.mp4", "video");
        File image = photo(new File(app.getExternalFilesDir("SavedImages"), "top.jpeg"), 40, 30, 1);
        db.insertThumb(ann, thumb.getPath(), video.getPath());
        helper.insertStudentImage(ann, image.getPath(), "top.jpeg");
        helper.insertStudentLesson(ann, "Grip", "2024-05-01", "slice", "grip", "drills", "none.pdf");

        // btnAdd1 in the profile's dialog opens the edit screen.
        Activity edit = profileMenu(profile("Ann"), R.id.btnAdd1);
        ((EditText) edit.findViewById(R.id.subject_edittext)).setText("Anna");
        edit.findViewById(R.id.btn_update).performClick();
        assertEquals("Student updated", ShadowToast.getTextOfLatestToast());
        // Both update and delete go back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Anna", helper.MAINStudentNameUsingId(1));
        // Only the name changes; the other field keeps "12".
        assertEquals("12", helper.MAINStudentHandicap().get(0).getShandicap());

        edit = profileMenu(profile("Anna"), R.id.btnAdd1);
        // btn_delete asks for confirmation in an AlertDialog, and the delete runs from its
        // positive button.
        edit.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the work posted by the confirmation finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Student deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(helper.MAINStudentName().isEmpty());
        // The student's thumbnail, video and saved image files are all gone from disk.
        assertFalse(thumb.exists() || video.exists() || image.exists());
        assertTrue(helper.getAllVideoPath(ann).isEmpty());
        assertTrue(helper.fetchStudentSpecific(ann).isEmpty());
        assertTrue(helper.fetchStudentSpecificLessons(ann).isEmpty());
        // The pro video's row and file, which share the student's key, are untouched.
        assertEquals(pro.getPath(), db.fetchVideoPath(1));
        assertTrue(pro.exists());
    }

    /** A 1 s test-pattern video made by ffmpeg. */
    static File video(File file) throws Exception {
        // Needs an ffmpeg executable on PATH. -y overwrites an existing file, and lavfi's testsrc
        // makes 1 s of 160 x 120 video at 10 frames a second.
        file.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        // waitFor blocks until ffmpeg exits, and any exit code but 0 fails the test; inheritIO
        // puts ffmpeg's error text in the test output.
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /** The list of a tab of the profile or of the attachment picker. */
    static RecyclerView tab(Activity page, int tab, int list) {
        ViewPager pager = page.findViewById(R.id.Studentviewpager);
        // The profile's pager is tried first and the attachment picker's second.
        if (pager == null) {
            pager = page.findViewById(R.id.addviewpager);
        }
        // Reads the fragment the adapter returns for that tab and lays out its list so its holders
        // exist.
        return list(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(list));
    }

    void importVideo(Activity page, File picked) throws Exception {
        shadowOf(page).clickMenuItem(R.id.action_add_student);
        // btnAdd2 starts a pick for result, and the test then hands a video back to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd2).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // The same intent must also be the next entry in the plain started list.
        assertEquals(pick, shadowOf(page).getNextStartedActivity());
        assertEquals("video/*", pick.getType());
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", picked);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Gives the import time to finish before the started player intent is read.
        AppHost.settle(500);
    }

    @Test
    public void theProfileShowsItsTabsRecordsAndImportsForTheStudent() throws Exception {
        db.insertStudent("Ann", "12", null, null);
        String ann = id("Ann");
        File dir = app.getExternalFilesDir("StudentVideos");
        File swing = video(new File(dir, "swing.mp4"));
        db.insertThumb(ann, photo(new File(dir, "swing.jpg"), 40, 30, 1).getPath(), swing.getPath());
        helper.insertStudentImage(ann, photo(new File(app.getExternalFilesDir("SavedImages"), "top.jpeg"), 40, 30, 1).getPath(), "top.jpeg");
        helper.insertStudentLesson(ann, "Grip", "2024-05-01", "slice", "grip", "drills", "none.pdf");

        Activity page = profile("Ann");
        PagerAdapter tabs = ((ViewPager) page.findViewById(R.id.Studentviewpager)).getAdapter();
        // Tabs run videos, images, lessons in that order, and the tab indexes below rely on it.
        assertEquals("Videos Images Lessons", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " " + tabs.getPageTitle(2));
        // Each tab's first row shows the file name or the lesson title, not a full path.
        assertEquals("swing.mp4", text(tab(page, 0, R.id.rycledrills), 0, R.id.FilePath));
        assertEquals("top.jpeg", text(tab(page, 1, R.id.student_image_rv), 0, R.id.imagepath));
        assertEquals("Grip", text(tab(page, 2, R.id.student_image_rv), 0, R.id.tvNoteTitle));

        // fab opens the choices; fab2 starts the in-app camera with the student's id and
        // fromStudent set to "yes".
        page.findViewById(R.id.fab).performClick();
        page.findViewById(R.id.fab2).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(camView.class.getName(), camera.getComponent().getClassName());
        assertEquals("yes", camera.getStringExtra("fromStudent"));
        assertEquals(ann, camera.getStringExtra("iddd"));

        page.findViewById(R.id.fab1).performClick();
        // fab1 starts the device camera for result; the recording must be written to the URI
        // passed in EXTRA_OUTPUT.
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(capture, shadowOf(page).getNextStartedActivity());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the video's bytes where the camera would, so the result can be checked
        // by length.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(swing.toPath()));
        }
        // The camera result carries no data intent; the screen has to use the output it chose
        // itself.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerAnalysis.class.getName(), player.getComponent().getClassName());
        assertEquals(ann, player.getStringExtra("iddd"));
        // "videoUri" holds a file path, and that file has the recording's length.
        assertEquals(swing.length(), new File(player.getStringExtra("videoUri")).length());

        importVideo(page, swing);
        player = shadowOf(page).getNextStartedActivity();
        assertEquals("yes", player.getStringExtra("fromStudentAdapter"));
        assertEquals(ann, player.getStringExtra("iddd"));
        // An imported video reaches the player as a byte-for-byte copy, marked fromStudentAdapter.
        assertArrayEquals(Files.readAllBytes(swing.toPath()), Files.readAllBytes(new File(player.getStringExtra("videoUri")).toPath()));
        // gone.mp4 was never written, so this import fails: nothing is started and a toast says
        // so.
        importVideo(page, new File(dir, "gone.mp4"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("Failed to select video", ShadowToast.getTextOfLatestToast());

        // A rename from the video's menu moves its own row and a lesson's attachment of it; the
        // downloaded pro whose id is the video's row key keeps its path.
        db.insertVideoPath("1", "/pros/tiger.mp4");
        // Lesson 3 holds the same video as an attachment, with the same thumbnail and video paths
        // as the student's row.
        db.insertAttachment("3", new File(dir, "swing.jpg").getPath(), swing.getPath());
        RecyclerView videos = tab(page, 0, R.id.rycledrills);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewholderOptions).performClick();
        SavedFilesTest.pickPopupItem("Rename");
        // Only the base name is typed; the ".mp4" ending is kept, giving putt.mp4 in the same
        // folder.
        SavedFilesTest.rename("putt");
        assertEquals(new File(dir, "putt.mp4").getPath(), helper.getAllVideoPath(ann).get(0).getPath());
        assertEquals(new File(dir, "putt.mp4").getPath(), helper.getAllLessonAttachmentVideoPath("3").get(0).getPath());
        assertEquals("/pros/tiger.mp4", db.fetchVideoPath(1));

        // With its thumbnail gone, the video is still renamed and deleted with its rows.
        assertTrue(new File(dir, "putt.jpg").delete());
        // putt.jpg existed to be deleted, so the earlier rename moved the thumbnail along with the
        // video.
        tab(page, 0, R.id.rycledrills).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewholderOptions).performClick();
        SavedFilesTest.pickPopupItem("Rename");
        SavedFilesTest.rename("chip");
        assertEquals(new File(dir, "chip.mp4").getPath(), helper.getAllVideoPath(ann).get(0).getPath());
        tab(page, 0, R.id.rycledrills).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewholderOptions).performClick();
        SavedFilesTest.pickPopupItem("Delete");
        assertFalse(new File(dir, "chip.mp4").exists());
        assertTrue(helper.getAllVideoPath(ann).isEmpty());
        // A fresh look at the tab finds its adapter empty, so the list reloads after a delete.
        assertEquals(0, tab(page, 0, R.id.rycledrills).getAdapter().getItemCount());

        // The device camera's recording reaches the player though the profile was recreated meanwhile.
        page.findViewById(R.id.fab1).performClick();
        // The capture intent is kept before the profile is recreated, because the result is
        // delivered to the new instance.
        capture = shadowOf(page).getNextStartedActivityForResult().intent;
        // recreate() destroys this activity and builds a new one through the same controller; page
        // now refers to the new one.
        page = screens.get(page).recreate().get();
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // Writing three bytes means the length check below passes only if the result used this
            // output.
            out.write(new byte[3]);
        }
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(3, new File(shadowOf(page).getNextStartedActivity().getStringExtra("videoUri")).length());
    }

    /**
     * Seeds a video row in the main list, starts MoveVideoToStudent for it at adapter position 0,
     * and taps the second student listed.
     */
    private Activity move(File thumb, File video) throws Exception {
        db.insertMAINThumb(thumb.getPath(), video.getPath());
        // The extras give the video, its thumbnail and its file name, with "wasPlayerCalled" set
        // to "no".
        Intent intent = new Intent(app, MoveVideoToStudent.class).putExtra("wasPlayerCalled", "no")
                .putExtra("mVideoPath", video.getPath()).putExtra("mImagePath", thumb.getPath())
                .putExtra("mVideoName", video.getName()).putExtra("mAdapterPosition", 0);
        Activity move = open(intent);
        RecyclerView rows = list(move.findViewById(R.id.mrecycler));
        assertEquals("Bob", text(rows, 1, R.id.txtName));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The copy runs after the tap, so results are read only after settle(1000).
        AppHost.settle(1000);
        return move;
    }

    /** The move of a saved video that succeeds is SavedFilesTest's; here a copy breaks off. */
    @Test
    public void aMoveThatDidNotFinishIsNotTakenAsDone() throws Exception {
        db.insertStudent("Ann", "12", null, null);
        db.insertStudent("Bob", "3", null, null);
        File thumb = photo(new File(app.getExternalFilesDir("MyVideos"), "lost.jpg"), 40, 30, 1);
        // lost.mp4 is never written, so copying the video fails although the thumbnail exists.
        Activity move = move(thumb, new File(thumb.getParent(), "lost.mp4"));
        // A move that breaks off leaves the screen open, hides its dialog, adds no row for the
        // target, and keeps the main list's single row and the thumbnail.
        assertFalse(move.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(helper.getAllVideoPath(id("Bob")).isEmpty());
        assertEquals(1, helper.MAINGetAllVideoPath().size());
        assertTrue(thumb.exists());

        // Nor is one whose thumbnail copy breaks off: the video stays where it was.
        File video = file(thumb.getParentFile(), "kept.mp4", "video");
        // This time kept.jpg is missing while kept.mp4 exists, so the thumbnail copy is what
        // fails.
        move = move(new File(thumb.getParent(), "kept.jpg"), video);
        assertFalse(move.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(helper.getAllVideoPath(id("Bob")).isEmpty());
        assertTrue(video.exists());
    }

    /** A tap at (x, y) of the view, at the given time from now. */
    static void tap(View view, long at, float x, float y) {
        // Times are offset from the current uptime, so taps made after the looper has idled still
        // come in order; at = 0 and at = 100 make two taps 100 ms apart.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now + at, now + at, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        // The up comes 30 ms after its down and shares the down time, so each pair is one short
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now + at, now + at + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void anImageOpensFromTheProfileZoomsOnDoubleTapTogglesItsBarAndIsShared() throws Exception {
        db.insertStudent("Ann", "12", null, null);
        File image = photo(new File(app.getExternalFilesDir("SavedImages"), "top.jpeg"), 300, 200, 1);
        helper.insertStudentImage(id("Ann"), image.getPath(), "top.jpeg");
        Activity page = profile("Ann");
        // A name that the file can't take ("/" names a folder) leaves the image's row as it was.
        tab(page, 1, R.id.student_image_rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewholderOptions).performClick();
        SavedFilesTest.pickPopupItem("Rename");
        // The rename is refused, so the stored path keeps the old name.
        SavedFilesTest.rename("3/4 swing");
        assertEquals(image.getPath(), helper.fetchStudentSpecific(id("Ann")).get(0).getPath());
        tab(page, 1, R.id.student_image_rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity viewer = next(page);
        // The viewer shows the file name without its extension.
        assertEquals("top", ((TextView) viewer.findViewById(R.id.displayFileName)).getText().toString());
        PhotoView photo = viewer.findViewById(R.id.ImageHolder);
        // The full 300-pixel-wide photo is loaded, not a thumbnail.
        assertEquals(300, photo.getDrawable().getIntrinsicWidth());

        tap(photo, 0, 100, 100);
        tap(photo, 100, 100, 100);
        // Two taps 100 ms apart zoom to 2; a second pair 1000 ms later brings the scale back to 1.
        assertEquals(2f, photo.getScale(), 0.01f);
        tap(photo, 1000, 100, 100);
        tap(photo, 1100, 100, 100);
        assertEquals(1f, photo.getScale(), 0.01f);

        View bar = viewer.findViewById(R.id.topBar);
        // After 4 s without a touch, the top bar hides on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, bar.getVisibility());
        tap(photo, 0, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A single tap shows the bar again, checked 500 ms later, and 3 s more hide it again.
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, bar.getVisibility());

        viewer.findViewById(R.id.shareBtn).performClick();
        // The share button starts a chooser, and the share itself is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        try (InputStream in = app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The streamed bytes equal the file's, so the image is shared exactly as saved.
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }
}
