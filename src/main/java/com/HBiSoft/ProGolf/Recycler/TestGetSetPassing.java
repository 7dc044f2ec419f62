/*
 * Wraps a list of strings held by reference. It is set through the constructor or setter and
 * returned as is.
 */
package com.HBiSoft.ProGolf.Recycler;

import java.util.ArrayList;

public class TestGetSetPassing {

    private ArrayList<String>deletedList;

    public TestGetSetPassing(ArrayList<String>deletedList){
        this.deletedList = deletedList;
    }

    public ArrayList<String> getDeletedList() {
        return deletedList;
    }

    public void setDeletedList(ArrayList<String> deletedList) {
        this.deletedList = deletedList;
    }

    public TestGetSetPassing(){

    }
}
