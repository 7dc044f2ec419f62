/*
 * A plain holder for one path string read back through getPath; the two-argument constructor also
 * stores a display name beside it.
 */
package com.HBiSoft.ProGolf;

/**
 * Holds one path read from the database: a video, thumbnail or image path, or a lesson's title or
 * date. The pros picker also gives the display name beside the thumbnail URL.
 */
public class PathModel {

    private String path;
    private String name;

    public PathModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public PathModel(String path, String name) {
        this.path = path;
        this.name = name;
    }

}
