/*
 * Callbacks through which a video move reports its start, progress and outcome, or hands back a
 * student ID.
 */
package com.HBiSoft.ProGolf;

public interface MoveVideoCallback {
    void returnResultToPlayer(String studentID);
    void MoveVideoOnPostExecute(boolean result, String message);
    void MoveVideoOnPreExecute();
    void MoveVideoOnProgressUpdate(int value,boolean check);
}
