// Replacement for the FFmpeg wrapper's handle on one run (see FFmpeg): the ffmpeg process behind it.
package com.arthenica.mobileffmpeg;

public class FFtask {
    private final Process process;
    volatile boolean killed;

    FFtask(Process process) {
        this.process = process;
    }

    public boolean isProcessCompleted() {
        return process == null || !process.isAlive();
    }

    /** Ends the run if it is still going; the callback then gets onCancelled. */
    public boolean killRunningProcess() {
        if (isProcessCompleted()) {
            return false;
        }
        killed = true;
        process.destroy();
        return true;
    }
}
