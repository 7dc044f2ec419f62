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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A student's lessons: add, view and edit, attach videos and images, share as PDF, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsTest {
    private String ann;

    @Before
    public void start() throws Exception {
        StudentsTest.startApp();
        db.insertStudent("Ann", "12", null, null);
        ann = id("Ann");
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field).findViewById(R.id.noteEditText)).setText(text);
    }

    /** The problem noted in the student's last lesson, as stored. */
    private static String problem(String student) {
        try (Cursor row = helper.getReadableDatabase().rawQuery(
                "SELECT _LESSON_PROBLEM FROM STUDENTSPECIFICLESSON WHERE _id = ?", new String[]{student})) {
            return row.moveToLast() ? row.getString(0) : null;
        }
    }

    @Test
    public void aLessonIsAddedDatedViewedEditedAndDeletedWithItsAttachmentsAndNoOtherStudentsLesson() throws Exception {
        helper.insertStudentLesson(ann, "Putting", "2024-01-02", "yips", "stroke", "gate", "/none.pdf");
        Activity page = profile("Ann");
        Activity add = profileMenu(page, R.id.btnAdd3);
        type(add, R.id.lessonTitle, "Grip");
        type(add, R.id.lessonProbStu, "slice");
        type(add, R.id.lessonWorkedOn, "grip");
        type(add, R.id.lessonWhatStudShouldWorkOn, "drills");
        add.findViewById(R.id.btnSaveLesson).performClick();
        assertTrue(add.isFinishing());
        db.insertStudent("Bob", "3", null, null);
        helper.insertStudentLesson(id("Bob"), "Grip", "2024-03-04", "shank", "setup", "mirror", "/none.pdf");
        back(page);

        RecyclerView lessons = tab(page, 2, R.id.student_image_rv);
        assertEquals("Putting", text(lessons, 0, R.id.tvNoteTitle));
        assertEquals("2024-01-02", text(lessons, 0, R.id.tvDateAdded));
        assertEquals("Grip", text(lessons, 1, R.id.tvNoteTitle));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), text(lessons, 1, R.id.tvDateAdded));

        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity lesson = next(page);
        ok();
        assertEquals("slice", ((android.widget.TextView) lesson.findViewById(R.id.tvProblem)).getText().toString());
        lesson.findViewById(R.id.cardProblem).performClick();
        ((EditText) lesson.findViewById(R.id.etProblem)).setText("hook");
        lesson.findViewById(R.id.cardWorkedOn).performClick();
        String grip = lesson.getIntent().getStringExtra("id_of_viewholder");
        assertEquals("hook", helper.getLessonProblem(grip));
        assertEquals("shank", problem(id("Bob")));

        File pdf = StudentsTest.file(app.getExternalFilesDir("StudentLessons"), "ProGolf - Grip.pdf", "%PDF");
        db.insertAttachment(grip, "/v/a.jpg", "/v/a.mp4");
        back(page);
        lessons = tab(page, 2, R.id.student_image_rv);
        lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewholderOptions).performClick();
        View shown = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView menu = (ListView) (shown instanceof ListView ? shown : ((ViewGroup) shown).getChildAt(0));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lesson Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lessons.getAdapter().getItemCount());
        assertEquals("Putting", helper.fetchStudentSpecificLessons(ann).get(0).getPath());
        assertTrue(helper.getAllLessonAttachmentVideoPath(grip).isEmpty());
        assertFalse(pdf.exists());
        assertEquals("shank", problem(id("Bob")));
    }
}
