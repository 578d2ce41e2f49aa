/*
 * Robolectric tests that open the player activity from the photo viewer's video button and play a
 * recording written by video from TIMES and COLORS. The assertions check the colour on the GL
 * view, the time label, the seek bar, pausing, bar toggling, slider seeking, closing early and the
 * open-failure toast. The choreographer is paused, so frames advance only as idle moves the clock,
 * while the control timer runs on the real clock; tick waits for it. Each test leaves controller
 * set, or cleared after tearing it down itself, so close can end the activity.
 */
package com.torsavik;

import static com.renberio.camtechfpv.MediaFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lcfld.ynfly.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    /**
     * Frame times in ms; the last one, 3000, makes the duration that the label shows as 00:03.
     */
    static final long[] TIMES = {0, 1000, 2000, 3000};
    /**
     * Opaque ARGB colours; COLORS[i] is the frame expected at TIMES[i].
     */
    static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<ActPlayer> controller;

    @After
    public void close() {
        // Null when a test has already destroyed the activity itself.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Folder button, videos, the first video, its play button; then the 500 ms until playing starts. */
    ActPlayer play() throws Exception {
        ActPhoto page = viewer(album(app, false), 0);
        page.vPager.getChildAt(0).findViewById(R.id.PhotoViewVideoBtn).performClick();
        // Frames come only as the clock moves, so the spinner's animation does not move it.
        ShadowChoreographer.setPaused(true);
        // Launches the player with the intent the viewer's button started; setup runs it through
        // create, start and resume.
        controller = Robolectric.buildActivity(ActPlayer.class, shadowOf(page).getNextStartedActivity()).setup();
        // 510 ms covers the 500 ms delay before playing, with a margin.
        idle(510);
        return controller.get();
    }

    ActPlayer playRecording() throws Exception {
        video(app, "20240105060708000.mp4", TIMES, COLORS);
        return play();
    }

    /** Waits for the player's control timer (a thread on the real clock, 200 ms steps) to post to the screen. */
    static void tick(ActPlayer p) throws InterruptedException {
        // Polls for up to 100 x 20 ms = 2 s until the timer records a new tick.
        long last = p.controlTimer.lastTickTime;
        for (int i = 0; i < 100 && p.controlTimer.lastTickTime == last; i++)
            Thread.sleep(20);
        Thread.sleep(20);
        // One frame's time, so a pending redraw (which holds back other messages) runs.
        idle(20);
    }

    @Test
    public void playsFramesInOrderWithProgressThenCloses() throws Exception {
        ActPlayer p = playRecording();
        // Stops before the last frame, since that frame ends playback; the label runs 00:00/00:03
        // to 00:02/00:03.
        for (int i = 0; i < TIMES.length - 1; i++) {
            tick(p);
            assertTrue("frame " + i, near(COLORS[i], colorOf(p.glView)));
            assertEquals(String.format("00:%02d/00:03", i), p.timeView.getText().toString());
            // Allows 60 ms of drift between the seek bar and the frame time.
            assertEquals(TIMES[i], p.seekBar.getValue(), 60);
            assertFalse(p.isFinishing());
            idle(1000);
        }
        // The last frame ends the recording, and the screen closes.
        assertTrue(near(COLORS[3], colorOf(p.glView)));
        assertTrue(p.isFinishing());
    }

    @Test
    public void pausesWithButtonAndDoubleTapAndTogglesControls() throws Exception {
        ActPlayer p = playRecording();
        // The first click pauses, so after 1500 ms frame 0 still shows; the second click resumes,
        // and 1000 ms later frame 1 shows.
        p.playButton.performClick();
        idle(1500);
        assertTrue(near(COLORS[0], colorOf(p.glView)));
        p.playButton.performClick();
        idle(1000);
        assertTrue(near(COLORS[1], colorOf(p.glView)));

        doubleTap(p.glView);
        idle(1500);
        assertFalse(ActPlayer.playing);
        assertTrue(near(COLORS[1], colorOf(p.glView)));

        // Paused, the app leaves and comes back; play then shows frames again.
        controller.pause().resume();
        doubleTap(p.glView);
        idle(1000);
        assertTrue(near(COLORS[2], colorOf(p.glView)));

        // The first tap hides the top bar; the second shows the bottom bar again.
        tap(p.glView);
        idle(400);
        assertEquals(View.GONE, p.topBar.getVisibility());
        tap(p.glView);
        idle(400);
        assertEquals(View.VISIBLE, p.bottomBar.getVisibility());
        // A real sleep, since the hiding is expected from the control timer thread after just over
        // four seconds; tick then lets its post reach the screen.
        Thread.sleep(4100);
        tick(p);
        assertEquals(View.GONE, p.bottomBar.getVisibility());
    }

    @Test
    public void sliderDragSeeks() throws Exception {
        ActPlayer p = playRecording();
        tick(p);
        lxSliderDrag(p.seekBar, 2000f / 3000f);
        idle(20);
        // Tolerance of 40 ms on the seek target.
        assertEquals(2000, p.avPlayer.GetCurTimeMs(), 40);
        assertTrue(near(COLORS[2], colorOf(p.glView)));
        assertTrue(ActPlayer.playing);
    }

    static void lxSliderDrag(com.renberio.camtechfpv.myview.lxSlider s, float fraction) {
        // The thumb's centre spans thumbWidth/2 to trackWidth - thumbWidth/2; for a 40 px thumb on
        // a 640 px track at 2/3, x = 20 + 600 x 2/3 = 420.
        float x = s.thumbWidth / 2 + (s.trackWidth - s.thumbWidth) * fraction;
        long t = SystemClock.uptimeMillis();
        // Down at the view's centre, then move and up at x, all with the same event time.
        touch(s, MotionEvent.ACTION_DOWN, s.getWidth() / 2f, t);
        touch(s, MotionEvent.ACTION_MOVE, x, t);
        touch(s, MotionEvent.ACTION_UP, x, t);
    }

    @Test
    public void backBeforePlayingStartsClosesWithoutStartingIt() throws Exception {
        video(app, "20240105060708000.mp4", TIMES, COLORS);
        ActPhoto page = viewer(album(app, false), 0);
        page.vPager.getChildAt(0).findViewById(R.id.PhotoViewVideoBtn).performClick();
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(ActPlayer.class, shadowOf(page).getNextStartedActivity()).setup();
        // Back is pressed before the 500 ms delay has passed, so playing has not started yet.
        controller.get().backButton.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        // Runs the clock past the start delay after the activity is destroyed; the test passes if
        // nothing is thrown.
        idle(510);
    }

    @Test
    public void unopenableFileShowsFailedToOpen() throws Exception {
        String path = video(app, "20240105060708000.mp4", TIMES, COLORS);
        // Overwrites the recording with bytes that cannot be opened as one.
        write(new java.io.File(path), "not a recording".getBytes());
        play();
        assertEquals(app.getString(R.string.ShowMsg_OpenFail), ShadowToast.getTextOfLatestToast());
    }
}
