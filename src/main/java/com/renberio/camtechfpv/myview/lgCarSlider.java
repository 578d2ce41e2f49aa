package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The trim slider: an lx2bSlider (−/+ buttons, a thumb, 0..64 starting at 32) that reports a
 * user change to its CarSliderListener with the new value. setValue does not report.
 */
public class lgCarSlider extends lx2bSlider implements lx2bSlider.OnValueChangeListener {
    public interface CarSliderListener {
        void onSliderChanged(lgCarSlider slider, float value);
    }

    // This slider's own listener; lx2bSlider's listener is this object, which forwards.
    public CarSliderListener listener = null;

    public lgCarSlider(Context context) {
        super(context);
        ((lx2bSlider) this).listener = this;
    }

    public lgCarSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((lx2bSlider) this).listener = this;
    }

    public lgCarSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((lx2bSlider) this).listener = this;
    }

    public static lgCarSlider create(Context context, ViewGroup vg, float minValue, float maxValue, CarSliderListener listener) {
        lgCarSlider sl = new lgCarSlider(context);
        sl.minValue = Math.min(minValue, maxValue);
        sl.maxValue = Math.max(minValue, maxValue);
        sl.setValue(sl.value);
        sl.listener = listener;
        if (vg != null) vg.addView(sl);
        return sl;
    }

    @Override
    public void onValueChanged(lx2bSlider slider) {
        if (listener != null) listener.onSliderChanged(this, value);
    }

    public float getValue() {
        return value;
    }

    public float getSeekPrecent() {
        return getPercent();
    }

    public void setTextVsb(boolean isShow) {
        setTitleShow(isShow);
    }
}
