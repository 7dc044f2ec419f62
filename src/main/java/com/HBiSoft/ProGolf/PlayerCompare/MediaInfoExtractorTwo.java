/*
 * Probes a video file with FFprobe and fills a MediaInfo with rotation, frame rate, duration,
 * frame count, per-frame duration and size, all taken from the JSON streams. A second FFprobe run
 * over the same input is parsed as text for a time scale, which is only logged. The MediaInfo
 * fields are set, and the frame count passed to CompareSwing.getFramesTwo, only when that second
 * run returns 0; otherwise the MediaInfo comes back unset.
 */
package com.HBiSoft.ProGolf.PlayerCompare;

import android.annotation.SuppressLint;
import android.util.Log;

import com.HBiSoft.ProGolf.CompareSwing;
import com.HBiSoft.ProGolf.Player.MediaInfoExtractor.MediaInfo;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFprobe;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaInfoExtractorTwo {
    /**
     * Private, so the class is only a holder for the static extract.
     */
    private MediaInfoExtractorTwo() {
    }

    /**
     * Values collect in strings so that each is parsed once at the end; any JSON or number error
     * in the stream loop is printed and leaves the rest at their start values.
     */
    @SuppressLint("Assert")
    public static MediaInfo extract(String input) {
        MediaInfo mediaInfo = new MediaInfo();

        JSONObject json = FFprobe.getMediaInformation(input).getAllProperties();

        String width = "";
        String height = "";
        String durationUs = "";
        String totalFrames = "";
        String perFrameDurationUs = "";
        String rotation = "0";
        String fps = "";
        try {
            JSONArray jsonArray = json.getJSONArray("streams");
            // With several video streams, the last one's values win.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Just check videos
                if (jsonObject == null || !jsonObject.getString("codec_type").equals("video")) continue;
                // Some containers (MPEG-TS, e.g. a camcorder's .mts) give the stream no tags.
                JSONObject jsonObjectTags = jsonObject.has("tags") ? jsonObject.getJSONObject("tags") : new JSONObject();
                for (int j = 0; j < jsonObjectTags.length(); j++) {
                    // Takes the rotate tag, or an empty string when the stream has tags but none
                    // is rotate; the empty string is turned into 0 below.
                    rotation = jsonObjectTags.optString("rotate");
                }
                width = jsonObject.getString("width");
                height = jsonObject.getString("height");
                // A Matroska stream has no duration of its own: the file's is taken.
                durationUs = jsonObject.has("duration") ? jsonObject.getString("duration") : json.getJSONObject("format").getString("duration");
                // Dropping the point turns seconds into microseconds when there are six decimals:
                // 2.000000 gives 2000000.
                durationUs = durationUs.replace(".", "");
                fps = jsonObject.getString("r_frame_rate");
                String delims = "/";
                String[] tokens = fps.split(delims);
                // With no frame count (MPEG-TS, Matroska), it is the duration times the frame rate:
                // 2000000 µs at 25/1 gives 50.
                totalFrames = jsonObject.optString("nb_frames", String.valueOf(Long.parseLong(durationUs) * Long.parseLong(tokens[0]) / Long.parseLong(tokens[1]) / 1000000));
                // Integer division: 5005000 µs over 150 frames gives 33366 µs per frame. Long, as
                // a video over about 35 minutes has more microseconds than an int holds.
                perFrameDurationUs = String.valueOf(Long.parseLong(durationUs) / Integer.parseInt(totalFrames));
                // Whole frames per second: 30000/1001 gives 29.
                fps = String.valueOf(Integer.parseInt(tokens[0]) / Integer.parseInt(tokens[1]));


            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        String[] args = {input};
        // Runs FFprobe with the input as its only argument; its text output is read through
        // Config.getLastCommandOutput.
        int rc = FFprobe.execute(args);
        if (rc == 0) {
            String output = "-hide_banner -print_format json -show_format -show_streams " + Config.getLastCommandOutput();
            String search1 = "tbr,";
            String search2 = " tbn";
            int start1 = output.indexOf(search1);
            int end2 = output.indexOf(search2);
            // Skips tbr, and its space to read the value before tbn: 25 tbr, 90k tbn gives 90k,
            // then 90000.
            String timeScale = output.substring(start1 + 5, end2);
            timeScale = timeScale.replace("k", "000");

            if (rotation.equals("")){
                rotation = "0";
            }
            mediaInfo.rotation = Integer.parseInt(rotation);
            mediaInfo.fps = Long.parseLong(fps);
            mediaInfo.durationUs = Long.parseLong(durationUs);
            mediaInfo.totalFrames = Long.parseLong(totalFrames);
            mediaInfo.perFrameDurationUs = Long.parseLong(perFrameDurationUs);
            mediaInfo.width = Double.parseDouble(width);
            mediaInfo.height = Double.parseDouble(height);

            CompareSwing.getFramesTwo(mediaInfo.totalFrames);

            Log.e("width", width);
            Log.e("height", height);
            Log.e("rotation", rotation);
            Log.e("durationUs", durationUs);
            Log.e("totalFrames", totalFrames);
            Log.e("perFrameDurationUs", perFrameDurationUs);
            Log.e("fps", fps);
            Log.e("timeScale", timeScale);
            // SUCCESS
        } else {
            Log.e("BRAAAAAAAA", String.format("Command execution failed with rc=%d and the output below.", rc));

            // FAILURE

        }
        return mediaInfo;
    }
}
