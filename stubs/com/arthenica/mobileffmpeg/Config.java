// Replacement for the FFmpeg wrapper's Config (see FFmpeg): the log of the last ffmpeg or ffprobe run.
package com.arthenica.mobileffmpeg;

public class Config {
    private static volatile String lastCommandOutput = "";

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }
}
