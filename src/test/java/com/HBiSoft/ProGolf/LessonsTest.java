/*
 * Drives a student's lessons through the app's own screens under Robolectric, then checks both
 * what the screens show and what the database holds. The app, db, helper and the navigation
 * helpers come from StudentsTest, and startApp() must run first so that they are set. Each test
 * starts from the student Ann. Navigation follows one chain: the profile, its third tab (Lessons),
 * a lesson row, the info dialog that ok() dismisses, then the lesson's menu dialog, whose buttons
 * start the next screen that next() hands back.
 */
package com.HBiSoft.ProGolf;

import static com.HBiSoft.ProGolf.StudentsTest.app;
import static com.HBiSoft.ProGolf.StudentsTest.back;
import static com.HBiSoft.ProGolf.StudentsTest.db;
import static com.HBiSoft.ProGolf.StudentsTest.helper;
import static com.HBiSoft.ProGolf.StudentsTest.id;
import static com.HBiSoft.ProGolf.StudentsTest.list;
import static com.HBiSoft.ProGolf.StudentsTest.next;
import static com.HBiSoft.ProGolf.StudentsTest.profile;
import static com.HBiSoft.ProGolf.StudentsTest.profileMenu;
import static com.HBiSoft.ProGolf.StudentsTest.tab;
import static com.HBiSoft.ProGolf.StudentsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A student's lessons: add, view and edit, attach videos and images, share as PDF, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsTest {
    /**
     * Ann's student id, looked up again before every test because each test starts the app anew.
     */
    private String ann;

    /**
     * The app must be started before any insert, since db and helper are set by
     * StudentsTest.startApp().
     */
    @Before
    public void start() throws Exception {
        StudentsTest.startApp();
        db.insertStudent("Ann", "12", null, null);
        ann = id("Ann");
    }

    /**
     * Confirms the latest dialog, then runs the main looper's queued work so the click's effects
     * are in place before the next assertion.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each lesson field is an included layout holding its own noteEditText, so the field's
     * container is found first and then its editor.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field).findViewById(R.id.noteEditText)).setText(text);
    }

    /** The problem noted in the student's last lesson, as stored. */
    private static String problem(String student) {
        // Selects the lesson by the student's id in _id and reads the last matching row, so it
        // returns that student's newest lesson; it returns null when the student has none.
        try (Cursor row = helper.getReadableDatabase().rawQuery(
                "SELECT _LESSON_PROBLEM FROM STUDENTSPECIFICLESSON WHERE _id = ?", new String[]{student})) {
            return row.moveToLast() ? row.getString(0) : null;
        }
    }

    /**
     * Ann gets one lesson stored directly and one entered on screen. Bob's lesson has the same
     * title, so every check on Bob shows that edits and deletes act on the lesson id and not on
     * its title.
     */
    @Test
    public void aLessonIsAddedDatedViewedEditedAndDeletedWithItsAttachmentsAndNoOtherStudentsLesson() throws Exception {
        helper.insertStudentLesson(ann, "Putting", "2024-01-02", "yips", "stroke", "gate", "none.pdf");
        Activity page = profile("Ann");
        Activity add = profileMenu(page, R.id.btnAdd3);
        type(add, R.id.lessonTitle, "Grip");
        type(add, R.id.lessonProbStu, "slice");
        type(add, R.id.lessonWorkedOn, "grip");
        type(add, R.id.lessonWhatStudShouldWorkOn, "drills");
        // Saving closes the add screen; back(page) then returns to the profile so the Lessons tab
        // can be read again.
        add.findViewById(R.id.btnSaveLesson).performClick();
        assertTrue(add.isFinishing());
        db.insertStudent("Bob", "3", null, null);
        helper.insertStudentLesson(id("Bob"), "Grip", "2024-03-04", "shank", "setup", "mirror", "none.pdf");
        back(page);

        // Tab index 2 is Lessons. Putting, added first and with the earlier date, is row 0, and
        // the lesson saved on screen is row 1, dated today in the device's default locale.
        RecyclerView lessons = tab(page, 2, R.id.student_image_rv);
        assertEquals("Putting", text(lessons, 0, R.id.tvNoteTitle));
        assertEquals("2024-01-02", text(lessons, 0, R.id.tvDateAdded));
        assertEquals("Grip", text(lessons, 1, R.id.tvNoteTitle));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), text(lessons, 1, R.id.tvDateAdded));

        // Opening a lesson shows an info dialog first; ok() dismisses it so the cards can be
        // clicked.
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity lesson = next(page);
        ok();
        assertEquals("slice", ((TextView) lesson.findViewById(R.id.tvProblem)).getText().toString());
        // Clicking a card opens its editor, and clicking another card saves the open editor's text
        // to the database; that is why cardWorkedOn is clicked before the problem is read back.
        lesson.findViewById(R.id.cardProblem).performClick();
        ((EditText) lesson.findViewById(R.id.etProblem)).setText("hook");
        lesson.findViewById(R.id.cardWorkedOn).performClick();
        // The lesson screen receives the lesson's row id in its intent, and the stored values are
        // read back through this id.
        String grip = lesson.getIntent().getStringExtra("id_of_viewholder");
        assertEquals("hook", helper.getLessonProblem(grip));
        assertEquals("shank", problem(id("Bob")));
        // The duration card saves the open editor's text and closes it, as the other cards do.
        lesson.findViewById(R.id.cardStudentWork).performClick();
        ((EditText) lesson.findViewById(R.id.etStudentWork)).setText("putts");
        lesson.findViewById(R.id.cardStudentDuration).performClick();
        assertEquals("putts", helper.getLessonWorkToDo(grip));
        assertEquals(View.GONE, lesson.findViewById(R.id.etStudentWork).getVisibility());

        // A PDF named from the lesson title is put where the app keeps lesson PDFs, so deleting
        // the lesson can be shown to remove it too.
        File pdf = StudentsTest.file(app.getExternalFilesDir("StudentLessons"), "ProGolf - Grip.pdf", "%PDF");
        db.insertAttachment(grip, "/v/a.jpg", "/v/a.mp4");
        back(page);
        lessons = tab(page, 2, R.id.student_image_rv);
        lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewholderOptions).performClick();
        // The options popup's content is either the ListView itself or a container whose first
        // child is the list, so both cases are handled; item 0 is the delete entry.
        View shown = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView menu = (ListView) (shown instanceof ListView ? shown : ((ViewGroup) shown).getChildAt(0));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lesson Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lessons.getAdapter().getItemCount());
        // After the delete only Putting is left, and getPath() on a lesson model gives its title.
        assertEquals("Putting", helper.fetchStudentSpecificLessons(ann).get(0).getPath());
        assertTrue(helper.getAllLessonAttachmentVideoPath(grip).isEmpty());
        assertFalse(pdf.exists());
        assertEquals("shank", problem(id("Bob")));
    }

    /** Ann's first lesson, opened from her profile's Lessons tab, past its info dialog. */
    private Activity lesson(String title) throws Exception {
        // The stored PDF path follows the same "ProGolf - <title>.pdf" pattern under
        // StudentLessons that the on-screen save uses in the first test.
        helper.insertStudentLesson(ann, title, "2024-05-01", "slice", "grip", "drills",
                app.getExternalFilesDir("StudentLessons") + "/ProGolf - " + title + ".pdf");
        Activity page = profile("Ann");
        // Ann has only this lesson, so it is row 0 of the Lessons tab.
        tab(page, 2, R.id.student_image_rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity lesson = next(page);
        ok();
        return lesson;
    }

    /**
     * The toolbar's open item shows a dialog of actions: btnAdd2 picks an attachment and btnAdd1
     * makes the PDF; the screen that the button starts is returned.
     */
    private static Activity lessonMenu(Activity lesson, int button) throws Exception {
        shadowOf(lesson).clickMenuItem(R.id.action_open);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return next(lesson);
    }

    @Test
    public void aStudentsVideoAndImageArePickedAsTheLessonsAttachments() throws Exception {
        // The student's video and its thumbnail sit side by side in StudentVideos, while the image
        // is saved separately under SavedImages.
        File dir = app.getExternalFilesDir("StudentVideos");
        File video = StudentsTest.file(dir, "swing.mp4", "video");
        File thumb = StudentsTest.photo(new File(dir, "swing.jpg"), 40, 30, 1);
        File image = StudentsTest.photo(new File(app.getExternalFilesDir("SavedImages"), "top.jpeg"), 40, 30, 1);
        db.insertThumb(ann, thumb.getPath(), video.getPath());
        helper.insertStudentImage(ann, image.getPath(), "top.jpeg");
        Activity lesson = lesson("Grip");

        String[] added = {"Video Added", "Image Added"};
        int[] lists = {R.id.rycledrills, R.id.student_image_rv};
        // Pass 0 picks from the picker's video tab (rycledrills list) and pass 1 from its image
        // tab; each pick toasts, closes the picker, and back(lesson) returns to the lesson.
        for (int tab = 0; tab < 2; tab++) {
            Activity picker = lessonMenu(lesson, R.id.btnAdd2);
            tab(picker, tab, lists[tab]).findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(added[tab], ShadowToast.getTextOfLatestToast());
            assertTrue(picker.isFinishing());
            back(lesson);
        }
        String grip = lesson.getIntent().getStringExtra("id_of_viewholder");
        // An image attachment stores the image's own path as both its video path and its thumbnail
        // path, so image.getPath() shows up in both lists.
        assertEquals(Arrays.asList(video.getPath(), image.getPath()), paths(helper.getAllLessonAttachmentVideoPath(grip)));
        assertEquals(Arrays.asList(thumb.getPath(), image.getPath()), paths(helper.getAllLessonAttachmentThumbPath(grip)));
        RecyclerView attached = list(lesson.findViewById(R.id.attechmentRecyclerView));
        // The attachment list's second row, the image, shows "top.jpeg", and the attachments
        // header is shown once there are attachments.
        assertEquals("top.jpeg", text(attached, 1, R.id.FilePath));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.attachmentsTitleHolder).getVisibility());
    }

    /**
     * Turns attachment models into their paths so that whole lists can be compared in order.
     */
    private static List<String> paths(List<PathModelAttachment> models) {
        List<String> paths = new ArrayList<>();
        for (PathModelAttachment model : models) {
            paths.add(model.getPath());
        }
        return paths;
    }

    @Test
    public void aLessonIsWrittenAsAPdfAndSharedWithItsAttachments() throws Exception {
        File video = StudentsTest.file(app.getExternalFilesDir("StudentVideos"), "swing.mp4", "video");
        // A title with "/" is listed whole, so the lesson opens with its own id and attachments.
        Activity lesson = lesson("3/4 swing");
        String grip = lesson.getIntent().getStringExtra("id_of_viewholder");
        // Only the video file exists; the thumbnail path is derived by swapping .mp4 for .jpg and
        // is never created.
        db.insertAttachment(grip, video.getPath().replace(".mp4", ".jpg"), video.getPath());
        lesson.findViewById(R.id.cardStudentDuration).performClick();
        ((EditText) lesson.findViewById(R.id.etStudentDuration)).setText("1 hour – don’t rush");

        Activity pdf = lessonMenu(lesson, R.id.btnAdd1);
        assertEquals("PDF Created", ShadowToast.getTextOfLatestToast());
        pdf.findViewById(R.id.pdfNextButton).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(pdf).getNextStartedActivityForResult();
        Intent share = sent.intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The PDF is stream 0 and the attached video is stream 1.
        assertEquals(2, files.size());
        // Windows-1252 maps every byte to one character, so the PDF's literal strings, written in
        // that encoding, can be matched as text, including the dash and apostrophe.
        String text = new String(read(files.get(0)), "windows-1252");
        assertTrue(text.startsWith("%PDF"));
        for (String line : new String[]{"(LESSON TITLE:)", "(3/4 swing)", "(DURATION OF LESSON:)", "(1 hour – don’t rush)", "(slice)", "(grip)", "(drills)", "(Page: 1)"}) {
            assertTrue(line, text.contains(line));
        }
        // The video is shared unchanged, byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), read(files.get(1)));

        // A resolvable activity that accepts ACTION_SEND_MULTIPLE for application/pdf must match
        // the share intent exactly once, so the intent has to carry that type and the default
        // category.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
        IntentFilter takesPdf = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        takesPdf.addCategory(Intent.CATEGORY_DEFAULT);
        takesPdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, takesPdf);
        assertEquals(1, app.getPackageManager().queryIntentActivities(share, 0).size());

        // A successful result from the share closes the PDF screen.
        shadowOf(pdf).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(pdf.isFinishing());
    }

    /**
     * Opens a shared URI through the content resolver, just as a receiving app would, so the URIs
     * must resolve inside the app.
     */
    private static byte[] read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
