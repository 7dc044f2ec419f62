/*
 * Holds one student's name, handicap, profile image path and id, read through the getters by
 * MoveVideoToStudentAdapter when binding a row and when a row is tapped.
 */
package com.HBiSoft.ProGolf.Adapters;

public class StudentAdapter3Model {
    String name;
    String handicap;
    String profileImage;
    String id;

    /**
     * A null argument leaves its field at the default null, so any getter may return null;
     * onBindViewHolder checks only the profile image path.
     */
    public StudentAdapter3Model(String name, String handicap, String profileImage, String id) {
        if (name != null) {
            this.name = name;
        }
        if (handicap != null) {
            this.handicap = handicap;
        }
        if (profileImage != null) {
            this.profileImage = profileImage;
        }
        if (id != null) {
            this.id = id;
        }
    }
    public void setShandicap(String handicap) {
        this.handicap = handicap;
    }
    public void setSprofileImage(String profileImage) {
        this.profileImage = profileImage;
    }
    public void setSid(String id) {
        this.id = id;
    }
    public void setSname(String name) {
        this.name = name;
    }
    public String getShandicap() {
        return handicap;
    }
    public String getSprofileImage() {
        return profileImage;
    }
    public String getSid() {
        return id;
    }
    public String getSname() {
        return name;
    }
}
