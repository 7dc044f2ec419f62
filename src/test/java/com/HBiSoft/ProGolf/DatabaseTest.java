package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.HBiSoft.ProGolf.Adapters.StudentAdapter3Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows behind the video, image, student, lesson and attachment lists, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private SQLiteHelper helper;
    private DBManager manager;

    @Before
    public void open() {
        helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        manager = new DBManager(RuntimeEnvironment.getApplication()).open();
    }

    private static List<String> paths(List<?> models) {
        List<String> out = new ArrayList<>();
        for (Object m : models) {
            out.add(m instanceof PathModel ? ((PathModel) m).getPath() : ((PathModelAttachment) m).getPath());
        }
        return out;
    }

    @Test
    public void homeVideosAreListedRenamedByRowIdAndDeletedByEitherPath() {
        manager.insertMAINThumb("/v/a.jpg", "/v/a.mp4");
        manager.insertMAINThumb("/v/b.jpg", "/v/b.mp4");
        assertEquals(Arrays.asList("/v/a.jpg", "/v/b.jpg"), paths(helper.MAINGetAllThumbPath()));

        String id = helper.getMainThumbID("/v/a.jpg");
        helper.updateMainThumbPath("/v/c.jpg", "/v/c.mp4", id);
        helper.updateMainVideoPath("/v/c.mp4", id);
        assertEquals(Arrays.asList("/v/c.mp4", "/v/b.mp4"), paths(helper.MAINGetAllVideoPath()));

        helper.deleteMainThumbPath("/v/c.jpg");
        manager.deleteMainVideoPathUsingPath("/v/b.mp4");
        assertTrue(helper.MAINGetAllVideoPath().isEmpty());
    }

    @Test
    public void renamingAStudentVideoMovesItsRowAndAttachmentsAndLeavesTheDownloadedProsAlone() {
        manager.insertVideoPath("1", "/pros/tiger.mp4");
        manager.insertThumb("7", "/s/a.jpg", "/s/a.mp4");
        manager.insertThumb("8", "/s/b.jpg", "/s/b.mp4");
        manager.insertAttachment("3", "/s/a.jpg", "/s/a.mp4");
        assertEquals(Arrays.asList("/s/a.mp4"), paths(helper.getAllVideoPath("7")));
        assertEquals("7", helper.getStudentID("/s/a.jpg"));

        // StudentProfileVideoAdapter's rename, in its order
        String id = helper.getStudentThumbID("/s/a.jpg");
        assertEquals("1", id);
        helper.updateStudentThumbPath("/s/swing.jpg", "/s/swing.mp4", id);
        helper.updateLessonAttachmentPaths("/s/swing.jpg", "/s/swing.mp4", "/s/a.mp4", "/s/a.jpg");

        assertEquals(Arrays.asList("/s/swing.jpg"), paths(helper.getAllThumbPath("7")));
        assertEquals(Arrays.asList("/s/swing.mp4"), paths(helper.getAllVideoPath("7")));
        assertEquals(Arrays.asList("/s/swing.mp4"), paths(helper.getAllLessonAttachmentVideoPath("3")));
        assertEquals(Arrays.asList("/s/swing.jpg"), paths(helper.getAllLessonAttachmentThumbPath("3")));
        assertEquals("/pros/tiger.mp4", manager.fetchVideoPath(1));

        helper.deleteStudentVideoThumbPath("/s/swing.jpg");
        helper.deleteStudentVideoVideoPath("/s/b.mp4");
        assertTrue(helper.fetchAllStudentVideos().isEmpty());
        manager.deleteVideoPath("1");
        assertNull(manager.fetchVideoPath(1));
        assertTrue(manager.fetchProVideoPath().isEmpty());
    }

    @Test
    public void imagesAreRenamedByRowKeyAndDeletedByPath() {
        helper.insertMainImage("1", "/i/a.jpeg", "a.jpeg");
        helper.insertStudentImage("7", "/i/s.jpeg", "s.jpeg");
        helper.insertStudentImage("8", "/i/t.jpeg", "t.jpeg");

        String mainId = helper.getMainImageID("/i/a.jpeg");
        helper.updateMainImageNames("b.jpeg", mainId);
        helper.updateMainImagePath("/i/b.jpeg", mainId);
        String studentId = helper.getStudentImageID("/i/s.jpeg");
        helper.updateStudentImageNames("u.jpeg", studentId);
        helper.updateStudentImagePath("/i/u.jpeg", studentId);
        assertEquals(Arrays.asList("/i/b.jpeg"), paths(helper.fetchMainImage()));
        assertEquals(Arrays.asList("/i/u.jpeg"), paths(helper.fetchStudentSpecific("7")));

        helper.deleteMainImage("/i/b.jpeg");
        helper.deleteStudentSpesificImage("/i/u.jpeg");
        assertTrue(helper.fetchMainImage().isEmpty());
        assertTrue(helper.fetchStudentSpecific("7").isEmpty());
        assertEquals(Arrays.asList("/i/t.jpeg"), paths(helper.fetchStudentSpecific("8")));
    }

    @Test
    public void studentsAreAddedEditedAndDeletedWithTheirImagesAndLessons() {
        manager.insertStudent("Ann", "12", null, "/p/ann.jpg");
        manager.insertStudent("Bob", "3", null, null);
        assertTrue(manager.doesStudentExistAlready("Ann"));
        assertFalse(manager.doesStudentExistAlready("ann"));

        ArrayList<StudentAdapter3Model> ids = helper.MAINStudentID();
        long ann = Long.parseLong(ids.get(0).getSid());
        assertEquals("Ann", helper.MAINStudentNameUsingId((int) ann));
        assertEquals("3", helper.MAINStudentHandicap().get(1).getShandicap());
        assertNull(helper.MAINStudentProfile().get(1).getSprofileImage());

        assertEquals(1, manager.updateStudentWithoutImage(ann, "Anna", "10"));
        assertEquals("/p/ann.jpg", manager.getStudentImagePath((int) ann));
        manager.updateStudent(ann, "Anna", "10", "/p/anna.jpg");
        assertEquals("Anna", helper.MAINStudentName().get(0).getSname());
        assertEquals("/p/anna.jpg", manager.getStudentImagePath((int) ann));

        helper.insertStudentImage("" + ann, "/i/a.jpeg", "a.jpeg");
        helper.insertStudentImage("99", "/i/z.jpeg", "z.jpeg");
        helper.insertStudentLesson("" + ann, "Grip", "d", "p", "w", "t", "/l/grip.pdf");
        manager.delete(ann);
        manager.deleteStudentSpecific("" + ann);
        manager.deleteStudentSpecificLesson("" + ann);
        assertEquals(1, helper.MAINStudentID().size());
        assertTrue(helper.fetchStudentSpecific("" + ann).isEmpty());
        assertTrue(helper.fetchStudentSpecificLessons("" + ann).isEmpty());
        assertEquals(1, helper.fetchStudentSpecific("99").size());
    }

    @Test
    public void lessonsAreReadByStudentAndRowKeyAndDeletedWithTheirAttachments() {
        helper.insertStudentLesson("7", "Grip", "2020-01-02", "slice", "grip", "drills", "/l/grip.pdf");
        helper.insertStudentLesson("8", "Stance", "2020-01-03", "hook", "feet", "range", "/l/stance.pdf");
        assertEquals(Arrays.asList("Grip"), paths(helper.fetchStudentSpecificLessons("7")));
        assertEquals(Arrays.asList("2020-01-02"), paths(helper.fetchStudentSpecificLessonsDate("7")));
        assertEquals(Arrays.asList("/l/grip.pdf"), paths(helper.fetchStudentLessonPdfPaths("7")));

        String view = helper.getLessonViewHolderID("Grip", "7");
        assertEquals("slice", helper.getLessonProblem(view));
        assertEquals("grip", helper.getLessonWorkedOn(view));
        helper.updateLesson(view, "Grip 2", "2020-01-04", "push", "grip", "putts", "/l/grip2.pdf");
        assertEquals("putts", helper.getLessonWorkToDo(view));
        assertEquals(view, helper.getLessonViewHolderID("Grip 2", "7"));

        manager.insertAttachment(view, "/s/a.jpg", "/s/a.mp4");
        manager.insertAttachment(view, "/i/b.jpeg", "/i/b.jpeg");
        helper.deleteLessonAttachment("/s/a.mp4");
        assertEquals(Arrays.asList("/i/b.jpeg"), paths(helper.getAllLessonAttachmentVideoPath(view)));

        // deleting a lesson: the lesson by its title, its attachments by its row key
        helper.deleteStudentLesson("Grip 2", "7");
        helper.deleteLessonAttachmentUsingID(view);
        assertTrue(helper.fetchStudentSpecificLessons("7").isEmpty());
        assertTrue(helper.getAllLessonAttachmentThumbPath(view).isEmpty());
        assertEquals(1, helper.fetchStudentSpecificLessons("8").size());
    }
}
