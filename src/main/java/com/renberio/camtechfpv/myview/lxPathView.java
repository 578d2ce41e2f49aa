/*
 * Keeps the trail as screen points, and the run position as marker plus segIdx, the index of the
 * point where the current segment starts. A lift starts step, which moves the marker by a fixed
 * distance, across several short segments if needed, and passes each heading to report. report
 * redraws, notifies and queues stepper again, so steps chain until step runs out of segments or
 * reset removes the queued step. Touches and queued steps both run on the UI thread, so the fields
 * need no locking.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Path flight. The finger draws a trail; when it lifts, a marker runs along the trail (a 1/80 of
 * the shorter side every 50 ms) and each step reports the heading it runs in through listener, as a
 * vector 25 long with y pointing forward (up the screen). When the marker reaches the end (0, 0) is
 * reported. reset() drops the trail and stops reporting.
 */
public class lxPathView extends View {
    public interface Listener {
        void onPathChanged(lxPathView pathView, PointF point);
    }

    public static final long STEP_MS = 50L;
    public static final float VECTOR_LEN = 25.0f;

    public lxPathView.Listener listener = null;
    public final ArrayList<PointF> points = new ArrayList<>();
    public final PointF marker = new PointF();
    /**
     * -1 when idle; during a run the marker lies between points[segIdx] and points[segIdx + 1].
     */
    public int segIdx = -1;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public lxPathView(Context context) {
        super(context);
        initView();
    }

    public lxPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public lxPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        paint.setStrokeWidth(6.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void reset() {
        // The queued step is removed first so no report follows a reset.
        removeCallbacks(stepper);
        points.clear();
        segIdx = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any run and starts a fresh trail.
                reset();
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                points.add(new PointF(event.getX(), event.getY()));
                segIdx = 0;
                // The run starts at the first trail point, and the first heading is sent at once.
                marker.set(points.get(0));
                step();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the trail without any report.
                reset();
                break;
        }
        return true;
    }

    // Moves the marker one step along the trail and reports the heading of the segment it is on.
    public final void step() {
        // Distance budget for this step: 1/80 of the shorter side, at least 1 px; a 1080 px side
        // gives 13.5.
        float left = Math.max(1.0f, Math.min(getWidth(), getHeight()) / 80.0f);
        while (segIdx >= 0 && segIdx < points.size() - 1) {
            PointF to = points.get(segIdx + 1);
            float dx = to.x - marker.x, dy = to.y - marker.y;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            // The segment end is within reach: jump to it and spend the rest of the budget on the
            // next segment. Repeated points give zero-length segments, which are skipped without a
            // report.
            if (len <= left) {
                marker.set(to);
                segIdx++;
                left -= len;
                // The budget was used up exactly at a point: report the heading of the segment
                // just finished.
                if (len > 0 && left <= 0) {
                    report(dx / len * VECTOR_LEN, -dy / len * VECTOR_LEN);
                    return;
                }
                continue;
            }
            // Example: marker at (0, 0), next point (30, 40), budget 13.5. The length is 50, the
            // marker moves to (8.1, 10.8) and the report is (15, −20); y is negated because screen
            // y grows downward.
            marker.offset(dx / len * left, dy / len * left);
            report(dx / len * VECTOR_LEN, -dy / len * VECTOR_LEN);
            return;
        }
        // Reached only once the trail is used up; the segIdx check sends the zero report once per
        // run. A tap without movement gives two equal points, so the run ends at once with only
        // this report.
        if (segIdx >= 0) {
            segIdx = -1;
            invalidate();
            if (listener != null) listener.onPathChanged(this, new PointF(0.0f, 0.0f));
        }
    }

    public final void report(float x, float y) {
        invalidate();
        if (listener != null) listener.onPathChanged(this, new PointF(x, y));
        postDelayed(stepper, STEP_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least one segment is needed; the marker shows only during a run.
        if (points.size() < 2) return;
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) path.lineTo(points.get(i).x, points.get(i).y);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF00FF66);
        canvas.drawPath(path, paint);
        if (segIdx >= 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFF3333);
            canvas.drawCircle(marker.x, marker.y, 12.0f, paint);
        }
    }
}
