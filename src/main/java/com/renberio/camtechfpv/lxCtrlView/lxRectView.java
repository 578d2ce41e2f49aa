/*
 * Keeps both boxes and their present flags under one lock, the rect object, so a tracking thread
 * can update them while onDraw reads them on the UI thread. Each setter stores its box, marks it
 * present and requests a redraw. clear hides both boxes without resetting the stored values. Boxes
 * are scaled by the current width and height only when drawn, so they stay valid across size
 * changes.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the tracked palm or person over the picture: the box the device reported (setRawRect)
 * and the smoothed one (setRect), both in 0..1 of the view with the origin at the top left. The
 * setters may come from any thread. A tap is reported to listener as a point in 0..1 of the view.
 */
public class lxRectView extends View {
    public interface RectViewListener {
        void onRectViewClick(PointF ptRelPrst);
    }

    /**
     * When null, taps are consumed without a report.
     */
    public RectViewListener listener = null;
    public final RectF rawRect = new RectF();
    public final RectF rect = new RectF();
    /**
     * Guarded by the rect lock; a box is drawn only if its setter has run since the last clear.
     */
    public boolean hasRawRect = false, hasRect = false;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxRectView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public lxRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public lxRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
    }

    public static lxRectView create(Context context, ViewGroup parent) {
        lxRectView view = new lxRectView(context);
        if (parent != null) parent.addView(view);
        return view;
    }

    public void setRawRect(float l, float t, float r, float b) {
        synchronized (rect) {
            rawRect.set(l, t, r, b);
            hasRawRect = true;
        }
        // postInvalidate rather than invalidate, because callers may be off the UI thread.
        postInvalidate();
    }

    public void setRect(float l, float t, float r, float b) {
        synchronized (rect) {
            rect.set(l, t, r, b);
            hasRect = true;
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (rect) {
            hasRawRect = false;
            hasRect = false;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The stroke is 1/200 of the shorter side, at least 2 px; a 1080 px short side gives 5.4
        // px.
        paint.setStrokeWidth(Math.max(2.0f, Math.min(w, h) / 200));
        synchronized (rect) {
            if (hasRawRect) {
                // The raw box is drawn first, so the smoothed box draws on top where they overlap.
                paint.setColor(0x80FFFF00);
                canvas.drawRect(rawRect.left * w, rawRect.top * h, rawRect.right * w, rawRect.bottom * h, paint);
            }
            if (hasRect) {
                paint.setColor(0xFF00FF00);
                canvas.drawRect(rect.left * w, rect.top * h, rect.right * w, rect.bottom * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift reports, so each tap reports once; the size check avoids dividing by zero
        // before layout. A lift at (540, 270) in a 1080×540 view reports (0.5, 0.5).
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.onRectViewClick(new PointF(event.getX() / getWidth(), event.getY() / getHeight()));
        }
        // Consumes every event, including the down, so the matching up is delivered here.
        return true;
    }
}
