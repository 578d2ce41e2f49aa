/*
 * Puts one swappable control overlay behind a fixed set of calls, so ActCtrl can read and drive
 * the controls without knowing which kind is showing. setViewType builds and swaps the overlay,
 * and setLayoutParams records the pixel size the overlay is framed at. Nearly every other method
 * forwards one call to whatever overlay ctrlView holds at that moment. ctrlView is never null
 * after construction, because init always builds a first overlay and setViewType only ever
 * replaces it, so the forwarding methods need no null checks. The crosshair is drawn by this view
 * itself, beneath its child overlay.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.AppUtils;

/**
 * The control overlay ActCtrl holds. It keeps one overlay of the current ViewType (a Uav overlay
 * until setViewType says otherwise), hands it the host's CtrlViewListener and passes the host's
 * calls on to it. Its own size goes to the overlay in pixels, and again after a type switch. It
 * draws the crosshair and takes no touches itself, so taps the overlay leaves pass to the views
 * below.
 */
public class lxCtrlView extends FrameLayout {
    /**
     * Uav builds an lxUavCtrlView and Fld builds an lxFldCtrlView; setViewType compares the
     * requested type with the current overlay's getViewType.
     */
    public enum ViewType { elxCtrlViewTypeUav, elxCtrlViewTypeFld }

    /**
     * Kept for setViewType, which builds overlays long after the constructor has run.
     */
    public Context context = null;
    // Read by ActCtrl's loop thread too
    public volatile lxBasicView ctrlView = null;
    /**
     * Stored here as well as on the overlay, so each overlay that setViewType builds later gets
     * the same listener; null until setCallback.
     */
    public CtrlViewListener callback = null;
    /**
     * Read by onDraw; off by default, so no crosshair shows until setCollimatorVsib(true).
     */
    public boolean collimatorVsib = false;
    /**
     * Last explicit pixel size from setLayoutParams; zero until then, which tells setViewType not
     * to frame a new overlay yet.
     */
    public float viewWidth = 0.0f, viewHeight = 0.0f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxCtrlView(Context context) {
        super(context);
        init(context);
    }

    public lxCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxCtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        // ViewGroups skip onDraw by default, so without this the crosshair would never be drawn.
        setWillNotDraw(false);
        paint.setColor(0xB0FFFFFF);
        // Must come after context is set, since setViewType builds the overlay with it; callback
        // is still null here, so the first overlay has no listener until setCallback.
        setViewType(ViewType.elxCtrlViewTypeUav);
    }

    /**
     * Builds a new overlay only when the type changes, so the host may call it as often as it
     * likes. The old overlay's button thread is stopped.
     */
    public void setViewType(ViewType type) {
        lxBasicView old = ctrlView;
        // Same type: nothing is rebuilt, and the existing overlay keeps its button states.
        if (old != null && old.getViewType() == type) return;
        lxBasicView view = type == ViewType.elxCtrlViewTypeFld ? new lxFldCtrlView(context) : new lxUavCtrlView(context);
        // Hands over the stored listener so callbacks keep reaching the host after a switch.
        view.ctrlListener = callback;
        if (old != null) {
            old.advanceRunState();
            removeView(old);
        }
        addView(view);
        // Assigned only after the swap, so until then ctrlView still points at the old overlay.
        ctrlView = view;
        // During init, for example, no size is known yet; setLayoutParams frames the overlay once
        // a size arrives.
        if (viewWidth > 0 && viewHeight > 0) {
            AppUtils.setViewFrameWithMargins(0, 0, viewWidth, viewHeight, view);
        }
    }

    public void setCallback(CtrlViewListener callback) {
        // Stored first so any overlay that setViewType builds later gets it too.
        this.callback = callback;
        ctrlView.ctrlListener = callback;
    }

    public void setCollimatorVsib(boolean vsb) {
        collimatorVsib = vsb;
        // Requests a redraw so onDraw picks up the new flag.
        invalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only explicit pixel sizes are used; negative values such as MATCH_PARENT leave the last
        // size and the overlay frame as they were.
        if (params.width < 0 || params.height < 0) return;
        viewWidth = params.width;
        viewHeight = params.height;
        AppUtils.setViewFrameWithMargins(0, 0, viewWidth, viewHeight, ctrlView);
    }

    // A small cross at the centre of the picture
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!collimatorVsib) return;
        float cx = getWidth() / 2.0f, cy = getHeight() / 2.0f;
        // The arm is 4% of the shorter side: a 1920×1080 view gets arms of 43.2 px around (960,
        // 540) and a stroke of max(2, 4.32) = 4.32 px. The 2 px floor keeps the cross visible on
        // small views.
        float arm = Math.min(getWidth(), getHeight()) * 0.04f;
        paint.setStrokeWidth(Math.max(2.0f, arm / 10));
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
    }

    /**
     * Only the current overlay is advanced; overlays replaced earlier were already advanced in
     * setViewType.
     */
    public void release() {ctrlView.advanceRunState();}

    /**
     * Offline disables the overlay's controls; going back online enables them.
     */
    public void setOffline(boolean offline) {ctrlView.setEnabledState(!offline);}

    // Selects the button without asking the host: the host calls this from its own hvCam handler.
    public void setHvCamBtnState(boolean state) {ctrlView.setHvCamSel(state);}
    public boolean getHvCamBtnState() {return ctrlView.getHvCamBtnState();}
    /**
     * Auto-rotation follows the hvCam button, so this returns the same value as getHvCamBtnState.
     */
    public boolean isAutoRotate() {return ctrlView.getHvCamBtnState();}
    public void setHvCamBtnVisb(boolean vsb) {ctrlView.setHvCamBtnVisb(vsb);}
    /**
     * The switch-camera calls map to the overlay's fbCam members.
     */
    public void setSwCamBtnVisb(boolean vsb) {ctrlView.setFbCamVisb(vsb);}
    public boolean getSwCamBtnState() {return ctrlView.getSwCamBtnState();}
    public void setSceneCamVsb(boolean vsb) {ctrlView.setSceneCamVsb(vsb);}
    public void setSceneIndex(int index) {ctrlView.setSceneCamIndex(index);}
    public void setHandFlowVisb(boolean vsb) {ctrlView.setHandFlowVisb(vsb);}
    public void setPrsnFlowVisb(boolean vsb) {ctrlView.setPrsnFlowVisb(vsb);}

    public boolean getRecordBtnState() {return ctrlView.getRecordBtnState();}
    public void setRecordBtnState(boolean state) {ctrlView.setRecordBtnState(state);}
    public void setRecordText(String text) {ctrlView.setRecordText(text);}
    public boolean getOnoffBtnState() {return ctrlView.getOnoffBtnState();}
    public void setOnoffBtnState(boolean state) {ctrlView.setOnoffBtnState(state);}

    /**
     * Passed straight through; this view checks neither scale nor evType.
     */
    public void setScale(float scale, int evType) {ctrlView.setSclValue(scale, evType);}
    /**
     * Tilt percentages drive the overlay's Ea stick.
     */
    public void setGyroPercent(float x, float y) {ctrlView.setEaPosition(x, y);}
    public boolean getMirrorState(boolean lowDef) {return ctrlView.isMirrorUavEnabled(lowDef);}
    /**
     * Split view is the selection state of the overlay's VR 3D button.
     */
    public void setSplit(boolean split) {ctrlView.setVr3DSel(split);}

    public boolean getHandFlowState() {return ctrlView.getHandFlowState();}
    public boolean getGestureBtnState() {return ctrlView.getGestureBtnState();}
    public boolean getGyoBtnState() {return ctrlView.getGyoBtnState();}
    public boolean getMirrorBtnState() {return ctrlView.getMirrorBtnState();}
    public boolean getVr3DBtnState() {return ctrlView.getVr3DBtnState();}

    /**
     * Read live from the current overlay, so after a type switch these values come from the new
     * overlay's controls.
     */
    public float getTrSliderXpercent() {return ctrlView.getTrSliderXpercent();}
    public float getTrSliderYpercent() {return ctrlView.getTrSliderYpercent();}
    public float getEaSliderXpercent() {return ctrlView.getEaSliderXpercent();}
    public float getEaSliderYpercent() {return ctrlView.getEaSliderYpercent();}
    public float getPathPercentX() {return ctrlView.getPathPercentX();}
    public float getPathPercentY() {return ctrlView.getPathPercentY();}
    public float getTTuningVpercent() {return ctrlView.getTTuningVpercent();}
    public float getRTuningVpercent() {return ctrlView.getRTuningVpercent();}
    public float getATuningVpercent() {return ctrlView.getATuningVpercent();}
    public float getETuningVpercent() {return ctrlView.getETuningVpercent();}

    public boolean getUpBtnState() {return ctrlView.getUpBtnState();}
    public boolean getDownBtnState() {return ctrlView.getDownBtnState();}
    public boolean getStopBtnState() {return ctrlView.getStopBtnState();}
    public boolean getRollBtnState() {return ctrlView.getRollBtnState();}
    public boolean getBackBtnState() {return ctrlView.getBackBtnState();}
    public boolean getHeadlessBtnState() {return ctrlView.getHeadlessBtnState();}
    public boolean getGyoCheckBtnState() {return ctrlView.getGyoCheckBtnState();}
    public boolean getHlBtnState() {return ctrlView.getHlBtnState();}
    public int getSpeedBtnState() {return ctrlView.getSpeedBtnState();}
    public int getXyRollFlag() {return ctrlView.getXyRollFlag();}
}
