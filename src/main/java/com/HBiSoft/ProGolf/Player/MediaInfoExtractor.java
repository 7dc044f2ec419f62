/*
 * MediaInfo carries a video's measurements from the reader to FramePlayerView. extract is the
 * standalone entry: it opens an extractor, picks the video track with videoFormat and fills a new
 * MediaInfo with scan. FramePlayerView.prepare instead calls videoFormat and scan on its own
 * extractor and then decoderFor to name a codec, and scan's rewind lets that same extractor go on
 * to feed decoding. Failures are thrown as IllegalStateException.
 */
package com.HBiSoft.ProGolf.Player;

import android.content.Context;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads what the frame player needs to know of a video with Android's MediaExtractor: size,
 * rotation, duration, frame rate, the number of frames and which frames are key frames (the
 * frames that decoding can start from). PlayerCompare.MediaInfoExtractorTwo fills the same
 * MediaInfo through ffprobe, without the key frames.
 * <p>
 * A video that this device can't read as it is makes these methods throw from this class, so
 * the stack trace names MediaInfoExtractor; PlayerAnalysis then converts the file with FFmpeg.
 */
public class MediaInfoExtractor {
    /**
     * Only the static methods are used, so no instances are made.
     */
    private MediaInfoExtractor() {
    }

    public static class MediaInfo {
        public int rotation;
        /**
         * Coded size in pixels, before rotation, which is in degrees.
         */
        public double width;
        public double height;
        public long fps = 0;
        public long durationUs;
        public long totalFrames;
        /**
         * durationUs / totalFrames, truncated: 2,000,000 µs over 60 frames gives 33333.
         */
        public long perFrameDurationUs;
        /**
         * Sorted frame indexes of the key frames; null until scan fills it.
         */
        public long[] keyFrameIndexes;

    }

    public static MediaInfo extract(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            MediaInfo info = new MediaInfo();
            scan(extractor, videoFormat(extractor), info);
            return info;
        } catch (IOException e) {
            // A read failure surfaces as an IllegalStateException naming the uri, and the
            // extractor is released either way.
            throw new IllegalStateException("Cannot read " + uri, e);
        } finally {
            extractor.release();
        }
    }

    /**
     * Selects the first video track and returns its format.
     */
    static MediaFormat videoFormat(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                // Selecting the track makes the extractor's samples come from it alone.
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IllegalStateException("No video track");
    }

    /**
     * The name of a decoder of this device for the format.
     */
    static String decoderFor(MediaFormat format) {
        // REGULAR_CODECS lists only codecs for ordinary buffer-to-buffer use.
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format);
        if (name == null) {
            throw new IllegalStateException("No decoder for " + format.getString(MediaFormat.KEY_MIME));
        }
        return name;
    }

    /**
     * Fills info from the selected video track, reading every sample's time and flags (no
     * decoding), and leaves the extractor back at the start.
     */
    static void scan(MediaExtractor extractor, MediaFormat format, MediaInfo info) {
        List<Long> keyTimes = new ArrayList<>();
        long frames = 0;
        long lastUs = 0;
        // getSampleTime is -1 once no samples are left, which ends the loop.
        for (long t = extractor.getSampleTime(); t >= 0; t = extractor.getSampleTime()) {
            if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                keyTimes.add(t);
            }
            // Samples come in decode order, so the largest time, not the last one read, marks the
            // end.
            lastUs = Math.max(lastUs, t);
            frames++;
            if (!extractor.advance()) {
                break;
            }
        }
        if (frames == 0) {
            throw new IllegalStateException("No video frames");
        }
        info.width = format.getInteger(MediaFormat.KEY_WIDTH);
        info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
        info.rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        info.durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : lastUs;
        info.totalFrames = frames;
        info.perFrameDurationUs = info.durationUs / frames;
        // 60 frames over 2,000,000 µs gives 60 × 1,000,000 / 2,000,000 = 30.
        info.fps = frames * 1000000 / info.durationUs;
        // Key frames by their place in showing order, which their times give.
        info.keyFrameIndexes = new long[keyTimes.size()];
        for (int i = 0; i < keyTimes.size(); i++) {
            info.keyFrameIndexes[i] = FramePlayerView.frameOfPts(keyTimes.get(i), info.perFrameDurationUs, frames);
        }
        // The times were read in decode order, and keyFrameFor's binary search needs them
        // ascending.
        Arrays.sort(info.keyFrameIndexes);
        // Rewound so a caller's extractor can feed decoding from the first key frame.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }
}
