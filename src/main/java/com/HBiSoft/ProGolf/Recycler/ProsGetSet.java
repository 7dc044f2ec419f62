/*
 * Carries one pro's list entry. The seven-argument constructor sets the text and video fields. The
 * adapter sets the two icon resource ids afterwards, depending on whether the video is stored
 * locally. Flags are kept as strings, and every getter returns the stored value unchanged.
 */
package com.HBiSoft.ProGolf.Recycler;

public class ProsGetSet {

private String Name, proImage, size, video, isNewVideo, isSlowMoVideo;
/**
 * image and delImage hold the resource ids that Picasso loads as row icons. The seven-argument
 * constructor sets neither of them nor id, so all three stay 0 until their setters run.
 */
private int id, image, delImage, proId;


    public ProsGetSet(String name, String proImage, String size, String video, String isNewVideo, String isSlowMoVideo, int proId) {
        Name = name;
        this.proImage = proImage;
        this.size = size;
        this.video = video;
        this.isNewVideo = isNewVideo;
        this.isSlowMoVideo = isSlowMoVideo;
        this.proId = proId;
    }

    public int getDelImage() {
        return delImage;
    }

    public int getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

    public String getIsNewVideo() {
        return isNewVideo;
    }

    public String getIsSlowMoVideo() {
        return isSlowMoVideo;
    }

    public String getName() {
        return Name;
    }

    public int getProId() {
        return proId;
    }

    public String getProImage() {
        return proImage;
    }

    public String getSize() {
        return size;
    }

    public String getVideo() {
        return video;
    }

    public void setDelImage(int delImage) {
        this.delImage = delImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setIsNewVideo(String isNewVideo) {
        this.isNewVideo = isNewVideo;
    }

    public void setIsSlowMoVideo(String isSlowMoVideo) {
        this.isSlowMoVideo = isSlowMoVideo;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }

    public void setProImage(String proImage) {
        this.proImage = proImage;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Leaves every field at its default: null strings and zero ids.
     */
    public ProsGetSet() {
    }
}
