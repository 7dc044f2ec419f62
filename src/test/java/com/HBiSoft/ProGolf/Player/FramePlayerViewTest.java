/*
 * Checks FramePlayerView's static frame arithmetic without any video: the mapping between
 * positions, timestamps and frame numbers, the choice of the key frame to decode from when
 * seeking, and the matrix that turns a rotated frame upright. Positions are in milliseconds and
 * timestamps in microseconds, and both are checked against a 300-frame clip.
 */
package com.HBiSoft.ProGolf.Player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramePlayerViewTest {
    // 30000/1001 fps: 33366 µs a frame, as MediaInfo gives it.
    private static final long FRAME_US = 33366;
    /**
     * 300 frames of 33366 µs last about 10010 ms.
     */
    private static final long FRAMES = 300;

    @Test
    public void positionsNameTheirFrameAndTheScreensStepsMoveOneFrame() {
        // Every frame's position has to map back to that frame, so the round trip loses nothing
        // for any frame.
        for (long frame = 0; frame < FRAMES; frame++) {
            int position = FramePlayerView.timeOf(frame, FRAME_US);
            assertEquals(frame, FramePlayerView.frameAt(position, FRAME_US, FRAMES));
            // PlayerAnalysis.previousFrame goes back one truncated frame length less 2 ms.
            if (frame > 0) {
                assertEquals(frame - 1, FramePlayerView.frameAt(position - (33 - 2), FRAME_US, FRAMES));
            }
        }
        // 20000 ms is past the clip's end, so the result is clamped to the last frame, 299.
        assertEquals(FRAMES - 1, FramePlayerView.frameAt(20000, FRAME_US, FRAMES));
        // A decoded time a little off the frame grid still names its frame.
        assertEquals(90, FramePlayerView.frameOfPts(3003000, FRAME_US, FRAMES));
        assertEquals(90, FramePlayerView.frameOfPts(3002000, FRAME_US, FRAMES));
    }

    @Test
    public void aSeekDecodesFromTheKeyFrameAtOrBeforeItUnlessItCanGoOn() {
        // Key frames are given as frame numbers.
        long[] keys = {0, 30, 60};
        assertEquals(30, FramePlayerView.keyFrameFor(keys, 45));
        assertEquals(30, FramePlayerView.keyFrameFor(keys, 30));
        assertEquals(0, FramePlayerView.keyFrameFor(keys, 29));
        assertEquals(60, FramePlayerView.keyFrameFor(keys, 500));
        // With no key frames known, decoding starts from frame 0.
        assertEquals(0, FramePlayerView.keyFrameFor(new long[0], 45));
        // Ahead in the same group of frames: decode on.
        assertEquals(-1, FramePlayerView.restartFrame(keys, 31, 45));
        // Ahead past a key frame: jump to it.
        assertEquals(60, FramePlayerView.restartFrame(keys, 31, 61));
        // Back: from the key frame before the target.
        assertEquals(30, FramePlayerView.restartFrame(keys, 45, 44));
        // Nothing decoded yet.
        assertEquals(0, FramePlayerView.restartFrame(keys, -1, 0));
    }

    @Test
    public void rotationTurnsTheFrameUpright() {
        // Turned 90° clockwise in a 100 x 200 view: the frame's top left goes to the top right.
        assertArrayEquals(new float[]{100, 0}, map(FramePlayerView.transformFor(90, false, 100, 200), 0, 0), 0.01f);
        // When mirrored, the frame's top left stays at the view's origin instead of moving to the
        // top right.
        assertArrayEquals(new float[]{0, 0}, map(FramePlayerView.transformFor(90, true, 100, 200), 0, 0), 0.01f);
    }

    /**
     * Maps one point through the matrix and returns its new coordinates.
     */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }
}
