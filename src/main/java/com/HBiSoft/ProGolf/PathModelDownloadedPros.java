/*
 * Plain holder for one video's file path, thumbnail path and name, filled through the
 * three-argument constructor or through the setters.
 */
package com.HBiSoft.ProGolf;

public class PathModelDownloadedPros {

    private String videoPath;
    private String thumbPath;
    private String videoName;

    /**
     * Leaves all three fields null until their setters are called.
     */
    public PathModelDownloadedPros() {
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Takes arguments in the order video path, thumbnail path, name; swapping two of them still
     * compiles but stores each value in the wrong field.
     */
    public PathModelDownloadedPros(String videoPath, String thumbPath, String videoName) {
        this.videoPath = videoPath;
        this.thumbPath = thumbPath;
        this.videoName = videoName;
    }

}
