package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom slider: an lxSlider whose value is the picture scale itself, 1.0 to 5.9 (the video
 * view's limits), with no snapping. Touches are passed on to listener with lxSlider's event type
 * (0 up, 1 down, 2 move); setSclValue moves the thumb without telling the listener, so a pinch
 * reported back to the slider does not loop.
 */
public class lxSclSlider extends lxSlider implements lxSlider.SliderListener {
    public interface Listener {
        void onSclSliderChanged(lxSclSlider slider, int sclType);
    }

    // This slider's own listener; lxSlider's listener is this object, which forwards.
    public lxSclSlider.Listener listener = null;

    public lxSclSlider(Context context) {
        super(context);
        initScl();
    }

    public lxSclSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScl();
    }

    public lxSclSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScl();
    }

    public final void initScl() {
        super.listener = this;
        setDxVl(0);
        setRange(1.0f, 5.9f);
    }

    @Override
    public void onSliderAction(lxSlider sl, int evType) {
        if (listener != null) listener.onSclSliderChanged(this, evType);
    }

    public void setSclValue(float scale, int evType) {
        setValue(scale);
    }
}
