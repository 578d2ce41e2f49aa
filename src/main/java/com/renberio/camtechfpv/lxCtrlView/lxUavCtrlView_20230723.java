/*
 * A transparent Android overlay that draws the drone flight-control screen: two dual-axis stick
 * sliders, a path-drawing view, a vertical scale slider, a column of buttons down each side and a
 * collapsible toolbar along the top. Clicks go through onClick to setter methods that keep the
 * flight modes (hand flow, person flow, path, gyro) apart and report each change to the inherited
 * ctrlListener. Callers poll getters for stick percentages, path offsets, xyRollFlag and button
 * states. A background thread started in init polls every 5 ms and lets timed buttons spring back,
 * posting view changes to the UI thread, until advanceRunState stops it. Layout waits for
 * setLayoutParams, because every position is derived from viewWidth and viewHeight.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxHraeSlider;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxSclSlider;

import unnamed.AnimHelper;
import unnamed.AppUtils;
import unnamed.PreferenceUtils;

public class lxUavCtrlView_20230723 extends lxBasicView implements lxSclSlider.Listener, lxHraeSlider.Listener, lxPathView.Listener, View.OnClickListener {

    // internal states
    public float headerOffset = 0;
    /**
     * Loop thread state: 0 stopped, 1 running, 2 stop requested. It is volatile because the UI
     * thread writes it and the loop thread reads it.
     */
    public volatile int loopState = 0;
    /**
     * Index 0..2 into the speed icon table; setSpeedLevel keeps it in range.
     */
    public int speedLevel = 0;
    /**
     * Set at the end of init. Until then setLayoutParams only records the size, because the child
     * views it would lay out may not exist yet.
     */
    public boolean initialized = false;
    /**
     * Pulse flag: every upDownBtn click sets it, and holdReleaseLoop clears it about 1200 ms
     * later. Both getUpBtnState and getDownBtnState report it.
     */
    public boolean downState = false;
    /**
     * Latched roll direction: 0 none, ±1 along x, ±2 along y. It is written on the UI thread and
     * read by the loop thread, hence volatile.
     */
    public volatile int xyRollFlag = 0;
    /**
     * Size taken from the last layout params; every frame in the layout methods is derived from
     * these two values.
     */
    public float viewWidth = 0f;
    public float viewHeight = 0f;
    /**
     * Control area recorded by setCtrlUdrlRLmode: the full width, and the height minus
     * headerOffset.
     */
    public float savedWidth = 0f;
    public float savedHeight = 0f;
    public Context context = null;
    /**
     * Trail offsets from onPathChanged, each kept in [-0.4, 0.4]. They are reset to (0, 0)
     * whenever path mode or flight mode changes.
     */
    public final PointF pathPercent = new PointF(0f, 0f);
    // buttons & sliders
    public FrameLayout leftLayout, sliderLayout, rightLayout;
    /**
     * Hidden until sclBtn is selected; layoutLeftControls lays it out horizontally and turns it
     * 270 degrees.
     */
    public lxSclSlider sclSlider;
    /**
     * The two sticks, both ranging 0..100 on each axis and drawn at 60% opacity. setCtrlUdrlRLmode
     * decides which one sits on the left.
     */
    public lxHraeSlider trSlider, eaSlider;
    public lxPathView pathView;
    /**
     * Every button sends its clicks to onClick, and its selection (getSel/setSel) holds the on/off
     * state that the getters report.
     */
    public lxBtn exitBtn, swCamBtn, folderBtn, upDownBtn, moreBtn;
    public lxBtn speedBtn, screenshotBtn, recordBtn, onoffBtn, stopBtn;
    public lxBtn rollBtn, mvBtn, handFlowBtn, personFlowBtn, pathBtn, vr3DBtn;
    public lxBtn mirrorBtn, gyoBtn, gyoCheckBtn, headlessBtn, sclBtn, gestureBtn;
    /**
     * Red elapsed-time label, shown only while recording.
     */
    public TextView recordTimeText;

    // ----------------------------------------------------------------------

    public lxUavCtrlView_20230723(Context context) {
        super(context);
        // Each constructor ends in init, so the views and the loop thread exist however the view
        // is created.
        init(context);
    }

    public lxUavCtrlView_20230723(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxUavCtrlView_20230723(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        setBackgroundColor(Color.TRANSPARENT);
        // Views must exist before setOnoffBtnState, which touches sliderLayout, pathView and most
        // buttons.
        createControlButtons();
        createRecordText();
        createRightButtons();
        // Starts with flight mode on, which also turns off hand flow, person flow and gyro and
        // resets the path.
        setOnoffBtnState(true);
        // Set before the thread starts, so an advanceRunState() that comes first still stops it.
        loopState = 1;
        // Runs holdReleaseLoop until loopState leaves 1; the thread keeps no reference, so
        // advanceRunState is the only way to stop it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                holdReleaseLoop();
            }
        }).start();
        // Sets the camera button without consulting the listener and loads the mirror state stored
        // for the non-switched stream.
        setSwCamSel(false);
        initialized = true;
    }

    // ----------------------------------------------------------------------

    private lxSclSlider createSclSlider(Context ctx, FrameLayout parent) {
        lxSclSlider slider = new lxSclSlider(ctx);
        parent.addView(slider);
        return slider;
    }

    /**
     * Both axes get the same range. The offset object is handed to lxHraeSlider unchanged.
     */
    private lxHraeSlider createHraeSlider(Context ctx, FrameLayout parent, float min, float max, lxHraeSlider.Listener listener) {
        lxHraeSlider slider = new lxHraeSlider(ctx);
        slider.setXRange(min, max);
        slider.setYRange(min, max);
        slider.setOfst(new lxHraeSlider.Offset(0f, 0.35f));
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    /**
     * hasSelState and both drawable ids are passed straight to lxBtn; the click listener is always
     * this view.
     */
    private lxBtn createButton(Context ctx, FrameLayout parent, boolean hasSelState,
                               OnClickListener listener, int normalRes, int selectedRes) {
        lxBtn btn = new lxBtn(ctx);
        btn.setBackgroundsAndMode(false, hasSelState, normalRes, selectedRes);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }

    private FrameLayout createFrameLayout(Context ctx, FrameLayout parent, int color) {
        FrameLayout layout = new FrameLayout(ctx);
        layout.setBackgroundColor(color);
        parent.addView(layout);
        return layout;
    }

    private lxPathView createPathView(Context ctx, FrameLayout parent, lxPathView.Listener listener) {
        lxPathView view = new lxPathView(ctx);
        view.listener = listener;
        parent.addView(view);
        return view;
    }

    // ----------------------------------------------------------------------

    private void createControlButtons() {
        // Added directly to this view, before leftLayout, rightLayout and the record label, so all
        // of those draw above it.
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        sclSlider.setVisibility(GONE);

        leftLayout = createFrameLayout(context, this, Color.TRANSPARENT);
        sliderLayout = createFrameLayout(context, leftLayout, Color.TRANSPARENT);


        // Added to sliderLayout before the sticks, so the sticks draw over the trail, and hiding
        // sliderLayout hides the trail and both sticks together.
        pathView = createPathView(context, sliderLayout, this);
        trSlider = createHraeSlider(context, sliderLayout, 0f, 100f, this);
        trSlider.setAlpha(0.6f);
        eaSlider = createHraeSlider(context, sliderLayout, 0f, 100f, this);
        eaSlider.setAlpha(0.6f);

        exitBtn = createButton(context, leftLayout, false, this, R.drawable.btn_exit, R.drawable.btn_exit_pre);
        swCamBtn = createButton(context, leftLayout, true, this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
        folderBtn = createButton(context, leftLayout, false, this, R.drawable.btn_folder, R.drawable.btn_folder_pre);

        upDownBtn = createButton(context, leftLayout, true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        moreBtn = createButton(context, leftLayout, true, this, R.drawable.btn_menu, R.drawable.btn_menu_pre);

        // Both states use the same image because setSpeedLevel swaps the drawable for each level.
        speedBtn = createButton(context, leftLayout, false, this, R.drawable.btn_speed_30, R.drawable.btn_speed_30);
        screenshotBtn = createButton(context, leftLayout, false, this, R.drawable.btn_screenshots, R.drawable.btn_screenshots_pre);
        recordBtn = createButton(context, leftLayout, true, this, R.drawable.btn_video, R.drawable.btn_video_pre);
        onoffBtn = createButton(context, leftLayout, true, this, R.drawable.btn_flight_mode, R.drawable.btn_flight_mode_pre);

        stopBtn = createButton(context, leftLayout, true, this, R.drawable.btn_stop, R.drawable.btn_stop_pre);
        rollBtn = createButton(context, leftLayout, true, this, R.drawable.roll360_nor, R.drawable.roll360_sel);
        mvBtn = createButton(context, leftLayout, false, this, R.drawable.btn_mv, R.drawable.btn_mv_pre);

        // Stays hidden until setPathBtnState turns path mode on.
        pathView.setVisibility(GONE);
    }

    private void createRightButtons() {
        rightLayout = createFrameLayout(context, this, Color.TRANSPARENT);

        handFlowBtn = createButton(context, rightLayout, true, this, R.drawable.bg_palm, R.drawable.bg_palm_pre);
        pathBtn = createButton(context, rightLayout, true, this, R.drawable.bg_trail, R.drawable.bg_trail_pre);
        vr3DBtn = createButton(context, rightLayout, true, this, R.drawable.btn_vr, R.drawable.btn_vr_pre);
        mirrorBtn = createButton(context, rightLayout, true, this, R.drawable.btn_rev, R.drawable.btn_rev_pre);
        gyoBtn = createButton(context, rightLayout, true, this, R.drawable.btn_inverted_image, R.drawable.btn_inverted_imagepre);
        gyoCheckBtn = createButton(context, rightLayout, true, this, R.drawable.btn_gyocheck, R.drawable.btn_gyocheck_pre);
        headlessBtn = createButton(context, rightLayout, true, this, R.drawable.btn_headless_mode, R.drawable.btn_headless_mode_pre);
        personFlowBtn = createButton(context, rightLayout, true, this, R.drawable.bg_body, R.drawable.bg_body_press);
        sclBtn = createButton(context, rightLayout, true, this, R.drawable.btn_scl, R.drawable.btn_scl_pre);
        gestureBtn = createButton(context, rightLayout, true, this, R.drawable.btn_gesture, R.drawable.btn_gesture_pre);

        // The toolbar stays hidden until moreBtn is selected.
        rightLayout.setVisibility(GONE);
        // The palm button's visibility comes from preferences and defaults to shown. The cast
        // requires that a Boolean is stored under this key.
        boolean showPalm = (Boolean) PreferenceUtils.get(context, "eHandFlowVisbKey", true);
        handFlowBtn.setVisibility(showPalm ? VISIBLE : GONE);
    }

    private void createRecordText() {
        recordTimeText = new TextView(context);
        recordTimeText.setText("00:00");
        recordTimeText.setTextColor(Color.RED);
        recordTimeText.setVisibility(GONE);
        addView(recordTimeText);
    }

    // ----------------------------------------------------------------------

    public void setSpeedLevel(int level) {
        // Negative input becomes 0, and the modulo makes clicks cycle: from level 2, onClick
        // passes 3, which wraps to 0.
        speedLevel = (level < 0 ? 0 : level) % 3;

        int[] icons = {R.drawable.btn_speed_30, R.drawable.btn_speed_60, R.drawable.btn_speed_100};
        // Both states get the icon for the new level, so the button shows the level and not a
        // pressed look.
        speedBtn.setBackgroundsAndMode(false, false, icons[speedLevel], icons[speedLevel]);
    }

    private boolean applyHandFlowMode(boolean enable) {
        // The UI changes only when a listener exists and accepts the change. The boolean result
        // tells setHandFlowBtnState whether to turn off the other modes; with no listener nothing
        // changes and false is returned.
        if (ctrlListener != null && ctrlListener.onHandFlowToggled(this, enable)) {

            handFlowBtn.setSel(enable);
            // The sticks are hidden while hand flow drives the drone, and the other modes that
            // conflict with it are disabled.
            sliderLayout.setVisibility(enable ? INVISIBLE : VISIBLE);
            personFlowBtn.setEnable(!enable);
            gestureBtn.setEnable(!enable);
            sclBtn.setEnable(!enable);

            return true;
        }
        return false;
    }

    @Override
    public void setOnoffBtnState(boolean enable) {
        onoffBtn.setSel(enable);

        // These calls set sliderLayout VISIBLE, so the visibility line after them must come last
        // to show or hide the sticks by flight state.
        applyPersonFlowMode(false);
        applyHandFlowMode(false);

        sliderLayout.setVisibility(enable ? VISIBLE : INVISIBLE);
        // Hidden whatever enable is.
        rollBtn.setVisibility(GONE);
        upDownBtn.setEnable(enable);
        speedBtn.setEnable(enable);
        stopBtn.setEnable(enable);
        gyoBtn.setEnable(enable);
        gyoCheckBtn.setEnable(enable);
        headlessBtn.setEnable(enable);
        personFlowBtn.setEnable(enable);
        handFlowBtn.setEnable(enable);
        pathBtn.setEnable(enable);

        // Clears stale trail offsets so the getters read (0, 0) after a mode change.
        pathPercent.set(0, 0);
        pathView.reset();
        // Gyro always ends off, and the listener is told.
        setGyoBtnState(false);
    }

    /**
     * Bounds are inclusive; values in [-1, 1] pass through unchanged.
     */
    private float clampUnit(float value) {
        if (value < -1.0f) return -1.0f;
        if (value > 1.0f) return 1.0f;
        return value;
    }

    @Override
    public void onPathChanged(lxPathView view, PointF point) {
        // X and Y are scaled and clamped to ±1, then limited to ±0.4. For example, 10 maps to
        // 0.4*0.4=0.16, and 50 maps to 2.0, which is clamped to 1 and then becomes 0.4.
        float x = clampUnit(point.x / 20.0f * 0.8f) * 0.4f;
        float y = clampUnit(point.y / 20.0f * 0.8f) * 0.4f;
        pathPercent.set(x, y);
    }

    @Override
    public void setRecordBtnState(boolean enable) {
        if (ctrlListener != null) {
            // The listener may refuse: its return value replaces the requested state, so the
            // button shows what the listener reports.
            enable = ctrlListener.onRecordToggled(this, enable);
        }

        recordBtn.setSel(enable);
        recordTimeText.setVisibility(enable ? VISIBLE : GONE);
        // The timer restarts from 00:00 on every toggle, on or off.
        recordTimeText.setText("00:00");
    }

    private void setUpDownBtnState(boolean enable) {
        // downState goes true on every click, whichever way the button toggles. holdReleaseLoop
        // clears it 1200 ms later.
        this.downState = true;
        upDownBtn.setSel(enable);
    }

    /**
     * state[0] is a timestamp owned by the caller, passed as an array so this method can update
     * the caller's local. While btn is unselected it is re-stamped on every call, so once selected
     * it stays at the press time. Example: pressed at t=1000 with threshold 1200, the release is
     * posted on the first tick after t=2200.
     */
    private void checkHoldTimeout(final lxBtn btn, long[] state, long threshold) {
        if (btn == null || state == null) return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if (now - state[0] > threshold) {
                releaseBtn(btn);
            }
        } else {
            state[0] = now;
        }
    }

    /**
     * Runs on the loop thread. The selection change is posted because view state may only be
     * changed on the UI thread, and xyRollFlag is cleared with it, so a stick move cannot latch a
     * new direction on a button that is being released.
     */
    private void releaseBtn(final lxBtn btn) {
        if (btn == null) return;

        Runnable task = new Runnable() {
            public void run() {
                btn.setSel(false);
                if (btn == rollBtn) {
                    xyRollFlag = 0;
                }
            }
        };
        post(task);
    }

    // Releases timed buttons until advanceRunState() ends the loop
    private void holdReleaseLoop() {
        // Thresholds in milliseconds: 1.2 s for landing, stop and gyro check, 0.5 s after a roll
        // direction is latched, and 3 s for a roll with no direction.
        long offTimeoutMs = 1200;
        long xyRollTimeoutMs = 500;
        long rollTimeoutMs = 3000;
        long lastOffTime = 0;
        long[] xyRollPressTime = {0};
        long[] rollPressTime = {0};
        long[] stopPressTime = {0};
        long[] gyoPressTime = {0};

        // State 1 means running; init sets it before starting this thread. advanceRunState()
        // moves it to 2, and the loop ends on any value other than 1, then writes 0 so a later
        // stop call does nothing.
        while (1 == loopState) {
            try {
                // Polls about every 5 ms. An interrupt ends the loop and still falls through to
                // writing 0.
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                break;
            }

            long now = System.currentTimeMillis();

            // 1) 降落按钮处理：按下后 1.2s 自动抬起
            if (downState) {
                // downState is a plain field and not view state, so the loop thread clears it
                // directly without posting.
                if (now - lastOffTime > offTimeoutMs) {
                    downState = false;
                }
            } else {
                lastOffTime = now;
            }

            // 2) 急停按钮处理：按下后 1.2s 自动抬起
            checkHoldTimeout(stopBtn, stopPressTime, offTimeoutMs);

            // 3) Roll 二次/长按自动回弹逻辑
            if (xyRollFlag == 0) {
                // While no roll direction is latched, this keeps re-stamping the click time. Once
                // onEaSliderChanged latches a direction, xyRollPressTime freezes at that moment and
                // rollBtn is released 500 ms later.
                xyRollPressTime[0] = now;
            } else {
                // rollPressTime is refreshed on every tick while a direction is latched, so the 3 s
                // check below only fires when rollBtn stays selected without a direction being
                // latched.
                rollPressTime[0] = now;
                // Example: rollBtn selected at t=0 and the stick pushed at t=1000 latches a
                // direction; rollBtn is released near t=1500 and the posted task clears
                // xyRollFlag. With no push, the check below releases it near t=3000.
                checkHoldTimeout(rollBtn, xyRollPressTime, xyRollTimeoutMs);
            }

            checkHoldTimeout(rollBtn, rollPressTime, rollTimeoutMs);

            // 4) 陀螺仪校准按钮处理：按下后 1.2s 自动抬起
            checkHoldTimeout(gyoCheckBtn, gyoPressTime, 1200);
        }
        loopState = 0;
    }

    // ----------------------------------------------------------------------
    // lxUavCtrlView_20230723 接口实现
    // ----------------------------------------------------------------------

    @Override
    public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeUav;
    }

    @Override
    public boolean getSwCamBtnState() {
        return swCamBtn.getSel();
    }

    @Override
    public void setSwCamBtnState(boolean enable) {
        if (ctrlListener != null && ctrlListener.onSwitchStreamToggled(this, enable)) {
            if (enable) {
                gestureBtn.setSel(false);
            }
            gestureBtn.setEnable(!enable);
            swCamBtn.setSel(enable);
            setMirrorBtnState(isMirrorUavEnabled(enable));
        }
    }

    @Override
    public void setSwCamSel(boolean enable) {
        if (enable) {
            gestureBtn.setSel(false);
        }
        gestureBtn.setEnable(!enable);
        swCamBtn.setSel(enable);
        setMirrorBtnState(isMirrorUavEnabled(enable));
    }

    @Override
    public void setFbCamBtnState(boolean enable) {
    }

    @Override
    public boolean getHvCamBtnState() {
        // These three getters return fixed values, independent of any button.
        return false;
    }

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    @Override
    public boolean getBackBtnState() {
        return false;
    }

    @Override
    public void advanceRunState() {
        // Stopped stays stopped, and a pending stop (2) is left as it is. This only signals; the
        // thread notices within one 5 ms sleep, and the call does not wait for it.
        if (0 == loopState) {
            return;
        }
        if (1 == loopState) {
            loopState = 2;
        }
    }

    @Override
    public void setUpBtnState(boolean enable) {
        // Ignores enable: up always shows the normal (rising) image and down the selected
        // (landing) one. Neither call touches downState.
        upDownBtn.setSel(false);
    }

    @Override
    public void setDownBtnState(boolean enable) {
        upDownBtn.setSel(true);
    }

    @Override
    public void setHlBtnState(boolean enable) {
    }

    @Override
    public void setHvCamBtnState(boolean enable) {
    }

    @Override
    public void setSceneCamState(int state) {
    }

    @Override
    public void setVr3DSel(boolean enable) {
        vr3DBtn.setSel(enable);
    }

    /**
     * The four tuning getters return a fixed 0.5, the same centre that onEaSliderChanged measures
     * stick offsets from.
     */
    @Override
    public float getTTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getRTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getETuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getATuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getPathPercentX() {
        // Both path getters return values in [-0.4, 0.4], or 0 when path mode is off or was just
        // toggled.
        return pathPercent.x;
    }

    @Override
    public float getPathPercentY() {
        return pathPercent.y;
    }

    @Override
    public float getTrSliderXpercent() {
        // The four stick getters delegate to lxHraeSlider for the current percentage of each axis.
        return trSlider.getXPercent();
    }

    @Override
    public float getTrSliderYpercent() {
        return trSlider.getYPercent();
    }

    @Override
    public float getEaSliderXpercent() {
        return eaSlider.getXPercent();
    }

    @Override
    public float getEaSliderYpercent() {
        return eaSlider.getYPercent();
    }

    @Override
    public int getXyRollFlag() {
        // Callers read the latched roll direction here. It drops back to 0 when the posted roll
        // release runs.
        return xyRollFlag;
    }

    @Override
    public boolean getStopBtnState() {
        return stopBtn.getSel();
    }

    @Override
    public void setStopBtnState(boolean enable) {
        stopBtn.setSel(enable);
    }

    @Override
    public void setRollBtnState(boolean enable) {
        rollBtn.setSel(enable);
    }

    @Override
    public boolean getUpBtnState() {
        // Both up and down report the same pulse, which is true for about 1.2 s after an upDownBtn
        // click.
        return this.downState;
    }

    @Override
    public boolean getDownBtnState() {
        return this.downState;
    }

    @Override
    public boolean getHeadlessBtnState() {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return onoffBtn.getSel();
    }

    @Override
    public void setSclValue(float fraction, int levelIndex) {
        sclSlider.setSclValue(fraction, levelIndex);
    }

    @Override
    public void setEaPosition(float x, float y) {
        eaSlider.setPosition(x, y);
    }

    @Override
    public int getSpeedBtnState() {
        return speedLevel;
    }

    @Override
    public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public void setRecordText(String text) {
        recordTimeText.setText(text);
    }

    @Override
    public boolean getPathBtnState() {
        return pathBtn.getSel();
    }

    @Override
    public boolean getRollBtnState() {
        return rollBtn.getSel();
    }

    @Override
    public boolean getMoreBtnState() {
        return moreBtn.getSel();
    }

    @Override
    public boolean getVr3DBtnState() {
        return vr3DBtn.getSel();
    }

    @Override
    public void setVr3DBtnState(boolean enable) {
        // Unlike setVr3DSel, this notifies the listener; its reply does not affect the button.
        vr3DBtn.setSel(enable);
        if (ctrlListener != null) {
            ctrlListener.onVr3dToggled(this, enable);
        }
    }

    @Override
    public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }

    @Override
    public boolean getGyoBtnState() {
        return gyoBtn.getSel();
    }

    @Override
    public boolean getGyoCheckBtnState() {
        return gyoCheckBtn.getSel();
    }

    @Override
    public boolean getGestureBtnState() {
        return gestureBtn.getSel();
    }

    @Override
    public boolean getHandFlowState() {
        return handFlowBtn.getSel();
    }

    public void setExtraBtnState(boolean enable) {
    }

    public void setOffsetRatio(int offsetRatio) {
    }

    public void setExtraBtnEnable(boolean enable) {
    }

    @Override
    public void setMoreBtnState(boolean enable) {
        moreBtn.setSel(enable);
        // The top toolbar is shown only while moreBtn is selected.
        rightLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    @Override
    public void setMirrorBtnState(boolean enable) {
        // This does not save the preference; onClick stores it before calling here, so
        // programmatic calls change only the current session.
        mirrorBtn.setSel(enable);
        if (ctrlListener != null) {
            ctrlListener.onMirrorToggled(this, enable);
        }
    }

    @Override
    public void setGyoBtnState(boolean enable) {
        gyoBtn.setSel(enable);
        // The flag must be set before applyGyoState so the slider picks up the new mode.
        eaSlider.gyoEnabled = enable;
        eaSlider.applyGyoState();
        if (ctrlListener != null) {
            ctrlListener.onGyoToggled(this, enable);
        }
    }

    public void setSclBtnState(boolean enable) {
        sclBtn.setSel(enable);
        // The vertical scale slider appears only while sclBtn is selected.
        sclSlider.setVisibility(sclBtn.getSel() ? VISIBLE : GONE);
        boolean scl = sclBtn.getSel();
        float height = sliderLayout.getHeight();
        float left = sliderLayout.getLeft();
        float top = sliderLayout.getTop();

        // With the sticks hidden (flow modes or flight off) the layout jumps without animation:
        // down by its own height when scl is on, back to 0 when off.
        if (sliderLayout.getVisibility() != VISIBLE) {
            final float posX = 0, posY = scl ? height : 0;
            final float sliderWidth = sliderLayout.getWidth(), sliderHeight = sliderLayout.getHeight();
            AppUtils.setViewFrameWithMargins(posX, posY, sliderWidth, sliderHeight, sliderLayout);
            return;
        }

        // Offsets are relative to the current left and top, so the frame moves from y=0 to
        // y=height when scl turns on and back when it turns off. Example: top=0, height=1080
        // animates 0→1080 with duration argument 200.
        final float fromX = 0 - left;
        final float toX = 0 - left;
        final float fromY = scl ? 0 - top : height - top;
        final float toY = scl ? height - top : 0 - top;
        AnimHelper.animateFrame(fromX, toX, fromY, toY, 200, sliderLayout, null, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

    }

    @Override
    public void setHandFlowBtnState(boolean enable) {
        // Gyro and path are turned off only when the listener accepted the hand-flow change.
        if (applyHandFlowMode(enable)) {
            setGyoBtnState(false);
            setPathBtnState(false);
        }

        // Checked after the attempt and regardless of its result: while hand flow is selected,
        // gesture and the scale slider are turned off.
        if (handFlowBtn.getSel()) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    @Override
    public boolean isMirrorUavEnabled(boolean isJcMode) {
        // Each stream mode keeps its own mirror preference, and both default to off.
        // setSwCamBtnState reloads it on every switch.
        return (Boolean) PreferenceUtils.get(context, isJcMode ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", false);
    }

    @Override
    public void setCtrlUdrlRLmode(boolean isRLmode) {
        float ctrlX = viewWidth;
        // headerOffset is subtracted from the height; it stays 0 unless a caller sets the public
        // field.
        float ctrlY = viewHeight - this.headerOffset;
        this.savedWidth = ctrlX;
        this.savedHeight = ctrlY;
        float sliderW = ctrlX / 2.0f;
        float sliderH = ctrlY;
        // Each stick takes half the width and the full control height, so sliderY is 0. Example:
        // 1920x1080 with no header gives two 960x1080 sticks at x=0 and x=960.
        float sliderY = (ctrlY - sliderH) / 2.0f;
        float rightHalfX = ctrlX / 2.0f;

        // isRLmode puts eaSlider on the left and trSlider on the right; otherwise they swap. Every
        // edge flag is enabled in both cases.
        if (isRLmode) {
            float x1 = (sliderW - sliderW) / 2.0f;
            AppUtils.setViewFrameWithMargins(x1, sliderY, sliderW, sliderH, this.eaSlider);
            float x2 = (sliderW - sliderW) / 2.0f + rightHalfX;
            AppUtils.setViewFrameWithMargins(x2, sliderY, sliderW, sliderH, this.trSlider);
            this.eaSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
            this.trSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
        } else {
            float x1 = (sliderW - sliderW) / 2.0f;
            AppUtils.setViewFrameWithMargins(x1, sliderY, sliderW, sliderH, this.trSlider);
            float x2 = (sliderW - sliderW) / 2.0f + rightHalfX;
            AppUtils.setViewFrameWithMargins(x2, sliderY, sliderW, sliderH, this.eaSlider);
            this.trSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
            this.eaSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
        }
    }

    @Override
    public void setSceneCamVsb(boolean visible) {
    }

    @Override
    public void setHvCamBtnVisb(boolean visible) {
    }

    @Override
    public void setPersonFlowBtnState(boolean enable) {
        // Unlike hand flow, the listener cannot refuse, so the mode change always applies.
        applyPersonFlowMode(enable);

        // Gyro and path end off whether person flow is being turned on or off.
        setGyoBtnState(false);
        setPathBtnState(false);

        if (enable) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    private void applyPersonFlowMode(boolean enable) {
        // The listener's return value is ignored here.
        if (ctrlListener != null) {
            ctrlListener.onFollowToggled(this, enable);
        }
        personFlowBtn.setSel(enable);

        // The sticks are hidden while following, and gesture, scale and hand flow are disabled.
        sliderLayout.setVisibility(enable ? INVISIBLE : VISIBLE);
        gestureBtn.setEnable(!enable);
        sclBtn.setEnable(!enable);
        handFlowBtn.setEnable(!enable);
    }

    @Override
    public void setPathBtnState(boolean enable) {
        pathBtn.setSel(enable);
        pathView.setVisibility(enable ? VISIBLE : GONE);

        // The trail and offsets are cleared on both enable and disable, so no stale path is
        // reported.
        pathView.reset();
        pathPercent.set(0, 0);

        // eaSlider shows only when path mode is off and flight is on; trSlider is left as it is.
        eaSlider.setVisibility(!pathBtn.getSel() && onoffBtn.getSel() ? VISIBLE : GONE);
    }

    @Override
    public void setPrsnFlowVisb(boolean visible) {
        personFlowBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The toolbar width depends on how many buttons are visible, so it is laid out again after
        // any change.
        layoutRightControls(0);
    }

    @Override
    public void setHandFlowVisb(boolean visible) {
        handFlowBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        layoutRightControls(0);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // The params' width and height are stored as given and drive every layout method.
        viewWidth = params.width;
        viewHeight = params.height;
        // Before init has finished, only the size is recorded.
        if (!initialized) return;

        int orientation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        layoutRecordText();
        layoutLeftControls();
        layoutRightControls(orientation);
        // Runs last, because setCtrlUdrlRLmode inside it sizes the sticks from the viewWidth and
        // viewHeight stored above.
        loadSavedSettings();
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        layoutRightControls(orientation);
    }

    private void layoutLeftControls() {
        float W = viewWidth;
        float H = viewHeight;
        // side is the button edge (10% of height, at most 120 px), sm the margin, and lg the row
        // step. Example H=1080: side=108, sm=21.6, lg=162.
        float side = Math.min(H * 0.1f, 120.0f);
        float sm = H * 0.02f;
        float lg = 2.5f * sm + side;
        float w = H * 0.6f;

        // The 648x108 box turns 270 degrees about its centre, which lands at x = W - 3*sm -
        // 1.5*side (1693.2 for W=1920), just left of the right column.
        float sliderLeft = W - 3f * sm - side - (w / 2f) - (side / 2f);
        float sliderTop = (H - side) / 2f;
        AppUtils.setViewFrameWithMargins(sliderLeft, sliderTop, w, side, sclSlider);
        sclSlider.setRotation(270.0f);


        AppUtils.setViewFrameWithMargins(0, 0, viewWidth, viewHeight, leftLayout);
        AppUtils.setViewFrameWithMargins(0, 0, viewWidth, viewHeight, sliderLayout);

        AppUtils.setViewFrameWithMargins(0, 0, viewWidth, viewHeight, pathView);
        // The left column starts at (sm, sm), and each later row is lg lower.
        AppUtils.setViewFrameWithMargins(sm, sm, side, side, exitBtn);

        AppUtils.setViewFrameWithMargins(sm + 0, sm + lg, side, side, swCamBtn);
        AppUtils.setViewFrameWithMargins(sm + 0, sm + 2 * lg, side, side, folderBtn);
        AppUtils.setViewFrameWithMargins(sm + 0, sm + 3 * lg, side, side, mvBtn);

        AppUtils.setViewFrameWithMargins(sm, H - sm - side, side, side, upDownBtn);
        AppUtils.setViewFrameWithMargins(W - sm - side, sm, side, side, moreBtn);

        // The right column mirrors the left one at x = W - sm - side.
        AppUtils.setViewFrameWithMargins(W - sm - 0 - side, sm + lg, side, side, speedBtn);
        AppUtils.setViewFrameWithMargins(W - sm - 0 - side, sm + 2 * lg, side, side, screenshotBtn);
        AppUtils.setViewFrameWithMargins(W - sm - 0 - side, sm + 3 * lg, side, side, recordBtn);
        AppUtils.setViewFrameWithMargins(W - sm - 0 - side, sm + 4 * lg, side, side, rollBtn);
        AppUtils.setViewFrameWithMargins(W - sm - side, H - sm - side, side, side, onoffBtn);
        // Centred at the bottom, with its top at H - 0.9*side, so a tenth of the button extends
        // past the bottom edge.
        AppUtils.setViewFrameWithMargins((W - side) / 2f, H - 0.9f * side, side, side, stopBtn);
    }

    private void layoutRightControls(int orientation) {
        float W = viewWidth;
        float H = viewHeight;
        float sm = 0.02f * H;
        float side = Math.min(H * 0.1f, 120.0f);

        // The six fixed buttons are path, vr3D, mirror, gyro, gyro check and headless. Scale adds
        // one unless GONE, gesture likewise, and each flow button adds one when VISIBLE.
        int count = (sclBtn.getVisibility() == GONE) ? 6 : 7;
        if (gestureBtn.getVisibility() != GONE) count++;
        if (handFlowBtn.getVisibility() == VISIBLE) count++;
        if (personFlowBtn.getVisibility() == VISIBLE) count++;

        // Example H=1080 with all ten buttons shown: w = 10*108 + 9*21.6 = 1274.4.
        float w = count * side + 1.f * (count - 1) * sm;

        // The toolbar is right-aligned just left of moreBtn, sharing its top margin.
        AppUtils.setViewFrameWithMargins(W - side - sm - w - sm, sm, w, side, rightLayout);

        // Gesture and scale always take slots 0 and 1. The later buttons pack from slot 2 and skip
        // any hidden flow buttons.
        AppUtils.setViewFrameWithMargins(0 * (side + 1f * sm), 0, side, side, gestureBtn);
        AppUtils.setViewFrameWithMargins(1 * (side + 1f * sm), 0, side, side, sclBtn);

        int nextIndex = 2;
        if (handFlowBtn.getVisibility() == VISIBLE) {
            AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, handFlowBtn);
            nextIndex++;
        }
        if (personFlowBtn.getVisibility() == VISIBLE) {
            AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, personFlowBtn);
            nextIndex++;
        }
        AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, pathBtn);
        nextIndex++;
        AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, vr3DBtn);
        nextIndex++;
        AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, mirrorBtn);
        nextIndex++;
        AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, gyoBtn);
        nextIndex++;
        AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, gyoCheckBtn);
        nextIndex++;
        AppUtils.setViewFrameWithMargins(nextIndex * (side + 1f * sm), 0, side, side, headlessBtn);
    }

    private void layoutRecordText() {
        float H = viewHeight;
        float sm = 0.02f * H;
        // The label sits right of exitBtn, vertically centred on it. Example H=1080: box 189x54 at
        // (151.2, 48.6).
        float recordSq = Math.min(0.1f * H, 120.0f);

        float h = H * 0.05f;
        float w = 3.5f * h;
        AppUtils.setViewFrameWithMargins(sm + recordSq + sm, sm + 0 + (recordSq - h) / 2, w, h, recordTimeText);
        // The text is sized in pixels at 70% of the box height, so it scales with the view.
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.7f);
    }

    private void loadSavedSettings() {
        ((Boolean) PreferenceUtils.get(context, "UserDataAudoSave", Boolean.TRUE)).booleanValue();
        Float defaultTuning = 32.0f;
        ((Float) PreferenceUtils.get(context, "UserDataELEVTun", defaultTuning)).floatValue();
        ((Float) PreferenceUtils.get(context, "UserDataAILETun", defaultTuning)).floatValue();
        ((Float) PreferenceUtils.get(context, "UserDataRUDDTun", defaultTuning)).floatValue();
        // The casts require that Booleans are stored under these keys. rlHand chooses the stick
        // sides, and udrlMode is passed to setbHidden on both sticks.
        boolean rlHand = (Boolean) PreferenceUtils.get(context, "UserDataRLHand", Boolean.FALSE);
        boolean udrlMode = (Boolean) PreferenceUtils.get(context, "UserDataUdrlMode", Boolean.FALSE);
        setCtrlUdrlRLmode(rlHand);
        trSlider.setbHidden(udrlMode);
        eaSlider.setbHidden(udrlMode);
    }

    // ----------------------------------------------------------------------
    // 事件处理
    // ----------------------------------------------------------------------

    @Override
    public void onSclSliderChanged(lxSclSlider slider, int value) {
        // Forwards the slider's current value to the listener.
        if (ctrlListener != null) ctrlListener.onCtrlScaleChanged(this, slider.getValue());
    }

    @Override
    public void onEaSliderChanged(lxHraeSlider slider, lxHraeSlider.Event touchState) {
        if (slider == null) return;

        // Only eaSlider matters here, and only while rollBtn is selected with no direction latched
        // yet.
        if (slider == eaSlider) { // eaSlider xy flip
            if (rollBtn.getSel()) { // is roll to fly
                if (xyRollFlag == 0) {
                    float dx = eaSlider.getXPercent();
                    float dy = eaSlider.getYPercent();
                    // A direction latches once an axis moves more than 0.25 from centre, and x is
                    // tested first. Example: x=0.8 gives +1; x=0.6 with y=0.1 gives -2. It stays
                    // latched until the posted roll release clears it.
                    if (Math.abs(dx - 0.5f) > 0.25f) {
                        xyRollFlag = dx - 0.5f > 0 ? 1 : -1;
                    } else if (Math.abs(dy - 0.5f) > 0.25f) {
                        xyRollFlag = dy - 0.5f > 0 ? 2 : -2;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than lxBtn are ignored.
        if ((view instanceof lxBtn) == false) {
            return;
        }

        lxBtn btn = (lxBtn) view;
        if (btn == exitBtn) {
            if (ctrlListener != null) {
                ctrlListener.onBackClick(this);
            }
        } else if (btn == swCamBtn) {
            setSwCamBtnState(!btn.getSel());
        } else if (btn == folderBtn) {
            if (ctrlListener != null) {
                ctrlListener.onTypeSelClick(this);
            }
        } else if (btn == upDownBtn) {
            setUpDownBtnState(!btn.getSel());
        } else if (btn == moreBtn) {
            setMoreBtnState(!btn.getSel());
        } else if (btn == speedBtn) {
            setSpeedLevel(speedLevel + 1);
        } else if (btn == screenshotBtn) {
            if (ctrlListener != null) {
                ctrlListener.onSnapshotClick(this);
            }
        } else if (btn == recordBtn) {
            setRecordBtnState(!btn.getSel());
        } else if (btn == onoffBtn) {
            setOnoffBtnState(!btn.getSel());
        } else if (btn == stopBtn) {
            // Stop, roll, gyro check, headless and gesture toggle directly. The loop releases stop
            // after 1.2 s and roll after 0.5 s or 3 s; headless and gesture stay until clicked
            // again.
            btn.toggle();
        } else if (btn == rollBtn) {
            btn.toggle();
        } else if (btn == handFlowBtn) {
            setHandFlowBtnState(!btn.getSel());
        } else if (btn == personFlowBtn) {
            setPersonFlowBtnState(!btn.getSel());
        } else if (btn == pathBtn) {
            // Both flow modes are cleared first (hand flow only if the listener accepts), then
            // path toggles and gyro is turned off.
            applyHandFlowMode(false);
            applyPersonFlowMode(false);

            setPathBtnState(!btn.getSel());

            setGyoBtnState(false);
        } else if (btn == vr3DBtn) {
            setVr3DBtnState(!btn.getSel());
        } else if (btn == mirrorBtn) {
            boolean enable = !btn.getSel();
            boolean isJcMode = swCamBtn.getSel();
            // The choice is stored under the key for the current stream mode, so
            // isMirrorUavEnabled restores it on the next stream switch.
            PreferenceUtils.put(context, isJcMode ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", enable);
            setMirrorBtnState(enable);
        } else if (btn == gyoBtn) {
            // Gyro toggles first, then both flow modes and path mode are turned off.
            setGyoBtnState(!btn.getSel());
            applyHandFlowMode(false);
            applyPersonFlowMode(false);

            setPathBtnState(false);
        } else if (btn == gyoCheckBtn) {
            btn.toggle();
        } else if (btn == headlessBtn) {
            btn.toggle();
        } else if (btn == sclBtn) {
            setSclBtnState(!btn.getSel());
        } else if (btn == gestureBtn) {
            btn.toggle();
        } else if (btn == mvBtn) {
            // The scale slider is turned off before the listener is told.
            setSclBtnState(false);
            if (ctrlListener != null) {
                ctrlListener.onMvButtonClick(this);
            }
        }
    }

}
