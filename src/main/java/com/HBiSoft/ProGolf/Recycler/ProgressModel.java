/*
 * Holds one row's download progress, an id and a float percentage, which the pros list adapter
 * keeps in a list parallel to its rows and reads on each bind.
 */
package com.HBiSoft.ProGolf.Recycler;

public class ProgressModel{

    private int id;
    private float progress_;

    public ProgressModel() {
    }

    public int getId() {
        return id;
    }
    public float getProgress_() {
        return progress_;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setProgress_(float progress_) {
        this.progress_ = progress_;
    }
    ProgressModel(int id, float progress_){

        this.id = id;
        this.progress_ = progress_;
    }

}
