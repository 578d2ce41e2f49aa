/*
 * Tests the MV menu of ActCtrl at an 800x480 dp landscape size: the menu sliding in and out, the
 * lookup filter and its strength, picking and playing a song, ripple, roll, content mode and
 * split. setUp builds a fresh ActCtrl with clear-top and single-top flags, and tearDown runs it
 * through pause, stop and destroy. Taps go through the decor view, so they land on whatever view
 * sits at that window point. idle moves the paused main looper's clock, and Thread.sleep gives
 * ActCtrl's own threads real time.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renberio.camtechfpv.lxCtrlView.lxMvView;
import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.PreferenceUtils;

// MV mode as the app joins it: ActCtrl started as ActMain starts it, its overlay's MV button, taps on the menu.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MvModeTest {
    /**
     * Replaced by start for each test, and the fields below are read from the new activity.
     */
    ActivityController<ActCtrl> ctl;
    ActCtrl act;
    lxMvView mv;

    @Before
    public void setUp() { start(); }

    void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCtrl.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctl = Robolectric.buildActivity(ActCtrl.class, intent).setup();
        act = ctl.get();
        // Runs 100 ms of posted work before mvView is read.
        idle(100);
        mv = act.mvView;
    }

    @After
    public void tearDown() { ctl.pause().stop().destroy(); }

    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    void touch(int action, long down, float x, float y) {
        // The down time is passed in so that the events of one gesture share it; recycle returns
        // the event to the pool once dispatch is done.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        act.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        // Down and up come one straight after the other, and 50 ms of looper time afterwards runs
        // the posted click handlers.
        touch(MotionEvent.ACTION_UP, t, x, y);
        idle(50);
    }

    // Taps the middle of v where it stands in the window, plus (dx, dy).
    void tap(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // When dx is 0 the horizontal middle is used; otherwise dx counts from the left edge. dy
        // always counts from the vertical middle. A 200x40 view at (100, 400) tapped with dx 30 is
        // hit at (130, 420).
        tap(at[0] + dx + (dx == 0 ? v.getWidth() / 2f : 0), at[1] + v.getHeight() / 2f + dy);
    }

    void tap(View v) { tap(v, 0, 0); }

    // Filter and split cells are 1.6 x the list height wide.
    void tapCell(int i) { tap(mv.filterList, (int) (mv.filterList.getHeight() * 1.6f) * (i + 0.5f), 0); }

    void openMenu() {
        ((lxUavCtrlView) act.ctrlView.ctrlView).mvBtn.performClick();
        // Enough looper time for the slide animation to end.
        idle(400);
    }

    @Test
    public void menuSlidesInTakesTapsAndClosesBackToTheOverlay() {
        // The menu waits at the window's right edge at 800 and slides to 0, while the overlay
        // moves out to -800.
        assertEquals(800, mv.getLeft());
        openMenu();
        assertEquals(0, mv.getLeft());
        assertEquals(-800, act.ctrlView.getLeft());
        tap(33, 33); // the exit button's place once the menu is in
        idle(400);
        assertEquals(800, mv.getLeft());
        assertEquals(0, act.ctrlView.getLeft());
    }

    @Test
    public void filterSetsTheLookupWithTheChosenStrengthAndNoneTurnsItOff() {
        openMenu();
        tap(mv.btnFilter);
        assertEquals(View.VISIBLE, mv.filterList.getVisibility());
        // Opening the filter panel puts the lookup filter into the GL view's filter list.
        assertTrue(act.glView.filters.contains(mv.lookupFilter));
        tapCell(1); // foggy_night.png
        assertTrue(mv.lookupFilter.isUse);
        assertEquals(64, mv.lookupFilter.bitmap.getWidth());
        // The strength starts at 0.8 and the seek bar appears. Setting progress 300 moves the
        // strength to 1.5.
        assertEquals(0.8f, mv.lookupFilter.vl, 1e-4);
        assertEquals(View.VISIBLE, mv.seekBar.getVisibility());
        mv.seekBar.setProgress(300);
        assertEquals(1.5f, mv.lookupFilter.vl, 1e-4);
        // Cell 0 turns the filter off and hides the strength bar.
        tapCell(0);
        assertFalse(mv.lookupFilter.isUse);
        assertEquals(View.GONE, mv.seekBar.getVisibility());
    }

    @Test
    public void pickedSongIsCopiedPlayedAndGivenToTheRecording() throws Exception {
        File song = new File(act.getExternalFilesDir("music"), "Now.m4v");
        // The song is copied off the main thread, so this waits up to 100 × 50 ms, which is 5 s,
        // for the file.
        for (int i = 0; i < 100 && !song.isFile(); i++) Thread.sleep(50);
        // ShadowMediaPlayer needs media info for this path before it will play it: 500 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        openMenu();
        tap(mv.btnMusic);
        assertTrue(mv.musicPopup.isShowing());
        // The song list is the first child of the popup content's second child.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) mv.musicPopup.getContentView()).getChildAt(1)).getChildAt(0);
        assertEquals(18, list.getCount());
        // Index 4 of the 18 entries is the song tested here.
        assertEquals("Now.m4v", ((TextView) ((ViewGroup) list.getChildAt(4)).getChildAt(0)).getText().toString());
        shadowOf(list).performItemClick(4);
        assertFalse(mv.musicPopup.isShowing());
        assertEquals(song.getAbsolutePath(), mv.musicPath);
        try (InputStream in = act.getAssets().open("music/Now.m4v")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(song.toPath()));
        }
        MediaPlayer player = mv.musicPlayer.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        tap(mv.btnExit);
        idle(400);
        // Leaving the menu ends the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        lxUavCtrlView uav = (lxUavCtrlView) act.ctrlView.ctrlView;
        uav.recordBtn.performClick();
        assertEquals(2, act.glView.getRecState());
        // Recording takes the chosen song's path.
        assertEquals(song.getAbsolutePath(), act.glView.musicPath);
        uav.recordBtn.performClick();
    }

    @Test
    public void rippleRollContentModeAndSplitChangeTheVideoView() throws Exception {
        openMenu();
        tap(mv.btnWaterRipple);
        tap(mv.btnRoll);
        Thread.sleep(200); // ActCtrl's loop moves the ripple and turns the picture every 25 ms
        assertTrue(mv.waterRippleFilter.isUse);
        assertTrue(mv.waterRippleFilter.phase > 0);
        assertTrue(act.glView.rotate > 0);
        tap(mv.btnWaterRipple);
        tap(mv.btnRoll);
        assertFalse(mv.waterRippleFilter.isUse);
        // Within 1 degree: the loop may add its one step between reading the roll flag and the reset.
        assertEquals(0f, act.glView.rotate, 1f);

        // Each press moves the content mode one step, from 0 through 1 and 2 and back to 0.
        int[] modes = {1, 2, 0};
        for (int m : modes) {
            tap(mv.btnCdmMode);
            assertEquals(m, act.glView.contentMode);
        }

        tap(mv.btnSplit);
        assertEquals(View.VISIBLE, mv.filterList.getVisibility());
        // Row i holds the columns and rows that cell i sets.
        int[][] splits = {{1, 1}, {2, 1}, {3, 1}, {2, 2}, {3, 2}};
        for (int i = 4; i >= 0; i--) {
            tapCell(i);
            assertEquals(splits[i][0] + "x" + splits[i][1], act.glView.splitCols + "x" + act.glView.splitRows);
        }
        // the sixth cell (3x3) lies past the list's right edge: drag the list left, then tap its place
        int[] at = new int[2];
        mv.filterList.getLocationInWindow(at);
        float y = at[1] + mv.filterList.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag runs from 700 to 300 in 50 px steps with one down time, so the list scrolls
        // left.
        touch(MotionEvent.ACTION_DOWN, t, at[0] + 700, y);
        for (int x = 650; x >= 300; x -= 50) touch(MotionEvent.ACTION_MOVE, t, at[0] + x, y);
        touch(MotionEvent.ACTION_UP, t, at[0] + 300, y);
        idle(500);
        assertTrue(mv.filterList.getScrollX() > 0);
        // 30 px in from the list's right edge, where the sixth cell lies after the scroll.
        tap(mv.filterList, mv.filterList.getWidth() - 30, 0);
        assertEquals("3x3", act.glView.splitCols + "x" + act.glView.splitRows);
    }

    @Test
    public void hiddenSplitButtonResetsTheSplitUnlessVr3dKeepsIt() {
        openMenu();
        tap(mv.btnSplit);
        // Cell 3 sets 2x2.
        tapCell(3);
        assertEquals(2, act.glView.splitRows);
        PreferenceUtils.put(act, "eHandFlowVisbKey", false);
        lxUavCtrlView uav = (lxUavCtrlView) act.ctrlView.ctrlView;
        uav.vr3DBtn.performClick();
        act.loadHandFlowVisibility(false); // as onResume does: reads the stored flag
        // With VR 3D on, the split button hides but the 2x2 split stays.
        assertEquals(View.GONE, mv.btnSplit.getVisibility());
        assertEquals(2, act.glView.splitRows);
        uav.vr3DBtn.performClick();
        act.loadHandFlowVisibility(false);
        // With VR 3D off again, reloading the same flag resets the split to 1x1.
        assertEquals(1, act.glView.splitCols);
        assertEquals(1, act.glView.splitRows);
    }
}
