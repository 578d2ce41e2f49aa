/*
 * Builds media files in the app's photo and record folders and drives the chooser, album and
 * viewer activities under Robolectric. photo and video write solid-colour JPEGs from jpeg into
 * directories that folder creates first. album, tapCell and viewer follow the path a user takes:
 * each activity is built from the intent the one before it fired, and settle then lets thumbnails
 * decoded on worker threads reach the screen. The touch helpers send synthetic MotionEvents that
 * share one down time and advance the paused main looper between events, while colorOf and near
 * read rendered pixels and compare them.
 */
package com.renberio.camtechfpv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briviLio.lxConfig;
import com.torsavik.ActPhoto;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.FileUtils;

/** Media the app's capture writes: photos (JPEG) and recordings ("LXREC1" + timed JPEG frames) with a .pic cover. */
public class MediaFiles {
    /**
     * Set by viewer on each call and stays null until the first call, so a test can check the
     * intent that opened the viewer.
     */
    public static Intent lastOpen;

    /** The folder chooser, started as ActCtrl's folder button starts it. */
    public static ActFTypeSel chooser(Context ctx) {
        return Robolectric.buildActivity(ActFTypeSel.class, new Intent(ctx, ActFTypeSel.class)).setup().get();
    }

    /**
     * photos picks which folder button is clicked. settle runs last so that cells hold their
     * decoded thumbnails before the caller reads them.
     */
    public static ActAlbum album(Context ctx, boolean photos) throws Exception {
        ActFTypeSel sel = chooser(ctx);
        (photos ? sel.photoFolderBtn : sel.videoFolderBtn).performClick();
        ActAlbum album = Robolectric.buildActivity(ActAlbum.class, shadowOf(sel).getNextStartedActivity()).setup().get();
        settle();
        return album;
    }

    public static void tapCell(ActAlbum album, int pos) {
        // getChildAt counts only the children that are laid out, so pos must be one of the cells
        // currently on screen.
        album.photoGrid.performItemClick(album.photoGrid.getChildAt(pos), pos, 0);
    }

    public static ActPhoto viewer(ActAlbum album, int pos) throws Exception {
        tapCell(album, pos);
        // The album starts the viewer for a result, so the intent comes from the for-result queue.
        lastOpen = shadowOf(album).getNextStartedActivityForResult().intent;
        ActPhoto act = Robolectric.buildActivity(ActPhoto.class, lastOpen).setup().get();
        settle();
        return act;
    }

    /**
     * Decoding this image gives a colour near color but not always equal to it, which is why near
     * compares with a tolerance.
     */
    public static byte[] jpeg(int color, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static String photo(Context ctx, String name, int color) throws Exception {
        File f = new File(folder(ctx, lxConfig.ePhotoFolder), name);
        write(f, jpeg(color, 64, 48));
        return f.getAbsolutePath();
    }

    /** A recording whose frame i has time times[i] and colour colors[i], plus its cover. */
    public static String video(Context ctx, String name, long[] times, int[] colors) throws Exception {
        File f = new File(folder(ctx, lxConfig.eRecordFolder), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // writeBytes keeps the low byte of each char, so the header is exactly six bytes.
            // Frames follow as time (8 bytes), length (4 bytes) and the JPEG, and colors needs at
            // least times.length entries.
            out.writeBytes("LXREC1");
            for (int i = 0; i < times.length; i++) {
                byte[] jpg = jpeg(colors[i], 64, 36);
                out.writeLong(times[i]);
                out.writeInt(jpg.length);
                out.write(jpg);
            }
        }
        // The cover name appends ".pic" to the whole name, so "a.mp4" gets "a.mp4.pic". It uses
        // colors[0], so colors must not be empty even when times is.
        write(new File(f.getPath() + ".pic"), jpeg(colors[0], 32, 18));
        return f.getAbsolutePath();
    }

    public static String folder(Context ctx, String name) {
        String dir = FileUtils.getFolderPath(ctx, name);
        // Creating the directory first keeps the FileOutputStream in photo and video from failing
        // on a missing folder.
        FileUtils.createDirIfMissing(dir);
        return dir;
    }

    public static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** The colour a person sees in the view, left of its middle (where a play mark may sit). */
    public static int colorOf(View v) {
        // Drawing the whole root includes whatever is drawn over v. The pixel is then read in
        // window coordinates, and the root must be laid out because createBitmap rejects a width
        // of zero.
        View root = v.getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view at (100, 40) that is 200x100 is sampled at (140, 90).
        return bmp.getPixel(at[0] + v.getWidth() / 5, at[1] + v.getHeight() / 2);
    }

    public static boolean near(int c1, int c2) {
        // Red, green and blue must each differ by less than 24; alpha is ignored. For example
        // 0xFF1080F0 and 0xFF2080F0 differ by 16 in red, so they count as near.
        return Math.abs(((c1 >> 16) & 255) - ((c2 >> 16) & 255)) < 24 && Math.abs(((c1 >> 8) & 255) - ((c2 >> 8) & 255)) < 24
                && Math.abs((c1 & 255) - (c2 & 255)) < 24;
    }

    public static void touch(View v, int action, float x, long t0) {
        // Every event is placed at the vertical middle, t0 is the gesture's shared down time, and
        // the event time is now.
        v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, t);
        // 30 ms of looper time between down and up, with the same down time.
        idle(30);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, t);
    }

    public static void doubleTap(View v) {
        tap(v);
        idle(60);
        tap(v);
    }

    /** A finger drags leftwards over fraction of the view's width. */
    public static void swipeLeft(View v, float fraction) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at 80% of the width and takes ten equal steps. With a width of 500 and
        // fraction 0.5 it starts at 400, moves 25 px per step and ends at 150.
        float x = v.getWidth() * 0.8f;
        touch(v, MotionEvent.ACTION_DOWN, x, t);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            touch(v, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * fraction / 10, t);
        }
        touch(v, MotionEvent.ACTION_UP, x - v.getWidth() * fraction, t);
        // A second of looper time after release runs the work that the swipe posted.
        idle(1000);
    }

    public static void idle(long ms) {
        // Moves the paused looper's clock forward by ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until worker threads (thumbnail decoding) have delivered. */
    public static void settle() throws InterruptedException {
        // About a second of real time in 50 rounds. idle() runs only the tasks already due and
        // never moves the clock.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
