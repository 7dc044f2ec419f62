package com.HBiSoft.ProGolf;

import static com.HBiSoft.ProGolf.HomeScreensTest.next;
import static com.HBiSoft.ProGolf.HomeScreensTest.open;
import static com.HBiSoft.ProGolf.HomeScreensTest.row;
import static com.HBiSoft.ProGolf.HomeScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.HBiSoft.ProGolf.Fragments.StudentFragmentAdapter3;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The students screens open from the students list, each with what its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class StudentScreensTest {

    private Activity students;

    @Before
    public void openStudents() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        new DBManager(context).open().insertStudent("Sam Novak", "12", null, null);
        new SQLiteHelper(context).insertStudentLesson("1", "Grip", "2024-02-01", "Slice", "Grip", "Drills", null);
        Activity home = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shadowOf(home).clickMenuItem(1);
        students = next(home);
    }

    private Activity profile() throws Exception {
        row(students.findViewById(R.id.mrecycler), 0).performClick();
        return next(students);
    }

    /** Picks a button of the profile's add dialog (edit student, add video, add lesson). */
    private static void pickFromAddDialog(Activity profile, int button) {
        shadowOf(profile).clickMenuItem(R.id.action_add_student);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void menuOpensAddStudent() throws Exception {
        shadowOf(students).clickMenuItem(R.id.action_add_student);
        shown(next(students), R.id.edtName);
    }

    @Test
    public void rowOpensTheProfileWithItsThreeTabs() throws Exception {
        FragmentActivity profile = (FragmentActivity) profile();
        assertEquals("12", ((TextView) shown(profile, R.id.sage)).getText().toString());
        TabLayout tabs = (TabLayout) shown(profile, R.id.Studetntabs);
        assertEquals(3, tabs.getTabCount());
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            assertNotNull(tab + " has no view", tab.getView());
        }
        assertEquals(3, profile.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void profileOpensEditStudent() throws Exception {
        Activity profile = profile();
        pickFromAddDialog(profile, R.id.btnAdd1);
        shown(next(profile), R.id.subject_edittext);
    }

    @Test
    public void profileOpensAddLesson() throws Exception {
        Activity profile = profile();
        pickFromAddDialog(profile, R.id.btnAdd3);
        shown(next(profile), R.id.lessonTitle);
    }

    @Test
    public void lessonRowOpensTheLessonAndItsPdf() throws Exception {
        FragmentActivity profile = (FragmentActivity) profile();
        Fragment lessons = null;
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            if (tab instanceof StudentFragmentAdapter3) {
                lessons = tab;
            }
        }
        row(lessons.getView().findViewById(R.id.student_image_rv), 0).performClick();
        Activity lesson = next(profile);
        shown(lesson, R.id.viewStudentLessonParent);
        shadowOf(lesson).clickMenuItem(R.id.action_open);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd1).performClick();
        Intent share = shadowOf(lesson).getNextStartedActivity();
        assertEquals("Grip", share.getStringExtra("one"));
        open(share);
    }
}
