/*
 * Builds and runs an on-screen flight-control overlay. initView creates a transparent button bar
 * (placed at the top edge), a main layer with two stick sliders, three tuning sliders, a path view
 * and hold buttons, a hidden scale slider, a recording timer and a hidden side panel, and
 * registers this view as the listener for all of them. Nothing is positioned until setLayoutParams
 * arrives with explicit sizes. It then lays out the bar, the timer, the main layer and the side
 * panel, and finally reloads stored preferences. Clicks flip selections through the setXxxBtnState
 * methods, which also change visibility and report to ctrlListener. A background thread, started
 * once per construction and stopped by advanceRunState, polls every 5 ms and deselects momentary
 * buttons after fixed hold times, posting each change to the UI thread.
 */
package com.renberio.camtechfpv.lxCtrlView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lgCarSlider;
import com.renberio.camtechfpv.myview.lxBtn;
import com.renberio.camtechfpv.myview.lxHraeSlider;
import com.renberio.camtechfpv.myview.lxPathView;
import com.renberio.camtechfpv.myview.lxSclSlider;

import unnamed.AnimHelper;
import unnamed.AppUtils;
import unnamed.LogUtil;
import unnamed.PreferenceUtils;

/**
 * Acts as its own listener for every child it creates, so onClick and the slider callbacks tell
 * their sources apart by comparing the source against the stored fields by reference.
 */
public class lxFldCtrlView extends lxBasicView implements lxSclSlider.Listener,lxHraeSlider.Listener,
        lxPathView.Listener,  View.OnClickListener,lgCarSlider.CarSliderListener {
    public Context context = null;
    /**
     * Path offset, within [-0.4, 0.4] on each axis. onPathChanged writes it, getPathPercentX/Y
     * read it, and it is zeroed whenever the path or on/off state changes.
     */
    public final PointF pathPoint = new PointF(0, 0);
    /**
     * Pixel sizes used by all layout methods. viewWidth/viewHeight come from setLayoutParams,
     * bottomHeight from layoutBottomBar and mainHeight/mainWidth from layoutMainViews, so those
     * must run before setCtrlUdrlRLmode reads them.
     */
    public float viewWidth = 0,viewHeight = 0,bottomHeight = 0,mainHeight = 0,mainWidth = 0;

    /**
     * Static, so one value is shared by every instance. It is read once for each stick slider when
     * it is created, and as a fraction of sliderSize when eTuningSlider is placed. Defaults to 0.
     */
    public static float sliderOffset;
    public lxFldCtrlView(Context context) {
        super(context);
        initView(context);
    }
    public lxFldCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxFldCtrlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Hold-thread state: 1 while the thread should run, 2 once advanceRunState asks it to stop, 0
     * after the loop has exited. Volatile because the UI thread writes it and the hold thread
     * reads it.
     */
    public volatile int runState;

    /**
     * Stays false until initView has built every child, so setLayoutParams calls that arrive
     * earlier only record the size.
     */
    public boolean initialized;
    public final void initView(Context c) {
        context = c;
        setBackgroundColor(Color.TRANSPARENT);
        // Order matters. setHlBtnState needs the main-layer buttons, and setOnoffBtnState also
        // touches headlessBtn and gyoCheckBtn from the side panel, so both calls come after all
        // init methods. Children added later draw on top of earlier ones.
        initMainControls();
        initBottomControls();
        initTimeText();
        initMoreControls();
        setHlBtnState(true);
        setOnoffBtnState(false);
        // Releases held buttons once their hold timeout has passed
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One-element arrays so checkHoldTimeout can overwrite the stored time in place.
                // Each holds the last moment its button was seen unselected, so now minus that
                // value is how long the button has been selected.
                long holdtime_upBtn[] = { 0 };
                long holdtime_downBtn[] = { 0 };
                long holdtime_stopBtn[] = { 0 };
                long holdtime_rollBtn[] = { 0 };
                long holdtime_rollBtn2[] = { 0 };
                long holdtime_gyoCheckBtn[] = { 0 };
                while (runState == 1) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ie) {
                        break;
                    }
                    long nowTime = System.currentTimeMillis();
                    // Up, down and stop are released 1200 ms after being selected. Example: upBtn
                    // selected at t=10000 is still held at 11200 and is released on the first poll
                    // after that, about 11205.
                    checkHoldTimeout(upBtn,holdtime_upBtn,1200);
                    checkHoldTimeout(downBtn,holdtime_downBtn,1200);
                    checkHoldTimeout(stopBtn,holdtime_stopBtn,1200);

                    // rollBtn has two clocks. While no direction is latched, this first clock is
                    // pinned to now. Once onEaSliderChanged latches one, the clock stops being
                    // refreshed and releases the button 500 ms after latching, while the second
                    // clock is pinned to now so it cannot fire.
                    if (xyRollFlag != 0) {
                        holdtime_rollBtn2[0] = nowTime;
                        checkHoldTimeout(rollBtn,holdtime_rollBtn,500);
                    } else {
                        holdtime_rollBtn[0] = nowTime;
                    }
                    // With no direction latched, this releases a selected roll button 3000 ms
                    // after selection, or after the flag last cleared. With a direction latched,
                    // its clock was just set to now, so it does not fire.
                    checkHoldTimeout(rollBtn, holdtime_rollBtn2, 3000);
                    // gyoCheckBtn is momentary as well: it is released 1200 ms after a click
                    // selects it.
                    checkHoldTimeout(gyoCheckBtn,holdtime_gyoCheckBtn,1200);
                }
                // Reached when advanceRunState moved the state to 2 or the sleep was interrupted.
                // Once the state is 0, later advanceRunState calls return at once.
                runState = 0;
            }
        });
        // Set before the thread starts, so an advanceRunState that comes first still stops it.
        runState = 1;
        thread.start();
        initialized = true;
    }


    /**
     * Each create method builds one child, sets the given listener where the child has one, and
     * adds it to parent. Frames are set later by the layout methods.
     */
    public final lxPathView createPathView(Context context, FrameLayout parent, lxPathView.Listener listener) {
        lxPathView view = new lxPathView(context);
        view.listener = listener;
        parent.addView(view);
        return view;
    }

    public final lxSclSlider createSclSlider(Context context, FrameLayout parent) {
        lxSclSlider slider = new lxSclSlider(context);
        parent.addView(slider);
        return slider;
    }

    public final lxBtn createIconBtn(Context context, FrameLayout parent, boolean checkable, View.OnClickListener listener,int background, int backgroundSel) {
        lxBtn btn = new lxBtn(context);
        btn.setBackgroundsAndMode(false,checkable,background,backgroundSel);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }

    public final lxBtn createTextBtn(Context context, FrameLayout parent, boolean checkable, View.OnClickListener listener, String text, int uncheckedColor, int checkedColor) {
        lxBtn btn = new lxBtn(context);
        btn.setText(text);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColorsAndMode(false,checkable, uncheckedColor, checkedColor);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }



    public final lgCarSlider createCarSlider(Context context, FrameLayout parent, lgCarSlider.CarSliderListener listener) {
        lgCarSlider slider = new lgCarSlider(context);
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    /**
     * Both axes share one range. The vertical offset is taken from the static sliderOffset as it
     * is at this call.
     */
    public final lxHraeSlider createHraeSlider(Context context, FrameLayout parent, float minValue, float maxValue, lxHraeSlider.Listener listener) {
        lxHraeSlider slider = new lxHraeSlider(context);
        slider.setXRange(minValue, maxValue);
        slider.setYRange(minValue, maxValue);
        slider.setOfst(new lxHraeSlider.Offset(0,sliderOffset));
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    public final FrameLayout createColorLayout(Context context, FrameLayout parent, int color) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(color);
        parent.addView(layout);
        return layout;
    }
    public FrameLayout mainLayout;
    public lxHraeSlider eaSlider;
    public lxHraeSlider trSlider;
    public lxPathView pathView;
    public lxBtn upBtn;
    public lxBtn downBtn;
    public lxBtn stopBtn;
    public lxBtn rollBtn;
    public lxSclSlider sclSlider;
    public lgCarSlider eTuningSlider;
    public lgCarSlider aTuningSlider;
    public lgCarSlider rTuningSlider;
    /**
     * Builds the main layer. sclSlider goes directly on this view, below mainLayout, so hiding the
     * main layer does not hide it. Inside mainLayout the path view is added first and the buttons
     * last, so the buttons draw above the sliders.
     */
    public final void initMainControls() {

        sclSlider = createSclSlider(context,this);
        sclSlider.listener = this;
        sclSlider.setVisibility(GONE);

        mainLayout = createColorLayout(context,this,Color.TRANSPARENT);
        pathView = createPathView(context,mainLayout,this);

        trSlider = createHraeSlider(context,mainLayout,0,100,this);
        // Stick sliders are drawn at 60% opacity with a 0 to 100 range on each axis.
        trSlider.setAlpha(0.6f);

        eaSlider = createHraeSlider(context,mainLayout,0,100,this);
        eaSlider.setAlpha(0.6f);

        eTuningSlider = createCarSlider(context,mainLayout,this);
        aTuningSlider = createCarSlider(context,mainLayout,this);
        rTuningSlider = createCarSlider(context,mainLayout,this);

        rollBtn = createIconBtn(context, mainLayout, true, this,
                R.drawable.roll360_nor, R.drawable.roll360_sel);

        upBtn = createIconBtn(context, mainLayout, true, this,
                R.drawable.takeoff_nor, R.drawable.takeoff_sel);

        downBtn = createIconBtn(context, mainLayout, true, this,
                R.drawable.landing_nor, R.drawable.landing_sel);

        stopBtn = createTextBtn(context, mainLayout, true, this,
                "Stop", Color.WHITE, Color.RED);

        // The path view starts hidden; setPathBtnState shows it.
        pathView.setVisibility(GONE);


    }


    public FrameLayout moreLayout;
    public lxBtn gyoCheckBtn;
    public lxBtn headlessBtn;
    public lxBtn vr3DBtn;
    public lxBtn gestureBtn;
    public lxBtn mirrorBtn;

    /**
     * Builds the side panel that moreBtn shows. layoutOrientation stacks its five buttons in a
     * different order from the one used here.
     */
    public final void initMoreControls() {

        moreLayout =  createColorLayout(context, this, 0xFF333333);
        mirrorBtn = createIconBtn(context,moreLayout,true,this,
                R.drawable.rev_nor,R.drawable.rev_sel);

        vr3DBtn = createIconBtn(context,moreLayout,true,this,
                R.drawable.d3_nor,R.drawable.d3_sel);

        headlessBtn = createIconBtn(context,moreLayout,true,this,
                R.drawable.nohead_nor,R.drawable.nohead_sel);

        gyoCheckBtn = createIconBtn(context,moreLayout,true,this,
                R.drawable.checkout_nor,R.drawable.checkout_sel);

        gestureBtn = createIconBtn(context,moreLayout,true,this,
                R.drawable.gesture_off,R.drawable.gesture_on);
        gestureBtn.setSel(false);

        moreLayout.setVisibility(GONE);
    }
    public TextView recordTimeText;
    /**
     * Timer label, hidden until setRecordBtnState turns recording on. setRecordText updates it.
     */
    public final void initTimeText() {
        recordTimeText = new TextView(context);
        recordTimeText.setText("00:00");
        recordTimeText.setTextColor(Color.RED);
        recordTimeText.setVisibility(GONE);
        addView(recordTimeText);
    }
    public FrameLayout bottomLayout;
    public lxBtn backBtn;
    public lxBtn photoBtn;
    public lxBtn recordBtn;
    public lxBtn pathBtn;
    public lxBtn speedBtn;
    public lxBtn filesBtn;
    public lxBtn hlBtn;
    public lxBtn gyoBtn;
    public lxBtn onoffBtn;
    public lxBtn moreBtn;
    public lxBtn sclBtn;
    public lxBtn multiViewBtn;
    /**
     * Builds twelve bar buttons. The checkable ones (record, path, hl, gyo, onoff, more, scl) keep
     * a selected state; the rest act as plain taps.
     */
    public final void initBottomControls() {
        bottomLayout =  createColorLayout(context, this, 0x80000000);


        backBtn = createIconBtn(context,bottomLayout,false,this,
                R.drawable.return_btn,R.drawable.return_btn_sel);
        photoBtn = createIconBtn(context,bottomLayout,false,this,
                R.drawable.photo_nor,R.drawable.photo_sel);
        recordBtn = createIconBtn(context,bottomLayout,true,this,
                R.drawable.record_off,R.drawable.record_press);
        pathBtn = createIconBtn(context,bottomLayout,true,this,
                R.drawable.path_off,R.drawable.path_on);
        // speedBtn uses the same image for both states; setSpeedLevel swaps the image to show the
        // level.
        speedBtn = createIconBtn(context,bottomLayout,false,this,
                R.drawable.ctrl_speed_30,R.drawable.ctrl_speed_30);
        filesBtn = createIconBtn(context,bottomLayout,false,this,
                R.drawable.files_off,R.drawable.files_press);
        hlBtn = createIconBtn(context,bottomLayout,true,this,
                R.drawable.hl_nor,R.drawable.hl_sel);
        gyoBtn = createIconBtn(context,bottomLayout,true,this, R.drawable.gravity_nor, R.drawable.gravity_sel);
        onoffBtn = createIconBtn(context,bottomLayout,true,this,
                R.drawable.ctrl_off_btn_1,R.drawable.ctrl_on_btn_1);
        moreBtn = createIconBtn(context,bottomLayout,true,this,
                R.drawable.ctrl_menu_btn_0,R.drawable.ctrl_menu_btn_1);

        sclBtn = createIconBtn(context,bottomLayout,true,this,
                R.drawable.btn_scl1,R.drawable.btn_scl_pre1);

        multiViewBtn = createIconBtn(context,bottomLayout,false,this,
                R.drawable.mv_nor,R.drawable.mv_sel);

    }

    /**
     * These keys must match the ones written by onSliderChanged, resetTuningValues and the
     * mirror click. With auto-save off, stored tuning values are ignored and all three sliders
     * start at 32.
     */
    public final void loadUserData() {
        boolean autoSave = (boolean)PreferenceUtils.get(context,"UserDataAudoSave",true);
        float elevTun = (float)PreferenceUtils.get(context,"UserDataELEVTun",32f);
        float aileTun = (float)PreferenceUtils.get(context,"UserDataAILETun",32f);
        float ruddTun = (float)PreferenceUtils.get(context,"UserDataRUDDTun",32f);
        boolean rhand = (boolean)PreferenceUtils.get(context,"UserDataRLHand",false);
        boolean hlbtn = (boolean)PreferenceUtils.get(context,"UserDataUdrlMode",false);
        boolean mc    = (boolean)PreferenceUtils.get(context,"UserDataMirrorFldMc",false);
        // Positions the stick and tuning sliders for the stored hand mode, using mainHeight and
        // mainWidth from layoutMainViews. setLayoutParams calls loadUserData on every resize, so
        // each relayout reloads the tuning values and re-sends the mirror state to ctrlListener.
        setCtrlUdrlRLmode(rhand);
        eTuningSlider.setValue(autoSave?elevTun:32f);
        aTuningSlider.setValue(autoSave?aileTun:32f);
        rTuningSlider.setValue(autoSave?ruddTun:32f);
        trSlider.setbHidden(hlbtn);
        eaSlider.setbHidden(hlbtn);
        setMirrorBtnState(mc);
    }

    public int speedLevel;
    /**
     * Negative input becomes 0 and the rest wraps modulo 3, so repeated speedBtn clicks cycle 0,
     * 1, 2, 0. Example: level 2 plus one gives 3 % 3 = 0 and the ctrl_speed_30 image. An int
     * overflow from MAX_VALUE + 1 is negative and also lands on 0.
     */
    public void setSpeedLevel(int speedLevel) {
        if (speedLevel < 0) {
            speedLevel = 0;
        }
        speedLevel = speedLevel % 3;
        this.speedLevel = speedLevel;

        int[] backgrounds = {
                R.drawable.ctrl_speed_30,
                R.drawable.ctrl_speed_60,
                R.drawable.ctrl_speed_100
        };
        speedBtn.setBackgroundsAndMode(false,false,backgrounds[this.speedLevel],backgrounds[this.speedLevel]);
    }

    /**
     * Writes 32 to all three keys whatever the auto-save setting, then moves the sliders to 32.
     * Called when gyoCheckBtn is clicked.
     */
    public void resetTuningValues(){
        PreferenceUtils.put(context,"UserDataELEVTun",32f) ;
        PreferenceUtils.put(context,"UserDataAILETun",32f) ;
        PreferenceUtils.put(context,"UserDataRUDDTun",32f) ;
        eTuningSlider.setValue(32f) ;
        aTuningSlider.setValue(32f) ;
        rTuningSlider.setValue(32f) ;
    }
    /**
     * Latched stick direction while rolling: 0 none, ±1 from the horizontal axis, ±2 from the
     * vertical. onEaSliderChanged sets it on the UI thread, releaseButton's posted code clears it
     * and the hold thread reads it, so it is volatile.
     */
    public volatile int xyRollFlag;
    /**
     * Can be posted several times for one button, because the hold thread keeps seeing the button
     * selected until the posted code runs. The repeated deselects leave the same result.
     */
    public final void releaseButton(final lxBtn btn) {
        if(btn == null) return;
        // The hold thread calls this off the UI thread, so the selection change is posted to the
        // view. xyRollFlag is cleared there too, with the deselect, so a stick move on the UI
        // thread cannot latch a new direction on a button that is being released.
        post(new Runnable() {
            @Override
            public void run() {
                btn.setSel(false);
                if(btn == rollBtn) {
                    xyRollFlag = 0;
                }
            }
        });
    }

    /**
     * Called every 5 ms by the hold thread. While the button is unselected the stored time tracks
     * now; once it is selected the stored time stays at the last unselected poll. The button is
     * released once more than holdTimeoutMs has passed since then. A null button or array does
     * nothing.
     */
    public final void checkHoldTimeout(lxBtn btn,long[] btnPressedTime, long holdTimeoutMs) {
        if (btn == null || btnPressedTime == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        boolean selected = btn.getSel();
        if (selected) {
            if (nowTime - btnPressedTime[0] > holdTimeoutMs) {
                releaseButton(btn);
            }
        } else {
            btnPressedTime[0] = nowTime;
        }
    }

    /**
     * Limits value to [-1, 1]; onPathChanged uses it to bound the path offset.
     */
    public final float clampUnit(float value) {
        if (value < -1.0f) {
            return -1.0f;
        }
        if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }

    @Override
    public void onSclSliderChanged(lxSclSlider slider, int sclType){
        if(ctrlListener != null){
            ctrlListener.onCtrlScaleChanged(this,slider.getValue());
        }
    }
    /**
     * Stores only the three tuning sliders, each under its own key, and only while auto-save
     * (default true) is on. Any other source is ignored.
     */
    @Override public void onSliderChanged(lgCarSlider slider,float value){
        if (slider == null || context == null) {
            return;
        }
        boolean autoSave = (boolean)PreferenceUtils.get(context,"UserDataAudoSave",true);
        if(autoSave) {
            if(slider == eTuningSlider) PreferenceUtils.put(context,"UserDataELEVTun",value) ;
            else if(slider == aTuningSlider) PreferenceUtils.put(context,"UserDataAILETun",value) ;
            else if(slider == rTuningSlider) PreferenceUtils.put(context,"UserDataRUDDTun",value) ;
        }
    }

    /**
     * Places eTuningSlider on one edge and swaps the stick sliders and the other two tuning
     * sliders between the halves for right- or left-hand mode. Example: viewWidth 2000, viewHeight
     * 1000 and bottomHeight 120 give mainHeight 880 and sliderSize min(880, 1000)*0.7 = 616. That
     * yields sliderWidth 616*0.74 ≈ 455.8 and sliderHeight ≈ 68.2.
     */
    @Override public void setCtrlUdrlRLmode(boolean rHandle) {
        float margin = 0.02f * viewHeight;
        float mainBtnSize = viewHeight * 0.13f;
        float eaSize = viewHeight - bottomHeight;
        float sliderSize = Math.min(mainHeight, mainWidth / 2) * 0.7f;

        float eaSliderHeight = mainHeight;
        float eaSliderWidth = mainWidth/2;
        float sliderWidth = sliderSize - 0.13f * sliderSize * 2;
        // Keeps the tuning slider's 588:88 aspect ratio
        float sliderHeight = 88 * sliderWidth / 588;
        // eTuningSlider is rotated 270 degrees about its centre. Taking the first argument as the
        // left edge, its centre lands 0.7*sliderHeight + 40 px from the left edge in right-hand
        // mode and from the right edge otherwise. Vertically it is centred in the main area,
        // shifted by sliderOffset times sliderSize.
        AppUtils.setViewFrameWithMargins(rHandle ? -sliderWidth / 2 + 0.7f * sliderHeight + 40 : viewWidth - sliderWidth / 2 - 0.7f * sliderHeight - 40,
                (eaSize - sliderHeight) / 2 + sliderSize * sliderOffset,
                sliderWidth, sliderHeight,  eTuningSlider);
        eTuningSlider.setRotation(270);
        if(rHandle) {
            // Each stick slider fills one half of the main area. With eaSliderWidth = mainWidth/2
            // and eaSliderHeight = mainHeight, the left inset and top are both 0 when mainWidth
            // equals viewWidth. Right-hand mode puts eaSlider left and trSlider right.
            AppUtils.setViewFrameWithMargins((viewWidth/2-eaSliderWidth)/2,(eaSize - eaSliderHeight)/2,
                    eaSliderWidth,eaSliderHeight,eaSlider);
            AppUtils.setViewFrameWithMargins((viewWidth/2-eaSliderWidth)/2+viewWidth/2,(eaSize - eaSliderHeight)/2,
                    eaSliderWidth,eaSliderHeight,trSlider);


            // Tuning sliders are centred in the quarter-width columns. Vertically they are centred
            // on the row where layoutMainViews places upBtn and downBtn: top eaSize - margin -
            // mainBtnSize, height mainBtnSize.
            AppUtils.setViewFrameWithMargins(viewWidth/4 - sliderWidth /2 ,
                    eaSize - margin - mainBtnSize + (mainBtnSize - sliderHeight)/2,
                    sliderWidth, sliderHeight,  aTuningSlider);


            AppUtils.setViewFrameWithMargins(viewWidth/2 + viewWidth/4 - sliderWidth /2 ,
                    eaSize - margin - mainBtnSize + (mainBtnSize - sliderHeight)/2,
                    sliderWidth, sliderHeight,  rTuningSlider);

            eaSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
            trSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
        }else{
            // Left-hand mode mirrors the right-hand layout: trSlider and rTuningSlider move to the
            // left half, eaSlider and aTuningSlider to the right.
            AppUtils.setViewFrameWithMargins((viewWidth/2-eaSliderWidth)/2,(eaSize - eaSliderHeight)/2,
                    eaSliderWidth,eaSliderHeight,trSlider);
            AppUtils.setViewFrameWithMargins((viewWidth/2-eaSliderWidth)/2+viewWidth/2,(eaSize - eaSliderHeight)/2,
                    eaSliderWidth,eaSliderHeight,eaSlider);

            AppUtils.setViewFrameWithMargins(viewWidth/4 - sliderWidth /2 ,
                    eaSize - margin - mainBtnSize + (mainBtnSize - sliderHeight)/2,
                    sliderWidth, sliderHeight,  rTuningSlider);


            AppUtils.setViewFrameWithMargins(viewWidth/2 + viewWidth/4 - sliderWidth /2 ,
                    eaSize - margin - mainBtnSize + (mainBtnSize - sliderHeight)/2,
                    sliderWidth, sliderHeight,  aTuningSlider);
            trSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
            eaSlider.setEnMg(new lxHraeSlider.EdgeEnable(true, true, true, true));
        }
    }




    @Override
    public void onEaSliderChanged(lxHraeSlider slider, lxHraeSlider.Event event) {
        if (slider == null) {
            return;
        }
        if(slider == eaSlider &&  getRollBtnState() && xyRollFlag == 0) {
            if(Math.abs(getEaSliderXpercent()-0.5f) > 0.25f) {
                xyRollFlag = (getEaSliderXpercent()-0.5f) > 0 ? 1 : -1;
            }
            else if(Math.abs(getEaSliderYpercent()-0.5f) > 0.25f) {
                xyRollFlag = (getEaSliderYpercent()-0.5f) > 0 ? 2 : -2;
            }
        }
    }
    /**
     * x and y are scaled by 0.04 and clamped, so they stay within [-0.4, 0.4]. Example: x=10
     * gives 10/20*0.8 = 0.4, times 0.4 = 0.16; x=30 gives 1.2, clamped to 1, so 0.4.
     */
    @Override
    public void onPathChanged(lxPathView view, PointF pathPercent) {pathPoint.set(clampUnit(pathPercent.x / 20 * 0.8f) * 0.4f,clampUnit(pathPercent.y / 20 * 0.8f)  * 0.4f);
        LogUtil.log("lxFldCtrlView","onlxPathViewCmdCbk: %8.2f  %8.2f  %8.2f  %8.2f   ",pathPercent.x,pathPercent.y,pathPoint.x,pathPoint.y);
    }

    @Override
    public boolean isMirrorUavEnabled(boolean isJcMode) {
        return getMirrorBtnState();
    }
    /**
     * Momentary buttons only toggle here; the hold thread deselects them later. Path and gyro
     * modes exclude each other: each click switches the other off, which also sends
     * onGyoToggled(false) through setGyoBtnState.
     */
    @Override public void onClick(View view) {
        if(!(view instanceof lxBtn)) return;
        lxBtn lxBtn = (lxBtn) view;
        if(lxBtn == rollBtn) {
            rollBtn.toggle();
        } else if(lxBtn == upBtn) {
            upBtn.toggle();
        } else if(lxBtn == downBtn) {
            downBtn.toggle();
        } else if(lxBtn == stopBtn) {
            stopBtn.toggle();
        } else if(lxBtn == backBtn) {
            if(ctrlListener != null){
                ctrlListener.onBackClick(this);
            }
        } else if(lxBtn == photoBtn) {
            if(ctrlListener != null){
                ctrlListener.onSnapshotClick(this);
            }
        } else if(lxBtn == recordBtn) {
            // Asks for the opposite state; ctrlListener may return a different one in
            // setRecordBtnState.
            setRecordBtnState(!lxBtn.getSel());
        } else if(lxBtn == pathBtn) {
            setPathBtnState(!lxBtn.getSel());setGyoBtnState(false);
        } else if(lxBtn == speedBtn) {
            setSpeedLevel(speedLevel + 1);
        } else if(lxBtn == filesBtn) {
            if(ctrlListener != null){
                ctrlListener.onTypeSelClick(this);
            }
        } else if(lxBtn == hlBtn) {
            setHlBtnState(!lxBtn.getSel());
        } else if(lxBtn == gyoBtn) {
            setGyoBtnState(!lxBtn.getSel());setPathBtnState(false);
        } else if(lxBtn == onoffBtn) {
            setOnoffBtnState(!lxBtn.getSel());
        } else if(lxBtn == moreBtn) {
            setMoreBtnState(!lxBtn.getSel());
        } else if (lxBtn == mirrorBtn){
            // Stores the new mirror state right after it is applied, so loadUserData restores it
            // on the next layout.
            setMirrorBtnState(!lxBtn.getSel());
            PreferenceUtils.put(context,"UserDataMirrorFldMc",mirrorBtn.getSel()) ;
        } else if (lxBtn == vr3DBtn){
            setVr3DBtnState(!lxBtn.getSel());
        } else if (lxBtn == headlessBtn){
            headlessBtn.toggle();
        } else if (lxBtn == gyoCheckBtn){
            // Besides selecting gyoCheckBtn for its 1200 ms hold, a click resets all three tuning
            // values to 32 and stores them.
            gyoCheckBtn.toggle();
            resetTuningValues();
        } else if(lxBtn == sclBtn) {
            setSclBtnState(!lxBtn.getSel());
        } else if(lxBtn == gestureBtn) {
            gestureBtn.toggle();
        } else if(lxBtn == multiViewBtn) {
            // Closes the side panel and the scale slider before handing over to ctrlListener.
            setMoreBtnState(false);
            setSclBtnState(false);
            if(ctrlListener != null){
                ctrlListener.onMvButtonClick(this);
            }
        }
    }

    /**
     * Positions the main layer and its hold buttons below the bar. Needs bottomHeight from
     * layoutBottomBar and sets mainHeight/mainWidth for setCtrlUdrlRLmode. Example: viewHeight
     * 1000 and bottomHeight 120 give margin 20, button size 130 and main height 880, so upBtn sits
     * at (20, 730) inside mainLayout.
     */
    public final void layoutMainViews()
    {
        float margin = 0.02f * viewHeight;
        float mainBtnSize = 0.13f * viewHeight;
        float eaSize =  viewHeight - bottomHeight;

        mainHeight = viewHeight - bottomHeight;
        mainWidth = viewWidth;

        float sliderWidth = mainBtnSize;
        float sliderHeight = 0.6f * viewHeight;
        // sclSlider is framed wide (0.6*viewHeight long, one button size thick) and then rotated
        // 270 degrees about its centre to stand upright. x puts its centre at viewWidth - 3*margin
        // - mainBtnSize - sliderWidth/2, and y centres it vertically in the whole view.
        AppUtils.setViewFrameWithMargins(viewWidth - 3 * margin - mainBtnSize - sliderHeight/2 - sliderWidth/2,
                (viewHeight - sliderWidth)/2,
                sliderHeight,sliderWidth,sclSlider);
        sclSlider.setRotation(270);




        // mainLayout starts right below the bar, which layoutBottomBar places at y = 0, and the
        // path view covers all of it.
        AppUtils.setViewFrameWithMargins(0,bottomHeight,mainWidth,eaSize,mainLayout);

        AppUtils.setViewFrameWithMargins(0,0,mainWidth,eaSize,pathView);

        AppUtils.setViewFrameWithMargins(margin,eaSize - margin - mainBtnSize,mainBtnSize,mainBtnSize,upBtn);

        AppUtils.setViewFrameWithMargins(mainWidth - mainBtnSize - margin,eaSize - margin - mainBtnSize,mainBtnSize,mainBtnSize,downBtn);

        float rollBtnxOfst =  (mainWidth - mainBtnSize) / 2;

        // Stop and roll share the horizontal centre. Stop sits at the bottom with its lowest tenth
        // past mainLayout's bottom edge (eaSize - 0.9*size + size); roll sits near the top.
        AppUtils.setViewFrameWithMargins(rollBtnxOfst,eaSize - mainBtnSize*0.9f,mainBtnSize,mainBtnSize,stopBtn);

        AppUtils.setViewFrameWithMargins(rollBtnxOfst,margin / 2,mainBtnSize,mainBtnSize,rollBtn);

        // The stop label scales with the button: 30% of its size, in pixels.
        stopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainBtnSize * 0.3f);
        AppUtils.setCornerRadiiBackground(0xFFFF6666,0,0,new float[] {
                mainBtnSize/2,mainBtnSize/2,
                mainBtnSize/2,mainBtnSize/2,
                0,0,
                0,0
        },stopBtn);
    }

    /**
     * Places the side panel and stacks its five square buttons top to bottom: mirrorBtn,
     * gestureBtn, vr3DBtn, headlessBtn, gyoCheckBtn. Positions depend only on viewWidth and
     * viewHeight. Example: viewHeight 1000 gives a 120 x 600 panel at top 135, just below the
     * 120-high bar, centred in the rightmost tenth of the width.
     */
    public final void layoutOrientation(int rotation)
    {
        float moreLayoutWidth = viewHeight*0.12f;
        float moreLayoutHeight = moreLayoutWidth*5;
        float margin = 0.0f;

        AppUtils.setViewFrameWithMargins(viewWidth - viewWidth / 10 + (viewWidth/10 - moreLayoutWidth )/2 - margin,
                viewHeight*0.135f,
                moreLayoutWidth,moreLayoutHeight,moreLayout);

        AppUtils.setViewFrameWithMargins(0,0,moreLayoutWidth,moreLayoutWidth,mirrorBtn);
        AppUtils.setViewFrameWithMargins(0,moreLayoutWidth*1,moreLayoutWidth,moreLayoutWidth,gestureBtn);
        AppUtils.setViewFrameWithMargins(0,moreLayoutWidth*2,moreLayoutWidth,moreLayoutWidth,vr3DBtn);
        AppUtils.setViewFrameWithMargins(0,moreLayoutWidth*3,moreLayoutWidth,moreLayoutWidth,headlessBtn);
        AppUtils.setViewFrameWithMargins(0,moreLayoutWidth*4,moreLayoutWidth,moreLayoutWidth,gyoCheckBtn);
        float cornerRadius = moreLayoutWidth/5;
        AppUtils.setCornerRadiiBackground(0xFF333333, 0, 0,new float[]{cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius},
                moreLayout);
    }
    /**
     * Sizes the timer from viewHeight: height 5%, width 3.5 times that, left inset half the
     * height, and top aligned with the side panel at 13.5%. The text fills 70% of the box height.
     * Example: viewHeight 1000 gives a 50 x 175 box at (25, 135) with 35 px text.
     */
    public final void layoutTimeText(){
        float timeTxLayoutHeight = viewHeight *0.05f;
        float timeTxLayoutWidth = timeTxLayoutHeight *3.5f;

        AppUtils.setViewFrameWithMargins(timeTxLayoutHeight/2,viewHeight*0.135f,
                timeTxLayoutWidth,timeTxLayoutHeight,recordTimeText);
        recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTxLayoutHeight * 0.7f);
    }



    /**
     * Splits viewWidth into twelve equal slots and centres a square button of bar height in each;
     * also sets bottomHeight, which later layout steps need. Example: 2000 x 1000 gives slots of
     * 166.7, buttons of 120 and a 23.3 inset. If a slot is narrower than the bar height (viewWidth
     * under 1.44*viewHeight), the inset goes negative and neighbouring buttons overlap.
     */
    public final void layoutBottomBar(){
        float mk = viewWidth / 12; float mkBtnSize;
        bottomHeight = 0.12f * viewHeight;
        // The bar sits at the top edge of the view, full width.
        AppUtils.setViewFrameWithMargins(0,0,viewWidth,bottomHeight,bottomLayout);

        AppUtils.setCornerRadiiBackground(0x80000000,0,0,new float[]{
                0,0,
                0,0,
                bottomHeight*0.4f,bottomHeight*0.4f,
                bottomHeight*0.4f,bottomHeight*0.4f
        },bottomLayout);

        mkBtnSize = bottomHeight;
        AppUtils.setViewFrameWithMargins(mk*0 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,backBtn);
        AppUtils.setViewFrameWithMargins(mk*1 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,photoBtn);
        AppUtils.setViewFrameWithMargins(mk*2 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,recordBtn);
        AppUtils.setViewFrameWithMargins(mk*3 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,pathBtn);
        AppUtils.setViewFrameWithMargins(mk*4 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,speedBtn);
        AppUtils.setViewFrameWithMargins(mk*5 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,filesBtn);
        AppUtils.setViewFrameWithMargins(mk*6 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,hlBtn);
        AppUtils.setViewFrameWithMargins(mk*7 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,gyoBtn);
        AppUtils.setViewFrameWithMargins(mk*8 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,onoffBtn);
        AppUtils.setViewFrameWithMargins(mk*9 + (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,sclBtn);
        AppUtils.setViewFrameWithMargins(mk*10+ (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,multiViewBtn);

        AppUtils.setViewFrameWithMargins(mk*11+ (mk-mkBtnSize)/2,0,mkBtnSize,mkBtnSize,moreBtn);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        viewWidth = params.width;
        viewHeight = params.height;
        if (!initialized) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int deviceRotation = display.getRotation();
        layoutBottomBar();layoutTimeText();layoutMainViews();layoutOrientation(deviceRotation);
        loadUserData();

    }



    @Override
    public float getETuningVpercent() {return eTuningSlider.getSeekPrecent();}
    @Override
    public float getATuningVpercent() {return aTuningSlider.getSeekPrecent();}
    @Override
    public float getRTuningVpercent() {return rTuningSlider.getSeekPrecent();}
    @Override
    public float getTTuningVpercent() {return 0.5f;}
    @Override
    public void setEaPosition(float xPercent, float yPercent) {
        eaSlider.setPosition(xPercent,yPercent);
    }

    @Override
    public void setSclValue(float scale, int evType) {
        sclSlider.setSclValue(scale,evType);
    }

    @Override public lxCtrlView.ViewType getViewType() {return lxCtrlView.ViewType.elxCtrlViewTypeFld;}

    @Override
    public void setDeviceOrientation(int rotation) {
        layoutOrientation(rotation);
    }

    @Override
    public boolean getBackBtnState() {return false;}

    /**
     * Changes the selection without telling ctrlListener, unlike setVr3DBtnState.
     */
    @Override
    public void setVr3DSel(boolean sel) {
        vr3DBtn.setSel(sel);
    }

    public void setRecordVisible(boolean vis) {}
    public void setPhotoVisible(boolean vis) {}
    public void setGestureVisible(boolean vis) {}
    @Override
    public float getEaSliderXpercent() {return eaSlider.getXPercent();}
    @Override
    public float getEaSliderYpercent() {return eaSlider.getYPercent();}
    @Override
    public float getTrSliderXpercent() {return  trSlider.getXPercent();}
    @Override
    public float getTrSliderYpercent() {return  trSlider.getYPercent();}

    @Override public float getPathPercentX() {return pathPoint.x;}
    @Override public float getPathPercentY() {return pathPoint.y;}

    @Override public boolean getUpBtnState() {return upBtn.getSel();}
    @Override public void setUpBtnState(boolean sel) {upBtn.setSel(sel);}

    @Override public boolean getDownBtnState() {return downBtn.getSel();}
    @Override public void setDownBtnState(boolean sel) {downBtn.setSel(sel);}

    @Override public boolean getStopBtnState() {return stopBtn.getSel();}
    @Override public void setStopBtnState(boolean sel) {stopBtn.setSel(sel);}

    @Override public boolean getRollBtnState() {return rollBtn.getSel();}
    @Override public void setRollBtnState(boolean sel) {rollBtn.setSel(sel);}

    @Override public boolean getSwCamBtnState() {return false;}
    @Override public void setSwCamBtnState(boolean sel) {}

    @Override public void setFbCamBtnState(boolean sel) {}

    @Override public boolean getHvCamBtnState() {return false;}
    @Override public void setHvCamBtnState(boolean sel) {}
    @Override public void setHvCamBtnVisb(boolean visb) {}

    @Override public boolean getRecordBtnState() { return recordBtn.getSel();}
    /**
     * ctrlListener has the final say: its return value replaces sel before the button and the
     * timer visibility change. The timer text resets to 00:00 on every call, on or off.
     */
    @Override public void setRecordBtnState(boolean sel) {
        if(ctrlListener != null) {
            sel = ctrlListener.onRecordToggled(this,sel);
        }
        recordBtn.setSel(sel);
        recordTimeText.setVisibility(sel?VISIBLE:GONE);
        recordTimeText.setText("00:00");
    }

    @Override public boolean getPathBtnState() {return pathBtn.getSel();}
    /**
     * Resets the path view and zeroes pathPoint on every call, including when turning path mode
     * on. eaSlider is shown only when path mode is off and the controls are on.
     */
    @Override public void setPathBtnState(boolean sel) {
        pathBtn.setSel(sel);
        pathView.setVisibility(sel ? VISIBLE : GONE);

        pathView.reset();
        pathPoint.x = 0; pathPoint.y = 0;
        eaSlider.setVisibility(!getPathBtnState() && getOnoffBtnState()?VISIBLE:GONE);
    }

    @Override public int getSpeedBtnState() {return speedLevel;}

    @Override public boolean getHandFlowState() {
        return false;
    }
    @Override public void setHandFlowVisb(boolean sel) {}
    @Override public void setHandFlowBtnState(boolean sel) {}

    @Override public boolean getHlBtnState() {return hlBtn.getSel();}
    /**
     * Shows or hides the four main-layer hold buttons together, then passes the state to trSlider
     * and redraws it.
     */
    @Override public void setHlBtnState(boolean sel) {
        hlBtn.setSel(sel);
        upBtn.setVisibility(sel?VISIBLE:GONE);
        downBtn.setVisibility(sel?VISIBLE:GONE);
        stopBtn.setVisibility(sel?VISIBLE:GONE);
        rollBtn.setVisibility(sel?VISIBLE:GONE);
        trSlider.setMiddleEyVl(sel);
        trSlider.refresh();
    }

    @Override public boolean getGyoBtnState() {return  gyoBtn.getSel();}
    /**
     * Stores the gyro flag on eaSlider, redraws it and notifies ctrlListener even when the state
     * does not change. setOnoffBtnState and the path click call this with false, so each of them
     * sends onGyoToggled(false).
     */
    @Override public void setGyoBtnState(boolean sel) {
        gyoBtn.setSel(sel);
        eaSlider.gyoEnabled = sel;
        eaSlider.refresh();
        if(ctrlListener != null) {
            ctrlListener.onGyoToggled(this,sel);
        }
    }
    @Override public void setPrsnFlowVisb(boolean sel) {}
    @Override public void setPersonFlowBtnState(boolean sel) {}
    @Override public void setSceneCamVsb(boolean visb) {}
    @Override public boolean getOnoffBtnState() {return onoffBtn.getSel();}
    /**
     * Turning off hides mainLayout with INVISIBLE, which keeps its frame, and disables the speed,
     * hl, gyo, headless, check and path buttons. Every call also clears the path and forces gyro
     * off through setGyoBtnState.
     */
    @Override public void setOnoffBtnState(boolean sel) {

        onoffBtn.setSel(sel);
        mainLayout.setVisibility(sel ? VISIBLE : INVISIBLE);
        speedBtn.setEnable(sel);
        hlBtn.setEnable(sel);
        gyoBtn.setEnable(sel);
        headlessBtn.setEnable(sel);
        gyoCheckBtn.setEnable(sel);
        pathBtn.setEnable(sel);

        pathPoint.x = 0; pathPoint.y = 0;
        pathView.reset();
        setGyoBtnState(false);
    }
    @Override public void setSceneCamState(int state) {}
    /**
     * Moves mainLayout down to the view's bottom edge while the scale slider is shown, and back
     * below the bar when it is hidden. Sizes come from getHeight and getTop, so they read 0 before
     * the first layout pass. A hidden mainLayout jumps straight to its target; a visible one is
     * animated over 200 ms with offsets relative to its current left and top.
     */
    public void setSclBtnState(boolean sel){
        sclBtn.setSel(sel);
        sclSlider.setVisibility(sclBtn.getSel()? VISIBLE:GONE);

        boolean sclState = sclBtn.getSel();

        float btmHeight = bottomLayout.getHeight();
        float maxHeight = getHeight();
        float leftMargin = mainLayout.getLeft();
        float topMargin = mainLayout.getTop();
        if(mainLayout.getVisibility() != VISIBLE) {
            AppUtils.setViewFrameWithMargins(0,sclState?maxHeight:btmHeight,
                    mainLayout.getWidth(),mainLayout.getHeight(),mainLayout);
        } else {
            AnimHelper.animateFrame(0 - leftMargin, 0 - leftMargin,
                    sclState?(btmHeight - topMargin):(maxHeight - topMargin),
                    sclState?(maxHeight - topMargin):(btmHeight - topMargin), 200, mainLayout, null,new Animation.AnimationListener(){
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                        @Override public void onAnimationRepeat(Animation animation) {}
                    });
        }
    }
    @Override public boolean getMoreBtnState() {return moreBtn.getSel();}
    /**
     * Only shows or hides the side panel; no listener is told.
     */
    @Override public void setMoreBtnState(boolean sel) {
        moreBtn.setSel(sel);
        moreLayout.setVisibility(sel ? VISIBLE : GONE);
    }

    @Override public boolean getVr3DBtnState() {return vr3DBtn.getSel();}
    /**
     * Unlike setVr3DSel, this also notifies ctrlListener.
     */
    @Override public void setVr3DBtnState(boolean sel) {
        vr3DBtn.setSel(sel);
        if(ctrlListener != null) {
            ctrlListener.onVr3dToggled(this,sel);
        }
    }
    @Override public boolean getMirrorBtnState() {return mirrorBtn.getSel();}
    /**
     * Applies and reports the state but does not store it; only the mirror click writes the
     * preference.
     */
    @Override public void setMirrorBtnState(boolean sel) {
        mirrorBtn.setSel(sel);
        if(ctrlListener != null) {
            ctrlListener.onMirrorToggled(this,sel);
        }
    }

    @Override public boolean getHeadlessBtnState() {return headlessBtn.getSel();}

    @Override public boolean getGyoCheckBtnState() {return gyoCheckBtn.getSel();}



    @Override public boolean getGestureBtnState() {return gestureBtn.getSel();}

    public void setPreset(int mode) {
    }
    @Override
    public int getXyRollFlag() {
        return xyRollFlag;
    }

    @Override
    public void advanceRunState() {
        if(runState == 0) return;
        else if(runState == 1) {
            runState = 2;
        }
    }
    @Override
    public void setRecordText(String text) {
        recordTimeText.setText(text);
    }
}
