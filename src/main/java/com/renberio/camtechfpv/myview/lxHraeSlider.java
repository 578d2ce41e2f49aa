/*
 * Holds the stick's state as xValue and yValue in range units and derives all drawing from it.
 * updateKnob turns the percentages into a knob frame around centerX and centerY. layoutPad
 * recomputes the pad, arrow and knob frames from the last pixel size and ofst, then places the
 * knob. Touch handling, setPosition, setEnMg, applyGyoState and refresh each write the values and
 * then call updateKnob, but only the touch path notifies listener. xValue and yValue are volatile
 * so another thread can read the percentages while the UI thread writes them. Every write passes
 * through clampX or clampY except the resets to the centre, which any edge setting allows.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppUtils;

/**
 * A two-axis stick. Anywhere in its frame a drag moves the knob from where it stood by the finger's
 * travel, half a pad size giving half the range; Y grows upward. getXPercent/getYPercent give 0..1
 * with 0.5 at rest. On release X goes back to the centre, and Y too while middleEyVl is on (off, it
 * stays where it was left, like a throttle). With gyoEnabled the knob follows setPosition and
 * touches are left to the views below. The pad is 0.7 of the shorter side, centred, moved by ofst
 * times the pad size. Values live in range units, so it works before it is laid out.
 */
public class lxHraeSlider extends FrameLayout {
    public interface Listener {
        void onEaSliderChanged(lxHraeSlider slider, lxHraeSlider.Event event);
    }

    public enum Event { Down, Move, Up }

    public static class Offset {
        public float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    // Which ways the knob may leave the centre
    public static class EdgeEnable {
        /**
         * A false flag pins that side at the centre: with bottom off on a 0..100 Y range, Y cannot
         * go below 50.
         */
        public boolean left, top, right, bottom;

        public EdgeEnable(boolean left, boolean top, boolean right, boolean bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public Context context = null;
    public lxHraeSlider.Listener listener = null;
    public FrameLayout padView = null;
    public FrameLayout knobView = null;
    public TextView upArrow, downArrow, leftArrow, rightArrow;

    public float viewWidth = 0.0f, viewHeight = 0.0f;
    /**
     * Pixel geometry set by layoutPad. All of it is zero before the first explicit size, so
     * updateKnob then places a zero-size knob at the top left.
     */
    public float padSize = 0.0f, knobSize = 0.0f, centerX = 0.0f, centerY = 0.0f;
    /**
     * Each range needs min < max, since getXPercent and getYPercent divide by its width; the
     * setters put the ends in order.
     */
    public float xMin = 0.0f, xMax = 100.0f, yMin = 0.0f, yMax = 100.0f;
    public volatile float xValue = 50.0f, yValue = 50.0f;
    public lxHraeSlider.Offset ofst = new lxHraeSlider.Offset(0.0f, 0.0f);
    public lxHraeSlider.EdgeEnable enMg = new lxHraeSlider.EdgeEnable(true, true, true, true);
    /**
     * Hides only the four arrows; the pad and knob stay.
     */
    public boolean bHidden = false;
    /**
     * On: Y snaps back to the centre on release. Off: Y keeps its last value.
     */
    public boolean middleEyVl = true;
    /**
     * Set directly, with no side effect; call applyGyoState after changing it to recentre the
     * knob.
     */
    public boolean gyoEnabled = false;
    public boolean touching = false;
    /**
     * Finger position and values at ACTION_DOWN form the base every move is measured from, so the
     * knob moves relative to where it stood rather than jumping to the finger.
     */
    public float downX, downY, downXValue, downYValue;

    public lxHraeSlider(Context context) {
        super(context);
        initViews(context);
    }

    public lxHraeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxHraeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.padView = new FrameLayout(context);
        addView(this.padView);
        // The arrows are added after the pad and before the knob, so the knob draws over them.
        this.upArrow = createArrow("\u25B2");
        this.downArrow = createArrow("\u25BC");
        this.leftArrow = createArrow("\u25C0");
        this.rightArrow = createArrow("\u25B6");
        this.knobView = new FrameLayout(context);
        addView(this.knobView);
    }

    public final TextView createArrow(String text) {
        TextView tv = new TextView(this.context);
        tv.setText(text);
        tv.setTextColor(0xFFFFFFFF);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 0, 0, 0);
        addView(tv);
        return tv;
    }

    public float getXPercent() {
        // For example, xValue 75 on a 0..100 range gives 0.75.
        return (xValue - xMin) / (xMax - xMin);
    }

    public float getYPercent() {
        return (yValue - yMin) / (yMax - yMin);
    }

    public final float xCenter() {
        return (xMin + xMax) / 2;
    }

    public final float yCenter() {
        return (yMin + yMax) / 2;
    }

    public final float clampX(float v) {
        // A disabled side narrows the bound on that side to the centre.
        float lo = enMg.left ? xMin : xCenter(), hi = enMg.right ? xMax : xCenter();
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public final float clampY(float v) {
        // Y grows upward, so bottom guards the minimum and top guards the maximum.
        float lo = enMg.bottom ? yMin : yCenter(), hi = enMg.top ? yMax : yCenter();
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public void setXRange(float min, float max) {
        this.xMin = Math.min(min, max);
        this.xMax = Math.max(min, max);
        // A new range recentres the value rather than rescaling it.
        this.xValue = xCenter();
        updateKnob();
    }

    public void setYRange(float min, float max) {
        this.yMin = Math.min(min, max);
        this.yMax = Math.max(min, max);
        this.yValue = yCenter();
        updateKnob();
    }

    public void setOfst(lxHraeSlider.Offset ofst) {
        this.ofst = ofst;
        // Only the geometry moves; the values stay.
        layoutPad();
    }

    public void setEnMg(lxHraeSlider.EdgeEnable enMg) {
        this.enMg = enMg;
        // Re-clamps the current values, so a side that was just disabled pulls the knob back to
        // the centre.
        setPosition(xValue, yValue);
    }

    public void setbHidden(boolean bHidden) {
        this.bHidden = bHidden;
        int vsb = bHidden ? GONE : VISIBLE;
        upArrow.setVisibility(vsb);
        downArrow.setVisibility(vsb);
        leftArrow.setVisibility(vsb);
        rightArrow.setVisibility(vsb);
    }

    public void setMiddleEyVl(boolean middleEyVl) {
        this.middleEyVl = middleEyVl;
    }

    /**
     * Values in range units, e.g. 50±10·tilt on a 0..100 stick.
     */
    public void setPosition(float x, float y) {
        this.xValue = clampX(x);
        this.yValue = clampY(y);
        updateKnob();
    }

    // The stick rests at its centre whenever tilt control starts or stops.
    public void applyGyoState() {
        // Clearing touching means later moves of a finger still held down are ignored until a new
        // down arrives.
        this.touching = false;
        this.xValue = xCenter();
        this.yValue = yCenter();
        updateKnob();
    }

    // Applies the release rule again, e.g. after setMiddleEyVl.
    public void refresh() {
        // While a finger or tilt control owns the stick, the values are left alone and only the
        // knob is redrawn.
        if (!touching && !gyoEnabled) {
            this.xValue = xCenter();
            if (middleEyVl) this.yValue = yCenter();
        }
        updateKnob();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the views below.
        if (gyoEnabled) return false;
        // Before layout padSize is 0, so half falls back to 0.35 of the shorter view side, at
        // least 0.5 px, which keeps the divisions below finite.
        float half = (padSize > 0 ? padSize : Math.max(1.0f, Math.min(viewWidth, viewHeight) * 0.7f)) / 2;
        Event ev;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = event.getX();
                downY = event.getY();
                downXValue = xValue;
                downYValue = yValue;
                ev = Event.Down;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves without a down seen here, for example after applyGyoState, are ignored.
                if (!touching) return true;
                // Half a pad of travel covers half the range. On 0..100 with half = 100 px,
                // dragging 50 px right from 50 gives 50 + 25 = 75; the clamp stops at the bounds.
                xValue = clampX(downXValue + (event.getX() - downX) / half * (xMax - xMin) / 2);
                // Screen Y grows downward, so the travel is subtracted to make upward movement
                // positive.
                yValue = clampY(downYValue - (event.getY() - downY) / half * (yMax - yMin) / 2);
                ev = Event.Move;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                xValue = xCenter();
                if (middleEyVl) yValue = yCenter();
                ev = Event.Up;
                break;
            // Other actions, such as a second finger, change nothing and send no event.
            default:
                return true;
        }
        updateKnob();
        if (listener != null) listener.onEaSliderChanged(this, ev);
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes such as MATCH_PARENT leave the last pixel size in place.
        if (params.width < 0 || params.height < 0) return;
        this.viewWidth = params.width;
        this.viewHeight = params.height;
        layoutPad();
    }

    public final void layoutPad() {
        // For example, a 400×300 view gives a 210 px pad, an 84 px knob and 42 px arrows with 25.2
        // px glyphs.
        padSize = 0.7f * Math.min(viewWidth, viewHeight);
        knobSize = 0.4f * padSize;
        // ofst.x = 0.5 shifts the pad right by half its size.
        centerX = viewWidth / 2 + ofst.x * padSize;
        centerY = viewHeight / 2 + ofst.y * padSize;
        float arrow = 0.2f * padSize;
        float left = centerX - padSize / 2, top = centerY - padSize / 2;
        AppUtils.setViewFrameWithMargins(left, top, padSize, padSize, padView);
        AppUtils.setRoundBackground(0x33FFFFFF, 2, 0xAAFFFFFF, padSize / 2, padView);
        AppUtils.setViewFrameWithMargins(centerX - arrow / 2, top, arrow, arrow, upArrow);
        AppUtils.setViewFrameWithMargins(centerX - arrow / 2, top + padSize - arrow, arrow, arrow, downArrow);
        AppUtils.setViewFrameWithMargins(left, centerY - arrow / 2, arrow, arrow, leftArrow);
        AppUtils.setViewFrameWithMargins(left + padSize - arrow, centerY - arrow / 2, arrow, arrow, rightArrow);
        for (TextView tv : new TextView[]{upArrow, downArrow, leftArrow, rightArrow}) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrow * 0.6f);
        }
        AppUtils.setRoundBackground(0xCCFFFFFF, 0, 0, knobSize / 2, knobView);
        updateKnob();
    }

    public final void updateKnob() {
        if (knobView == null) return;
        // Percent 0.5 puts the knob's centre on centerX, and 0 or 1 puts it on the pad's edge.
        // With centerX 200, pad 210 and knob 84, an X percent of 1 gives kx = 200 + 105 − 42 =
        // 263, so the knob's centre is at 305. Y is subtracted so higher values sit higher.
        float kx = centerX + (getXPercent() - 0.5f) * padSize - knobSize / 2;
        float ky = centerY - (getYPercent() - 0.5f) * padSize - knobSize / 2;
        AppUtils.setViewFrameWithMargins(kx, ky, knobSize, knobSize, knobView);
    }
}
