/*
 * Callback with a single no-argument, no-result method, addAdapter.
 */
package com.HBiSoft.ProGolf.Fragments;

public interface PickProCallback {
    void addAdapter();
}
