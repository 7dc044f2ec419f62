/*
 * Checks SQLiteHelper's student-image rows on a fresh database. Two rows, for students "7" and
 * "8", are inserted. The first is renamed through its row key and then deleted by its path. paths
 * turns fetched PathModels into their path strings for comparison.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows behind a student's Images tab, where no job test goes: rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static List<String> paths(List<PathModel> models) {
        // Keeps the order that fetchStudentSpecific returns.
        List<String> out = new ArrayList<>();
        for (PathModel m : models) {
            out.add(m.getPath());
        }
        return out;
    }

    @Test
    public void aStudentsImageIsRenamedByItsRowKeyAndDeletedByPathLeavingTheOthers() {
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        helper.insertStudentImage("7", "/i/s.jpeg", "s.jpeg");
        helper.insertStudentImage("8", "/i/t.jpeg", "t.jpeg");

        // StudentFragmentAdapter2's rename, in its order
        String studentId = helper.getStudentImageID("/i/s.jpeg");
        helper.updateStudentImageNames("u.jpeg", studentId);
        helper.updateStudentImagePath("/i/u.jpeg", studentId);
        assertEquals(Arrays.asList("/i/u.jpeg"), paths(helper.fetchStudentSpecific("7")));

        // Deleting by path removes only that row; student 8's row is left as it was.
        helper.deleteStudentSpesificImage("/i/u.jpeg");
        assertTrue(helper.fetchStudentSpecific("7").isEmpty());
        assertEquals(Arrays.asList("/i/t.jpeg"), paths(helper.fetchStudentSpecific("8")));
    }
}
