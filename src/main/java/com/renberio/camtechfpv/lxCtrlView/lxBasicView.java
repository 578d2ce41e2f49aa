/*
 * Abstract FrameLayout base for a control overlay. It declares getters that report each button's
 * and slider's current state, setters that push state in, and hook methods. A concrete overlay
 * must implement every abstract member. Members given empty bodies here are optional, so an
 * overlay without that control can skip them. The single public field, ctrlListener, is shared
 * with whatever code holds the view.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class lxBasicView extends FrameLayout {

    /**
     * Public and null until some caller assigns it, so any code that reads it must allow for null.
     */
    public CtrlViewListener ctrlListener = null;

    public lxBasicView(Context context) {
        super(context);
    }

    /**
     * Both attribute-taking constructors only forward to FrameLayout, which lets a subclass be
     * inflated from an XML layout as well as built in code.
     */
    public lxBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lxBasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each subclass reports its own lxCtrlView.ViewType constant, so a holder can tell which
     * overlay it has without casting.
     */
    public abstract lxCtrlView.ViewType getViewType();

    public abstract boolean getBackBtnState();
    /**
     * Unlike most states here, speed is an int rather than a boolean, so it can hold more than two
     * levels.
     */
    public abstract int getSpeedBtnState();
    public abstract boolean getStopBtnState();
    public abstract boolean getRollBtnState();
    public abstract boolean getGyoBtnState();
    public abstract int getXyRollFlag();
    public abstract boolean getUpBtnState();
    public abstract boolean getPathBtnState();
    /**
     * The path position comes back as two floats. The matching setPathPercent below does nothing
     * unless a subclass overrides it.
     */
    public abstract float getPathPercentX();
    public abstract float getPathPercentY();
    public abstract boolean getDownBtnState();
    public abstract boolean getMirrorBtnState();
    public abstract boolean getOnoffBtnState();
    public abstract boolean getHlBtnState();
    public abstract boolean getGestureBtnState();
    public abstract boolean getGyoCheckBtnState();
    public abstract boolean getHeadlessBtnState();
    public abstract boolean getHvCamBtnState();
    public abstract boolean getSwCamBtnState();
    public abstract boolean getRecordBtnState();
    public abstract boolean getHandFlowState();
    public abstract boolean getMoreBtnState();
    public abstract boolean getVr3DBtnState();


    /**
     * Setters with empty bodies, like this one, are silent no-ops on any overlay that does not
     * override them, so callers get no error when the control is absent.
     */
    public void setSpeedBtnState(int state) {}
    public void setGyoCheckBtnState(boolean state) {}
    public void setHeadlessBtnState(boolean state) {}
    public void setGestureBtnState(boolean state) {}
    public abstract void setHlBtnState(boolean state);
    public abstract void setHvCamBtnState(boolean state);
    public abstract void setSwCamBtnState(boolean state);
    public abstract void setMirrorBtnState(boolean state);
    public abstract void setDownBtnState(boolean state);
    public abstract void setUpBtnState(boolean state);
    public abstract void setPathBtnState(boolean state);
    public void setBackBtnState(boolean state) {}
    public abstract void setStopBtnState(boolean state);
    public abstract void setRollBtnState(boolean state);
    public abstract void setGyoBtnState(boolean state);
    public abstract void setOnoffBtnState(boolean state);
    public abstract void setVr3DBtnState(boolean state);
    public abstract void setSceneCamState(int camId);
    public abstract void setHandFlowBtnState(boolean state);
    public abstract void setRecordBtnState(boolean state);
    public abstract void setSceneCamVsb(boolean vsb);
    public abstract void setPrsnFlowVisb(boolean vsb);
    public abstract void setRecordText(String str);
    public abstract void setHvCamBtnVisb(boolean vsb);
    public abstract void setHandFlowVisb(boolean show);
    public void setPathPercent(float percentX, float percentY) {}
    public abstract void setMoreBtnState(boolean state);
    public abstract void setFbCamBtnState(boolean state);
    public abstract void setPersonFlowBtnState(boolean state);

    /**
     * The default changes no state and simply returns the argument it was given.
     */
    public boolean setEnabledState(boolean state) {return state;}
    public abstract void setCtrlUdrlRLmode(boolean udrlReversal);
    public abstract float getETuningVpercent();
    public abstract float getATuningVpercent();
    public abstract float getTTuningVpercent();
    public abstract float getRTuningVpercent();
    /**
     * The default ignores both the percent and the type.
     */
    public void setTuningPercent(final float percent, final int type) {}
    public abstract float getEaSliderXpercent();
    public abstract float getEaSliderYpercent();
    public abstract float getTrSliderXpercent();
    public abstract float getTrSliderYpercent();
    public abstract void setDeviceOrientation(final int orientation);
    /**
     * Does nothing by default, so calling it on an overlay that keeps no resettable state is
     * harmless.
     */
    public void resetState() {}

    // Hooks lxCtrlView calls on whichever overlay it holds
    public abstract void advanceRunState();
    public abstract boolean isMirrorUavEnabled(boolean isJcMode);
    public abstract void setVr3DSel(boolean isOpen);
    public abstract void setEaPosition(float x, float y);
    public abstract void setSclValue(float scale, int evType);
    /**
     * These four camera setters default to no-ops, unlike the abstract hooks above them, which
     * every subclass must implement.
     */
    public void setSwCamSel(boolean isOpen) {}
    public void setHvCamSel(boolean isOpen) {}
    public void setSceneCamIndex(int camIndex) {}
    public void setFbCamVisb(boolean isOpen) {}
}
