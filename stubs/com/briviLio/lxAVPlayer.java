/*
 * Stand-in for com.briviLio.lxAVPlayer, the renderer library's native file player, which cannot be
 * had here. It plays the recordings that the lxEglView stand-in writes: the ASCII magic "LXREC1",
 * then records of writeLong(time in ms since the start of the recording), writeInt(length) and
 * that many bytes of one JPEG frame. Each frame goes to lgAVPlayerStreamCallback (frame_type 0,
 * compressed image) when its time comes; the end of the file gives the Stop state. Everything
 * runs on the main thread's Handler, so every callback reaches the caller on the main thread.
 */
package com.briviLio;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class lxAVPlayer {
    public static final String MAGIC = "LXREC1";

    public enum Ste {Idle, Start, Pause, Stop, Error}

    public interface AVPlayerInterface {
        void lgAVPlayerSateCallback(lxAVPlayer c, Ste s);

        void lgAVPlayerStreamCallback(lxAVPlayer c, long timestampMs, byte[] data, int frame_type, int w, int h);

        void lgAVPlayerTailDataCbk(lxAVPlayer c, byte[] data);
    }

    public AVPlayerInterface Interface = null;
    public Ste state = Ste.Idle;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RandomAccessFile file = null;
    /** One entry per frame: {time ms, offset of the JPEG bytes, length}. */
    public final List<long[]> frames = new ArrayList<>();
    public int nextFrame = 0;
    public long durTimeMs = 0;
    /** Uptime at which media time 0 played; the media time is frozen in pauseTimeMs while paused. */
    public long startClock = 0;
    public long pauseTimeMs = 0;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            playDueFrame();
        }
    };

    public lxAVPlayer(AVPlayerInterface cbk) {
        this.Interface = cbk;
    }

    /** Opens the file and starts playing; below 0 when it cannot be opened. hwDecode is not used. */
    public int StartPlay(boolean hwDecode, int x, String path) {
        StopPlay();
        frames.clear();
        try {
            file = new RandomAccessFile(path, "r");
            byte[] magic = new byte[MAGIC.length()];
            file.readFully(magic);
            if (!MAGIC.equals(new String(magic, "US-ASCII")))
                throw new IOException("not a recording: " + path);
            long pos = magic.length, len = file.length();
            while (pos + 12 <= len) {
                file.seek(pos);
                long t = file.readLong();
                int n = file.readInt();
                if (n <= 0 || pos + 12 + n > len)
                    break;
                frames.add(new long[]{t, pos + 12, n});
                pos += 12 + n;
            }
            if (frames.isEmpty())
                throw new IOException("no frames: " + path);
        } catch (Exception e) {
            closeFile();
            state = Ste.Error;
            return -1;
        }
        durTimeMs = frames.get(frames.size() - 1)[0];
        nextFrame = 0;
        startClock = SystemClock.uptimeMillis();
        state = Ste.Start;
        notifyState(Ste.Start);
        handler.post(tick);
        return 0;
    }

    public final void playDueFrame() {
        if (state != Ste.Start)
            return;
        long now = GetCurTimeMs();
        // A frame whose time has passed while a later one is already due is dropped.
        int due = nextFrame;
        while (due + 1 < frames.size() && frames.get(due + 1)[0] <= now)
            due++;
        if (due < frames.size() && frames.get(due)[0] <= now) {
            nextFrame = due + 1;
            if (!sendFrame(frames.get(due)))
                return;
        }
        if (nextFrame >= frames.size() && now >= durTimeMs) {
            StopPlay();
            notifyState(Ste.Stop);
            return;
        }
        long wait = (nextFrame < frames.size() ? frames.get(nextFrame)[0] : durTimeMs) - now;
        handler.postDelayed(tick, Math.max(1, wait));
    }

    public final boolean sendFrame(long[] frame) {
        byte[] data = new byte[(int) frame[2]];
        try {
            file.seek(frame[1]);
            file.readFully(data);
        } catch (Exception e) {
            StopPlay();
            state = Ste.Error;
            notifyState(Ste.Error);
            return false;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        if (Interface != null)
            Interface.lgAVPlayerStreamCallback(this, frame[0], data, 0, opt.outWidth, opt.outHeight);
        return true;
    }

    public final void notifyState(final Ste s) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Interface != null)
                    Interface.lgAVPlayerSateCallback(lxAVPlayer.this, s);
            }
        });
    }

    public void PausePlay() {
        if (state != Ste.Start)
            return;
        pauseTimeMs = GetCurTimeMs();
        state = Ste.Pause;
        handler.removeCallbacks(tick);
    }

    public void ContinuePlay() {
        if (state != Ste.Pause)
            return;
        startClock = SystemClock.uptimeMillis() - pauseTimeMs;
        state = Ste.Start;
        handler.post(tick);
    }

    /** The frame at or before ms shows next, then playing goes on from ms. */
    public void SeekTimeMs(long ms) {
        if (state != Ste.Start && state != Ste.Pause)
            return;
        ms = Math.max(0, Math.min(ms, durTimeMs));
        nextFrame = 0;
        while (nextFrame + 1 < frames.size() && frames.get(nextFrame + 1)[0] <= ms)
            nextFrame++;
        if (state == Ste.Pause) {
            pauseTimeMs = ms;
        } else {
            startClock = SystemClock.uptimeMillis() - ms;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public long GetCurTimeMs() {
        if (state == Ste.Pause)
            return pauseTimeMs;
        if (state != Ste.Start)
            return 0;
        return Math.max(0, Math.min(durTimeMs, SystemClock.uptimeMillis() - startClock));
    }

    public long GetDurTimeMs() {
        return durTimeMs;
    }

    public Ste PlayState() {
        return state;
    }

    /** Stops without a Stop callback, so it may be called from inside one. */
    public void StopPlay() {
        handler.removeCallbacks(tick);
        closeFile();
        if (state == Ste.Start || state == Ste.Pause)
            state = Ste.Stop;
    }

    public void lgAvRelease() {
        StopPlay();
        frames.clear();
    }

    public final void closeFile() {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }
}
