/*
 * Removes the app's fixed-name temporary files: five thumbnail bitmaps in the ThumbTemp folder,
 * tempShapes.png in both MyVideos and SavedImages, and tempImage.jpeg in SavedImages.
 */
package com.HBiSoft.ProGolf;

import android.content.Context;

import java.io.File;

class DeleteThumbs {

    static void deleteTempFiles(Context context){

        File tempDir = context.getExternalFilesDir("ThumbTemp");
        File thumb1 = new File(tempDir + "/thumb1.bmp");
        File thumb2 = new File(tempDir + "/thumb2.bmp");
        File thumb3 = new File(tempDir + "/thumb3.bmp");
        File thumb4 = new File(tempDir + "/thumb4.bmp");
        File thumb5 = new File(tempDir + "/thumb5.bmp");
        File tempShapes = new File(context.getExternalFilesDir("MyVideos") + "/tempShapes.png");
        File savedImagesDir = context.getExternalFilesDir("SavedImages");
        File tempShapesSaved = new File(savedImagesDir + "/tempShapes.png");
        File tempImage = new File(savedImagesDir + "/tempImage.jpeg");
        // File.delete() returns false for a missing file and the results are ignored, so calling
        // this when some or all files are absent does nothing for those files.
        thumb1.delete();
        thumb2.delete();
        thumb3.delete();
        thumb4.delete();
        thumb5.delete();
        tempShapes.delete();
        tempShapesSaved.delete();
        tempImage.delete();
    }

}
