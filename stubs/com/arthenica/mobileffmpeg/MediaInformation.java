// Replacement for the FFmpeg wrapper's MediaInformation (see FFprobe): ffprobe's JSON document.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class MediaInformation {
    private final JSONObject properties;

    MediaInformation(JSONObject properties) {
        this.properties = properties;
    }

    public JSONObject getAllProperties() {
        return properties;
    }
}
