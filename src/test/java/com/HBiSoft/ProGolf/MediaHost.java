/*
 * Backs the player's media calls on the JVM with ffmpeg and ffprobe run as processes. install()
 * registers an H.264 decoder that copies each sample to its output. The Extractor and Retriever
 * shadows read the file that a test makes with clip(). player() then starts PlayerAnalysis, hands
 * its view a surface and waits until it can seek. install() and the @Config shadows must be in
 * place before player() starts the screen. Every probe and frame request runs a new process
 * against the file at that path.
 */
package com.HBiSoft.ProGolf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.HBiSoft.ProGolf.Player.FramePlayerView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * What a device's media framework does for the player and Robolectric doesn't: MediaExtractor
 * reads a real file's video samples (times, key frames and bytes, as ffprobe lists them),
 * MediaMetadataRetriever tells its size and length and gives a frame (ffprobe, ffmpeg), an H.264
 * decoder exists (Robolectric's pass-through codec: each sample comes out as the frame of its
 * time, in order, as the clips of clip() have no B-frames), and a TextureView gets its surface
 * (surface()). A test names the shadows in @Config and calls install().
 */
public final class MediaHost {
    private MediaHost() {
    }

    public static void install() {
        // The capability format allows up to 1920x1920, which covers the 180x320 clips the tests
        // make.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1920);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level}).setColorFormats(new int[]{0x7f420888}).build()).build());
        // Input and output buffers are each 262144 bytes, and each sample's bytes are copied
        // unchanged into the output buffer as its frame.
        ShadowMediaCodec.addDecoder("host.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 18, 1 << 18, (in, out) -> {
            out.put(in);
            // Decoding a frame takes real time on a device, so a clip doesn't play through at once.
            LockSupport.parkNanos(10_000_000);
        }));
    }

    /** Hands the view its surface, as the window does once a TextureView is shown. */
    public static void surface(FramePlayerView view) {
        // Calls the listener directly with a 320x320 single-buffer SurfaceTexture, which is enough
        // for the player to attach its decoder output.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 320);
    }

    /**
     * Starts the player screen with the intent its caller sent, shows it (its surface comes) and
     * lets it prepare.
     */
    public static PlayerAnalysis player(Intent intent) throws InterruptedException {
        // setup() runs create, start, resume and makes the screen visible, so the player has begun
        // preparing when this returns.
        PlayerAnalysis player = Robolectric.buildActivity(PlayerAnalysis.class, intent).setup().get();
        // framePlayer can be null, as when the screen closes while it is being created, and then
        // there is no view to give a surface to.
        if (player.framePlayer != null) {
            surface(player.framePlayer);
        }
        // The frame player prepares on its own thread (its extractor runs ffprobe here), in a time
        // that a busy machine stretches: waited for, not guessed, before the screen goes on.
        for (int i = 0; i < 100 && player.framePlayer != null && !player.framePlayer.canVideoSeek()
                && !player.errorShown && !player.isFinishing(); i++) {
            AppHost.settle(100);
        }
        AppHost.settle(800);
        return player;
    }

    /**
     * A short real video of one of ffmpeg's sources (e.g. "testsrc=size=180x320", the test
     * pattern), 25 fps, a key frame every 10 frames.
     */
    public static File clip(File file, String source, int seconds) throws IOException {
        // Makes the parent folders, since ffmpeg does not create them before it writes the output
        // file.
        file.getParentFile().mkdirs();
        // Appending ":rate=25:duration=" to the source gives, for 4 seconds, 100 frames of 40 ms
        // with key frames at frames 0, 10, …, 90; "-bf 0" keeps decode order equal to display
        // order.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source + ":rate=25:duration=" + seconds,
                "-c:v", "libx264", "-g", "10", "-bf", "0", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    static String run(String... command) throws IOException {
        // Stderr is merged into the output so that a failure message is kept, and stdin comes from
        // /dev/null so a tool can never wait on input.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        // The output is read to the end before waitFor(), so a full pipe can't block the child
        // while the test waits for it to exit.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                // A non-zero exit becomes an IOException carrying the command and everything it
                // printed; an interrupt is wrapped the same way.
                throw new IOException(String.join(" ", command) + ": " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }

    /** The first video stream's "codec,width,height" and the duration (s), as ffprobe gives them. */
    static String[] probe(String path) throws IOException {
        // With csv=p=0 ffprobe prints one line per section, for example "h264,180,320" and then
        // "4.000000", and splitting on whitespace gives those two strings.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=codec_name,width,height:format=duration",
                "-of", "csv=p=0", path).trim().split("\\s+");
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * Kept so that readSampleData can reopen the file at each sample's byte position.
         */
        private String path;
        private MediaFormat format;
        // pts µs, key flag, byte position, size
        private final List<long[]> samples = new ArrayList<>();
        /**
         * Index of the current sample; it equals samples.size() once the end is passed.
         */
        private int next;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            path = uri.getPath();
            String[] stream = probe(path);
            String[] video = stream[0].split(",");
            // ffprobe's h264 becomes video/avc, the one type install() registers; any other codec
            // gets a "video/<name>" type that no registered decoder handles.
            format = MediaFormat.createVideoFormat(video[0].equals("h264") ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + video[0],
                    Integer.parseInt(video[1]), Integer.parseInt(video[2]));
            // Seconds become microseconds, for example 4.000000 to 4000000.
            format.setLong(MediaFormat.KEY_DURATION, (long) (Double.parseDouble(stream[1]) * 1e6));
            // Packets are listed in file order, which for clip()'s clips is also time order.
            for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "packet=pts_time,flags,pos,size", "-of", "csv=p=0", path).trim().split("\n")) {
                // Columns are read as pts_time, size, pos, flags; for example
                // "0.040000,1234,48,__" becomes {40000, 0, 48, 1234}.
                String[] p = line.split(",");
                samples.add(new long[]{(long) (Double.parseDouble(p[0]) * 1e6), p[3].startsWith("K") ? 1 : 0,
                        Long.parseLong(p[2]), Long.parseLong(p[1])});
            }
        }

        @Implementation
        protected int getTrackCount() {
            // There are no tracks until setDataSource has probed a file.
            return format == null ? 0 : 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Hands out a copy so that a caller's changes to the format never reach the stored
            // one.
            return new MediaFormat(format);
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected long getSampleTime() {
            // Returns -1 past the last sample, which is how MediaExtractor signals the end of the
            // stream.
            return next < samples.size() ? samples.get(next)[0] : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return next < samples.size() ? (int) samples.get(next)[1] : 0;
        }

        @Implementation
        protected boolean advance() {
            // Clamped so that further calls at the end stay at samples.size() and keep returning
            // false.
            next = Math.min(next + 1, samples.size());
            return next < samples.size();
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
            if (next >= samples.size()) {
                return -1;
            }
            // Each call reopens the file and reads the sample's size bytes from its stored byte
            // position.
            byte[] data = new byte[(int) samples.get(next)[3]];
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                file.seek(samples.get(next)[2]);
                file.readFully(data);
            }
            // The buffer is cleared, and the data is written from offset, leaving the position
            // just after the sample.
            buffer.clear();
            buffer.position(offset);
            buffer.put(data);
            return data.length;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // The mode is not read: the seek always lands on the last key frame at or before
            // timeUs, for example 450000 µs to sample 10 (400000 µs); a time before every key
            // frame gives sample 0.
            next = 0;
            for (int i = 0; i < samples.size() && samples.get(i)[0] <= timeUs; i++) {
                if (samples.get(i)[1] == 1) {
                    next = i;
                }
            }
        }

        @Implementation
        protected void release() {
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) throws IOException {
            // Each metadata request runs ffprobe again on the stored path.
            String[] stream = probe(path);
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    // The duration is given in milliseconds, for example "4.000000" becomes
                    // "4000".
                    return String.valueOf((long) (Double.parseDouble(stream[1]) * 1000));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return stream[0].split(",")[1];
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return stream[0].split(",")[2];
                default:
                    return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) throws IOException {
            // "iw:ih" keeps the frame at the video's own size.
            return frame(timeUs, "iw:ih");
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                                              MediaMetadataRetriever.BitmapParams params) throws IOException {
            // Fits the frame inside width x height while keeping its aspect ratio, for example
            // 180x320 into 90x160 gives 90x160.
            return frame(timeUs, width + ":" + height + ":force_original_aspect_ratio=decrease");
        }

        private Bitmap frame(long timeUs, String scale) throws IOException {
            // The frame is written to a temporary PNG, decoded and then deleted; -ss gives the
            // time in seconds (timeUs / 1e6).
            File png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(timeUs / 1e6), "-i", path, "-frames:v", "1",
                    "-vf", "scale=" + scale, png.getPath());
            byte[] data = Files.readAllBytes(png.toPath());
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            png.delete();
            return bitmap;
        }
    }
}
