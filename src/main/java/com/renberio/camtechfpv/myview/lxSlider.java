/*
 * Horizontal value slider built from three child frames: a back track, a front fill track and a
 * round thumb, drawn in that order inside this frame. Touch moves are turned into a value along
 * the track. setValue is the single path that clamps, snaps to the step, repositions the fill and
 * thumb and reapplies the rounded colors. Geometry comes only from explicit pixel sizes given
 * through setLayoutParams. setRange and setLayoutParams both re-run setValue so the thumb follows
 * range and size changes.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.AppUtils;
import unnamed.LogUtil;

public class lxSlider extends FrameLayout {
    public Context context = null;
    public View rootLayout = null;
    public FrameLayout trackFront = null;
    public FrameLayout trackBack = null;
    public FrameLayout thumb = null;
    /**
     * Notified on press, drag and release; may stay null, and every call site checks it before
     * use.
     */
    public lxSlider.SliderListener listener = null;

    //////////////////////////////////
    ///// 内部数据

    public float viewHeight = 0.0f;
    public float viewWidth = 0.0f;
    public float thumbWidth = 40.0f;
    public float thumbHeight = 40.0f;
    public float trackHeight = 6.0f;
    public float trackWidth = 0.0f;
    public int thumbColor = 0xFF9B00FD;
    public int frontColor = 0xFF9B00FD;
    public int backColor = 0xFFB9B9B9;
    public float maxValue = 1.0f;
    public float minValue = 0.0f;
    /**
     * Stored only after setValue has clamped it to [minValue, maxValue] and snapped it to the
     * step.
     */
    public float value = 0.0f;
    public boolean enabled = true;
    /**
     * A step of zero turns snapping off. With the default range 0 to 1 and step 1, every value
     * snaps to either 0 or 1.
     */
    public float step = 1.0f;

    public interface SliderListener{
        void onSliderAction(lxSlider sl, int evType);   // 0-为松开事件 1- 为按下事件 2- 为移动事件
    }


    public lxSlider(Context context) {
        super(context);
        initViews(context);
    }
    public lxSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    ////////////////////////////////////////
    ////// Other Method
    ///////////////////////////////////////

    // 创建lxSlider对象
    public static lxSlider create(Context context, ViewGroup vg,
                                  float minValue, float maxValue,
                                  int thumbColor, int trackColor, lxSlider.SliderListener listener){
        // thumbColor colors both the thumb and the front fill; trackColor colors only the back
        // track. Geometry stays unset until the view gets layout params with explicit pixel sizes.
        lxSlider sl = new lxSlider(context);
            sl.setRange(minValue, maxValue);
            sl.listener = listener;
            sl.setColors(thumbColor, thumbColor, trackColor);
        if (vg != null) vg.addView(sl);
        return sl;
    }

    // 该Initialization方法负责创建内部视图
    public final void initViews(Context context) {
        this.context = context;
        this.rootLayout = new FrameLayout(context);
        addView(this.rootLayout);
        // Children are added back to front, so the thumb, added last, draws over both tracks.
        this.trackBack = new FrameLayout(this.context);
        addView(this.trackBack);
        this.trackFront = new FrameLayout(this.context);
        addView(this.trackFront);
        this.thumb = new FrameLayout(this.context);
        addView(this.thumb);
        // Applies the default color set; the corner radii here still come from the initial size
        // defaults of 6 and 40.
        setSwQjBgColor(0);
    }

    public final float snapToStep(float value){
        if (step == 0)  // 未设置步进就直接返回
            return value;
        // Rounds to the nearest whole number of steps: with step 0.5, a value of 1.3 gives
        // round(2.6) = 3 and returns 1.5.
        return Math.round(value / step) * step;
    }


    public void setRange(float min, float max){
        // Arguments may come in either order and are sorted here; the current value is then
        // re-clamped to the new range.
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
        setValue(this.value);
    }
    public void setColors(int thumbColor, int frontColor, int backColor){
        this.frontColor = frontColor;
        this.backColor = backColor;
        this.thumbColor = thumbColor;
        applyColors();
    }
    /**
     * Each corner radius is half the part's height, giving pill-shaped tracks and a round thumb.
     * Recomputed on every call because the heights change with layout.
     */
    public final void applyColors(){
        AppUtils.setRoundBackground(backColor, 0, 0, trackHeight / 2,
                trackBack);
        AppUtils.setRoundBackground(frontColor, 0, 0, trackHeight / 2,
                trackFront);
        AppUtils.setRoundBackground(thumbColor, 0, 0, thumbHeight / 2,
                thumb);
    }

    public float getDxVl(){
        return this.step;
    }
    public float getMaxValue(){
        return this.maxValue;
    }
    public float getMinValue(){
        return this.minValue;
    }
    public float getPercent() {
        // Fraction of the range covered by value: 0 at minValue and 1 at maxValue.
        return (value - minValue) / (maxValue - minValue);
    }
    public float getValue(){
        return this.value;
    }


    ////////////////////////////////////////
    ////// OverWrite Method
    ///////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A disabled slider returns false, so it does not claim the gesture and the rest of that
        // gesture is not delivered here.
        if (!enabled) {
            return false;
        }
        float rawX = event.getX();

        int evAction = event.getAction();
        switch (evAction) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release and cancel both commit the last finger position and report event type 0.
                // The finger marks the thumb centre: with trackWidth 400 and thumbWidth 40, x =
                // 200 gives 180 / 360 = 0.5, halfway through the range before clamping and
                // snapping.
                float upThumbX = rawX - thumbWidth / 2;
                float upTravel = trackWidth -thumbWidth;
                float upPercent = upThumbX / upTravel;
                float upValue  = (maxValue - minValue) * upPercent + minValue;
                setValue(upValue);
                if (listener != null) listener.onSliderAction(this, 0);
                break;
            case MotionEvent.ACTION_DOWN:
                // A press only reports; the value first changes on the next move or release.
                if (listener != null) listener.onSliderAction(this, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveThumbX = rawX - thumbWidth / 2;
                float moveTravel = trackWidth -thumbWidth;
                float movePercent = moveThumbX / moveTravel;
                float moveValue  = (maxValue - minValue) * movePercent + minValue;
                setValue(moveValue);
                if (listener != null) listener.onSliderAction(this, 2);
                break;
        }
        // Returning true claims the whole gesture so move and up events keep arriving.
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        // Negative sizes are the MATCH_PARENT and WRAP_CONTENT markers, so only explicit pixel
        // sizes update the geometry.
        if (layoutParams.width<0 || layoutParams.height<0) return;
        this.viewWidth = layoutParams.width;
        this.viewHeight = layoutParams.height;
        this.trackWidth = viewWidth;
        // The track is 4% of the height but at least 6 px, and the thumb is a square 30% of the
        // height: a height of 100 gives a 6 px track and a 30 px thumb.
        this.trackHeight = Math.max(viewHeight * 0.04f, 6);
        this.thumbHeight = this.thumbWidth = this.viewHeight * 0.3f;
        ///////////////////////////////////////
        AppUtils.setViewFrameWithMargins((viewWidth -trackWidth)/2,
                (viewHeight - trackHeight)/2, trackWidth, trackHeight, trackFront);
        AppUtils.setViewFrameWithMargins((viewWidth -trackWidth)/2,
                (viewHeight - trackHeight)/2, trackWidth -2, trackHeight, trackBack);
        // Repositions the thumb and fill for the new size.
        setValue(this.value);
    }

    //////////////////////////////////////////////
    ///// 自定义设置方法
    //////////////////////////////////////////////
    public void setDxVl(float step){
        this.step = step;
    }
    public void setEnable(boolean enable){
        this.enabled = enable;
        setAlpha(this.enabled ? 1.0f : 0.3f);
        setClickable(this.enabled);
    }
    public void setSwQjBgColor(int mode) {
        // Mode 0 restores the field defaults. Mode 1 uses the default back color for all three
        // parts. Any other mode swaps the default front and back colors between the two tracks.
        if (mode == 0) {
            setColors(0xFF9B00FD, 0xFF9B00FD, 0xFFB9B9B9);
        } else if (mode == 1) {
            setColors(0xFFB9B9B9, 0xFFB9B9B9, 0xFFB9B9B9);
        } else {
            setColors(0xFF9B00FD, 0xFFB9B9B9, 0xFF9B00FD);
        }
    }

    public void setValue(float v) {
        // 限定进度在范围之内
        if (v <= minValue) {
            v = minValue;
        } else if (v >= maxValue) {
            v = maxValue;
        }
        // 对进度进行步进处理
        value = snapToStep(v);
        // The thumb's left edge travels over trackWidth minus thumbWidth, so the thumb stays
        // inside the track. The fill then runs from 0 to the thumb centre: percent 0.25 on a 400
        // px track with a 40 px thumb gives offX 90 and a 110 px fill.
        float offX = getPercent() * (this.trackWidth-this.thumbWidth);
        LogUtil.print("lxSclSlider", "setValue vl: %10.2f/%10.2f  pc:%5.2f   ofx:%8.2f/%8.2f  [%.1f~%.1f]",
                v, value, getPercent() , offX, this.trackWidth-this.thumbWidth,
                this.minValue, this.maxValue);
        AppUtils.setViewFrameWithMargins(0, (viewHeight - trackHeight)/2,
                offX + thumbWidth / 2, trackHeight, trackFront);
        AppUtils.setViewFrameWithMargins(offX, (viewHeight - thumbHeight)/2,
                thumbWidth, thumbHeight, thumb);
        applyColors();
    }

}
