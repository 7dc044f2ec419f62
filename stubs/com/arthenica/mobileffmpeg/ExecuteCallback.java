// Replacement for the FFmpeg wrapper that the app was built with (not served here; see FFmpeg): what
// one run reports, always on the main thread.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    /** The run has begun. */
    void onStart();

    /** One line that ffmpeg wrote to its log, e.g. a "frame=... time=00:00:02.90 ... speed=" line. */
    void onProgress(String message);

    /** ffmpeg ended with exit code 0. */
    void onSuccess();

    /** ffmpeg could not be run or ended with another exit code; message is its whole log. */
    void onFailure(String message);

    /** The run was ended by FFtask.killRunningProcess. */
    void onCancelled();
}
