/*
 * Carries the option lists for frame rate, video codec, white balance, engines and grid as one
 * Serializable object, so they can travel in a single Intent extra.
 */
package com.HBiSoft.ProGolf.camfolder;

import java.io.Serializable;
import java.util.List;

public class CamSettingsSerializable implements Serializable {
    private List<String> mFrameRates;
    private List<String> videoCodec;
    private List<String> whiteBalance;
    private List<String> engines;
    private List<String> grid;

    /**
     * Stores the given list references as they are, and the getters return those same lists.
     */
    public CamSettingsSerializable(List<String> mFrameRates, List<String> videoCodec, List<String> whiteBalance, List<String> engines, List<String> grid) {
        this.mFrameRates = mFrameRates;
        this.videoCodec = videoCodec;
        this.whiteBalance = whiteBalance;
        this.engines = engines;
        this.grid = grid;
    }

    public List<String> getEngines() {
        return engines;
    }

    public List<String> getGrid() {
        return grid;
    }

    public List<String> getVideoCodec() {
        return videoCodec;
    }

    public List<String> getWhiteBalance() {
        return whiteBalance;
    }

    public List<String> getmFrameRates() {
        return mFrameRates;
    }
}
