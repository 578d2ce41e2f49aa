package com.briviLio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.briviLio.lxFilter.lxFilterBase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the render library's GL video view (com.briviLio.lxEglView, a native renderer that
 * cannot be had here): a plain View that draws the last frame it was given with its rotation,
 * mirror, scale, content mode, VR split and split screen. snapshot writes the current picture as
 * a JPEG or hands its pixels to a SnapshotCbk. While recording, every frame given is written to
 * the output file as "LXREC1" followed by records (DataOutputStream): long time in ms since the
 * start, int length, that many bytes of one JPEG frame (the "<path>.pic" cover is ActCtrl's own
 * snapshot). Filters are kept as state only.
 */
public class lxEglView extends View {
    public interface GestureCbk {
        /** type 1: single tap, 2: double tap. */
        void lxEglViewTouchEvenCbk(lxEglView view, int type);

        /** state 1 while pinching, 2 when the pinch ends. */
        void lxEglViewScaleChangeCbk(lxEglView view, int state);
    }

    public interface SnapshotCbk {
        void onSnapshotCbk(int what, int w, int h, int imgW, int imgH, int bpp, int[] pixels, String path);
    }

    public static class ContentMode {
        public static final int ScaleToFill = 0;
        public static final int AspectFit = 1;
        public static final int AspectFill = 2;
    }

    public static final String REC_MAGIC = "LXREC1";

    public boolean bAutoRander = false;
    public GestureCbk mGestureCbk = null;

    public volatile Bitmap frame = null;
    public float rotate = 0;
    public boolean mirror = false, flip = false;
    public float scale = 1, minScale = 1, maxScale = 1;
    public int renderFps = 25;
    public boolean vr3d = false;
    public int splitCols = 1, splitRows = 1;
    public int contentMode = ContentMode.ScaleToFill;
    public boolean followContentMode = false;
    public final List<lxFilterBase> filters = new ArrayList<>();
    public final ArrayDeque<Long> frameTimes = new ArrayDeque<>();
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public volatile Recorder recorder = null;
    public String musicPath = null;
    public static final Object END = new Object();

    public final GestureDetector tapDetector;
    public final ScaleGestureDetector pinchDetector;

    public lxEglView(Context context) {
        super(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mGestureCbk != null) mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mGestureCbk != null) mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 2);
                return true;
            }
        });
        pinchDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                invalidate();
                if (mGestureCbk != null) mGestureCbk.lxEglViewScaleChangeCbk(lxEglView.this, 1);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mGestureCbk != null) mGestureCbk.lxEglViewScaleChangeCbk(lxEglView.this, 2);
            }
        });
    }

    /** Creates the view inside parent; cbk receives taps and pinches. */
    public static lxEglView init(Context ctx, ViewGroup parent, GestureCbk cbk) {
        lxEglView view = new lxEglView(ctx);
        view.mGestureCbk = cbk;
        if (parent != null) parent.addView(view);
        return view;
    }

    public void setLimtScale(float min, float max) {
        minScale = min;
        maxScale = Math.max(min, max);
        setScale(scale);
    }

    public void setRanderFps(int fps) {
        renderFps = fps;
    }

    public void set(Bitmap bmp) {
        if (bmp == null) return;
        frame = bmp;
        long now = System.currentTimeMillis();
        synchronized (frameTimes) {
            frameTimes.addLast(now);
            while (frameTimes.size() > 1 && now - frameTimes.peekFirst() > 1000) frameTimes.pollFirst();
        }
        Recorder rec = recorder;
        if (rec != null) rec.frames.offer(bmp);
        if (bAutoRander) postInvalidate();
    }

    /** A raw RGBA frame of w x h. */
    public void set(byte[] data, int w, int h) {
        set(data, w, h, 0);
    }

    /** A raw frame: fmt 2 is NV21 (YUV 4:2:0), anything else RGBA. */
    public void set(byte[] data, int w, int h, int fmt) {
        if (data == null || w <= 0 || h <= 0) return;
        int[] argb = new int[w * h];
        if (fmt == 2) {
            if (data.length < w * h * 3 / 2) return;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int yy = (data[y * w + x] & 0xff) - 16;
                    int uv = w * h + (y >> 1) * w + (x & ~1);
                    int v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
                    int r = clamp((int) (1.164f * yy + 1.596f * v));
                    int g = clamp((int) (1.164f * yy - 0.813f * v - 0.391f * u));
                    int b = clamp((int) (1.164f * yy + 2.018f * u));
                    argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
        } else {
            if (data.length < w * h * 4) return;
            for (int i = 0; i < w * h; i++) {
                argb[i] = ((data[i * 4 + 3] & 0xff) << 24) | ((data[i * 4] & 0xff) << 16) | ((data[i * 4 + 1] & 0xff) << 8) | (data[i * 4 + 2] & 0xff);
            }
        }
        set(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
    }

    public static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    public void requestRender() {
        postInvalidate();
    }

    public void setRotate(float deg) {
        rotate = deg;
    }

    public void setRotateDx(float d) {
        rotate = (rotate + d) % 360;
    }

    public void setbFollowContentMode(boolean follow) {
        followContentMode = follow;
    }

    public void setScale(float s) {
        scale = Math.max(minScale, Math.min(maxScale, s));
    }

    public float getScale() {
        return scale;
    }

    public void setMirror(boolean mirror, boolean flip) {
        this.mirror = mirror;
        this.flip = flip;
    }

    public void setVr3d(boolean on) {
        vr3d = on;
    }

    public boolean getVr3d() {
        return vr3d;
    }

    public void setSplitScreen(int cols, int rows) {
        splitCols = Math.max(1, cols);
        splitRows = Math.max(1, rows);
    }

    public void setContentMode(int mode) {
        contentMode = mode;
    }

    /** Keeps a filter (lxFilterLookup, lxFilterWaterRipple); filters are not drawn here. */
    public void addFilter(lxFilterBase filter) {
        if (filter != null && !filters.contains(filter)) filters.add(filter);
    }

    /** Frames given during the last second. */
    public int getCurFps() {
        long now = System.currentTimeMillis();
        synchronized (frameTimes) {
            while (!frameTimes.isEmpty() && now - frameTimes.peekFirst() > 1000) frameTimes.pollFirst();
            return frameTimes.size();
        }
    }

    /** Draws bmp into dst with this view's rotation, mirror, scale and content mode. */
    public void drawFrame(Canvas canvas, RectF dst, Bitmap bmp) {
        if (bmp == null || dst.width() <= 0 || dst.height() <= 0) return;
        boolean quarter = Math.abs(Math.round(rotate / 90f)) % 2 == 1;
        float bw = quarter ? bmp.getHeight() : bmp.getWidth(), bh = quarter ? bmp.getWidth() : bmp.getHeight();
        float sx = dst.width() / bw, sy = dst.height() / bh;
        if (contentMode == ContentMode.AspectFit) sx = sy = Math.min(sx, sy);
        else if (contentMode == ContentMode.AspectFill) sx = sy = Math.max(sx, sy);
        Matrix m = new Matrix();
        m.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
        m.postRotate(rotate);
        m.postScale(sx * scale * (mirror ? -1 : 1), sy * scale * (flip ? -1 : 1));
        m.postTranslate(dst.centerX(), dst.centerY());
        canvas.save();
        canvas.clipRect(dst);
        canvas.drawBitmap(bmp, m, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        float w = getWidth(), h = getHeight();
        int cols = vr3d ? 2 : splitCols, rows = vr3d ? 1 : splitRows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                drawFrame(canvas, new RectF(w * c / cols, h * r / rows, w * (c + 1) / cols, h * (r + 1) / rows), frame);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinchDetector.onTouchEvent(event);
        if (!pinchDetector.isInProgress()) tapDetector.onTouchEvent(event);
        return true;
    }

    /** The current picture at w x h, or null without a frame. */
    public Bitmap render(int w, int h) {
        if (frame == null || w <= 0 || h <= 0) return null;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        drawFrame(canvas, new RectF(0, 0, w, h), frame);
        return out;
    }

    /** Writes the current picture, w x h, to path (type 1 JPEG, else PNG). */
    public void snapshot(int w, int h, int type, String path) {
        Bitmap bmp = render(w, h);
        if (bmp == null || path == null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(type == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Hands the current picture, w x h, to cbk as ARGB pixels (what 0), or what -1 without one. */
    public void snapshot(int w, int h, int type, String path, SnapshotCbk cbk) {
        if (cbk == null) {
            snapshot(w, h, type, path);
            return;
        }
        Bitmap bmp = render(w, h);
        if (bmp == null) {
            cbk.onSnapshotCbk(-1, w, h, 0, 0, 4, null, path);
            return;
        }
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap src = frame;
        cbk.onSnapshotCbk(0, w, h, src.getWidth(), src.getHeight(), 4, pixels, path);
    }

    /**
     * Starts recording the frames given from now on, scaled to w x h, into outPath. musicPath is
     * kept but not mixed in here. Returns 0 when started, -2 when the size is beyond what an encoder takes
     * (over 4096 x 2160 pixels), -1 when the file cannot be written or a recording runs.
     */
    public int startARecord(int w, int h, String musicPath, String outPath, boolean flag, Object cbk) {
        if (recorder != null) return -1;
        if (w <= 0 || h <= 0 || (long) w * h > 4096L * 2160L || Math.max(w, h) > 4096) return -2;
        try {
            recorder = new Recorder(w, h, outPath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        recorder.start();
        this.musicPath = musicPath;
        return 0;
    }

    public void stopRecord() {
        Recorder rec = recorder;
        recorder = null;
        if (rec != null) rec.finish();
    }

    /** 0 idle, 2 recording. */
    public int getRecState() {
        return recorder != null ? 2 : 0;
    }

    public long getRecTimeMs() {
        Recorder rec = recorder;
        return rec != null ? System.currentTimeMillis() - rec.startTime : 0;
    }

    /** Writes the frames handed to it, as JPEGs of w x h, on its own thread. */
    public class Recorder extends Thread {
        public final int w, h;
        public final String path;
        public final long startTime = System.currentTimeMillis();
        public final LinkedBlockingQueue<Object> frames = new LinkedBlockingQueue<>();
        public final DataOutputStream out;

        public Recorder(int w, int h, String path) throws IOException {
            super("lxEglView-rec");
            this.w = w;
            this.h = h;
            this.path = path;
            out = new DataOutputStream(new FileOutputStream(path));
            out.writeBytes(REC_MAGIC);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Object item = frames.take();
                    if (item == END) break;
                    long time = System.currentTimeMillis() - startTime;
                    byte[] jpeg = encode((Bitmap) item);
                    out.writeLong(time);
                    out.writeInt(jpeg.length);
                    out.write(jpeg);
                }
                out.close();
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }
        }

        public byte[] encode(Bitmap bmp) {
            Bitmap scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaled);
            canvas.drawColor(Color.BLACK);
            drawFrame(canvas, new RectF(0, 0, w, h), bmp);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, buf);
            scaled.recycle();
            return buf.toByteArray();
        }

        /** Writes the queued frames and closes the file; waits for it. */
        public void finish() {
            frames.offer(END);
            try {
                join(5000);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
