package com.example.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the drone's native SDK (com.example.sdk.UAVSDK, a device library that cannot be
 * had here). It opens no sockets. While started it hands the DataListener a JPEG frame about
 * every 40 ms: the JPEG file, or the JPEG files of the folder, named by the system property
 * "uavsdk.frames", else a generated frame; while camera index 1 (the second, downward lens) is set,
 * those frames scaled to 240 px wide. nativeStop reports the closed link ({0x01, 106}) once the
 * frame thread has ended; after it nothing reaches the app until nativeStart. While started,
 * nativeGetVersion answers {0x01, 101, version} with the property "uavsdk.version" (default
 * below). Custom messages "<i=2^bf_ssid=...>" are answered with {0x01, 103, "<e=0...>"}. Every
 * control packet sent is kept in sentCtlMsgs (and logged), and injectCtlMsg hands the app a
 * control message as if the drone had sent it. Palm and person tracking answer with boxes around
 * the point being tracked (palm: the frame centre) until loseTrack; trackX/trackY move that point.
 */
public class UAVSDK {
    public static final UAVSDK instance = new UAVSDK();

    public static UAVSDK getInstance() {
        return instance;
    }

    /**
     * Date 20220301 passes CameraController's command cut-off; I= gives 720P preview sizes, and
     * its image-function fields 0 and 1 at 0 say the frames come upright, as they are sent.
     */
    public static final String DEFAULT_VERSION = "UAV_720P_V1.1.0_20220301,I=00022000";
    /** The width of the second (downward, optical-flow) lens's frames. */
    public static final int LOW_LENS_WIDTH = 240;
    public static final long FRAME_MS = 40;
    public static final long TRACK_MS = 100;

    public interface DataListener {
        void handleCtlMsg(byte[] data, long len);

        void handleJpeg(byte[] jpeg, long size, byte encodeType, int cmdInfo);

        void handleTrack(int nCount, float[] trackData);

        void handleUpdateMsg(int msg, int progress);
    }

    public boolean created = false;
    public volatile DataListener listener = null;
    public volatile boolean started = false;
    /** false: no drone in reach (switched off), so a started link receives nothing. */
    public volatile boolean linkUp = true;
    public Thread frameThread = null;
    public final List<byte[]> sentCtlMsgs = new ArrayList<>();
    public volatile int cameraIndex = 0;
    public int rotate180 = 0;
    /** The device's camera mode, set by "cmd=1"/"cmd=101" and reported as scene and bicam. */
    public int camMode = 0;
    /** 0 none, 1 palm, 2 person; trackX/trackY is the tracked point (0..1, y down). */
    public volatile int trackMode = 0;
    public volatile float trackX = 0.5f, trackY = 0.5f;
    public volatile int upgradeProgress = -1;

    public void nativeCreate() {
        created = true;
    }

    public void nativeDestroy() {
        nativeStop();
        created = false;
    }

    public void nativeInit() {
    }

    public void setDataListener(DataListener l) {
        listener = l;
    }

    public synchronized void nativeStart() {
        if (started) return;
        started = true;
        final List<byte[]> frames = loadFrames(System.getProperty("uavsdk.frames"));
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long lastTrack = 0;
                List<byte[]> lowFrames = null;
                for (int i = 0; started; i++) {
                    int lens = cameraIndex;
                    // The second lens's frames are scaled once, when it is first chosen.
                    if (lens == 1 && lowFrames == null) {
                        lowFrames = new ArrayList<>();
                        for (byte[] frame : frames) lowFrames.add(scaleFrame(frame, LOW_LENS_WIDTH));
                    }
                    byte[] jpeg = (lens == 1 ? lowFrames : frames).get(i % frames.size());
                    DataListener l = listener;
                    if (l != null && linkUp && started) l.handleJpeg(jpeg, jpeg.length, (byte) 0, 0);
                    long now = System.currentTimeMillis();
                    int mode = trackMode;
                    if (linkUp && mode != 0 && now - lastTrack >= TRACK_MS) {
                        lastTrack = now;
                        sendTrackBox(mode);
                    }
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UAVSDK-frames");
        frameThread.start();
    }

    /**
     * Stops the stream; the link is closed, which the device reports as {0x01, 106} once the frame
     * thread has ended, so nothing reaches the app after it.
     */
    public synchronized void nativeStop() {
        if (!started) return;
        started = false;
        trackMode = 0;
        if (frameThread != null) {
            frameThread.interrupt();
            try {
                frameThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frameThread = null;
        }
        DataListener l = listener;
        if (l != null) l.handleCtlMsg(new byte[]{0x01, 106}, 2);
    }

    public void nativeGetVersion() {
        if (!linkUp || !started) return;
        String version = System.getProperty("uavsdk.version", DEFAULT_VERSION);
        reply(101, version);
    }

    public void nativeSendCtlMsg(byte[] data, int len) {
        byte[] pkt = Arrays.copyOf(data, len);
        synchronized (sentCtlMsgs) {
            sentCtlMsgs.add(pkt);
        }
        Log.v("UAVSDK", "ctl: " + hex(pkt));
    }

    /** The last control packet the app sent, or null. */
    public byte[] lastCtlMsg() {
        synchronized (sentCtlMsgs) {
            return sentCtlMsgs.isEmpty() ? null : sentCtlMsgs.get(sentCtlMsgs.size() - 1);
        }
    }

    public void nativeSendCustomMsg(byte[] data, int len) {
        String text = new String(data, 2, len - 2);
        String cmd = text.startsWith("<i=2^bf_ssid=") && text.endsWith(">") ? text.substring(13, text.length() - 1) : null;
        if (cmd == null) {
            reply(103, "<e=1>");
        } else if (cmd.equals("cmd=3")) {
            reply(103, String.format(Locale.ENGLISH, "<e=0,scene=%d,max=2>", camMode));
        } else if (cmd.equals("cmd=2") || cmd.equals("cmd=4")) {
            reply(103, String.format(Locale.ENGLISH, "<e=0,bicam=%d,cam=%d>", camMode, cameraIndex));
        } else if (cmd.startsWith("cmd=")) {
            try {
                int v = Integer.parseInt(cmd.substring(4), 16);
                if ((v & 0xff) != 1) throw new NumberFormatException(cmd);
                camMode = v >> 8;
                reply(103, "<e=0>");
            } catch (NumberFormatException e) {
                reply(103, "<e=1>");
            }
        } else {
            // Any other payload is the SSID the device is to take.
            reply(103, "<e=0>");
        }
    }

    public void nativeSetCameraIndex(int index) {
        cameraIndex = index;
    }

    public void nativeSetCameraRotate180(int v) {
        rotate180 = v;
    }

    public void nativeStartPalmTrack() {
        trackX = 0.5f;
        trackY = 0.5f;
        trackMode = 1;
    }

    public void nativeStopPalmTrack() {
        if (trackMode == 1) trackMode = 0;
    }

    public void nativeStartPersonTrack(float x, float y) {
        trackX = x;
        trackY = y;
        trackMode = 2;
        track(300, null);
    }

    public void nativeStopPersonTrack() {
        if (trackMode == 2) trackMode = 0;
    }

    /** The tracked palm (201) or person (302) leaves the picture, as if it had walked away. */
    public void loseTrack() {
        int mode = trackMode;
        trackMode = 0;
        if (mode != 0) track(mode == 1 ? 201 : 302, null);
    }

    /** Firmware upgrade: 101 (start), 103 (writing, progress 0..100), then 104 (done); 102 without the file. */
    public void nativeStartUpgrade(final String path) {
        upgradeProgress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataListener l = listener;
                if (l == null) return;
                if (!new File(path).isFile()) {
                    l.handleUpdateMsg(102, 0);
                    return;
                }
                l.handleUpdateMsg(101, 0);
                while (upgradeProgress >= 0 && upgradeProgress < 100) {
                    upgradeProgress += 10;
                    l.handleUpdateMsg(103, upgradeProgress);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (upgradeProgress >= 100) l.handleUpdateMsg(104, 100);
            }
        }, "UAVSDK-upgrade").start();
    }

    public void nativeStopUpgrade() {
        upgradeProgress = -1;
    }

    /** A control message as if the drone had sent it, e.g. {0x00, 0x71} (photo). */
    public void injectCtlMsg(byte[] data) {
        DataListener l = listener;
        if (l != null) l.handleCtlMsg(data, data.length);
    }

    /** A box of the given tracking mode (1 palm, 2 person) around the tracked point. */
    public void sendTrackBox(int mode) {
        float half = mode == 1 ? 0.1f : 0.15f;
        track(mode == 1 ? 200 : 301, new float[]{trackX - half, trackY - half, trackX + half, trackY + half});
    }

    public void track(int code, float[] box) {
        DataListener l = listener;
        if (l != null) l.handleTrack(code, box);
    }

    public void reply(int id, String text) {
        byte[] body = text.getBytes();
        byte[] msg = new byte[body.length + 2];
        msg[0] = 0x01;
        msg[1] = (byte) id;
        System.arraycopy(body, 0, msg, 2, body.length);
        DataListener l = listener;
        if (l != null) l.handleCtlMsg(msg, msg.length);
    }

    public static List<byte[]> loadFrames(String path) {
        List<byte[]> frames = new ArrayList<>();
        if (path != null) {
            File src = new File(path);
            File[] files = src.isDirectory() ? src.listFiles() : new File[]{src};
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    String name = f.getName().toLowerCase(Locale.ENGLISH);
                    if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                        try {
                            frames.add(readAll(f));
                        } catch (IOException e) {
                            Log.w("UAVSDK", "cannot read " + f);
                        }
                    }
                }
            }
        }
        if (frames.isEmpty()) frames.add(generateFrame(1280, 720));
        return frames;
    }

    /** The frame scaled to the given width, as the second lens sends it. */
    public static byte[] scaleFrame(byte[] jpeg, int width) {
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (src == null) return jpeg;
        Bitmap bmp = Bitmap.createScaledBitmap(src, width, Math.max(1, src.getHeight() * width / src.getWidth()), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** A plain test picture: sky over ground with a horizon line. */
    public static byte[] generateFrame(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(90, 150, 220));
        canvas.drawRect(0, 0, w, h / 2f, paint);
        paint.setColor(Color.rgb(70, 120, 60));
        canvas.drawRect(0, h / 2f, w, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, h / 2f - 2, w, h / 2f + 2, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bmp.recycle();
        return out.toByteArray();
    }

    public static byte[] readAll(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format(Locale.ENGLISH, "%02x ", b & 0xff));
        return sb.toString().trim();
    }
}
