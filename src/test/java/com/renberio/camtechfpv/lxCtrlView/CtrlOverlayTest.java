package com.renberio.camtechfpv.lxCtrlView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.example.sdk.UAVSDK;
import com.renberio.camtechfpv.ActCtrl;
import com.renberio.camtechfpv.ActFTypeSel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

import unnamed.PreferenceUtils;

/**
 * The control overlay as ActCtrl builds and drives it (ActMain's Start button opens ActCtrl with
 * no extras), with the UAVSDK stand-in as the drone: connected it shows the Uav overlay; when the
 * link closes, the Fld overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CtrlOverlayTest {
    final Application app = RuntimeEnvironment.getApplication();
    final UAVSDK sdk = UAVSDK.getInstance();
    ActivityController<ActCtrl> ctl;
    ActCtrl act;

    @Before
    public void open() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ctl = Robolectric.buildActivity(ActCtrl.class, new Intent(app, ActCtrl.class)).setup();
        act = ctl.get();
        pass(100);
    }

    @After
    public void tearDown() {
        close();
        // The drone stand-in is shared by later test classes: leave it in its horizontal mode even when a test fails.
        sdk.camMode = 0;
    }

    void close() {
        ctl.pause().stop().destroy();
    }

    // Lets real time pass for ActCtrl's 50 ms control loop and the overlay's button thread, running the main looper along.
    void pass(long ms) {
        for (long t = 0; t < ms; t += 25) {
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    void touch(int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        act.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
    }

    lxUavCtrlView uav() { return (lxUavCtrlView) act.ctrlView.ctrlView; }

    // The drone's link closes; ActCtrl turns to the Fld overlay.
    lxFldCtrlView fld() {
        sdk.nativeStop();
        pass(100);
        return (lxFldCtrlView) act.ctrlView.ctrlView;
    }

    @Test
    public void sticksAndButtonsFillTheControlPacket() {
        assertTrue(act.camSdk.isConnected());
        lxUavCtrlView u = uav();
        u.onoffBtn.performClick();
        // right stick (aileron/elevator): its 280 px pad is centred at (600, 338); half a pad is full travel
        drag(600, 338, 670, 268);
        pass(150);
        assertEquals(0.75f, act.commandPacket.aileron, 1e-3);
        assertEquals(0.75f, act.commandPacket.elevator, 1e-3);
        touch(MotionEvent.ACTION_MOVE, 900, 600);
        pass(150);
        assertEquals(1f, act.commandPacket.aileron, 1e-4);
        assertEquals(0f, act.commandPacket.elevator, 1e-4);
        touch(MotionEvent.ACTION_UP, 900, 600);
        // left stick: throttle up and rudder left
        drag(200, 338, 130, 198);
        pass(150);
        assertEquals(1f, act.commandPacket.throttle, 1e-4);
        assertEquals(0.25f, act.commandPacket.rudder, 1e-3);
        assertEquals(0.5f, act.commandPacket.aileron, 1e-4);
        touch(MotionEvent.ACTION_UP, 130, 198);
        u.speedBtn.performClick();
        u.speedBtn.performClick();
        u.upDownBtn.performClick();
        u.stopBtn.performClick();
        u.moreBtn.performClick();
        u.headlessBtn.performClick();
        pass(150);
        assertEquals(0.5f, act.commandPacket.throttle, 1e-4);
        assertEquals(2, act.commandPacket.speed);
        assertTrue(act.commandPacket.up && act.commandPacket.stop && act.commandPacket.headless);
        // one-key up/down and stop are let go by the overlay after 1.2 s
        pass(1300);
        assertFalse(act.commandPacket.up || act.commandPacket.stop);
        assertTrue(act.commandPacket.headless);
        // flight off: the stick layer takes no touches
        u.onoffBtn.performClick();
        drag(600, 338, 670, 268);
        touch(MotionEvent.ACTION_UP, 670, 268);
        assertEquals(0.5f, act.ctrlView.getEaSliderXpercent(), 1e-4);
    }

    @Test
    public void trimsAreSavedAndReadBack() {
        lxFldCtrlView f = fld();
        assertEquals(0.5f, act.ctrlView.getETuningVpercent(), 1e-4);
        f.eTuningSlider.rightButton.performClick();
        f.eTuningSlider.rightButton.performClick();
        f.aTuningSlider.leftButton.performClick();
        f.rTuningSlider.rightButton.performClick();
        assertEquals(34f, (Float) PreferenceUtils.get(app, "UserDataELEVTun", 0f), 0);
        assertEquals(31f, (Float) PreferenceUtils.get(app, "UserDataAILETun", 0f), 0);
        assertEquals(33f, (Float) PreferenceUtils.get(app, "UserDataRUDDTun", 0f), 0);
        close();
        open();
        fld();
        assertEquals(34f / 64, act.ctrlView.getETuningVpercent(), 1e-4);
        assertEquals(31f / 64, act.ctrlView.getATuningVpercent(), 1e-4);
        assertEquals(33f / 64, act.ctrlView.getRTuningVpercent(), 1e-4);
        // gyro calibration puts every trim back to the middle
        ((lxFldCtrlView) act.ctrlView.ctrlView).gyoCheckBtn.performClick();
        assertEquals(0.5f, act.ctrlView.getATuningVpercent(), 1e-4);
        assertEquals(32f, (Float) PreferenceUtils.get(app, "UserDataELEVTun", 0f), 0);
    }

    @Test
    public void pathFlightAddsTheDrawnDirection() {
        lxUavCtrlView u = uav();
        u.onoffBtn.performClick();
        u.moreBtn.performClick();
        u.pathBtn.performClick();
        pass(50);
        assertEquals(View.GONE, u.eaSlider.getVisibility());
        // drawn forward, then right
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_MOVE, 600, 250);
        touch(MotionEvent.ACTION_MOVE, 650, 250);
        touch(MotionEvent.ACTION_UP, 650, 250);
        // the 50 ms control loop picks the path up
        for (int i = 0; i < 100 && Math.abs(act.commandPacket.elevator - 0.9f) > 1e-4; i++)
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        assertEquals(0.9f, act.commandPacket.elevator, 1e-4);
        assertEquals(0.5f, act.commandPacket.aileron, 1e-4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50 * 8));
        assertEquals(0.4f, act.ctrlView.getPathPercentX(), 1e-4);
        assertEquals(0f, act.ctrlView.getPathPercentY(), 1e-4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50 * 10));
        assertEquals("played to the end", 0f, act.ctrlView.getPathPercentX(), 0);
        // Fld overlay: same maths; a path down-left backs off to the left
        lxFldCtrlView f = fld();
        f.onoffBtn.performClick();
        f.pathBtn.performClick();
        pass(50);
        touch(MotionEvent.ACTION_DOWN, 600, 250);
        touch(MotionEvent.ACTION_UP, 500, 350);
        assertEquals(-0.4f * (float) Math.sqrt(0.5), act.ctrlView.getPathPercentX(), 1e-4);
        assertEquals(-0.4f * (float) Math.sqrt(0.5), act.ctrlView.getPathPercentY(), 1e-4);
        f.pathBtn.performClick();
        assertEquals(0f, act.ctrlView.getPathPercentY(), 0);
    }

    @Test
    public void mirrorIsSavedPerLens() {
        lxUavCtrlView u = uav();
        u.moreBtn.performClick();
        u.mirrorBtn.performClick();
        assertEquals(Boolean.TRUE, PreferenceUtils.get(app, "UserDataMirrorUavMc", false));
        assertTrue(act.ctrlView.getMirrorState(false));
        assertFalse(act.ctrlView.getMirrorState(true));
        // the other lens has its own setting, restored on the switch
        u.swCamBtn.performClick();
        assertTrue(act.ctrlView.getSwCamBtnState());
        assertFalse(act.ctrlView.getMirrorBtnState());
        u.mirrorBtn.performClick();
        assertEquals(Boolean.TRUE, PreferenceUtils.get(app, "UserDataMirrorUavJc", false));
        u.mirrorBtn.performClick();
        u.swCamBtn.performClick();
        assertTrue(act.ctrlView.getMirrorBtnState());
        // Fld keeps one key, read back when the overlay is laid out
        lxFldCtrlView f = fld();
        f.moreBtn.performClick();
        f.mirrorBtn.performClick();
        assertEquals(Boolean.TRUE, PreferenceUtils.get(app, "UserDataMirrorFldMc", false));
        close();
        open();
        fld();
        assertTrue(act.ctrlView.getMirrorBtnState());
    }

    @Test
    public void menuButtonsReachActCtrl() {
        lxUavCtrlView u = uav();
        u.moreBtn.performClick();
        u.vr3DBtn.performClick();
        assertTrue(act.glView.getVr3d());
        u.recordBtn.performClick();
        assertTrue(act.ctrlView.getRecordBtnState());
        assertEquals(2, act.glView.getRecState());
        // vertical camera: the device switches, its reply selects the button (no loop) and the screen turns
        u.hvCamBtn.performClick();
        pass(200);
        assertTrue(act.ctrlView.getHvCamBtnState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        // and back
        u.hvCamBtn.performClick();
        pass(200);
        assertFalse(act.ctrlView.getHvCamBtnState());
        u.folderBtn.performClick();
        assertFalse("the folder stops recording", act.ctrlView.getRecordBtnState());
        assertEquals(ActFTypeSel.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        u.exitBtn.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void tiltMovesTheStickAndZoomSliderScalesThePicture() {
        lxUavCtrlView u = uav();
        u.onoffBtn.performClick();
        u.moreBtn.performClick();
        u.gyoBtn.performClick();
        assertTrue(act.orientationHelper.isListening());
        SensorManager sm = act.orientationHelper.sensorManager;
        SensorEvent ev = SensorEventBuilder.newBuilder(act.orientationHelper.accelerometer, new float[]{3f, 2f, 9f}).build();
        for (int i = 0; i < 5; i++) shadowOf(sm).sendSensorEventToListeners(ev);
        pass(150);
        assertEquals(0.7f, act.commandPacket.aileron, 1e-4);
        assertEquals(0.2f, act.commandPacket.elevator, 1e-4);
        // the middle of the latest five: two level readings leave it tilted, a third outweighs the tilted ones
        SensorEvent level = SensorEventBuilder.newBuilder(act.orientationHelper.accelerometer, new float[]{0f, 0f, 9.8f}).build();
        for (int i = 0; i < 2; i++) shadowOf(sm).sendSensorEventToListeners(level);
        pass(150);
        assertEquals(0.7f, act.commandPacket.aileron, 1e-4);
        shadowOf(sm).sendSensorEventToListeners(level);
        pass(150);
        assertEquals(0.5f, act.commandPacket.aileron, 1e-4);
        for (int i = 0; i < 3; i++) shadowOf(sm).sendSensorEventToListeners(ev);
        pass(150);
        drag(600, 338, 670, 268);
        touch(MotionEvent.ACTION_UP, 670, 268);
        assertEquals("touches leave a tilt stick alone", 0.7f, act.ctrlView.getEaSliderXpercent(), 1e-4);
        u.gyoBtn.performClick();
        assertFalse(act.orientationHelper.isListening());
        assertEquals(0.5f, act.ctrlView.getEaSliderXpercent(), 1e-4);
        // zoom: the stick layer slides away (and stays), uncovering the slider; up is near 5.9
        u.sclBtn.performClick();
        pass(400);
        assertEquals(480, ((FrameLayout.LayoutParams) u.sclLayer.getLayoutParams()).topMargin);
        touch(MotionEvent.ACTION_DOWN, 699, 110);
        touch(MotionEvent.ACTION_UP, 699, 110);
        assertTrue(act.glView.getScale() > 5f);
        touch(MotionEvent.ACTION_DOWN, 699, 370);
        touch(MotionEvent.ACTION_UP, 699, 370);
        assertTrue(act.glView.getScale() < 1.5f);
        u.sclBtn.performClick();
        pass(400);
        assertEquals(0, ((FrameLayout.LayoutParams) u.sclLayer.getLayoutParams()).topMargin);
    }
}
