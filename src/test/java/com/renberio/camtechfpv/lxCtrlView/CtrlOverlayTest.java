package com.renberio.camtechfpv.lxCtrlView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CtrlOverlayTest {
    Activity act;
    FrameLayout root;
    lxCtrlView cv;
    final List<String> log = new ArrayList<>();
    boolean answer = true;

    // Stands in for ActCtrl as host until ActCtrl compiles; its hvCam handler calls back as ActCtrl's does when offline.
    final CtrlViewListener host = new CtrlViewListener() {
        public void onBackClick(lxBasicView v) { log.add("back"); }
        public void onTypeSelClick(lxBasicView v) { log.add("files"); }
        public void onSnapshotClick(lxBasicView v) { log.add("snap"); }
        public void onMvButtonClick(lxBasicView v) { log.add("mv"); }
        public boolean onRecordToggled(lxBasicView v, boolean on) { log.add("rec " + on); return on && answer; }
        public void onMirrorToggled(lxBasicView v, boolean on) { log.add("mirror " + on); }
        public void onVr3dToggled(lxBasicView v, boolean on) { log.add("vr " + on); }
        public void onStreamSwitched(lxBasicView v, boolean on) { log.add("gyo " + on); }
        public boolean onHandFlowToggled(lxBasicView v, boolean on) { log.add("hand " + on); return answer; }
        public boolean onFollowToggled(lxBasicView v, boolean on) { log.add("follow " + on); return false; }
        public boolean onSwitchStreamToggled(lxBasicView v, boolean on) { log.add("swcam " + on); return answer; }
        public void onAutoRotateToggled(lxBasicView v, boolean on) { log.add("hv " + on); cv.setHvCamBtnState(on); }
        public void onPersonFollowToggled(lxBasicView v, boolean on) { log.add("fbcam " + on); }
        public void onSceneSetClick(lxBasicView v, int i) { log.add("scene " + i); }
        public void onCtrlScaleChanged(lxBasicView v, float s) { log.add("scale " + s); }
    };

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(act);
        act.setContentView(root);
        cv = newCtrlView();
    }

    // Built as ActCtrl.initViews/layoutViews build it
    lxCtrlView newCtrlView() {
        lxCtrlView v = new lxCtrlView(act);
        v.setCallback(host);
        v.setCollimatorVsib(true);
        root.addView(v);
        AppUtils.setViewFrameWithMargins(0, 0, 800, 480, v);
        idle(50);
        return v;
    }

    @After
    public void tearDown() { cv.release(); }

    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    void touch(int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(ev);
        ev.recycle();
    }

    lxUavCtrlView uav() { return (lxUavCtrlView) cv.ctrlView; }

    lxFldCtrlView fld() {
        cv.setViewType(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        idle(50);
        return (lxFldCtrlView) cv.ctrlView;
    }

    @Test
    public void sticksGiveTheValuesTheHostReads() throws Exception {
        assertFalse(cv.getOnoffBtnState());
        uav().onoffBtn.performClick();
        assertTrue(cv.getOnoffBtnState());
        assertEquals(0.5f, cv.getEaSliderXpercent(), 1e-4);
        // eaSlider is the right half; its pad (280 px) is centred 98 px below the middle. Half a pad = full deflection.
        touch(MotionEvent.ACTION_DOWN, 600, 338);
        touch(MotionEvent.ACTION_MOVE, 670, 268);
        assertEquals(0.75f, cv.getEaSliderXpercent(), 1e-3);
        assertEquals(0.75f, cv.getEaSliderYpercent(), 1e-3);
        touch(MotionEvent.ACTION_MOVE, 900, 600);
        assertEquals(1f, cv.getEaSliderXpercent(), 1e-4);
        assertEquals(0f, cv.getEaSliderYpercent(), 1e-4);
        touch(MotionEvent.ACTION_UP, 900, 600);
        assertEquals(0.5f, cv.getEaSliderXpercent(), 1e-4);
        assertEquals(0.5f, cv.getEaSliderYpercent(), 1e-4);
        // trSlider (left half): throttle up
        touch(MotionEvent.ACTION_DOWN, 200, 338);
        touch(MotionEvent.ACTION_MOVE, 200, 198);
        assertEquals(1f, cv.getTrSliderYpercent(), 1e-4);
        assertEquals(0.5f, cv.getTrSliderXpercent(), 1e-4);
        touch(MotionEvent.ACTION_UP, 200, 198);
        // speed cycles 0,1,2,0; one-key and stop are let go by the overlay after 1.2 s
        uav().speedBtn.performClick();
        uav().speedBtn.performClick();
        assertEquals(2, cv.getSpeedBtnState());
        uav().speedBtn.performClick();
        assertEquals(0, cv.getSpeedBtnState());
        uav().upDownBtn.performClick();
        uav().stopBtn.performClick();
        uav().headlessBtn.performClick();
        assertTrue(cv.getUpBtnState() && cv.getStopBtnState() && cv.getHeadlessBtnState());
        Thread.sleep(1400);
        idle(10);
        assertFalse(cv.getUpBtnState() || cv.getStopBtnState());
        assertTrue(cv.getHeadlessBtnState());
        // flight off: the stick layer takes no touches, and a tap passes through the host view
        uav().onoffBtn.performClick();
        touch(MotionEvent.ACTION_DOWN, 600, 338);
        touch(MotionEvent.ACTION_UP, 600, 338);
        assertEquals(0.5f, cv.getEaSliderXpercent(), 1e-4);
    }

    @Test
    public void tapsTheOverlayLeavesReachTheRectViewBelow() {
        root.removeView(cv);
        FrameLayout gl = new FrameLayout(act), ctrl = new FrameLayout(act);
        root.addView(gl);
        root.addView(ctrl);
        lxRectView rect = lxRectView.create(act, gl);
        AppUtils.setViewFrameWithMargins(0, 0, 800, 480, rect);
        final List<Float> pt = new ArrayList<>();
        rect.listener = p -> { pt.add(p.x); pt.add(p.y); };
        ctrl.addView(cv);
        idle(50);
        uav().onoffBtn.performClick();
        // person follow refused by the host's answer is still applied (its answer is ignored): sliders hidden
        uav().personFlowBtn.performClick();
        assertEquals(View.INVISIBLE, uav().sclLayer.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        touch(MotionEvent.ACTION_UP, 400, 240);
        assertEquals(2, pt.size());
        assertEquals(0.5f, pt.get(0), 0.01);
        assertEquals(0.5f, pt.get(1), 0.01);
    }

    @Test
    public void trimsAreSavedAndReadBack() {
        lxFldCtrlView f = fld();
        assertSame(f, cv.ctrlView);
        cv.setViewType(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        assertSame("same type keeps the overlay", f, cv.ctrlView);
        assertEquals(0.5f, cv.getETuningVpercent(), 1e-4);
        f.eTuningSlider.rightButton.performClick();
        f.eTuningSlider.rightButton.performClick();
        f.aTuningSlider.leftButton.performClick();
        f.rTuningSlider.rightButton.performClick();
        assertEquals(34f / 64, cv.getETuningVpercent(), 1e-4);
        assertEquals(34f, (Float) unnamed.PreferenceUtils.get(act, "UserDataELEVTun", 0f), 0);
        assertEquals(31f, (Float) unnamed.PreferenceUtils.get(act, "UserDataAILETun", 0f), 0);
        assertEquals(33f, (Float) unnamed.PreferenceUtils.get(act, "UserDataRUDDTun", 0f), 0);
        cv.release();
        root.removeView(cv);
        cv = newCtrlView();
        fld();
        assertEquals(34f / 64, cv.getETuningVpercent(), 1e-4);
        assertEquals(31f / 64, cv.getATuningVpercent(), 1e-4);
        assertEquals(33f / 64, cv.getRTuningVpercent(), 1e-4);
        // gyro calibration puts every trim back to the middle
        ((lxFldCtrlView) cv.ctrlView).gyoCheckBtn.performClick();
        assertEquals(0.5f, cv.getATuningVpercent(), 1e-4);
        assertEquals(32f, (Float) unnamed.PreferenceUtils.get(act, "UserDataELEVTun", 0f), 0);
    }

    @Test
    public void pathFlightAddsTheDrawnDirectionUntilTheEnd() {
        uav().onoffBtn.performClick();
        uav().pathBtn.performClick();
        idle(20);
        assertEquals(View.GONE, uav().eaSlider.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_MOVE, 600, 250);
        touch(MotionEvent.ACTION_MOVE, 650, 250);
        touch(MotionEvent.ACTION_UP, 650, 250);
        assertEquals(0f, cv.getPathPercentX(), 1e-4);
        assertEquals(0.4f, cv.getPathPercentY(), 1e-4);   // forward
        idle(50L * 8);
        assertEquals(0.4f, cv.getPathPercentX(), 1e-4);   // then right
        assertEquals(0f, cv.getPathPercentY(), 1e-4);
        idle(50L * 10);
        assertEquals(0f, cv.getPathPercentX(), 0);        // played to the end
        // Fld overlay: same maths, drawing to the left and back
        lxFldCtrlView f = fld();
        f.onoffBtn.performClick();
        f.pathBtn.performClick();
        idle(20);
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_UP, 500, 400);
        assertEquals(-0.4f * (float) Math.sqrt(0.5), cv.getPathPercentX(), 1e-4);
        assertEquals(-0.4f * (float) Math.sqrt(0.5), cv.getPathPercentY(), 1e-4);
        f.pathBtn.performClick();
        assertEquals(0f, cv.getPathPercentY(), 0);
    }

    @Test
    public void mirrorIsSavedPerLens() {
        uav().moreBtn.performClick();
        uav().mirrorBtn.performClick();
        assertEquals(Boolean.TRUE, unnamed.PreferenceUtils.get(act, "UserDataMirrorUavMc", false));
        assertTrue(cv.getMirrorState(false));
        assertFalse(cv.getMirrorState(true));
        log.clear();
        uav().swCamBtn.performClick();
        assertTrue(cv.getSwCamBtnState());
        assertFalse(cv.getMirrorBtnState());
        assertEquals("[swcam true, mirror false]", log.toString());
        uav().swCamBtn.performClick();
        assertTrue(cv.getMirrorBtnState());
        // refused by the host: nothing changes
        answer = false;
        uav().swCamBtn.performClick();
        assertFalse(cv.getSwCamBtnState());
        // Fld keeps one key
        lxFldCtrlView f = fld();
        f.mirrorBtn.performClick();
        assertEquals(Boolean.TRUE, unnamed.PreferenceUtils.get(act, "UserDataMirrorFldMc", false));
        cv.release();
        root.removeView(cv);
        cv = newCtrlView();
        fld();
        assertTrue(cv.getMirrorBtnState());
    }

    @Test
    public void menuButtonsReachTheHost() {
        lxUavCtrlView u = uav();
        for (View b : new View[]{u.exitBtn, u.folderBtn, u.screenshotBtn, u.mvBtn, u.recordBtn, u.vr3DBtn, u.fbCamBtn, u.hvCamBtn}) b.performClick();
        // selecting hvCam switches flight off, which ends follow, hand flow and tilt
        assertEquals("[back, files, snap, mv, rec true, vr true, fbcam true, hv true, follow false, hand false, gyo false]", log.toString());
        assertTrue(cv.getRecordBtnState() && cv.getVr3DBtnState());
        assertTrue("hv selected once, no loop", cv.getHvCamBtnState() && cv.isAutoRotate());
        answer = false;
        u.recordBtn.performClick();
        u.onoffBtn.performClick();
        u.handFlowBtn.performClick();
        assertFalse(cv.getRecordBtnState());
        assertFalse("host refused hand flow", cv.getHandFlowState());
        // host-side setters select without calling back
        log.clear();
        cv.setSplit(false);
        cv.setHvCamBtnState(false);
        cv.setScale(2.5f, 0);
        assertEquals("[]", log.toString());
        assertFalse(cv.getVr3DBtnState());
        assertEquals(2.5f, u.sclSlider.getValue(), 1e-4);
        // capability flags hide the palm and person buttons, also in a new overlay
        cv.setHandFlowVisb(false);
        assertEquals(View.GONE, u.handFlowBtn.getVisibility());
        unnamed.PreferenceUtils.put(act, "ePrsnFlowVisbKey", false);
        cv.setViewType(lxCtrlView.ViewType.elxCtrlViewTypeFld);
        cv.setViewType(lxCtrlView.ViewType.elxCtrlViewTypeUav);
        assertEquals(View.GONE, uav().personFlowBtn.getVisibility());
        assertEquals(0, u.runState);
        // Fld buttons
        lxFldCtrlView f = fld();
        log.clear();
        answer = true;
        for (View b : new View[]{f.backBtn, f.photoBtn, f.filesBtn, f.multiViewBtn, f.recordBtn}) b.performClick();
        assertEquals("[back, snap, files, mv, rec true]", log.toString());
        cv.setHvCamBtnState(true);
        assertFalse(cv.getHvCamBtnState());
    }

    @Test
    public void tiltMovesTheStickAndZoomSliderReportsScale() {
        lxUavCtrlView u = uav();
        u.onoffBtn.performClick();
        u.moreBtn.performClick();
        u.gyoBtn.performClick();
        assertTrue(log.contains("gyo true"));
        cv.setGyroPercent(70f, 30f);
        assertEquals(0.7f, cv.getEaSliderXpercent(), 1e-4);
        assertEquals(0.3f, cv.getEaSliderYpercent(), 1e-4);
        touch(MotionEvent.ACTION_DOWN, 600, 338);
        touch(MotionEvent.ACTION_UP, 600, 338);
        assertEquals("touches do not move a tilt stick", 0.7f, cv.getEaSliderXpercent(), 1e-4);
        u.gyoBtn.performClick();
        assertEquals(0.5f, cv.getEaSliderXpercent(), 1e-4);
        // zoom: the stick layer slides away (and really moves), uncovering the slider
        u.sclBtn.performClick();
        idle(400);
        assertEquals(480, ((FrameLayout.LayoutParams) u.sclLayer.getLayoutParams()).topMargin);
        log.clear();
        touch(MotionEvent.ACTION_DOWN, 699, 110);
        touch(MotionEvent.ACTION_UP, 699, 110);
        assertEquals(2, log.size());
        float top = Float.parseFloat(log.get(1).substring(6));
        touch(MotionEvent.ACTION_DOWN, 699, 370);
        touch(MotionEvent.ACTION_UP, 699, 370);
        float bottom = Float.parseFloat(log.get(3).substring(6));
        assertTrue(top > 5f && bottom < 1.5f && bottom >= 1f);
        u.sclBtn.performClick();
        idle(400);
        assertEquals(0, ((FrameLayout.LayoutParams) u.sclLayer.getLayoutParams()).topMargin);
    }
}
