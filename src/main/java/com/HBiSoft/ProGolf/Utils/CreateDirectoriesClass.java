/*
 * Makes sure seven app-specific external storage directories exist, so thumbnails, backups,
 * videos, images and lessons can later be written into them.
 */
package com.HBiSoft.ProGolf.Utils;

import android.content.Context;

import java.io.File;

public class CreateDirectoriesClass {

    /**
     * Each block repeats the same null-check-then-create step; the order does not matter because
     * each directory is created on its own.
     */
    public static void createDirectories(Context context) {
        File temp_thumb = context.getExternalFilesDir("ThumbTemp"); //If Temporary directory doesn't exist
        // getExternalFilesDir can return null when shared storage is unavailable, so the check
        // skips that directory instead of throwing.
        if (temp_thumb != null && !temp_thumb.exists())
            temp_thumb.mkdir();

        File backup_path = context.getExternalFilesDir("BackupDB");
        if (backup_path != null && !backup_path.exists())
            backup_path.mkdir();

        File student_videos = context.getExternalFilesDir("StudentVideos");
        if (student_videos != null && !student_videos.exists())
            student_videos.mkdir();

        File my_videos = context.getExternalFilesDir("MyVideos");
        if (my_videos != null && !my_videos.exists())
            my_videos.mkdir();

        File saved_images = context.getExternalFilesDir("SavedImages");
        if (saved_images != null && !saved_images.exists())
            saved_images.mkdir();

        File lessons_dir = context.getExternalFilesDir("StudentLessons");
        if (lessons_dir != null && !lessons_dir.exists())
            lessons_dir.mkdir();

        File pro_videos_dir = context.getExternalFilesDir("ProVideos");
        if (pro_videos_dir != null && !pro_videos_dir.exists())
            pro_videos_dir.mkdir();
    }

}
