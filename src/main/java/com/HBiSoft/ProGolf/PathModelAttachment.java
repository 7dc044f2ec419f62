/*
 * Holds one path, set only in the constructor and read through getPath.
 */
package com.HBiSoft.ProGolf;

/**
 * Holds the video or thumbnail path of one lesson attachment.
 */
public class PathModelAttachment {

    private String path;

    public String getPath() {
        return path;
    }

    public PathModelAttachment(String path) {
        this.path = path;
    }

}
