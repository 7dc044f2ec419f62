/*
 * Gives the app's screens one place to add, change, remove and read rows in the student,
 * video-path, thumbnail and lesson tables, all through an SQLiteHelper. open() must run first: it
 * creates the helper and keeps a writable database in a field. Every other method except the
 * constructor and isOpen() reaches the helper, so calling them before open() throws
 * NullPointerException. The data methods ask the helper for a writable database on each call,
 * while isOpen() reads only the field kept by open(). Read methods walk a cursor and close it
 * before returning, and only the update methods pass the database's result back.
 */
package com.HBiSoft.ProGolf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBManager {
    /**
     * Set only by open(); null until then.
     */
    private SQLiteHelper dbHelper;

    private Context context;

    /**
     * The database obtained in open(); read only by isOpen().
     */
    private SQLiteDatabase database;

    public DBManager(Context c) {
        context = c;
    }

    /**
     * Removes every STUDENTSPECIFIC row whose _id equals the given string; the id is a bound
     * argument, so it is matched as a value, and no match removes nothing.
     */
    void deleteStudentSpecific(String _id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("STUDENTSPECIFIC", "_id = ?", new String[]{_id});
    }

    /**
     * Same as deleteStudentSpecific, for the STUDENTSPECIFICLESSON table.
     */
    void deleteStudentSpecificLesson(String _id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("STUDENTSPECIFICLESSON", "_id = ?", new String[]{_id});
    }

    /**
     * Returns the imagepath column of the STUDENTS row with this id, or null when no row matches;
     * if several rows matched, the loop keeps overwriting path, so the last one read is returned.
     */
    String getStudentImagePath(int selectedStudentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String path = null;
        Cursor cursor = db.rawQuery("SELECT imagepath FROM STUDENTS WHERE _id = " + selectedStudentId, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                path = cursor.getString(cursor.getColumnIndex("imagepath"));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return path;
    }

    public void close() {
        // Closes the database the helper returns, not by way of the database field.
        dbHelper.getWritableDatabase().close();
    }

    /**
     * Writes name, age and the image path as a new STUDENTS row.
     */
    void insertStudent(String name, String age, byte[] profImage, String path) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("age", age);
        contentValues.put("imagepath", path);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("STUDENTS", null, contentValues);
    }

    /**
     * Removes the STUDENTS row whose _id equals the given number; the id is written into the where
     * clause as text.
     */
    public void delete(long _id) {
        dbHelper.getWritableDatabase().delete("STUDENTS", "_id=" + _id, null);
    }

    /**
     * Removes every MAINTHUMBNAILS row whose video path equals videoPath exactly; the file itself
     * is not touched.
     */
    public void deleteMainVideoPathUsingPath(String videoPath) {
        dbHelper.getWritableDatabase().delete("MAINTHUMBNAILS", "_MAIN_VIDEO_PATH = ?", new String[]{videoPath});
    }

    public void deleteVideoPath(String _id) {
        dbHelper.getWritableDatabase().delete("VIDEOPATHTABLE", "_id=?", new String[]{_id});
    }

    /**
     * Matches on the stored path rather than the id, so every row holding that path is removed.
     */
    public void deleteVideoPathUsingPath(String videoPath) {
        dbHelper.getWritableDatabase().delete("VIDEOPATHTABLE", "_VIDEO_PATH = ?", new String[]{videoPath});
    }

    /**
     * Asks for at most one row with this exact name, so the count is 0 or 1 and any count above 0
     * means the name is taken.
     */
    public boolean doesStudentExistAlready(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = new String[]{"name"};
        String selection = "name =?";
        String[] selectionArgs = new String[]{name};
        String limit = "1";
        Cursor cursor = db.query("STUDENTS", columns, selection, selectionArgs, null, null, null, limit);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Returns how many STUDENTS rows were changed, which is 0 when no row has that id.
     */
    int updateStudent(long _id, String name, String age, String path) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("age", age);
        contentValues.put("imagepath", path);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("STUDENTS", contentValues, "_id = " + _id, null);
    }

    /**
     * Only name and age are put in the values, so the stored imagepath is left as it was.
     */
    int updateStudentWithoutImage(long _id, String name, String age) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("age", age);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("STUDENTS", contentValues, "_id = " + _id, null);
    }

    /**
     * Builds one PathModel per VIDEOPATHTABLE row, across all ids, with the second constructor
     * argument null; an empty table gives an empty list, never null.
     */
    public ArrayList<PathModel> fetchProVideoPath() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String path;
        Cursor cursor = db.rawQuery("Select _VIDEO_PATH from VIDEOPATHTABLE", null);
        ArrayList<PathModel> pathModelList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                path = cursor.getString(cursor.getColumnIndex("_VIDEO_PATH"));
                PathModel pathModel = new PathModel(path, null);
                pathModelList.add(pathModel);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return pathModelList;
    }

    /**
     * Returns the _VIDEO_PATH of the row whose _id equals selectedStudent, or null when none
     * matches; with several matches the last one read is returned.
     */
    public String fetchVideoPath(int selectedStudent) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String path = null;
        Cursor cursor = db.rawQuery("Select _VIDEO_PATH from VIDEOPATHTABLE Where _id=" + selectedStudent, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                path = cursor.getString(cursor.getColumnIndex("_VIDEO_PATH"));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return path;
    }

    /**
     * The lesson id goes into the _id column, tying the thumbnail and video paths to that lesson.
     */
    public void insertAttachment(String lessonId, String thumbPath, String videoPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", lessonId);
        contentValues.put("_THUMB_PATH", thumbPath);
        contentValues.put("_VIDEO_PATH", videoPath);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("LESSONATTACHMENT", null, contentValues);
    }

    public void insertMAINThumb(String image, String videopath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_MAIN_THUMB_PATH", image);
        contentValues.put("_MAIN_VIDEO_PATH", videopath);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("MAINTHUMBNAILS", null, contentValues);
    }

    /**
     * The owner's id goes into the _id column of THUMBNAILS beside both paths.
     */
    public void insertThumb(String ownerId, String thumbPath, String videoPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", ownerId);
        contentValues.put("_THUMB_PATH", thumbPath);
        contentValues.put("_VIDEO_PATH", videoPath);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("THUMBNAILS", null, contentValues);
    }

    public void insertVideoPath(String id, String videopath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put("_VIDEO_PATH", videopath);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("VIDEOPATHTABLE", null, contentValues);
    }

    /**
     * Throws NullPointerException if open() has not run, since the field is set only there.
     */
    public boolean isOpen() {
        return database.isOpen();
    }

    /**
     * Each call builds a new helper and replaces both fields; it returns this so that new
     * DBManager(c).open() can be chained.
     */
    public DBManager open() throws SQLException {
        dbHelper = new SQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

}
