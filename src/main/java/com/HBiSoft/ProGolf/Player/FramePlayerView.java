/*
 * Public methods set volatile flags and post work to a single worker thread, so decoding, seeking,
 * the play loop and release never overlap. The worker owns the extractor and codec: prepare builds
 * them once both a path and a surface exist, whichever comes second, and release drops them.
 * decodedFrame, shownFrame and the anchor fields tie seeks to playback, because every seek
 * re-anchors the clock where it lands and the play loop times later frames from that anchor.
 * Listener calls and layout requests are posted back to the main thread.
 */
package com.HBiSoft.ProGolf.Player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.HBiSoft.ProGolf.PlayerAnalysis;

import java.io.File;
import java.util.Arrays;

/**
 * Frame-accurate video view. A MediaExtractor feeds a MediaCodec that decodes onto this
 * TextureView's surface, one frame at a time, on a worker thread. A seek goes to the key frame at
 * or before the wanted frame and decodes forward to it; playback shows each frame at its time,
 * slowed by the speed of PlayerAnalysis's slider. Positions are in ms and always name the start
 * of the frame shown. The video's rotation and the mirror of flipVideo are the view's transform,
 * so getBitmap gives the frame as decoded.
 */
public class FramePlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    public interface OnPreparedListener {
        void onPrepared(FramePlayerView player);
    }

    public interface OnCompletionListener {
        void onCompletion(FramePlayerView player);
    }

    public interface OnErrorListener {
        boolean onError(FramePlayerView player, int what, int extra, String reason);
    }

    /**
     * The error "what" when the device has no decoder instance left (too many codec instances).
     */
    public static final int ERROR_NO_CODEC_INSTANCE = 911;
    /**
     * Longest wait in µs (10 ms) for a codec buffer in one turn of nextOutput before it loops
     * again.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Carries listener calls and layout work from the worker back to the main thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private HandlerThread thread;
    private Handler worker;
    private Uri uri;
    /**
     * When null, or given without key frames, prepare fills it by scanning the file.
     */
    private MediaInfoExtractor.MediaInfo info;
    private Surface surface;
    private boolean flipped;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    // Read on any thread.
    private volatile boolean prepared;
    private volatile boolean playing;
    /**
     * Frame behind getCurrentPosition; seekTo sets it at once, before the worker has decoded
     * there.
     */
    private volatile long shownFrame;

    // Worker thread only.
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean inputDone, outputDone;
    /**
     * -1 means nothing has been decoded since the codec was set up, so decodeTo(0) is never
     * skipped as already shown.
     */
    private long decodedFrame = -1;
    /**
     * Playback clock: frame anchorFrame was due at uptime anchorTime, and later frames are spaced
     * by anchorSpeed.
     */
    private long anchorFrame, anchorTime;
    private int anchorSpeed;
    /**
     * seekTarget holds the latest requested frame; seekPending is true while one seek task is
     * queued but not yet started.
     */
    private volatile long seekTarget;
    private volatile boolean seekPending;

    public FramePlayerView(Context context) {
        this(context, null);
    }

    public FramePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    // ---- frame arithmetic ----

    private static long clampFrame(long frame, long totalFrames) {
        // For 60 frames, -3 gives 0 and 75 gives 59.
        return Math.max(0, Math.min(totalFrames - 1, frame));
    }

    /**
     * The frame shown at a position in ms. A position stands for its whole millisecond, so the
     * position of a frame (timeOf) gives that frame back.
     */
    static long frameAt(int ms, long perFrameUs, long totalFrames) {
        // Rounds up: at 30 fps perFrameUs is 33333, frame 3 starts at timeOf 99 ms, and (99000 +
        // 999) / 33333 = 3, while 99000 / 33333 alone would give frame 2.
        return clampFrame((ms * 1000L + 999) / perFrameUs, totalFrames);
    }

    /**
     * The frame that a decoded presentation time belongs to: the nearest frame start.
     */
    static long frameOfPts(long ptsUs, long perFrameUs, long totalFrames) {
        // Adding half a frame rounds to the nearest start: pts 66600 at 33333 µs per frame gives
        // (66600 + 16666) / 33333 = 2.
        return clampFrame((ptsUs + perFrameUs / 2) / perFrameUs, totalFrames);
    }

    /**
     * The position in ms of a frame's start.
     */
    static int timeOf(long frame, long perFrameUs) {
        // Truncates to whole ms: frame 3 at 33333 µs gives 99999 / 1000 = 99.
        return (int) (frame * perFrameUs / 1000);
    }

    /**
     * The last key frame at or before frame (frame 0 when none is listed).
     */
    static long keyFrameFor(long[] keyFrames, long frame) {
        int i = Arrays.binarySearch(keyFrames, frame);
        if (i >= 0) {
            return keyFrames[i];
        }
        // When frame is not found, binarySearch returns -(insertion point) - 1, so -i - 2 indexes
        // the last smaller key; with keys {0, 30, 60} and frame 45, i = -3 and before = 1, giving
        // 30.
        int before = -i - 2;
        return before < 0 ? 0 : keyFrames[before];
    }

    /**
     * Where decoding must start again to show frame target when frame decoded is the last one
     * decoded: the key frame at or before target, or -1 to decode on from there, which is
     * quicker when target lies ahead with no key frame in between.
     */
    static long restartFrame(long[] keyFrames, long decoded, long target) {
        long key = keyFrameFor(keyFrames, target);
        // Keys {0, 30, 60} with frame 40 decoded: target 50 gives -1 because key 30 is already
        // passed, target 65 gives 60, and target 35 lies behind, so it gives 30.
        return target > decoded && key <= decoded ? -1 : key;
    }

    /**
     * The view's transform for a video turned by rotation degrees and mirrored when flipped, in a
     * view of w by h: the decoded frame, stretched over the view, is turned and mirrored about the
     * view's centre so that it fills the view upright.
     */
    static Matrix transformFor(int rotation, boolean flipped, float w, float h) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, w / 2, h / 2);
        if (rotation == 90 || rotation == 270) {
            // After a quarter turn the frame covers h by w about the centre; scaling x by w/h and
            // y by h/w stretches it back over w by h.
            matrix.postScale(w / h, h / w, w / 2, h / 2);
        }
        if (flipped) {
            // Applied after the turn, so the mirror is always left-right in the view, whatever the
            // rotation.
            matrix.postScale(-1, 1, w / 2, h / 2);
        }
        return matrix;
    }

    /**
     * How many times slower than real time the clip plays (1 = normal speed, 4 = a quarter), read
     * at every frame: PlayerAnalysis.getSpeed(), which its speed slider sets.
     */
    int playbackSpeed() {
        return PlayerAnalysis.getSpeed();
    }

    // ---- calls of the screens ----

    public void setVideoPath(String path, Uri uri, MediaInfoExtractor.MediaInfo info) {
        this.uri = uri != null ? uri : Uri.fromFile(new File(path));
        this.info = info;
        // One worker thread serves every video set on this view until onDestroy ends it.
        if (thread == null) {
            thread = new HandlerThread("FramePlayer");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        requestLayout();
        // With no surface yet, onSurfaceTextureAvailable posts prepare instead once it arrives.
        if (surface != null) {
            worker.post(this::prepare);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        // Runs on the worker behind any queued seek, so play starts from where that seek landed.
        worker.post(() -> {
            // Started at the end, it plays again from the start.
            if (outputDone || decodedFrame >= info.totalFrames - 1) {
                decodedFrame = -1;
                decodeTo(0);
            }
            // Anchoring at the frame already shown makes the next frame due one frame time from
            // now.
            anchor(decodedFrame);
            // One loop only, even when a pause and a start came before the last turn ran.
            worker.removeCallbacks(playLoop);
            playLoop.run();
        });
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        // 0 until prepared, since info may still be null.
        return prepared ? timeOf(shownFrame, info.perFrameDurationUs) : 0;
    }

    public int getDuration() {
        return info == null ? 0 : (int) (info.durationUs / 1000);
    }

    /**
     * Shows the frame at ms. Seeks made faster than frames decode are joined: the last one wins.
     */
    public void seekTo(int ms) {
        if (!prepared) {
            return;
        }
        seekTarget = frameAt(ms, info.perFrameDurationUs, info.totalFrames);
        shownFrame = seekTarget;
        // Only one task waits at a time; it reads seekTarget when it runs, so seeks made in
        // between only change where it decodes to.
        if (!seekPending) {
            seekPending = true;
            worker.post(() -> {
                // Cleared before decoding, so a seek arriving during the decode queues a new task.
                seekPending = false;
                decodeTo(seekTarget);
                // Re-anchors so a running play loop times its next frames from the new place.
                anchor(decodedFrame);
            });
        }
    }

    public boolean canVideoSeek() {
        return prepared;
    }

    public boolean playerIsNotNull() {
        return prepared;
    }

    public void flipVideo() {
        flipped = !flipped;
        // Only the view transform changes; decoding is untouched, so this works while playing or
        // paused.
        applyTransform();
    }

    public boolean wasRotated() {
        // True while the picture is mirrored by flipVideo.
        return flipped;
    }

    public int getPlayerWidth() {
        return getWidth();
    }

    public int getPlayerHeight() {
        return getHeight();
    }

    public void stopPlayWorkloop() {
        playing = false;
        if (worker != null) {
            // Drops every queued task, play loop and seeks alike; seekPending is reset because the
            // seek task that would have cleared it is gone, and seekTo would otherwise never post
            // again.
            worker.removeCallbacksAndMessages(null);
            seekPending = false;
        }
    }

    /**
     * Lets go of the decoder and the file.
     */
    public void onBackPressed() {
        playing = false;
        prepared = false;
        if (worker != null) {
            // Released on the worker, after work already queued, so the codec is never freed
            // mid-decode.
            worker.post(this::release);
        }
    }

    /**
     * Ends the worker thread, once it has let go of the decoder.
     */
    public void onDestroy() {
        onBackPressed();
        uri = null;
        if (thread != null) {
            // quitSafely still runs tasks already queued, so the release posted by onBackPressed
            // happens before the thread ends.
            thread.quitSafely();
            thread = null;
        }
    }

    // ---- view ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (info == null || info.width <= 0 || info.height <= 0) {
            return;
        }
        // The largest size of the video's shape that fits.
        boolean turned = info.rotation == 90 || info.rotation == 270;
        double videoW = turned ? info.height : info.width;
        double videoH = turned ? info.width : info.height;
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Compares shapes by cross-multiplying: a 1080 by 1920 space for a 1920 by 1080 video
        // gives 1080 × 1080 < 1920 × 1920, so the height becomes round(1080 × 1080 / 1920) = 608.
        if (w * videoH > h * videoW) {
            w = (int) Math.round(h * videoW / videoH);
        } else {
            h = (int) Math.round(w * videoH / videoW);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    private void applyTransform() {
        // Before layout the size is 0, and transformFor would divide by it.
        if (getWidth() > 0 && getHeight() > 0) {
            setTransform(transformFor(info == null ? 0 : info.rotation, flipped, getWidth(), getHeight()));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (uri != null && worker != null) {
            worker.post(this::prepare);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Cleared at once so no more seeks or starts are posted for a surface that is going away.
        prepared = false;
        playing = false;
        Surface old = surface;
        surface = null;
        if (thread != null) {
            // The decoder is released before the surface it draws on.
            worker.post(() -> {
                release();
                old.release();
                texture.release();
            });
        } else {
            // onDestroy has already had the worker let go of the decoder.
            old.release();
            texture.release();
        }
        // Released above, once the decoder no longer draws on it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    // ---- worker thread ----

    private void prepare() {
        // Drops any codec and extractor of an earlier video first.
        release();
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(getContext(), uri, null);
            MediaFormat format = MediaInfoExtractor.videoFormat(extractor);
            if (info == null) {
                info = new MediaInfoExtractor.MediaInfo();
            }
            if (info.keyFrameIndexes == null) {
                MediaInfoExtractor.scan(extractor, format, info);
                // Posted to the main thread because the size and rotation onMeasure uses may only
                // now be known.
                ui.post(this::requestLayout);
            }
            // The view's transform turns the picture, not the decoder.
            format.setInteger(MediaFormat.KEY_ROTATION, 0);
            codec = MediaCodec.createByCodecName(MediaInfoExtractor.decoderFor(format));
            codec.configure(format, surface, null, 0);
            codec.start();
            decodedFrame = -1;
            // Frame 0 is on screen before prepared is set and onPrepared runs.
            decodeTo(0);
            prepared = true;
            ui.post(() -> {
                applyTransform();
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
            });
        } catch (Exception e) {
            // Leaves no half-built decoder; prepared stays false, so seeks and starts are ignored.
            release();
            int what = MediaPlayer.MEDIA_ERROR_UNKNOWN;
            int extra = 0;
            // Only codec errors carry a code; any other failure reports MEDIA_ERROR_UNKNOWN with
            // extra 0.
            if (e instanceof MediaCodec.CodecException) {
                extra = ((MediaCodec.CodecException) e).getErrorCode();
                if (extra == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE) {
                    what = ERROR_NO_CODEC_INSTANCE;
                }
            }
            int errorWhat = what;
            int errorExtra = extra;
            String reason = Log.getStackTraceString(e);
            ui.post(() -> {
                if (errorListener != null) {
                    errorListener.onError(this, errorWhat, errorExtra, reason);
                }
            });
        }
    }

    private void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        inputDone = false;
        outputDone = false;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Queues samples until the decoder gives a frame, and returns its output buffer, or -1 at the
     * end of the clip.
     */
    private int nextOutput() {
        while (!outputDone) {
            if (!inputDone) {
                // At most one sample per turn; a negative index means no input buffer was freed
                // within TIMEOUT_US.
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    // A negative size means no samples are left, so end of stream is queued once.
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            // A negative out (no frame yet, or a format or buffer change) loops to feed more
            // input.
            if (out >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Set even when this last buffer holds a frame, so the next call returns -1 at
                    // once.
                    outputDone = true;
                    if (bufferInfo.size == 0) {
                        codec.releaseOutputBuffer(out, false);
                        return -1;
                    }
                }
                return out;
            }
        }
        return -1;
    }

    private void decodeTo(long target) {
        // Also does nothing before prepare or after release, while codec is null.
        if (codec == null || target == decodedFrame) {
            return;
        }
        long restart = restartFrame(info.keyFrameIndexes, decodedFrame, target);
        if (restart >= 0) {
            // Half a frame past the key frame's start, because its index came from rounding its
            // timestamp to the nearest frame, so the seek time does not fall before that
            // timestamp.
            extractor.seekTo(restart * info.perFrameDurationUs + info.perFrameDurationUs / 2, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            inputDone = false;
            outputDone = false;
        }
        for (int out = nextOutput(); out >= 0; out = nextOutput()) {
            long frame = frameOfPts(bufferInfo.presentationTimeUs, info.perFrameDurationUs, info.totalFrames);
            // Frames before target are decoded but not drawn; the first one at or past it is drawn
            // and ends the loop, leaving later samples for the next call.
            boolean show = frame >= target;
            codec.releaseOutputBuffer(out, show);
            decodedFrame = frame;
            if (show) {
                shownFrame = frame;
                break;
            }
        }
    }

    private void anchor(long frame) {
        anchorFrame = frame;
        anchorTime = SystemClock.uptimeMillis();
        anchorSpeed = playbackSpeed();
    }

    private final Runnable playLoop = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what ends the loop on pause or release.
            if (!playing || codec == null) {
                return;
            }
            int out = nextOutput();
            // playing is cleared before onCompletion runs, so a start from the listener replays
            // from frame 0.
            if (out < 0) {
                playing = false;
                ui.post(() -> {
                    if (completionListener != null) {
                        completionListener.onCompletion(FramePlayerView.this);
                    }
                });
                return;
            }
            long frame = frameOfPts(bufferInfo.presentationTimeUs, info.perFrameDurationUs, info.totalFrames);
            // Re-anchoring at the last shown frame applies a speed change from here on without a
            // jump.
            if (playbackSpeed() != anchorSpeed) {
                anchor(decodedFrame);
            }
            // At 33333 µs per frame and speed 4, the frame 10 after the anchor is due 10 × 33333 ×
            // 4 / 1000 = 1333 ms after anchorTime.
            long due = anchorTime + (frame - anchorFrame) * info.perFrameDurationUs * anchorSpeed / 1000;
            long wait = due - SystemClock.uptimeMillis();
            // A late frame is shown at once; no frames are dropped.
            if (wait > 0) {
                SystemClock.sleep(wait);
            }
            codec.releaseOutputBuffer(out, true);
            decodedFrame = frame;
            shownFrame = frame;
            // Reposted rather than looped, so seeks and releases queued on the worker run between
            // frames.
            worker.post(this);
        }
    };
}
