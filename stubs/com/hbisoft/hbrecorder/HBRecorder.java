// Stand-in for the screen-recording library imported as com.hbisoft.hbrecorder, which no registry
// serves here. Screen capture is a device that this host doesn't have: it records nothing and
// ignores the quality and notification settings, but reports to its listener on the main thread as
// the callers expect: start once capture is granted, completion when stopped, and an error when
// capture was not granted.
package com.hbisoft.hbrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class HBRecorder {
    private static final int GENERAL_ERROR = 100;

    private final HBRecorderListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean busy;
    private String fileName;
    private String outputPath;
    private Uri outputUri;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.listener = listener;
    }

    public void setAudioBitrate(int audioBitrate) {
    }

    public void setAudioSamplingRate(int audioSamplingRate) {
    }

    public void recordHDVideo(boolean hdVideo) {
    }

    public void isAudioEnabled(boolean audioEnabled) {
    }

    public void setNotificationSmallIcon(byte[] icon) {
    }

    public void setNotificationTitle(String title) {
    }

    public void setNotificationDescription(String description) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public boolean wasUriSet() {
        return outputUri != null;
    }

    /** The file the recording goes to when it is written by path: outputPath/fileName.mp4. */
    public String getFilePath() {
        return outputPath + "/" + fileName + ".mp4";
    }

    public boolean isBusyRecording() {
        return busy;
    }

    /** data and resultCode are the screen-capture consent's result. */
    public void startScreenRecording(Intent data, int resultCode) {
        if (data == null || resultCode != Activity.RESULT_OK) {
            main.post(() -> listener.HBRecorderOnError(GENERAL_ERROR, "Screen capture was not granted"));
            return;
        }
        busy = true;
        main.post(listener::HBRecorderOnStart);
    }

    public void stopScreenRecording() {
        if (busy) {
            busy = false;
            main.post(listener::HBRecorderOnComplete);
        }
    }
}
