/*
 * Stores a golf coach's records in one SQLite database and gives the screens simple calls to add,
 * read, change and delete them. The records are students, per-student images, video thumbnails,
 * lessons and lesson attachments, plus app-wide images and videos. Every call opens the database
 * through SQLiteOpenHelper, runs one statement and returns plain values or lists of single-column
 * models. In the per-student tables, _id holds the owning student's id as text, and _viewHolderID
 * or _viewID is the row key SQLite assigns. Several lookups exist to fetch that row key, which the
 * update methods then take as their id argument.
 */
package com.HBiSoft.ProGolf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.HBiSoft.ProGolf.Adapters.StudentAdapter3Model;

import java.util.ArrayList;

public class SQLiteHelper extends SQLiteOpenHelper {

    //Constants for Database name, table name, and column names
    private static final String DB_NAME = "STUDENTS.DB";
    /**
     * Table names kept as constants are the ones shared between schema strings, queries and
     * updates; the other tables are named by string literals at each use, so renaming one means
     * changing every literal.
     */
    private static final String TABLE_NAME_STUDENTSPECIFIC = "STUDENTSPECIFIC";
    private static final String TABLE_NAME_STUDENTSPECIFICLESSON = "STUDENTSPECIFICLESSON";
    private static final String TABLE_NAME_MAINIMAGES = "MAINIMAGES";
    /**
     * Meaning varies by table: it is the autoincrement key in STUDENTS and MAINTHUMBNAILS, but a
     * text owner id in THUMBNAILS, STUDENTSPECIFIC, MAINIMAGES, STUDENTSPECIFICLESSON and
     * LESSONATTACHMENT.
     */
    public static final String _ID = "_id";
    private static final String LESSON_TITLE = "_LESSON_TITLE";
    private static final String LESSON_DATE = "_LESSON_DATE";
    private static final String LESSON_PROBLEM = "_LESSON_PROBLEM";
    private static final String LESSON_WORKED_ON = "_LESSON_WORKED_ON";
    private static final String LESSON_WORK_TO_DO = "_LESSON_WORK_TO_DO";
    private static final String LESSON_PDF_PATH = "_LESSON_PDF_PATH";
    /**
     * Row key of STUDENTSPECIFICLESSON. getLessonViewHolderID returns it, and getLessonProblem,
     * getLessonWorkedOn, getLessonWorkToDo and updateLesson match on it.
     */
    private static final String _viewID = "_viewID";
    /**
     * Row key of THUMBNAILS, STUDENTSPECIFIC, MAINIMAGES and LESSONATTACHMENT, assigned by SQLite
     * on insert.
     */
    private static final String _viewHolderID = "_viewHolderID";
    public static final String NAME = "name";
    public static final String AGE = "age";
    /**
     * Used in no statement of this class; updateMainVideoPath names the table by literal.
     */
    private static final String TABLE_NAME_MAIN_VIDEOPATH = "MAINVIDEOPATHTABLE";
    public static final String IMAGEPATH = "imagepath";

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. A higher value
     * here makes it call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Student row, with _id as the autoincrement key. Only name is NOT NULL; age and the profile
     * image path may be NULL.
     */
    private static final String CREATE_TABLE_STUDENT = " create table " +
            "STUDENTS" + " ( " + _ID + " INTEGER " + "PRIMARY KEY AUTOINCREMENT, " +
            NAME + " TEXT NOT NULL , " + AGE + " TEXT , " + IMAGEPATH + " TEXT " + ");";

    /**
     * Video entries per student: _id is the student id as text, and each row pairs a thumbnail
     * path with its video path.
     */
    private static final String CREATE_TABLE_THUMBNAIL = " create table " +
            "THUMBNAILS" + " ( " + _ID + " TEXT , " +
            _viewHolderID + " INTEGER " + "PRIMARY KEY AUTOINCREMENT , " + "_THUMB_PATH TEXT" +
            " , " + "_VIDEO_PATH TEXT " + "" + ");";

    /**
     * Two text columns with no key, so several rows may share one _id; updateStudentVideoPath
     * changes every such row.
     */
    private static final String CREATE_TABLE_VIDEO_PATH = " create table " +
            "VIDEOPATHTABLE" + " ( " + _ID + " TEXT , " + "_VIDEO_PATH TEXT" + " );";

    /**
     * App-wide video entries. Unlike THUMBNAILS, _id here is the autoincrement key, and
     * updateMainThumbPath matches on it.
     */
    private static final String CREATE_TABLE_MAIN_THUMBNAIL = " create table " +
            "MAINTHUMBNAILS" + " ( " + _ID + " INTEGER " + "PRIMARY KEY AUTOINCREMENT , " + "_MAIN_THUMB_PATH TEXT" +
            " , " + "_MAIN_VIDEO_PATH TEXT " + "" + ");";

    /**
     * Same shape as VIDEOPATHTABLE, keyed only by a text _id with no uniqueness.
     */
    private static final String CREATE_TABLE_MAIN_VIDEO_PATH = " create table " +
            "MAINVIDEOPATHTABLE" + " ( " + _ID + " TEXT , " + "_MAIN_VIDEO_PATH TEXT" + " );";

    /**
     * Per-student images: _id is the owner, _viewHolderID the row key, and rows are found for
     * update by _IMAGE_PATH through getStudentImageID.
     */
    private static final String CREATE_TABLE_STUDENT_SPECIFIC = " create table " +
            TABLE_NAME_STUDENTSPECIFIC + " ( " + _ID + " TEXT , " + _viewHolderID
            + " INTEGER " + "PRIMARY KEY AUTOINCREMENT , " +
            "_IMAGE_PATH TEXT" + " , " + "_IMAGE_NAME TEXT" + " " + ");";

    /**
     * Uses "if not exists" because both onCreate and onUpgrade execute it. Running it against a
     * database that already has the table does nothing.
     */
    private static final String CREATE_TABLE_LESSON_ATTACHMENTS = " create table if not exists " +
            "LESSONATTACHMENT" + " ( " + _ID + " TEXT , " + "_viewHolderID INTEGER " +
            "PRIMARY KEY AUTOINCREMENT , " + "_THUMB_PATH TEXT" + " , " + "_VIDEO_PATH TEXT );";

    /**
     * Same layout as the per-student image table, for images not tied to a student; the _id value
     * is stored but no method here filters on it.
     */
    private static final String CREATE_TABLE_MAIN_IMAGES = " create table " +
            TABLE_NAME_MAINIMAGES + " ( " + _ID + " TEXT , " + _viewHolderID
            + " INTEGER " + "PRIMARY KEY AUTOINCREMENT , " +
            "_IMAGE_PATH TEXT" + " , " + "_IMAGE_NAME TEXT" + " " + ");";

    /**
     * The last two columns are declared with no type, so SQLite keeps whatever value each insert
     * or update supplies. _id is the student, and _viewID is the lesson key.
     */
    private static final String CREATE_TABLE_STUDENT_LESSON = " create table " +
            TABLE_NAME_STUDENTSPECIFICLESSON + " ( " + _ID + " TEXT , " + _viewID
            + " INTEGER " + "PRIMARY KEY AUTOINCREMENT , " +
            LESSON_TITLE + " TEXT" + " , " + LESSON_DATE + " TEXT" + " , " + LESSON_PROBLEM + " TEXT" + " , " + LESSON_WORKED_ON + " TEXT" + " , " + LESSON_WORK_TO_DO + " , " + LESSON_PDF_PATH +
            " );";

    public SQLiteHelper(Context context) {
        // Opening the database is deferred until the first getReadableDatabase or
        // getWritableDatabase call; that call runs onCreate or onUpgrade as needed.
        super(context, DB_NAME, null, DATABASE_VERSION);

    }

    public void deleteStudentSpesificImage(String imagepath) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row whose image path matches, whichever student owns it. Android binds
        // each where argument as a string and throws IllegalArgumentException if imagepath is
        // null.
        db.delete(TABLE_NAME_STUDENTSPECIFIC, "_IMAGE_PATH" + " = ?", new String[]{imagepath});
    }

    public void deleteMainImage(String imagepath) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes all app-wide image rows with this exact path; a path with no match deletes
        // nothing and reports nothing.
        db.delete(TABLE_NAME_MAINIMAGES, "_IMAGE_PATH" + " = ?", new String[]{imagepath});
    }

    /**
     * Removes the student's lessons with this title; other students' lessons of that title stay.
     */
    public void deleteStudentLesson(String title, String studentId) {
        SQLiteDatabase db = getWritableDatabase();
        // Both conditions must hold. For example, title "Grip" with student "3" leaves student
        // "4"'s "Grip" lesson in place.
        db.delete(TABLE_NAME_STUDENTSPECIFICLESSON, LESSON_TITLE + " = ? AND " + _ID + " = ?", new String[]{title, studentId});
    }

    public void deleteStudentVideoThumbPath(String thumbPath) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the thumbnail path only, so one call removes that thumbnail from every
        // student who has it.
        db.delete("THUMBNAILS", "_THUMB_PATH" + " = ?", new String[]{thumbPath});
    }

    public void deleteStudentVideoVideoPath(String videoname) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the video path; deleteStudentVideoThumbPath covers the same rows when the
        // caller only knows the thumbnail.
        db.delete("THUMBNAILS", "_VIDEO_PATH" + " = ?", new String[]{videoname});
    }


    public void deleteMainThumbPath(String thumbPath) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every MAINTHUMBNAILS row with this thumbnail path, taking its paired video path
        // with it.
        db.delete("MAINTHUMBNAILS", "_MAIN_THUMB_PATH" + " = ?", new String[]{thumbPath});
    }

    public void deleteMainVideoPath(String videoname) {
        SQLiteDatabase db = getWritableDatabase();
        // Same table as deleteMainThumbPath, matched by the video column instead.
        db.delete("MAINTHUMBNAILS", "_MAIN_VIDEO_PATH" + " = ?", new String[]{videoname});
    }

    public void deleteLessonAttachment(String videoname) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes attachment rows by video path across all lessons. Use
        // deleteLessonAttachmentUsingID to clear one lesson's attachments.
        db.delete("LESSONATTACHMENT", "_VIDEO_PATH" + " = ?", new String[]{videoname});
    }

    public void deleteLessonAttachmentUsingID(String lessonId) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every attachment whose _id equals the given value, so all attachments stored
        // under that id go at once.
        db.delete("LESSONATTACHMENT", "_id" + " = ?", new String[]{lessonId});
    }

    /**
     * Returns one model per student holding only the id in its fourth slot. MAINStudentName,
     * MAINStudentHandicap and MAINStudentProfile fill the other slots from separate queries with
     * no ORDER BY, so callers that pair the lists by index rely on SQLite returning STUDENTS rows
     * in the same order each time.
     */
    public ArrayList<StudentAdapter3Model> MAINStudentID() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<StudentAdapter3Model> myItem = new ArrayList<>();
        String str = "SELECT " + _ID + " FROM " + "STUDENTS";
        Cursor cursor = db.rawQuery(str, null);
        // rawQuery does not normally return null; this branch only logs, and the empty list is
        // returned.
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            // The do-while is entered only after moveToFirst succeeds, so the first row is read
            // before moveToNext is tried, and no row is skipped.
            do {
                String s = cursor.getString(cursor.getColumnIndex(_ID));
                myItem.add(new StudentAdapter3Model(null, null, null, s));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            // An empty table lands here. The cursor is still closed, and the caller gets an empty
            // list rather than null.
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return myItem;
    }

    /**
     * Fills only the first model slot. A student with three rows yields a list of three models
     * whose other fields are null.
     */
    public ArrayList<StudentAdapter3Model> MAINStudentName() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<StudentAdapter3Model> myItem = new ArrayList<>();
        String str = "SELECT " + "NAME" + " FROM " + "STUDENTS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex(NAME));
                myItem.add(new StudentAdapter3Model(s, null, null, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return myItem;
    }

    /**
     * Reads the age column (named AGE in SQL, matching the age column declared above) into the
     * second model slot.
     */
    public ArrayList<StudentAdapter3Model> MAINStudentHandicap() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<StudentAdapter3Model> myItem = new ArrayList<>();
        String str = "SELECT " + "AGE" + " FROM " + "STUDENTS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex(AGE));
                myItem.add(new StudentAdapter3Model(null, s, null, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return myItem;
    }

    /**
     * Profile image paths go into the third slot; a student saved without an image gives a model
     * with a null path.
     */
    public ArrayList<StudentAdapter3Model> MAINStudentProfile() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<StudentAdapter3Model> myItem = new ArrayList<>();
        String str = "SELECT " + "IMAGEPATH" + " FROM " + "STUDENTS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex(IMAGEPATH));
                myItem.add(new StudentAdapter3Model(null, null, s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return myItem;
    }

    /**
     * One PathModel per MAINTHUMBNAILS row, thumbnail only. MAINGetAllVideoPath reads the video
     * column of the same rows.
     */
    public ArrayList<PathModel> MAINGetAllThumbPath() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT " + "_MAIN_THUMB_PATH" + " FROM " + "MAINTHUMBNAILS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_MAIN_THUMB_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Pairs with MAINGetAllThumbPath: both select every row of MAINTHUMBNAILS, so both lists have
     * one entry per row.
     */
    public ArrayList<PathModel> MAINGetAllVideoPath() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT " + "_MAIN_VIDEO_PATH" + " FROM " + "MAINTHUMBNAILS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_MAIN_VIDEO_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * insert returns the new _viewHolderID, or -1 on failure, and this method discards both. Use
     * getStudentImageID with the path to find the row afterwards.
     */
    void insertStudentImage(String _id, String image_path, String image_name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(this._ID, _id);
        contentValues.put("_IMAGE_PATH", image_path);
        contentValues.put("_IMAGE_NAME", image_name);
        getWritableDatabase().insert(TABLE_NAME_STUDENTSPECIFIC, null, contentValues);
    }

    /**
     * Same as insertStudentImage but into MAINIMAGES; getMainImageID recovers the row key by path.
     */
    void insertMainImage(String _id, String image_path, String image_name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(this._ID, _id);
        contentValues.put("_IMAGE_PATH", image_path);
        contentValues.put("_IMAGE_NAME", image_name);
        getWritableDatabase().insert(TABLE_NAME_MAINIMAGES, null, contentValues);
    }

    /**
     * _viewID is assigned by SQLite. getLessonViewHolderID can read it back by student and title.
     */
    void insertStudentLesson(String _id, String _LESSON_TITLE_ins, String _LESSON_DATE_ins, String _LESSON_PROBLEM_ins, String _LESSON_WORKED_ON_ins, String _LESSON_WORK_TO_DO_ins, String _LESSON_PDF_PATH_ins) {
        // this._ID reads a static constant through the instance, so it is the same as _ID. The
        // keys of the ContentValues must match the columns in CREATE_TABLE_STUDENT_LESSON.
        ContentValues contentValues = new ContentValues();
        contentValues.put(this._ID, _id);
        contentValues.put(this.LESSON_TITLE, _LESSON_TITLE_ins);
        contentValues.put(this.LESSON_DATE, _LESSON_DATE_ins);
        contentValues.put(this.LESSON_PROBLEM, _LESSON_PROBLEM_ins);
        contentValues.put(this.LESSON_WORKED_ON, _LESSON_WORKED_ON_ins);
        contentValues.put(this.LESSON_WORK_TO_DO, _LESSON_WORK_TO_DO_ins);
        contentValues.put(this.LESSON_PDF_PATH, _LESSON_PDF_PATH_ins);
        // A null field is stored as NULL. If the insert fails, SQLiteDatabase.insert returns -1,
        // which is not checked here.
        getWritableDatabase().insert(TABLE_NAME_STUDENTSPECIFICLESSON, null, contentValues);
    }

    /**
     * Covers all students; getAllThumbPath narrows the same column to one student.
     */
    public ArrayList<PathModel> fetchAllStudentVideoThumbs() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT " + "_THUMB_PATH" + " FROM " + "THUMBNAILS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_THUMB_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * All students' video paths, in the order SQLite returns THUMBNAILS rows;
     * fetchAllStudentVideoThumbs reads the thumbnails of the same rows.
     */
    public ArrayList<PathModel> fetchAllStudentVideos() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT " + "_VIDEO_PATH" + " FROM " + "THUMBNAILS";
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_VIDEO_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Lesson dates for one student. With fetchStudentSpecificLessons and
     * fetchStudentLessonPdfPaths it gives three lists from three queries on the same rows.
     */
    public ArrayList<PathModel> fetchStudentSpecificLessonsDate(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + LESSON_DATE + " FROM " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " WHERE _id = ?";
        // String.valueOf on a null String gives the text "null", so a null id binds "null" and
        // usually matches no rows instead of throwing.
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex(LESSON_DATE));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Package-private, unlike the other fetchers. Returns one PDF path per lesson of the student,
     * and NULL for lessons saved without one.
     */
    ArrayList<PathModel> fetchStudentLessonPdfPaths(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + LESSON_PDF_PATH + " FROM " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex(LESSON_PDF_PATH));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Lesson titles for the student. A title from this list together with the student id is what
     * getLessonViewHolderID needs to find the lesson key.
     */
    public ArrayList<PathModel> fetchStudentSpecificLessons(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + LESSON_TITLE + " FROM " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex(LESSON_TITLE));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Image paths of one student. Each path can be passed to getStudentImageID or
     * deleteStudentSpesificImage.
     */
    public ArrayList<PathModel> fetchStudentSpecific(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + "_IMAGE_PATH" + " FROM " +
                TABLE_NAME_STUDENTSPECIFIC + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_IMAGE_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * No filter, so every app-wide image is returned, whatever _id it was saved with.
     */
    public ArrayList<PathModel> fetchMainImage() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + "_IMAGE_PATH" + " FROM " + TABLE_NAME_MAINIMAGES;
        Cursor cursor = db.rawQuery(str, null);
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_IMAGE_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * One student's thumbnails. For example, student "2" with rows "a.jpg" and "b.jpg" yields two
     * PathModels.
     */
    public ArrayList<PathModel> getAllThumbPath(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + "_THUMB_PATH" + " FROM " +
                "THUMBNAILS" + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_THUMB_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Attachment video paths stored under the given _id, each wrapped in the one-argument
     * PathModelAttachment.
     */
    public ArrayList<PathModelAttachment> getAllLessonAttachmentVideoPath(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModelAttachment> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + "_VIDEO_PATH" + " FROM " +
                "LESSONATTACHMENT" + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_VIDEO_PATH"));
                arrayList.add(new PathModelAttachment(s));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Same rows as getAllLessonAttachmentVideoPath but the thumbnail column.
     */
    public ArrayList<PathModelAttachment> getAllLessonAttachmentThumbPath(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModelAttachment> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + "_THUMB_PATH" + " FROM " +
                "LESSONATTACHMENT" + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_THUMB_PATH"));
                arrayList.add(new PathModelAttachment(s));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * One student's video paths from THUMBNAILS, the counterpart of getAllThumbPath.
     */
    public ArrayList<PathModel> getAllVideoPath(String _id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PathModel> arrayList = new ArrayList<>();
        String str = "SELECT" + " " + "_VIDEO_PATH" + " FROM " +
                "THUMBNAILS" + " WHERE _id = ?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(_id)});
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                String s = cursor.getString(cursor.getColumnIndex("_VIDEO_PATH"));
                arrayList.add(new PathModel(s, null));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return arrayList;
    }

    /**
     * Looks up a student by integer key. Unlike the other single-value getters it returns ""
     * rather than null when no student matches.
     */
    public String MAINStudentNameUsingId(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The int is concatenated into the SQL rather than bound; id 5 gives "SELECT NAME FROM
        // STUDENTS WHERE _id = 5".
        String str = "SELECT " + "NAME" + " FROM " + "STUDENTS" + " WHERE _id = " + id;
        Cursor cursor = db.rawQuery(str, null);
        String s = "";
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                s = cursor.getString(cursor.getColumnIndex(NAME));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return s;
    }

    /**
     * Matches on the student's lesson title, which is not unique. If two of the student's lessons
     * share a title, the _viewID of the last row read is returned. Returns null when no lesson of
     * the student has that title.
     */
    public String getLessonViewHolderID(String lessonTitle, String studentId) {
        // The result is the key that getLessonProblem, getLessonWorkedOn, getLessonWorkToDo and
        // updateLesson take as their id.
        SQLiteDatabase db = this.getReadableDatabase();
        String lessonId = null;
        String str = "Select" + " " + _viewID + " " + "from" + " " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " " +
                "Where" + " " + LESSON_TITLE + "=? AND " + _ID + "=?";
        // The title goes through String.valueOf, but studentId is bound directly, so a null
        // studentId makes rawQuery throw IllegalArgumentException.
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(lessonTitle), studentId});
        // The moveToFirst in the test below positions the cursor again, so this call doesn't
        // change which rows are read.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                // _viewID is an INTEGER key, read as int and turned back into text because callers
                // pass ids as strings.
                int t = cursor.getInt(cursor.getColumnIndex(_viewID));
                lessonId = String.valueOf(t);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return lessonId;
    }

    /**
     * Returns the problem text of the lesson whose _viewID equals lessonId, or null if no lesson
     * has that key or the field was stored as NULL.
     */
    public String getLessonProblem(String lessonId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String problem = null;
        String str = "Select" + " " + LESSON_PROBLEM + " " + "from" + " " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " " +
                "Where" + " " + _viewID + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(lessonId)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                problem = cursor.getString(cursor.getColumnIndex(LESSON_PROBLEM));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return problem;
    }

    /**
     * Same lookup as getLessonProblem, for the worked-on field.
     */
    public String getLessonWorkedOn(String lessonId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String workedOn = null;
        String str = "Select" + " " + LESSON_WORKED_ON + " " + "from" + " " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " " +
                "Where" + " " + _viewID + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(lessonId)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                workedOn = cursor.getString(cursor.getColumnIndex(LESSON_WORKED_ON));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return workedOn;
    }

    /**
     * Same lookup for the work-to-do field. Because that column has no declared type, the value
     * comes back as whatever was stored.
     */
    public String getLessonWorkToDo(String lessonId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String workToDo = null;
        String str = "Select" + " " + LESSON_WORK_TO_DO + " " + "from" + " " +
                TABLE_NAME_STUDENTSPECIFICLESSON + " " +
                "Where" + " " + _viewID + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(lessonId)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                workToDo = cursor.getString(cursor.getColumnIndex(LESSON_WORK_TO_DO));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return workToDo;
    }

    /**
     * Gives the owner _id of the THUMBNAILS row with this thumbnail path; if several rows share
     * the path, the last one read wins.
     */
    public String getStudentID(String thumbPath) {
        SQLiteDatabase db = this.getReadableDatabase();
        String studentId = null;
        String str = "Select" + " " + _ID + " " + "from" + " " +
                "THUMBNAILS" + " " + "Where" + " " + "_THUMB_PATH" + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(thumbPath)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                // _id is a TEXT column here, so getInt lets SQLite convert it: a stored "12"
                // becomes 12 and is returned as "12".
                int t = cursor.getInt(cursor.getColumnIndex(_ID));
                studentId = String.valueOf(t);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return studentId;
    }

    /**
     * In MAINTHUMBNAILS _id is the row key, so this gives the id that updateMainThumbPath expects.
     */
    public String getMainThumbID(String thumbPath) {
        SQLiteDatabase db = this.getReadableDatabase();
        String thumbId = null;
        String str = "Select" + " " + _ID + " " + "from" + " " +
                "MAINTHUMBNAILS" + " " + "Where" + " " + "_MAIN_THUMB_PATH" + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(thumbPath)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                int t = cursor.getInt(cursor.getColumnIndex(_ID));
                thumbId = String.valueOf(t);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return thumbId;
    }

    /**
     * Returns the _viewHolderID row key, which is the value updateStudentThumbPath matches its
     * thumbId argument against.
     */
    public String getStudentThumbID(String thumbPath) {
        // If no row has the path, thumbId stays null; passing that to updateStudentThumbPath binds
        // NULL, which matches no row.
        SQLiteDatabase db = this.getReadableDatabase();
        String thumbId = null;
        String str = "Select" + " " + _viewHolderID + " " + "from" + " " +
                "THUMBNAILS" + " " + "Where" + " " + "_THUMB_PATH" + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(thumbPath)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                int t = cursor.getInt(cursor.getColumnIndex(_viewHolderID));
                thumbId = String.valueOf(t);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return thumbId;
    }

    /**
     * Returns the MAINIMAGES row key for a path, the id updateMainImagePath and
     * updateMainImageNames match on.
     */
    public String getMainImageID(String imagePath) {
        SQLiteDatabase db = this.getReadableDatabase();
        String imageId = null;
        String str = "Select" + " " + _viewHolderID + " " + "from" + " " +
                TABLE_NAME_MAINIMAGES + " " + "Where" + " " + "_IMAGE_PATH" + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(imagePath)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                int t = cursor.getInt(cursor.getColumnIndex(_viewHolderID));
                imageId = String.valueOf(t);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return imageId;
    }

    /**
     * Returns the STUDENTSPECIFIC row key for a path, the id updateStudentImagePath and
     * updateStudentImageNames match on.
     */
    public String getStudentImageID(String imagePath) {
        SQLiteDatabase db = this.getReadableDatabase();
        String imageId = null;
        String str = "Select" + " " + _viewHolderID + " " + "from" + " " +
                TABLE_NAME_STUDENTSPECIFIC + " " + "Where" + " " + "_IMAGE_PATH" + "=?";
        Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(imagePath)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            Log.i("SQLITE - ignore ", "this log");
        } else if (cursor.moveToFirst()) {
            do {
                int t = cursor.getInt(cursor.getColumnIndex(_viewHolderID));
                imageId = String.valueOf(t);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            Log.i("SQLITE - ignore ", "this log");
        }
        return imageId;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls this only when the database file has no tables yet, and then at
        // the current version, so onUpgrade is not also run.
        Log.e("SQLITE", "table reated");
        // Plain "create table" is used here because onCreate runs only on an empty database; only
        // the attachment table tolerates existing already.
        sqLiteDatabase.execSQL(CREATE_TABLE_STUDENT);
        sqLiteDatabase.execSQL(CREATE_TABLE_THUMBNAIL);
        sqLiteDatabase.execSQL(CREATE_TABLE_VIDEO_PATH);
        sqLiteDatabase.execSQL(CREATE_TABLE_MAIN_THUMBNAIL);
        sqLiteDatabase.execSQL(CREATE_TABLE_MAIN_VIDEO_PATH);
        sqLiteDatabase.execSQL(CREATE_TABLE_STUDENT_SPECIFIC);
        sqLiteDatabase.execSQL(CREATE_TABLE_MAIN_IMAGES);
        sqLiteDatabase.execSQL(CREATE_TABLE_STUDENT_LESSON);
        // Created here as well as in onUpgrade, so new installs and upgraded ones end up with the
        // same table.
        sqLiteDatabase.execSQL(CREATE_TABLE_LESSON_ATTACHMENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Version 2 added the lesson attachment table
        if (newVersion == 2) {
            // The check is on the target version, so this runs for any upgrade whose target is 2,
            // and "if not exists" makes it harmless when the table is already there.
            sqLiteDatabase.execSQL(CREATE_TABLE_LESSON_ATTACHMENTS);
        }
    }

    /**
     * thumbId is the row's _viewHolderID. The two updates run as separate statements with no
     * transaction, so if the second fails, the row keeps the new thumb with the old video.
     */
    public void updateStudentThumbPath(String thumbname, String videoName, String thumbId) {
        // Logs the statement with the values pasted in for reading; the statements below bind the
        // same values as parameters.
        Log.d("TAGupdate", "UPDATE " + " " + "THUMBNAILS" + " " + "SET" + " " + "_THUMB_PATH" + " = '" + thumbname + "' " + "WHERE " + _viewHolderID + " = " + thumbId);
        // execSQL with bind arguments reports no row count, so an unknown thumbId passes silently.
        getWritableDatabase().execSQL("UPDATE " + " " + "THUMBNAILS" + " " + "SET" + " " + "_THUMB_PATH" + " = ? " + "WHERE " + _viewHolderID + " = ?", new Object[]{thumbname, thumbId});
        getWritableDatabase().execSQL("UPDATE " + " " + "THUMBNAILS" + " " + "SET" + " " + "_VIDEO_PATH" + " = ? " + "WHERE " + _viewHolderID + " = ?", new Object[]{videoName, thumbId});
    }

    public void updateStudentVideoPath(String path, String studentID) {
        // Changes every VIDEOPATHTABLE row whose _id is studentID; with no match nothing changes
        // and nothing is reported.
        getWritableDatabase().execSQL("UPDATE " + " " + "VIDEOPATHTABLE" + " " + "SET" + " " + "_VIDEO_PATH" + " = ? " + "WHERE " + _ID + " = ?", new Object[]{path, studentID});
    }

    public void updateMainThumbPath(String thumbname, String videoName, String thumbId) {
        // thumbId is compared with the autoincrement _id, the value getMainThumbID returns. A null
        // path is bound as NULL and stored.
        getWritableDatabase().execSQL("UPDATE " + " " + "MAINTHUMBNAILS" + " " + "SET" + " " + "_MAIN_THUMB_PATH" + " = ? " + "WHERE " + _ID + " = ?", new Object[]{thumbname, thumbId});
        getWritableDatabase().execSQL("UPDATE " + " " + "MAINTHUMBNAILS" + " " + "SET" + " " + "_MAIN_VIDEO_PATH" + " = ? " + "WHERE " + _ID + " = ?", new Object[]{videoName, thumbId});
    }

    public void updateMainVideoPath(String videoPath, String id) {
        // Updates every MAINVIDEOPATHTABLE row with this _id, which may be several because the
        // column is not unique.
        getWritableDatabase().execSQL("UPDATE " + " " + "MAINVIDEOPATHTABLE" + " " + "SET" + " " + "_MAIN_VIDEO_PATH" + " = ? " + "WHERE " + _ID + " = ?", new Object[]{videoPath, id});
    }

    public void updateStudentImagePath(String imagePath, String imageId) {
        // imageId is the _viewHolderID from getStudentImageID; the image name is left as it was.
        getWritableDatabase().execSQL("UPDATE " + " " + TABLE_NAME_STUDENTSPECIFIC + " " + "SET" + " " + "_IMAGE_PATH" + " = ? " + "WHERE " + _viewHolderID + " = ?", new Object[]{imagePath, imageId});
    }

    public void updateMainImagePath(String imagePath, String imageId) {
        // Path only; updateMainImageNames changes the name of the same row.
        getWritableDatabase().execSQL("UPDATE " + " " + TABLE_NAME_MAINIMAGES + " " + "SET" + " " + "_IMAGE_PATH" + " = ? " + "WHERE " + _viewHolderID + " = ?", new Object[]{imagePath, imageId});
    }

    public void updateStudentImageNames(String imageName, String imageId) {
        // Renames the image row with this _viewHolderID and leaves its path and owner unchanged.
        getWritableDatabase().execSQL("UPDATE " + " " + TABLE_NAME_STUDENTSPECIFIC + " " + "SET" + " " + "_IMAGE_NAME" + " = ? " + "WHERE " + _viewHolderID + " = ?", new Object[]{imageName, imageId});
    }

    public void updateMainImageNames(String imageName, String imageId) {
        // Same as updateStudentImageNames but on MAINIMAGES, keyed by getMainImageID's result.
        getWritableDatabase().execSQL("UPDATE " + " " + TABLE_NAME_MAINIMAGES + " " + "SET" + " " + "_IMAGE_NAME" + " = ? " + "WHERE " + _viewHolderID + " = ?", new Object[]{imageName, imageId});
    }

    public void updateLessonAttachmentPaths(String thumbname, String videoName, String oldvideoName, String oldthumbname) {
        // Rows are matched by their old path, not by id, so every attachment holding oldthumbname
        // is changed. The two statements are independent, so the thumbnail and video can match
        // different rows.
        getWritableDatabase().execSQL("UPDATE " + " " + "LESSONATTACHMENT" + " " + "SET" + " " + "_THUMB_PATH" + " = ? " + "WHERE " + "_THUMB_PATH" + " = ?", new Object[]{thumbname, oldthumbname});
        getWritableDatabase().execSQL("UPDATE " + " " + "LESSONATTACHMENT" + " " + "SET" + " " + "_VIDEO_PATH" + " = ? " + "WHERE " + "_VIDEO_PATH" + " = ?", new Object[]{videoName, oldvideoName});
    }

    public void updateLessonAttachmentImagePath(String thumbname, String videoName, String oldvideoName, String oldthumbname) {
        // Runs the same two statements as updateLessonAttachmentPaths: each old path is replaced
        // wherever it appears in LESSONATTACHMENT.
        getWritableDatabase().execSQL("UPDATE " + " " + "LESSONATTACHMENT" + " " + "SET" + " " + "_THUMB_PATH" + " = ? " + "WHERE " + "_THUMB_PATH" + " = ?", new Object[]{thumbname, oldthumbname});
        getWritableDatabase().execSQL("UPDATE " + " " + "LESSONATTACHMENT" + " " + "SET" + " " + "_VIDEO_PATH" + " = ? " + "WHERE " + "_VIDEO_PATH" + " = ?", new Object[]{videoName, oldvideoName});
    }

    public void updateLesson(String viewHolderID, String _LESSON_TITLE_UPDATE,
                             String _LESSON_DATE_UPDATE, String _LESSON_PROBLEM_UPDATE,
                             String _LESSON_WORKED_ON_UPDATE, String _LESSON_WORK_TO_DO_UPDATE,
                             String _LESSON_PDF_PATH_UPDATE) {
        // All six fields are written on every call, so passing null for one stores NULL there. The
        // owning student's _id is left unchanged.
        ContentValues contentValues = new ContentValues();
        contentValues.put(LESSON_TITLE, _LESSON_TITLE_UPDATE);
        contentValues.put(LESSON_DATE, _LESSON_DATE_UPDATE);
        contentValues.put(LESSON_PROBLEM, _LESSON_PROBLEM_UPDATE);
        contentValues.put(LESSON_WORKED_ON, _LESSON_WORKED_ON_UPDATE);
        contentValues.put(LESSON_WORK_TO_DO, _LESSON_WORK_TO_DO_UPDATE);
        contentValues.put(LESSON_PDF_PATH, _LESSON_PDF_PATH_UPDATE);
        // update returns the number of rows changed, which is discarded; an unknown viewHolderID
        // changes nothing, and a null one makes the call throw because where arguments are bound
        // as strings.
        getWritableDatabase().update(TABLE_NAME_STUDENTSPECIFICLESSON, contentValues,
                _viewID + " = ?", new String[]{viewHolderID});
    }
}
