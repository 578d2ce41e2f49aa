package com.torsavik;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A photo page: the image fits the view (FIT_CENTER), a pinch or a double tap zooms it up to
 * maxScale, and a drag pans it while zoomed. A zoomed image that can still move sideways reports
 * that it can scroll, so the pager pages only when the image is not zoomed or is at its edge.
 */
public class PhotoView extends ImageView {
    public float maxScale = 4.0f;
    public float doubleTapScale = 2.5f;
    public float curScale = 1.0f;
    public final Matrix zoomMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        initViews(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(curScale > 1.0f ? 1.0f / curScale : doubleTapScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (curScale > 1.0f) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyZoom();
                }
                return true;
            }
        });
    }

    public final void zoomBy(float factor, float fx, float fy) {
        float scale = Math.max(1.0f, Math.min(maxScale, curScale * factor));
        zoomMatrix.postScale(scale / curScale, scale / curScale, fx, fy);
        curScale = scale;
        if (curScale <= 1.001f) {
            curScale = 1.0f;
            zoomMatrix.reset();
        }
        applyZoom();
    }

    /** The image rectangle on screen at the current zoom, or null when there is nothing to show. */
    public final RectF getImageRect(Matrix m) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() <= 0)
            return null;
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postConcat(zoomMatrix);
        m.mapRect(src);
        return src;
    }

    /** Keeps the zoomed image covering the view (or centred on an axis where it is smaller). */
    public final void applyZoom() {
        Matrix m = new Matrix();
        RectF r = curScale > 1.0f ? getImageRect(m) : null;
        if (r == null) {
            super.setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        float w = getWidth(), h = getHeight();
        float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : (r.left > 0 ? -r.left : (r.right < w ? w - r.right : 0));
        float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : (r.top > 0 ? -r.top : (r.bottom < h ? h - r.bottom : 0));
        zoomMatrix.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = curScale > 1.0f ? getImageRect(new Matrix()) : null;
        if (r == null)
            return false;
        return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // A second finger belongs to the pinch, not to the pager.
        if (ev.getPointerCount() > 1 && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix != null && curScale > 1.0f)
            zoomBy(1.0f / curScale, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }
}
