/*
 * Runs the real PlayerAnalysis screen on clips that ffmpeg makes, using the shadows of MediaHost.
 * Each test opens the screen through the intent that a caller would send, from the Videos tab or
 * from the camera, and MediaHost.player() waits until it is ready. The test then drives the
 * screen's views with clicks and drags and checks the FramePlayerView position, playing state and
 * finishing. AppHost.start() must run before MediaHost.install(), and the 4 s clips give 100
 * frames of 40 ms each.
 */
package com.HBiSoft.ProGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.HBiSoft.ProGolf.Player.FramePlayerView;
import com.HBiSoft.ProGolf.camfolder.camView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The player's own jobs on a real 4 s clip of 100 frames (40 ms each): play, wheel, step, trim, speed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaHost.Extractor.class, MediaHost.Retriever.class})
public class PlayerAnalysisTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        AppHost.start();
        MediaHost.install();
    }

    /** Opens a saved video as the Videos tab does: its row, clicked. */
    static Intent fromVideosTab(File clip) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The thumbnail path is derived from the clip's path and is not created; the row only has
        // to exist so the Videos tab lists the clip at position 0.
        new DBManager(context).open().insertMAINThumb(clip.getPath().replace(".mp4", ".jpg"), clip.getPath());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        RecyclerView list = main.findViewById(R.id.frag2recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent that the row's click would start is returned without being started, so the
        // test starts it through MediaHost.player().
        return shadowOf(main).getNextStartedActivity();
    }

    static void drag(View view, float fromX, float toX) {
        // Presses at mid height and moves in two steps 100 ms apart before lifting, so the view
        // sees a real drag rather than a tap.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void aSavedVideoPlaysOnTheWheelWhichScrubsIt() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("MyVideos"), "swing.mp4"), "testsrc=size=180x320", 4);
        PlayerAnalysis screen = MediaHost.player(fromVideosTab(clip));
        FramePlayerView player = screen.framePlayer;
        // A saved video starts playing on the wheel.
        assertTrue(player.isPlaying());
        // Playback started from the Videos tab runs on the wheel, and its play/pause button stops
        // it.
        assertTrue(screen.isWheelRunning);
        screen.findViewById(R.id.wheelPlayPause).performClick();
        assertFalse(player.isPlaying());
        AppHost.settle(200);
        int paused = player.getCurrentPosition();
        // A paused position has to hold still over 1.2 s.
        AppHost.settle(1200);
        assertEquals(paused, player.getCurrentPosition());

        // Half a turn forward on the wheel (of 720° for the clip) moves a quarter of the clip on.
        View wheel = screen.findViewById(R.id.horizontalWheelView);
        // The wheel is set to 0° without animation, so the drag's angle alone sets the position.
        screen.wheelView.setDegreesAngle(0, false);
        drag(wheel, wheel.getWidth(), 0);
        AppHost.settle(300);
        // A 720° turn spans the whole 4000 ms, so for example 360° lands at 2000 ms, within one 40
        // ms frame.
        assertEquals(screen.wheelView.getDegreesAngle() / 720 * 4000, player.getCurrentPosition(), 40);
        assertTrue(player.getCurrentPosition() > 0);

        // At its end the clip starts again a second later, unless the wheel is scrubbed meanwhile.
        drag(wheel, wheel.getWidth(), 0);
        drag(wheel, wheel.getWidth(), 0);
        AppHost.settle(300);
        screen.findViewById(R.id.wheelPlayPause).performClick();
        // Waits up to 4 s for playback to reach the end and stop.
        for (int i = 0; i < 40 && player.isPlaying(); i++) {
            AppHost.settle(100);
        }
        AppHost.settle(200);
        // Scrubbing inside the one-second pause at the end has to cancel the restart, so the clip
        // is still stopped 1.5 s later.
        drag(wheel, 0, wheel.getWidth() / 4f);
        AppHost.settle(1500);
        assertFalse(player.isPlaying());
    }

    private static int screenY(View view) {
        // Returns the view's top edge in screen coordinates.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /**
     * A clip just recorded, as camView hands it on (the camera records nothing on this host, so
     * the test makes the clip and sends camView's extras and preferences).
     */
    static Intent cameraClip(File clip) {
        Context context = RuntimeEnvironment.getApplication();
        // The "FromMain" preferences and the extras together mark the clip as coming straight from
        // the camera screen with no student chosen.
        context.getSharedPreferences("FromMain", 0).edit().putString("main", "yes").putString("onlyCam", "yes")
                .putString("student", "").apply();
        return new Intent(context, PlayerAnalysis.class).putExtra("videoUri", clip.getPath())
                .putExtra("trueUri", "file://" + clip.getPath()).putExtra("aiOrientate", "portrait")
                .putExtra("fromMain", "yes").putExtra("camView", "camView").putExtra("whatCamWasSelected", "ProGolf");
    }

    @Test
    public void framesStepTheTrimHoldsPlaybackAndTheSpeedSliderSlowsIt() throws Exception {
        File clip = MediaHost.clip(new File(context.getExternalFilesDir("CameraTemp"), "cam.mp4"), "testsrc=size=180x320", 4);
        PlayerAnalysis screen = MediaHost.player(cameraClip(clip));
        FramePlayerView player = screen.framePlayer;
        // A camera clip first shows how the player works.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        assertTrue(player.isPlaying());
        screen.findViewById(R.id.playBtn).performClick();
        assertFalse(player.isPlaying());
        AppHost.settle(200);
        int at = player.getCurrentPosition();
        // Next steps two frames, previous one.
        screen.findViewById(R.id.nextFrameBtn).performClick();
        AppHost.settle(200);
        // Next moves two 40 ms frames (+80) and previous moves one back (to +40), both from the
        // paused position.
        assertEquals(at + 80, player.getCurrentPosition());
        screen.findViewById(R.id.prevFrameBtn).performClick();
        AppHost.settle(200);
        assertEquals(at + 40, player.getCurrentPosition());

        // The slowest speed on the speed panel is the quarter pace that the frame player reads.
        screen.findViewById(R.id.hideSpeed).performClick();
        AppHost.settle(600);
        View speed = screen.findViewById(R.id.reversedSeekBar);
        // Dragging the upright slider across its full width selects the slowest speed, which
        // getSpeed() reports as 4.
        drag(speed, 0, speed.getWidth());
        assertEquals(4, PlayerAnalysis.getSpeed());
        // The slider is turned upright: its start (normal pace) is by the 100% label, not the 25% one.
        int start = screenY(speed);
        assertTrue(Math.abs(screenY(screen.findViewById(R.id.speed100)) - start)
                < Math.abs(screenY(screen.findViewById(R.id.speed25)) - start));

        // The trim pins move the player to where they are dropped, and playback keeps within them.
        View trim = screen.findViewById(R.id.mrange_sliderr);
        // Grabs the end pin 12 px inside the right edge and drops it at the middle;
        // screen.duration then holds the trimmed end and the player sits there within one frame.
        drag(trim, trim.getWidth() - 12, trim.getWidth() / 2f);
        AppHost.settle(200);
        int end = screen.duration;
        assertEquals(end, player.getCurrentPosition(), 40);
        screen.findViewById(R.id.playBtn).performClick();
        int highest = 0;
        for (int i = 0; i < 30; i++) {
            AppHost.settle(100);
            highest = Math.max(highest, player.getCurrentPosition());
        }
        // Over 3 s of play the position must never go more than a second past the trimmed end.
        assertTrue(highest < end + 1000);
    }

    @Test
    public void aVideoWithNoDecoderIsConvertedAndOneThatCantBeReadClosesTheScreen() throws Exception {
        // MPEG-4 part 2: this device has no decoder for it, ffmpeg converts it to H.264.
        File clip = new File(context.getExternalFilesDir("MyVideos"), "old.mp4");
        // Encoded as MPEG-4 part 2, a codec for which install() registers no decoder, so the
        // player has to convert the file.
        MediaHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=25:duration=2", "-c:v", "mpeg4", clip.getPath());
        PlayerAnalysis screen = MediaHost.player(fromVideosTab(clip));
        AppHost.settle(3000);
        // The screen closes itself and starts a new player for the converted file in
        // ConvertedTemp, and that player loads it.
        assertTrue(screen.isFinishing());
        Intent converted = shadowOf(screen).getNextStartedActivity();
        assertTrue(converted.getStringExtra("videoUri").endsWith("ConvertedTemp/Converted.mp4"));
        assertTrue(MediaHost.player(converted).framePlayer.playerIsNotNull());

        // Not a video at all: ffmpeg can't convert it either.
        File text = new File(context.getExternalFilesDir("MyVideos"), "text.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        // A copy of the converted intent keeps its extras and changes only the path, so the same
        // path through conversion is taken and fails.
        screen = MediaHost.player(new Intent(converted).putExtra("videoUri", text.getPath()));
        AppHost.settle(1500);
        assertEquals("Failed to convert your video", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVideoOrCameraClipThatIsGoneOrNoPathAtAllClosesTheScreen() throws Exception {
        // A screen that finishes in onCreate goes on to onDestroy, as on a device.
        File gone = new File(context.getExternalFilesDir("StudentVideos"), "gone.mp4");
        // Only create() runs, because the screen finishes during onCreate, and destroy() then
        // takes it through onDestroy.
        ActivityController<PlayerAnalysis> opened = Robolectric.buildActivity(PlayerAnalysis.class, new Intent(context, PlayerAnalysis.class)
                .putExtra("videoUri", gone.getPath()).putExtra("fromStudentAdapter", "yes")).create();
        assertTrue(opened.get().isFinishing());
        opened.destroy();

        gone = new File(context.getExternalFilesDir("CameraTemp"), "gone.mp4");
        opened = Robolectric.buildActivity(PlayerAnalysis.class, cameraClip(gone)).create();
        assertTrue(opened.get().isFinishing());
        // A missing camera clip sends the user back to camView.
        assertEquals(camView.class.getName(), shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());
        opened.destroy();

        // An intent with no videoUri at all gives the null-path toast and closes the screen.
        opened = Robolectric.buildActivity(PlayerAnalysis.class, new Intent(context, PlayerAnalysis.class).putExtra("fromFA2", "fromFA2")).create();
        assertTrue(opened.get().isFinishing());
        assertEquals("File path is null. Please let us know", ShadowToast.getTextOfLatestToast());
        opened.destroy();
    }
}
