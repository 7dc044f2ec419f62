/*
 * Adds a one-argument setVideoPath that builds the uri and media info itself, and two aliases that
 * report whether the player is prepared.
 */
package com.HBiSoft.ProGolf.PlayerCompare;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.HBiSoft.ProGolf.Player.FramePlayerView;

import java.io.File;

/**
 * The second player of CompareSwing. It works out its own media info through
 * MediaInfoExtractorTwo, which also gives CompareSwing player two's frame count.
 */
public class FramePlayerViewTwo extends FramePlayerView {
    public FramePlayerViewTwo(Context context) {
        super(context);
    }

    public FramePlayerViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // A path with a scheme, such as a content uri, is used as is; a bare file path becomes a
        // file uri.
        Uri uri = Uri.parse(path).getScheme() == null ? Uri.fromFile(new File(path)) : Uri.parse(path);
        setVideoPath(path, uri, MediaInfoExtractorTwo.extract(path));
    }

    public boolean canSeek() {
        return canVideoSeek();
    }

    public boolean playerTwoIsNotNull() {
        return playerIsNotNull();
    }
}
