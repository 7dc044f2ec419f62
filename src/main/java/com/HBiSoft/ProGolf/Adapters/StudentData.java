/*
 * Plain holder for a student's name, handicap, profile image path and id.
 */
package com.HBiSoft.ProGolf.Adapters;

public class StudentData {

    public String studentName;
    public String studentHandicap;
    public String studentProfileImage;
    public String studentID;

}
