/*
 * Builds a transparent control overlay and lays it out by hand: two two-axis sticks and a path pad
 * in a stick layer, a button column down each side, a vertical scale slider, a hideable bar of
 * mode buttons and a recording timer. setLayoutParams supplies the pixel size and picks the
 * landscape layout methods when width is at least height, the portrait ones otherwise, each sizing
 * controls from 10% of the short side capped at 120 px. Taps reach onClick, which changes button
 * states through the setters; these report to ctrlListener, which can refuse some changes, and the
 * overridden getters read the state back. A poller thread started in init releases the stop, roll
 * and gyo-check buttons after timed holds, and it works with onEaSliderChanged through the shared
 * volatile xyRollFlag. Hand follow, person follow, path and gyo share the sticks and switch one
 * another off.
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

/**
 * Registers itself as the listener for the controls it creates: clicks from every button made by
 * createBtn, stick moves from trSlider and eaSlider, path points from pathView and value changes
 * from sclSlider. ctrlListener, used throughout, is not declared in this class.
 */
public class lxUavCtrlView
        extends lxBasicView
        implements lxSclSlider.Listener,
        lxHraeSlider.Listener,
        lxPathView.Listener,
        View.OnClickListener {

    /**
     * Set by init before any child is built, since every create helper, the preference reads and
     * the window service lookup take it.
     */
    public Context             context = null;

    /**
     * baseLayer holds the side button columns and, under them, sclLayer; sclLayer holds pathView
     * and both sticks and is the layer that modes hide, show and slide; bottomLayer holds the mode
     * bar and is shown only while moreBtn is selected.
     */
    public FrameLayout         baseLayer, sclLayer, bottomLayer;

    /**
     * Side-column and flight buttons, all parented to baseLayer by initMainViews and placed by
     * layoutLandscape or layoutPortrait; onClick tells them apart by comparing references against
     * these fields.
     */
    public lxBtn exitBtn, swCamBtn, hvCamBtn, sceneCamBtn, fbCamBtn,
            mvBtn, folderBtn, moreBtn, upDownBtn, speedBtn, screenshotBtn,
            recordBtn, onoffBtn, stopBtn, rollBtn, handFlowBtn;
    /**
     * Mode-bar buttons, all parented to bottomLayer and placed in a single row by
     * layoutLandscapeBar or layoutPortraitBar.
     */
    public lxBtn vr3DBtn, mirrorBtn;
    public lxBtn pathBtn, gyoBtn, gyoCheckBtn, headlessBtn, sclBtn, gestureBtn, personFlowBtn;

    public lxSclSlider         sclSlider;
    public lxPathView          pathView;
    /**
     * Two-axis sticks in sclLayer with a range of 0 to 100 on both axes; setCtrlUdrlRLmode decides
     * which half of the view each one takes. eaSlider also drives the roll direction, and it is
     * hidden while the path pad is on or flight mode is off.
     */
    public lxHraeSlider        trSlider, eaSlider;

    /**
     * Index into the three speed images; after setSpeedLevel it is always 0, 1 or 2.
     */
    public int                 speedLevel;
    /**
     * Latched roll direction: 0 for none, 1 or -1 for a push on eaSlider's X axis above or below
     * centre, 2 or -2 for the Y axis. It is set on the UI thread by onEaSliderChanged, read by the
     * poller and cleared by the Runnable that releaseBtn posts, hence volatile.
     */
    public volatile int        xyRollFlag;
    /**
     * Path pad output with each axis in [-0.4, 0.4]; onPathChanged writes it in place, and path or
     * flight-mode changes reset it to zero.
     */
    public final PointF        pathPercent = new PointF(0.0f, 0.0f);
    /**
     * Pixel size copied from the layout params in setLayoutParams; every layout method reads these
     * values rather than the measured size.
     */
    public float               viewWidth = 0.0f, viewHeight = 0.0f;

    public TextView recordTimeView;
    /**
     * heightOffset is subtracted from viewHeight to give the stick height; lastWidth and
     * lastHeight record the size that setCtrlUdrlRLmode last used.
     */
    public float heightOffset = 0.0f, lastWidth = 0.0f, lastHeight = 0.0f;
    /**
     * initialized stays false until init has built every child, and setLayoutParams skips layout
     * until then. downBtnFlag is raised by an up/down tap and lowered by the poller 1200 ms later.
     */
    public boolean             initialized, downBtnFlag;
    /**
     * Poller life cycle: 1 while running, 2 once advanceRunState asks it to stop, 0 after its loop
     * has exited. It is volatile because the UI thread and the poller thread both write it.
     */
    public volatile int        runState;

    /**
     * Every constructor runs init, so a view inflated from XML and one built in code end up with
     * the same child tree.
     */
    public lxUavCtrlView(Context context) {
        super(context);
        init(context);
    }

    public lxUavCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxUavCtrlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Each create helper builds one child, adds it to parentView and returns it. In a FrameLayout,
     * children added later draw above earlier ones, so the call order in initMainViews sets the
     * stacking.
     */
    private lxPathView createPathView(Context context, FrameLayout parentView, lxPathView.Listener listener) {
        lxPathView pathView = new lxPathView(context);
        pathView.listener = listener;
        parentView.addView(pathView);
        return pathView;
    }

    private lxSclSlider createSclSlider(Context context, FrameLayout parentView) {
        lxSclSlider sclSlider = new lxSclSlider(context);
        parentView.addView(sclSlider);
        return sclSlider;
    }

    /**
     * Both axes get the same range, 0 to 100 for both calls in initMainViews, and both sliders get
     * the same Offset of (0, 0.35).
     */
    private lxHraeSlider createHraeSlider(Context context, FrameLayout parentView, float vMin, float vMax, lxHraeSlider.Listener listener) {
        lxHraeSlider hraeSlider = new lxHraeSlider(context);
        hraeSlider.setXRange(vMin, vMax);
        hraeSlider.setYRange(vMin, vMax);
        hraeSlider.setOfst(new lxHraeSlider.Offset(0.0f, 0.35f));
        hraeSlider.listener = listener;
        parentView.addView(hraeSlider);
        return hraeSlider;
    }

    private FrameLayout createLayer(Context context, FrameLayout parentView, int bgColor) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(bgColor);
        parentView.addView(frameLayout);
        return frameLayout;
    }

    /**
     * Builds the main children in stacking order: sclSlider first, below everything, then
     * baseLayer. Inside baseLayer, sclLayer comes before the buttons so the side columns draw
     * above the sticks, and inside sclLayer pathView comes before both sticks so they draw above
     * it.
     */
    private void initMainViews() {
        sclSlider = createSclSlider(context, this);
        sclSlider.listener = this;
        // The scale slider stays hidden except while sclBtn is selected; setSclBtnState shows it.
        sclSlider.setVisibility(GONE);

        // Base layer
        baseLayer = createLayer(context, this, Color.TRANSPARENT);

        // Scl layer
        sclLayer = createLayer(context, baseLayer, Color.TRANSPARENT);

        pathView = createPathView(context, sclLayer, this);

        // Scl layer:  trSlider eaSlider
        trSlider = createHraeSlider(context, sclLayer, 0.0f, 100.0f, this);
        // Both sticks are drawn at 60% opacity, so what lies behind this transparent overlay shows
        // through them.
        trSlider.setAlpha(0.6f);
        eaSlider = createHraeSlider(context, sclLayer, 0.0f, 100.0f, this);
        eaSlider.setAlpha(0.6f);

        // Base layer
        exitBtn    = createBtn(context, baseLayer, false, this, R.drawable.btn_exit,  R.drawable.btn_exit_pre);
        swCamBtn     = createBtn(context, baseLayer, true,  this, R.drawable.btn_qiehuan, R.drawable.btn_qiehuan_pre);
        folderBtn  = createBtn(context, baseLayer, false, this, R.drawable.btn_folder,  R.drawable.btn_folder_pre);
        upDownBtn  = createBtn(context, baseLayer,  true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        moreBtn    = createBtn(context, baseLayer,  true, this, R.drawable.btn_menu,  R.drawable.btn_menu_pre);
        speedBtn   = createBtn(context, baseLayer, false, this, R.drawable.btn_speed_30, R.drawable.btn_speed_30);
        screenshotBtn    = createBtn(context, baseLayer, false, this, R.drawable.btn_screenshots,    R.drawable.btn_screenshots_pre);
        recordBtn  = createBtn(context, baseLayer,  true, this, R.drawable.btn_video, R.drawable.btn_video_pre);
        onoffBtn   = createBtn(context, baseLayer,  true, this, R.drawable.btn_flight_mode,  R.drawable.btn_flight_mode_pre);
        stopBtn    = createBtn(context, baseLayer,  true, this, R.drawable.btn_stop,  R.drawable.btn_stop_pre);
        rollBtn    = createBtn(context, baseLayer,  true, this, R.drawable.roll360_nor,      R.drawable.roll360_sel);

        mvBtn      = createBtn(context, baseLayer, false,  this, R.drawable.btn_mv,  R.drawable.btn_mv_pre);
        hvCamBtn   = createBtn(context, baseLayer, false, this, R.drawable.btn_hvcam_nor,  R.drawable.btn_hvcam_sel);
        sceneCamBtn = createBtn(context, baseLayer, false, this, R.drawable.btn_scene_nor, R.drawable.btn_scene_sel);
        fbCamBtn   = createBtn(context, baseLayer, false, this, R.drawable.btn_fbcam_nor,  R.drawable.btn_fbcam_sel);


        // sceneCamBtn starts hidden, and setSceneCamVsb hides it as well; fbCamBtn appears only
        // when setFbCamVisb(true) swaps it in for hvCamBtn.
        sceneCamBtn.setVisibility(GONE);
        fbCamBtn.setVisibility(GONE);

        // The path pad stays hidden until setPathBtnState(true).
        pathView.setVisibility(GONE);
    }

    private void initBottomButtons() {
        // Added after baseLayer and the timer, so the mode bar draws on top of both.
        bottomLayer = createLayer(context, this, Color.TRANSPARENT);

        handFlowBtn = createBtn(context, bottomLayer, true, this, R.drawable.bg_palm, R.drawable.bg_palm_pre);
        pathBtn = createBtn(context, bottomLayer, true, this, R.drawable.bg_trail, R.drawable.bg_trail_pre);
        vr3DBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_vr, R.drawable.btn_vr_pre);
        mirrorBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_rev, R.drawable.btn_rev_pre);
        gyoBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_inverted_image, R.drawable.btn_inverted_imagepre);
        gyoCheckBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_gyocheck, R.drawable.btn_gyocheck_pre);
        headlessBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_headless_mode, R.drawable.btn_headless_mode_pre);
        personFlowBtn = createBtn(context, bottomLayer, true, this, R.drawable.bg_body, R.drawable.bg_body_press);
        sclBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_scl, R.drawable.btn_scl_pre);
        gestureBtn = createBtn(context, bottomLayer, true, this, R.drawable.btn_gesture, R.drawable.btn_gesture_pre);

        // The bar starts hidden; moreBtn opens and closes it through setMoreBtnState.
        bottomLayer.setVisibility(GONE);
        // The shown flags keep the stored choice for the hand and person follow buttons,
        // defaulting to true. layoutLandscapeBar reads them on every layout, while the portrait
        // bar hides both buttons whatever the flags hold.
        boolean isHandFlowVisb = (Boolean) PreferenceUtils.get(context, "eHandFlowVisbKey", Boolean.TRUE);
        handFlowBtn.setVisibility(isHandFlowVisb ? VISIBLE : GONE);
        handFlowBtn.shown = isHandFlowVisb;

        boolean isPsnFlowVisb = (Boolean) PreferenceUtils.get(context, "ePrsnFlowVisbKey", Boolean.TRUE);
        personFlowBtn.setVisibility(isPsnFlowVisb ? VISIBLE : GONE);
        personFlowBtn.shown = isPsnFlowVisb;
    }

    /**
     * The timer is a direct child of this view. The landscape layout puts it to the right of
     * exitBtn and the portrait layout centres it below the top row, and setRecordBtnState shows it
     * only while recording.
     */
    private void initTimeText() {
        recordTimeView = new TextView(context);
        recordTimeView.setText("00:00");
        recordTimeView.setTextColor(Color.RED);
        recordTimeView.setVisibility(GONE);
        addView(recordTimeView);
    }

    /**
     * Reapplies stored stick settings after each layout. RLHand chooses which half each stick
     * takes, and udrlMode is passed to both sticks' setbHidden; both default to false.
     */
    private void loadUserData() {
        boolean audoSave = (Boolean) PreferenceUtils.get(context, "UserDataAudoSave", Boolean.TRUE);
        float ElevTun = (Float) PreferenceUtils.get(context, "UserDataELEVTun", 32.f);
        float AileTun = (Float) PreferenceUtils.get(context, "UserDataAILETun", 32.f);
        float RuddTun = (Float) PreferenceUtils.get(context, "UserDataRUDDTun", 32.f);

        boolean RLHand = (Boolean) PreferenceUtils.get(context, "UserDataRLHand", Boolean.FALSE);
        boolean udrlMode = (Boolean) PreferenceUtils.get(context, "UserDataUdrlMode", Boolean.FALSE);

        // This has to run after the layout methods, because setCtrlUdrlRLmode sizes the sticks
        // from the new viewWidth and viewHeight.
        setCtrlUdrlRLmode (RLHand);
        trSlider.setbHidden (udrlMode);
        eaSlider.setbHidden (udrlMode);
    }

    /**
     * Called from the poller thread. The deselect is posted so that the view itself only changes
     * on the UI thread, and xyRollFlag is cleared with it, so a stick move cannot latch a new
     * direction on a button that is being released.
     */
    private void releaseBtn(final lxBtn btn) {
        if (btn == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                btn.setSel(false);
                if (btn == rollBtn) {
                    xyRollFlag = 0;
                }
            }
        });
    }

    /**
     * Timeout check shared by the poller. While btn is not selected, the stamp keeps moving to
     * now, so the hold is measured from the last poll before it became selected. Once the hold
     * passes timeoutMs a release is posted: with 1200 ms and a selection at t = 0, the first poll
     * after t = 1200 posts it. The one-element array lets each caller keep a stamp it can update.
     */
    private void checkBtnTimeout(lxBtn btn, long[] lastPressTime, long timeoutMs) {
        if ((btn == null) || (lastPressTime == null)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (!btn.getSel()) {
            lastPressTime[0] = currentTime;
        } else if (currentTime - lastPressTime[0] > timeoutMs) {
            releaseBtn(btn);
        }
    }

    /**
     * Order matters here. All three builders must finish before setOnoffBtnState, which touches
     * buttons in both layers, pathView and eaSlider. initialized is set last so that
     * setLayoutParams never lays out a tree that is only partly built.
     */
    private void init(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);

        initMainViews();
        initTimeText();
        initBottomButtons();

        // Starts in the off state: flight buttons disabled, sclLayer invisible, both follow modes
        // and gyo off, and the path pad reset.
        setOnoffBtnState(false);

        // Releases held buttons after their timeouts until advanceRunState() stops the loop
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Per-button timestamps held in one-element arrays so that checkBtnTimeout can
                // update them. xyRollPressTime times a latched roll direction and is separate from
                // rollPressTime, which times the roll button itself.
                final long[] xyRollPressTime = new long[]{0L};
                final long[] downPressTime = new long[]{0L};
                final long[] stopPressTime = new long[]{0L};
                final long[] rollPressTime = new long[]{0L};
                final long[] gyoPressTime = new long[]{0L};

                // Polls every 5 ms; an interrupt also ends the loop.
                while (runState == 1) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        break;
                    }

                    long currentTime = System.currentTimeMillis();
                    // Lowers downBtnFlag 1200 ms after it was raised. downPressTime follows the
                    // clock while the flag is down, so it holds the time of the last poll before
                    // the tap.
                    if (downBtnFlag) {
                        if (currentTime - downPressTime[0] > 1200L) {
                            downBtnFlag = false;
                        }
                    } else {
                        downPressTime[0] = currentTime;
                    }

                    // stopBtn here and gyoCheckBtn below are each released 1200 ms after they
                    // become selected.
                    checkBtnTimeout(stopBtn, stopPressTime, 1200L);
                    // With a direction latched, rollBtn is released 500 ms after the latch, and
                    // rollPressTime is held at now so the 3000 ms check below cannot fire first.
                    // With no direction latched, xyRollPressTime follows the clock instead, and a
                    // roll button left selected is released after 3000 ms. Either release clears
                    // xyRollFlag through releaseBtn.
                    if (xyRollFlag != 0) {
                        rollPressTime[0] = currentTime;
                        checkBtnTimeout(rollBtn, xyRollPressTime, 500L);
                    } else {
                        xyRollPressTime[0] = currentTime;
                    }

                    checkBtnTimeout(rollBtn, rollPressTime, 3000L);
                    checkBtnTimeout(gyoCheckBtn, gyoPressTime, 1200L);
                }
                // Marks the poller as stopped, so a later advanceRunState changes nothing.
                runState = 0;
            }
        });
        // Set before the thread starts, so an advanceRunState() that comes first still stops it.
        runState = 1;
        thread.start();

        // Applies the mirror choice stored for the unswitched stream and reports it through
        // setMirrorBtnState.
        setSwCamSel(false);
        initialized = true;
    }

    /**
     * Limits value to [-1, 1]; NaN fails both comparisons and is returned unchanged.
     */
    private float clamp(float value) {
        if (value < -1.0f) {
            return -1.0f;
        }

        if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }

    /**
     * Sets upDownBtn's selection and raises downBtnFlag, which the poller lowers 1200 ms later;
     * both getUpBtnState and getDownBtnState report that flag.
     */
    private void setUpDownBtnState(boolean value) {
        downBtnFlag = true;
        upDownBtn.setSel(value);
    }

    /**
     * Every button gets this view as its click listener. toggleable and the two drawables go to
     * setBackgroundsAndMode, and every call here passes false as its first argument.
     */
    private lxBtn createBtn(Context context, FrameLayout parentView,
                            boolean toggleable,
                            View.OnClickListener clickListener,
                            int normalDrawableId, int selectedDrawableId) {
        lxBtn btn = new lxBtn(context);
        btn.setBackgroundsAndMode(false, toggleable, normalDrawableId, selectedDrawableId);
        btn.setOnClickListener (clickListener);
        parentView.addView(btn);

        return btn;
    }

    /**
     * Hand follow needs the listener's consent: with no listener, or when onHandFlowToggled
     * returns false, nothing changes and false is returned. On success the stick layer is made
     * INVISIBLE rather than GONE, so it keeps its size and position.
     */
    public final boolean tryHandFlow(boolean enabled) {
        boolean success = ctrlListener != null && ctrlListener.onHandFlowToggled(this, enabled);
        if (success) {
            handFlowBtn.setSel(enabled);
            sclLayer.setVisibility(enabled ? INVISIBLE : VISIBLE);

            // Mutually exclusive with hand flow
            personFlowBtn.setEnable(!enabled);
            gestureBtn.setEnable(!enabled);
            sclBtn.setEnable(!enabled);
        }
        return success;
    }

    /**
     * Unlike tryHandFlow, the listener is told but no result is checked, and with no listener the
     * change still applies. While person follow is on, gesture, scale and hand follow are disabled
     * and the stick layer is hidden.
     */
    public final void applyPersonFlow(boolean enabled) {
        if (ctrlListener != null) {
            ctrlListener.onFollowToggled(this, enabled);
        }

        personFlowBtn.setSel(enabled);
        sclLayer.setVisibility(enabled ? INVISIBLE : VISIBLE);
        gestureBtn.setEnable(!enabled);
        sclBtn.setEnable(!enabled);
        handFlowBtn.setEnable(!enabled);
    }

    /**
     * Places the flight layout used when width is at least height. For 1920 x 1080: baseSize is
     * 108 (capped at 120 from a height of 1200 up), margin is 21.6 and rowStep is 140.4, so exit,
     * folder, mv, swCam and sceneCam in the left column sit at tops 21.6, 162, 302.4, 442.8 and
     * 583.2.
     */
    public final void layoutLandscape() {
        float viewWidth = this.viewWidth;
        float viewHeight = this.viewHeight;

        float baseSize = 0.1f * viewHeight;
        float slideLen = 0.6f * viewHeight;
        if (baseSize > 120.0f) {
            baseSize = 120.0f;
        }
        float margin = viewHeight * 0.02f;

        upDownBtn.setVisibility(VISIBLE);
        stopBtn.setVisibility(VISIBLE);
        onoffBtn.setVisibility(VISIBLE);
        speedBtn.setVisibility(VISIBLE);

        // The slider is framed horizontally and then turned 270 degrees about its centre, so its
        // centre is what counts: left + slideLen / 2 = viewWidth - 3 * margin - 1.5 * baseSize.
        // For 1920 x 1080 the frame is 648 x 108 at left 1369.2 and top 486, centred at x =
        // 1693.2, so it stands upright just left of the right column.
        float sclSliderLeft = viewWidth - (3.0f * margin + baseSize) - slideLen / 2.0f - baseSize / 2.0f;
        float sclSliderTop = (viewHeight - baseSize) / 2.0f;
        AppUtils.setViewFrameWithMargins(sclSliderLeft, sclSliderTop, slideLen, baseSize, sclSlider);
        sclSlider.setRotation(270.0f);

        // baseLayer, sclLayer and pathView each cover the whole view.
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, viewWidth, viewHeight, baseLayer);
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, viewWidth, viewHeight, sclLayer);
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, viewWidth, viewHeight, pathView);

        float offsetY = 0.0f;
        float top = offsetY + margin;
        float buttonAndMargin = margin + baseSize;
        float rowStep = buttonAndMargin + margin * 0.5f;
        float offsetX = 0.0f + margin;

        AppUtils.setViewFrameWithMargins(margin, top, baseSize, baseSize, exitBtn);
        AppUtils.setViewFrameWithMargins(offsetX, rowStep + top, baseSize, baseSize, folderBtn);
        AppUtils.setViewFrameWithMargins(offsetX, rowStep + top + rowStep, baseSize, baseSize, mvBtn);
        AppUtils.setViewFrameWithMargins(offsetX, rowStep + top + rowStep + rowStep, baseSize, baseSize, swCamBtn);
        AppUtils.setViewFrameWithMargins(offsetX, rowStep + top + rowStep + rowStep + rowStep, baseSize, baseSize, sceneCamBtn);
        AppUtils.setViewFrameWithMargins(margin, viewHeight - margin - baseSize, baseSize, baseSize, upDownBtn);
        AppUtils.setViewFrameWithMargins(viewWidth - margin - baseSize, margin, baseSize, baseSize, moreBtn);

        // The right column runs one rowStep apart below moreBtn: speed, screenshot, record, then
        // fbCam and hvCam sharing the fourth row, where setFbCamVisb shows only one of them, then
        // roll.
        float moreBtnLeft = viewWidth - margin - baseSize - 0.0f;
        AppUtils.setViewFrameWithMargins(moreBtnLeft, top + rowStep, baseSize, baseSize, speedBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, top + rowStep + rowStep, baseSize, baseSize, screenshotBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, top + rowStep + rowStep + rowStep, baseSize, baseSize, recordBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, top + rowStep + rowStep + rowStep + rowStep, baseSize, baseSize, fbCamBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, top + rowStep + rowStep + rowStep + rowStep, baseSize, baseSize, hvCamBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, top + rowStep + rowStep + rowStep + rowStep + rowStep, baseSize, baseSize, rollBtn);
        AppUtils.setViewFrameWithMargins(viewWidth - margin - baseSize, viewHeight - margin - baseSize, baseSize, baseSize, onoffBtn);
        // stopBtn is centred horizontally, with its top 0.9 of a button height above the bottom
        // edge.
        AppUtils.setViewFrameWithMargins((viewWidth - baseSize) / 2.0f, viewHeight - baseSize * 0.9f, baseSize, baseSize, stopBtn);
    }

    /**
     * Portrait counterpart of layoutLandscape, sized from the short side. Flight mode is switched
     * off first and the up/down, stop, on/off and speed buttons are hidden, so flight controls are
     * not offered in portrait; fbCamBtn moves to the bottom of the left column.
     */
    public final void layoutPortrait() {
        float viewWidth = this.viewWidth;
        float viewHeight = this.viewHeight;

        float size = viewWidth < viewHeight ? viewWidth : viewHeight;
        float basePortrait = 0.1f * size;
        float slideLen = 0.6f * size;
        if (basePortrait > 120.0f) {
            basePortrait = 120.0f;
        }
        float baseMargin = size * 0.02f;

        boolean onoffState = onoffBtn.getSel();
        if (onoffState) {
            setOnoffBtnState (false);
        }

        upDownBtn.setVisibility(GONE);
        stopBtn.setVisibility(GONE);
        onoffBtn.setVisibility(GONE);
        speedBtn.setVisibility(GONE);

        // This is read after speedBtn was hidden just above, so it is false and the right column
        // closes up: screenshot takes the first row under moreBtn, followed by record, hvCam and
        // roll.
        boolean speedVisable = speedBtn.getVisibility() == VISIBLE;

        float sclSliderLeft = viewWidth - (3.0f * baseMargin + basePortrait) - slideLen / 2.0f - basePortrait / 2.0f;
        float sclSliderTop = (viewHeight - basePortrait) / 2.0f;
        AppUtils.setViewFrameWithMargins(sclSliderLeft, sclSliderTop, slideLen, basePortrait, sclSlider);
        sclSlider.setRotation(270.0f);

        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, viewWidth, viewHeight, baseLayer);
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, viewWidth, viewHeight, sclLayer);
        AppUtils.setViewFrameWithMargins(0.0f, 0.0f, viewWidth, viewHeight, pathView);

        float offsetY = 0.0f;
        float offsetYBase = baseMargin + offsetY;
        float portraitAndGap = basePortrait + baseMargin;
        float portraitAndHalfGap = portraitAndGap + baseMargin * 0.5f;
        float offsetX = 0.0f + baseMargin;

        AppUtils.setViewFrameWithMargins(baseMargin, offsetYBase, basePortrait, basePortrait, exitBtn);
        AppUtils.setViewFrameWithMargins(offsetX, offsetYBase + portraitAndHalfGap, basePortrait, basePortrait, folderBtn);
        AppUtils.setViewFrameWithMargins(offsetX, offsetYBase + portraitAndHalfGap + portraitAndHalfGap, basePortrait, basePortrait, mvBtn);
        AppUtils.setViewFrameWithMargins(offsetX, offsetYBase + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap, basePortrait, basePortrait, swCamBtn);
        AppUtils.setViewFrameWithMargins(offsetX, offsetYBase + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap, basePortrait, basePortrait, sceneCamBtn);
        AppUtils.setViewFrameWithMargins(offsetX, offsetYBase + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap, basePortrait, basePortrait, fbCamBtn);
        AppUtils.setViewFrameWithMargins(baseMargin, viewHeight - baseMargin - basePortrait, basePortrait, basePortrait, upDownBtn);
        AppUtils.setViewFrameWithMargins(viewWidth - baseMargin - basePortrait, baseMargin, basePortrait, basePortrait, moreBtn);

        float moreBtnLeft = viewWidth - baseMargin - basePortrait - 0.0f;
        AppUtils.setViewFrameWithMargins(moreBtnLeft, offsetYBase + portraitAndHalfGap, basePortrait, basePortrait, speedBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, offsetYBase + (speedVisable ? portraitAndHalfGap + portraitAndHalfGap : portraitAndHalfGap), basePortrait, basePortrait, screenshotBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, offsetYBase + (speedVisable ? portraitAndHalfGap + portraitAndHalfGap : portraitAndHalfGap) + portraitAndHalfGap, basePortrait, basePortrait, recordBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, offsetYBase + (speedVisable ? portraitAndHalfGap + portraitAndHalfGap : portraitAndHalfGap) + portraitAndHalfGap + portraitAndHalfGap, basePortrait, basePortrait, hvCamBtn);
        AppUtils.setViewFrameWithMargins(moreBtnLeft, offsetYBase + (speedVisable ? portraitAndHalfGap + portraitAndHalfGap : portraitAndHalfGap) + portraitAndHalfGap + portraitAndHalfGap + portraitAndHalfGap, basePortrait, basePortrait, rollBtn);
        AppUtils.setViewFrameWithMargins(viewWidth - baseMargin - basePortrait, viewHeight - baseMargin - basePortrait, basePortrait, basePortrait, onoffBtn);
        AppUtils.setViewFrameWithMargins((viewWidth - basePortrait) / 2.0f, viewHeight - basePortrait * 0.9f, basePortrait, basePortrait, stopBtn);
    }

    /**
     * Lays out the mode bar in landscape. Every button except hand and person follow is made
     * visible, and those two follow their shown flags. A hidden button is still placed but does
     * not advance offset, so the row closes up without a gap.
     */
    public final void layoutLandscapeBar(int orientationIndex) {
        float viewWidth = this.viewWidth;
        float viewHeight = this.viewHeight;
        float margin = 0.02f * viewHeight;
        float baseSize = viewHeight * 0.1f;
        if (baseSize > 120.0f) {
            baseSize = 120.0f;
        }

        handFlowBtn.setVisibility(handFlowBtn.shown ? VISIBLE : GONE);
        personFlowBtn.setVisibility(personFlowBtn.shown ? VISIBLE : GONE);
        pathBtn.setVisibility(VISIBLE);
        gyoBtn.setVisibility(VISIBLE);
        gyoCheckBtn.setVisibility(VISIBLE);
        headlessBtn.setVisibility(VISIBLE);

        gestureBtn.setVisibility(VISIBLE);
        boolean gestureVisible = gestureBtn.getVisibility() == VISIBLE;
        boolean sclVisible = sclBtn.getVisibility() == VISIBLE;
        boolean handFlowVisible = handFlowBtn.getVisibility() == VISIBLE;
        boolean personFlowVisible = personFlowBtn.getVisibility() == VISIBLE;
        boolean pathVisible = pathBtn.getVisibility() == VISIBLE;
        boolean gyoVisible = gyoBtn.getVisibility() == VISIBLE;
        boolean gyoCheckVisible = gyoCheckBtn.getVisibility() == VISIBLE;
        boolean headlessVisible = headlessBtn.getVisibility() == VISIBLE;

        // vr3D and mirror are always shown; count the other visible buttons
        int count = 2;
        if (gestureVisible)
            count += 1;

        if (sclVisible)
            count += 1;

        if (handFlowVisible)
            count += 1;

        if (personFlowVisible)
            count += 1;

        if (pathVisible)
            count += 1;

        if (gyoVisible)
            count += 1;

        if (gyoCheckVisible)
            count += 1;

        if (headlessVisible)
            count += 1;

        // The bar is count buttons wide with one gap between neighbours, level with moreBtn's top,
        // and its right edge sits one gap left of the moreBtn column. For 1920 x 1080 with all ten
        // shown: width = 10 * 108 + 9 * 21.6 = 1274.4 and left = 1920 - 108 - 21.6 - 1274.4 - 21.6
        // = 494.4.
        float gap = margin * 1.0f;
        float width = count * baseSize + gap * (count - 1);
        AppUtils.setViewFrameWithMargins(viewWidth - baseSize - gap - width - margin, margin, width, baseSize, bottomLayer);
        float offset = 0.0f;
        // Offsets are inside bottomLayer, so each button sits at y = 0, with x counted from the
        // bar's left edge in the order gesture, scl, hand follow, person follow, path, vr3D,
        // mirror, gyo, gyo check, headless.
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, gestureBtn);
        if (gestureVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, sclBtn);
        if (sclVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, handFlowBtn);
        if (handFlowVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, personFlowBtn);
        if (personFlowVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, pathBtn);
        if (pathVisible) {
            offset += baseSize + gap;
        }

        // vr3D and mirror always advance the offset, which matches the base count of 2.
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, vr3DBtn);
        offset += baseSize + gap;
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, mirrorBtn);
        offset += baseSize + gap;
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, gyoBtn);
        if (gyoVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, gyoCheckBtn);
        if (gyoCheckVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, headlessBtn);
    }

    /**
     * Portrait bar: every button except sclBtn, vr3DBtn and mirrorBtn is hidden, so count is 2,
     * plus one when sclBtn is visible, and the bar holds at most those three in that order. No
     * method in this class sets sclBtn's visibility.
     */
    public final void layoutPortraitBar(int orientationIndex) {
        float viewWidth = this.viewWidth;
        float viewHeight = this.viewHeight;
        float size = viewWidth < viewHeight ? viewWidth : viewHeight;
        float margin = 0.02f * size;
        float baseSize = size * 0.1f;
        if (baseSize > 120.0f) {
            baseSize = 120.0f;
        }

        handFlowBtn.setVisibility(GONE);
        personFlowBtn.setVisibility(GONE);
        pathBtn.setVisibility(GONE);
        gyoBtn.setVisibility(GONE);
        gyoCheckBtn.setVisibility(GONE);
        headlessBtn.setVisibility(GONE);

        gestureBtn.setVisibility(GONE);
        boolean gestureVisible = gestureBtn.getVisibility() == VISIBLE;
        boolean sclVisible = sclBtn.getVisibility() == VISIBLE;
        boolean handFlowVisible = handFlowBtn.getVisibility() == VISIBLE;
        boolean personFlowVisible = personFlowBtn.getVisibility() == VISIBLE;
        boolean pathVisible = pathBtn.getVisibility() == VISIBLE;
        boolean gyoVisible = gyoBtn.getVisibility() == VISIBLE;
        boolean gyoCheckVisible = gyoCheckBtn.getVisibility() == VISIBLE;
        boolean headlessVisible = headlessBtn.getVisibility() == VISIBLE;

        // vr3D and mirror are always shown; count the other visible buttons
        int count = 2;
        if (sclVisible)
            count += 1;

        if (gestureVisible)
            count += 1;

        if (handFlowVisible)
            count += 1;

        if (personFlowVisible)
            count += 1;

        if (pathVisible)
            count += 1;

        if (gyoVisible)
            count += 1;

        if (gyoCheckVisible)
            count += 1;

        if (headlessVisible)
            count += 1;

        float gap = margin * 1.0f;
        float width = count * baseSize + gap * (count - 1);
        AppUtils.setViewFrameWithMargins(viewWidth - baseSize - gap - width - margin, margin, width, baseSize, bottomLayer);
        float offset = 0.0f;
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, gestureBtn);
        if (gestureVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, sclBtn);
        if (sclVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, handFlowBtn);
        if (handFlowVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, personFlowBtn);
        if (personFlowVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, pathBtn);
        if (pathVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, vr3DBtn);
        offset += baseSize + gap;
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, mirrorBtn);
        offset += baseSize + gap;
        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, gyoBtn);
        if (gyoVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, gyoCheckBtn);
        if (gyoCheckVisible) {
            offset += baseSize + gap;
        }

        AppUtils.setViewFrameWithMargins(offset, 0.0f, baseSize, baseSize, headlessBtn);
    }

    /**
     * Puts the recording timer one margin right of exitBtn and centres its box, 5% of the height
     * tall, on exitBtn's row. For a height of 1080 the box is 189 x 54 at left 151.2 and top 21.6
     * + (108 - 54) / 2 = 48.6, with 37.8 px text.
     */
    public final void layoutLandscapeTitle() {
        float viewHeight = this.viewHeight;
        float margin = 0.02f * viewHeight;

        float baseSize = 0.1f * viewHeight;
        if (baseSize > 120.0f) {
            baseSize = 120.0f;
        }
        float left = margin + baseSize + margin;
        float top = margin + (baseSize - viewHeight * 0.05f) / 2.0f;
        float height = viewHeight * 0.05f;
        AppUtils.setViewFrameWithMargins(left, top, 3.5f * height, height, recordTimeView);
        // The text is 70% of the box height, and the box is 3.5 heights wide to hold "00:00".
        recordTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.7f);
    }

    /**
     * Centres the timer horizontally, and its top, baseSize + margin + (baseSize - height) / 2,
     * puts its centre one button height below the centre of the top row. For 1080 wide: height 54,
     * width 189, left (1080 - 189) / 2 = 445.5 and top 156.6.
     */
    public final void layoutPortraitTitle() {
        float viewWidth = this.viewWidth;
        float viewHeight = this.viewHeight;
        float minSize = viewWidth < viewHeight ? viewWidth : viewHeight;
        float baseSize = 0.1f * minSize;
        if (baseSize > 120.0f) {
            baseSize = 120.0f;
        }

        float height = minSize * 0.05f;
        float width = 3.5f * height;
        float left = (viewWidth - width) / 2.0f;
        float top = baseSize + 0.02f * minSize + (baseSize - height) / 2.0f;

        AppUtils.setViewFrameWithMargins(left, top, width, height, recordTimeView);
        recordTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.7f);
    }

    /**
     * Gesture control is refused while swCamBtn or hvCamBtn is selected: the gesture button is
     * then deselected and disabled, and it is enabled again once neither is selected.
     */
    public final void updateGestureEnable() {
        boolean enable = true;
        if (this.swCamBtn.getSel() || this.hvCamBtn.getSel())
            enable = false;

        if (!enable)
            this.gestureBtn.setSel(false);

        this.gestureBtn.setEnable(enable);
    }

    /**
     * The pixel size is taken straight from the params, so explicit widths and heights are
     * expected; MATCH_PARENT and WRAP_CONTENT would arrive as negative numbers. A width equal to
     * the height counts as landscape. The display rotation goes to the bar layout, and
     * loadUserData runs last because it places the sticks from the new size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        viewWidth = layoutParams.width;
        viewHeight = layoutParams.height;
        // Before init completes the children do not exist yet, so only the size is stored.
        if (!initialized) {
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (viewWidth >= viewHeight) {
            layoutLandscapeTitle();
            layoutLandscape();
            layoutLandscapeBar(rotation);
        } else {
            layoutPortraitTitle();
            layoutPortrait();
            layoutPortraitBar(rotation);
        }
        loadUserData();
    }

    /**
     * Each stick gets half the width (w2) and the full height minus heightOffset. With w2 = w / 2,
     * the centring terms (w / 2 - w2) / 2 and (h - h) / 2 both come to 0. When isRLmode is true,
     * trSlider takes the right half and eaSlider the left, and otherwise the reverse; for 1920 x
     * 1080 that puts trSlider at x = 960 and eaSlider at x = 0, each 960 x 1080.
     */
    @Override
    public void setCtrlUdrlRLmode (boolean isRLmode)
    {
        float w = viewWidth;
        float h = viewHeight - heightOffset;
        lastWidth = w;
        lastHeight = h;
        float w2 = w / 2.0f;

        if (isRLmode)
        {
            AppUtils.setViewFrameWithMargins(w / 2.0f + (w / 2.0f - w2) / 2.0f, (h - h) / 2.0f,
                    w2, h, trSlider);
            AppUtils.setViewFrameWithMargins((w / 2.0f - w2) / 2.0f, (h - h) / 2.0f, w2, h, eaSlider);
            eaSlider.setEnMg (new lxHraeSlider.EdgeEnable (true, true, true, true));
            trSlider.setEnMg (new lxHraeSlider.EdgeEnable (true, true, true, true));
        } else
        {
            AppUtils.setViewFrameWithMargins ((w/2.f - w2) / 2.0f, (h - h) / 2.f, w2, h, trSlider);
            AppUtils.setViewFrameWithMargins ((w/2.f) + (w/2.f - w2) / 2.0f, (h - h) / 2.f, w2, h, eaSlider);
            trSlider.setEnMg (new lxHraeSlider.EdgeEnable (true, true, true, true));
            eaSlider.setEnMg (new lxHraeSlider.EdgeEnable (true, true, true, true));
        }
    }

    /**
     * Selects upDownBtn whatever bDown holds, and, unlike a tap, does not raise downBtnFlag;
     * setUpBtnState below likewise always deselects it.
     */
    @Override
    public void setDownBtnState(boolean bDown) {
        upDownBtn.setSel(true);
    }

    @Override
    public void setUpBtnState(boolean bUp) {
        upDownBtn.setSel(false);
    }

    /**
     * Both getters return downBtnFlag, which is true for about 1.2 s after an up/down tap; the
     * tapped state itself is kept in upDownBtn's selection.
     */
    @Override
    public boolean getUpBtnState() {
        return downBtnFlag;
    }

    @Override
    public boolean getDownBtnState() {
        return downBtnFlag;
    }

    /**
     * Only moves 1 to 2; the poller sees this on its next pass, about 5 ms later at most, and then
     * sets 0 itself. Calls made while stopped or already stopping change nothing.
     */
    @Override
    public void advanceRunState() {
        if (runState == 0) {
            return;
        }

        if (runState == 1) {
            runState = 2;
        }
    }

    /**
     * Routes each tap by comparing the view with the button fields. Buttons that have a setter go
     * through it, so listener calls and linked states follow. Stop, roll, gyo check, headless and
     * gesture only flip their own selection, which others read through the getters, and the poller
     * clears stop, roll and gyo check after their timeouts.
     */
    @Override
    public void onClick(View v) {
        if (!(v instanceof lxBtn)) {
            return;
        }

        lxBtn btn = (lxBtn) v;
        if (btn == exitBtn) {
            if (ctrlListener != null) {
                ctrlListener.onBackClick(this);
            }
        }else if (btn == swCamBtn) {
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
            btn.toggle();
        } else if (btn == rollBtn) {
            btn.toggle();
        } else if (btn == handFlowBtn) {
            setHandFlowBtnState(!btn.getSel());
        } else if (btn == personFlowBtn) {
            setPersonFlowBtnState(!btn.getSel());
        } else if (btn == pathBtn) {
            // Path excludes gyo and both follow modes: the follow modes are turned off first, then
            // path toggles and gyo is cleared. The gyoBtn branch below does the same the other way
            // round.
            tryHandFlow(false);
            applyPersonFlow(false);
            setPathBtnState(!btn.getSel());
            setGyoBtnState(false);
        } else if (btn == vr3DBtn) {
            setVr3DBtnState(!btn.getSel());
        } else if (btn == mirrorBtn) {
            // The mirror choice is stored per stream, keyed on whether swCamBtn is selected, so a
            // stream switch through setSwCamBtnState or setSwCamSel restores the choice made for
            // that stream.
            boolean newMirror = !btn.getSel();
            boolean isJcMode = swCamBtn.getSel();
            PreferenceUtils.put(context, isJcMode ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", newMirror);
            setMirrorBtnState(newMirror);
        } else if (btn == gyoBtn) {
            setGyoBtnState(!btn.getSel());
            tryHandFlow(false);
            applyPersonFlow(false);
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
            setSclBtnState(false);
            if (ctrlListener != null) {
                ctrlListener.onMvButtonClick(this);
            }
        } else if (btn == hvCamBtn) {
            setHvCamBtnState(!btn.getSel());
        } else if (btn == sceneCamBtn) {
            // Requests the next scene index. The view neither wraps nor stores it, and
            // sceneCamBtn.extraState changes only when setSceneCamIndex reports an index back.
            setSceneCamState(sceneCamBtn.extraState + 1);
        } else if (btn == fbCamBtn) {
            setFbCamBtnState(!btn.getSel());
        }
    }

    /**
     * Reads the stored mirror choice for one stream, or false when nothing is stored.
     */
    @Override
    public boolean isMirrorUavEnabled(boolean isJcMode) {
        return (Boolean) PreferenceUtils.get(context, isJcMode ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", Boolean.FALSE);
    }

    @Override
    public boolean getRecordBtnState() {return recordBtn.getSel();}

    /**
     * The listener may refuse: its return value, not state, becomes the button selection and the
     * timer visibility. With no listener, state is applied as given. The timer text goes back to
     * 00:00 both when recording starts and when it stops.
     */
    @Override
    public void setRecordBtnState(boolean state) {
        boolean canRecord = state;
        if (ctrlListener != null) {
            canRecord = ctrlListener.onRecordToggled(this, state);
        }

        recordBtn.setSel(canRecord);
        recordTimeView.setVisibility (canRecord ? VISIBLE : GONE);
        recordTimeView.setText("00:00");
    }

    @Override
    public void setRecordText(String text) {
        recordTimeView.setText(text);
    }

    @Override
    public boolean getMoreBtnState() {return moreBtn.getSel();}

    /**
     * Keeps moreBtn's selection and the mode bar's visibility together.
     */
    @Override
    public void setMoreBtnState(boolean bVisible) {
        moreBtn.setSel(bVisible);
        bottomLayer.setVisibility(bVisible ? VISIBLE : GONE);
    }

    @Override
    public boolean getMirrorBtnState() {return mirrorBtn.getSel();}

    /**
     * Reports to the listener on every call, even when the selection does not change.
     */
    @Override
    public void setMirrorBtnState(boolean bMirror) {
        mirrorBtn.setSel(bMirror);
        if (ctrlListener != null) {
            ctrlListener.onMirrorToggled(this, bMirror);
        }
    }

    @Override
    public void setVr3DBtnState(boolean bVr) {
        vr3DBtn.setSel(bVr);
        if (ctrlListener != null) {
            ctrlListener.onVr3dToggled(this, bVr);
        }
    }

    @Override
    public void setVr3DSel(boolean isOpen) {
        vr3DBtn.setSel(isOpen);
    }

    @Override
    public boolean getVr3DBtnState() {return vr3DBtn.getSel();}
    @Override
    public boolean getGestureBtnState() {return gestureBtn.getSel();}
    @Override
    public boolean getHandFlowState() {return handFlowBtn.getSel();}

    /**
     * Gyo and path are cleared only if hand follow was accepted. Gesture and scale are turned off
     * whenever hand follow ends up selected, and that includes a request to switch it off that was
     * refused.
     */
    @Override
    public void setHandFlowBtnState(boolean bHandFlow) {
        boolean success = tryHandFlow(bHandFlow);
        if (success) {
            setGyoBtnState(false);
            setPathBtnState(false);
        }

        boolean selected = handFlowBtn.getSel();
        if (selected) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    /**
     * Stores the choice in shown and lays the bar out again with index 0. Only the landscape bar
     * honours the flag, and this method does not write it back to preferences.
     */
    @Override
    public void setHandFlowVisb(boolean isVisible) {
        handFlowBtn.shown = isVisible;

        if (viewWidth >= viewHeight) {
            layoutLandscapeBar(0);
        } else {
            layoutPortraitBar(0);
        }
    }

    /**
     * Person follow is applied with no veto. Gyo and path are cleared on every call, while gesture
     * and scale are turned off only when person follow is switched on.
     */
    @Override
    public void setPersonFlowBtnState(boolean bPersonFlow) {
        applyPersonFlow(bPersonFlow);
        setGyoBtnState(false);
        setPathBtnState(false);

        if (bPersonFlow) {
            gestureBtn.setSel(false);
            setSclBtnState(false);
        }
    }

    @Override
    public void setPrsnFlowVisb(boolean isVisible) {
        personFlowBtn.shown = isVisible;

        if (viewWidth >= viewHeight) {
            layoutLandscapeBar(0);
        } else {
            layoutPortraitBar(0);
        }
    }

    @Override
    public boolean getPathBtnState() {return pathBtn.getSel();}

    /**
     * Every call resets the path pad and pathPercent, even when bPath is unchanged.
     */
    @Override
    public void setPathBtnState(boolean bPath) {
        pathBtn.setSel(bPath);
        pathView.setVisibility(bPath ? VISIBLE : GONE);
        pathView.reset();
        pathPercent.x = 0.0f;
        pathPercent.y = 0.0f;
        // eaSlider is hidden while the path pad is on or flight mode is off, and shown otherwise.
        eaSlider.setVisibility(pathBtn.getSel() || !onoffBtn.getSel() ? GONE : VISIBLE);
    }

    @Override
    public boolean getGyoBtnState() {return gyoBtn.getSel();}

    /**
     * gyoEnabled is set before applyGyoState is called, and the listener is told on every call.
     */
    @Override
    public void setGyoBtnState(boolean bGyoFlow) {
        gyoBtn.setSel(bGyoFlow);
        eaSlider.gyoEnabled = bGyoFlow;
        eaSlider.applyGyoState();
        if (ctrlListener != null) {
            ctrlListener.onGyoToggled(this, bGyoFlow);
        }
    }

    @Override
    public boolean getGyoCheckBtnState() {return gyoCheckBtn.getSel();}
    @Override
    public boolean getHeadlessBtnState() {return headlessBtn.getSel();}

    /**
     * Shows the scale slider while sclBtn is selected. It also moves sclLayer down by its own
     * height when scale is on and back to the top when it is off: the move is instant while the
     * layer is not visible and a 200 ms animation while it is.
     */
    public void setSclBtnState(boolean bScl) {
        sclBtn.setSel (bScl);
        sclSlider.setVisibility(sclBtn.getSel() ? VISIBLE : GONE);

        boolean sclState = sclBtn.getSel();
        // getHeight, getLeft and getTop return 0 before the first layout pass, so a call made that
        // early does not move the layer.
        float sclH = sclLayer.getHeight();
        float fromLeft = sclLayer.getLeft();
        float fromTop = sclLayer.getTop();

        if (sclLayer.getVisibility() != View.VISIBLE) {
            AppUtils.setViewFrameWithMargins(0.0f, (sclState ? sclH : 0.0f), sclLayer.getWidth(), sclLayer.getHeight(), sclLayer);
        } else {
            // These values are relative to the layer's current position. For a layer whose top is
            // 0 and sclH is 1080, switching on animates the top offset from 0 to 1080 and
            // switching off animates it from 1080 back to 0; the left offset stays at the current
            // place.
            float fromLeftPx = 0.0f - fromLeft;
            // Slide the layer down when scl is on, back up when it is off
            float fromTopPx = sclState ? 0.0f - fromTop : sclH - fromTop;
            float toTopPx = sclState ? sclH - fromTop : 0.0f - fromTop;
            long durationMs = 200L;

            AnimHelper.animateFrame(fromLeftPx, 0.0f - fromLeft, fromTopPx, toTopPx, durationMs, sclLayer, null, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * The four tuning getters return the fixed midpoint 0.5.
     */
    @Override
    public float getTTuningVpercent() {return 0.5f;}

    @Override
    public float getRTuningVpercent() {return 0.5f;}

    @Override
    public float getETuningVpercent() {return 0.5f;}

    @Override
    public float getATuningVpercent() {return 0.5f;}

    @Override
    public float getEaSliderXpercent() {return eaSlider.getXPercent();}
    @Override
    public float getEaSliderYpercent() {return eaSlider.getYPercent();}

    @Override
    public void setEaPosition(float x, float y) {
        eaSlider.setPosition(x, y);
    }

    @Override
    public float getTrSliderXpercent() {return trSlider.getXPercent();}
    @Override
    public float getTrSliderYpercent() {return trSlider.getYPercent();}
    @Override
    public float getPathPercentX() {return pathPercent.x;}
    @Override
    public float getPathPercentY() {return pathPercent.y;}
    @Override
    public boolean getSwCamBtnState() {return swCamBtn.getSel();}

    /**
     * Refuses by default: with no listener, or when onSwitchStreamToggled returns false, nothing
     * changes. Once the switch is accepted, the gesture lock is checked again and the mirror
     * choice stored for the new stream is applied.
     */
    @Override
    public void setSwCamBtnState(boolean state) {
        boolean canSelect = false;
        if (ctrlListener != null) {
            canSelect = ctrlListener.onSwitchStreamToggled(this, state);
        }

        if (canSelect) {
            swCamBtn.setSel(state);
            updateGestureEnable();

            boolean mirror = isMirrorUavEnabled(state);
            setMirrorBtnState(mirror);
        }
    }

    /**
     * Does the same as an accepted setSwCamBtnState, but without asking the listener.
     */
    @Override
    public void setSwCamSel(boolean isOpen) {
        swCamBtn.setSel(isOpen);
        updateGestureEnable();

        boolean mirror = isMirrorUavEnabled(isOpen);
        setMirrorBtnState(mirror);
    }

    @Override
    public boolean getHvCamBtnState() {return hvCamBtn.getSel();}

    /**
     * Only asks the listener; hvCamBtn changes when setHvCamSel reports the result back.
     */
    @Override
    public void setHvCamBtnState(boolean bHvCam) {
        if (ctrlListener != null) {
            ctrlListener.onHvCamToggled(this, bHvCam);
        }
    }

    @Override
    public void setHvCamBtnVisb(boolean isVisible) {
    }

    /**
     * Selecting hvCam also switches flight mode off, and the gesture lock is checked again in
     * either case.
     */
    @Override
    public void setHvCamSel(boolean isOpen) {
        hvCamBtn.setSel(isOpen);
        if (hvCamBtn.getSel()) {
            setOnoffBtnState(false);
        }

        updateGestureEnable();
    }

    /**
     * Only asks the listener; fbCamBtn's selection is not changed here.
     */
    @Override
    public void setFbCamBtnState(boolean bFbCam) {
        if (ctrlListener != null) {
            ctrlListener.onFbCamToggled(this, bFbCam);
        }
    }

    @Override
    public void setSceneCamVsb(boolean isOpen) {
        sceneCamBtn.setVisibility(GONE);
    }

    @Override
    public void setSceneCamState(int camIndex) {
        if (ctrlListener != null) {
            ctrlListener.onSceneSetClick(this, camIndex);
        }
    }

    @Override
    public void setSceneCamIndex(int camIndex) {
        sceneCamBtn.extraState = camIndex;
    }

    /**
     * fbCamBtn and hvCamBtn share a slot in the landscape right column, so exactly one of them is
     * shown.
     */
    @Override
    public void setFbCamVisb(boolean isOpen) {
        fbCamBtn.setVisibility(isOpen ? VISIBLE : GONE);
        hvCamBtn.setVisibility(isOpen ? GONE : VISIBLE);
    }

    @Override
    public int getSpeedBtnState() {return speedLevel;}

    /**
     * Negatives become 0, then modulo 3 wraps the level, so each tap moves 0 to 1 to 2 and back to
     * 0 (2 + 1 = 3, and 3 % 3 = 0). Both drawables get the image for the level.
     */
    public void setSpeedLevel(int speedLevelIn) {
        if (speedLevelIn < 0) {
            speedLevelIn = 0;
        }

        speedLevelIn %= 3;
        speedLevel = speedLevelIn;

        final int[] speedImageIds = {R.drawable.btn_speed_30, R.drawable.btn_speed_60, R.drawable.btn_speed_100};
        speedBtn.setBackgroundsAndMode (false, false, speedImageIds[speedLevel], speedImageIds[speedLevel]);
    }

    @Override
    public void setRollBtnState(boolean bRoll) {rollBtn.setSel(bRoll);}
    @Override
    public boolean getRollBtnState() {return rollBtn.getSel();}

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    @Override
    public  void setHlBtnState (boolean isShow)
    {
    }

    @Override
    public void setStopBtnState(boolean bStop) {
        stopBtn.setSel(bStop);
    }

    @Override
    public boolean getStopBtnState() {return stopBtn.getSel();}

    @Override
    public boolean getBackBtnState() {return false;}

    /**
     * Order matters: applyPersonFlow and tryHandFlow both set sclLayer's visibility, so the line
     * after them decides the final state. rollBtn is hidden on every call. The flight and mode
     * buttons are enabled only while flight mode is on, the path pad is reset, and gyo is switched
     * off last.
     */
    @Override
    public void setOnoffBtnState(boolean bOnoff) {
        onoffBtn.setSel(bOnoff);
        applyPersonFlow(false);
        tryHandFlow(false);
        sclLayer.setVisibility(bOnoff ? VISIBLE : INVISIBLE);
        rollBtn.setVisibility(GONE);

        upDownBtn.setEnable(bOnoff);
        speedBtn.setEnable(bOnoff);
        stopBtn.setEnable(bOnoff);
        gyoBtn.setEnable(bOnoff);
        gyoCheckBtn.setEnable(bOnoff);
        headlessBtn.setEnable(bOnoff);
        personFlowBtn.setEnable(bOnoff);
        handFlowBtn.setEnable(bOnoff);
        pathBtn.setEnable(bOnoff);
        pathPercent.x = 0.0f;
        pathPercent.y = 0.0f;
        pathView.reset();

        setGyoBtnState(false);
    }

    @Override
    public boolean getOnoffBtnState() {return onoffBtn.getSel();}

    @Override
    public lxCtrlView.ViewType getViewType() {
        return lxCtrlView.ViewType.elxCtrlViewTypeUav;
    }

    /**
     * Lays out only the mode bar again, and picks landscape or portrait from the stored size, not
     * from targetRotation.
     */
    @Override
    public void setDeviceOrientation(int targetRotation) {
        if (viewWidth >= viewHeight) {
            layoutLandscapeBar(targetRotation);
        } else {
            layoutPortraitBar(targetRotation);
        }
    }

    @Override
    public int getXyRollFlag() {return xyRollFlag;}

    /**
     * Scales the path point into pathPercent. Both are clamped, so X and Y always end in
     * [-0.4, 0.4]. For example, the point (30, -10) gives x = clamp(1.5 * 0.8) * 0.4 = 0.4 and
     * y = clamp(-0.5 * 0.8) * 0.4 = -0.16.
     */
    @Override
    public void onPathChanged(lxPathView pathView, PointF point) {
        // Dividing by 20 and then scaling by 0.8 makes an axis saturate once its magnitude reaches
        // 25: 25 / 20 * 0.8 = 1.0, and any larger magnitude still ends at 0.4 after clamp.
        float xPercent = point.x / 20.0f;
        float yPercent = point.y / 20.0f;
        float adjX = clamp(xPercent * 0.8f) * 0.4f;
        float adjY = clamp(yPercent * 0.8f) * 0.4f;
        this.pathPercent.set(adjX, adjY);
    }

    /**
     * Latches a roll direction only while rollBtn is selected and no direction is latched yet, and
     * only for a move more than 0.25 from the centre 0.5. X is tested first, so a diagonal push
     * latches X. For example, X at 0.8 gives 0.3 and latches 1; X at 0.6 with Y at 0.2 fails on X,
     * then Y gives -0.3 and latches -2. trSlider moves never latch anything.
     */
    @Override
    public void onEaSliderChanged(lxHraeSlider slider, lxHraeSlider.Event value) {
        if (slider == null) {
            return;
        }

        if ((slider == eaSlider) && rollBtn.getSel() && (xyRollFlag == 0)) {
            if (Math.abs(eaSlider.getXPercent() - 0.5f) > 0.25f) {
                xyRollFlag = eaSlider.getXPercent() - 0.5f > 0.0f ? 1 : -1;
            } else if (Math.abs(eaSlider.getYPercent() - 0.5f) > 0.25f) {
                xyRollFlag = eaSlider.getYPercent() - 0.5f > 0.0f ? 2 : -2;
            }
        }
    }

    /**
     * Passes the slider's current value to the listener; sclType is not used.
     */
    @Override
    public void onSclSliderChanged(lxSclSlider slider, int sclType) {
        if (ctrlListener != null) {
            ctrlListener.onCtrlScaleChanged(this, slider.getValue());
        }
    }

    @Override
    public void setSclValue(float percent, int value) {
        sclSlider.setSclValue(percent, value);
    }
}
