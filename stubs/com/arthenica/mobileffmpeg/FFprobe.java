// Replacement for the FFmpeg wrapper's FFprobe (see FFmpeg): runs Debian's ffprobe program with the
// given arguments and waits for it.
package com.arthenica.mobileffmpeg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FFprobe {

    /** Runs ffprobe with args; its log becomes Config.getLastCommandOutput(). Returns the exit code. */
    public static int execute(String[] args) {
        try {
            Process process = FFmpeg.builder("ffprobe", args).redirectErrorStream(true).start();
            Config.setLastCommandOutput(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            Config.setLastCommandOutput(e.toString());
            return -1;
        }
    }

    /** The format and streams of the media at path as ffprobe's JSON, or null when it can't be read. */
    public static MediaInformation getMediaInformation(String path) {
        String[] args = {"-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", path};
        try {
            Process process = FFmpeg.builder("ffprobe", args).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String json = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Config.setLastCommandOutput(json);
            return process.waitFor() == 0 ? new MediaInformation(new JSONObject(json)) : null;
        } catch (IOException | InterruptedException | JSONException e) {
            return null;
        }
    }
}
