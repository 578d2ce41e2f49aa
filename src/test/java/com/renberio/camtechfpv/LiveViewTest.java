package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.sdk.UAVSDK;
import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceUtils;

/** ActCtrl as ActMain's Start button opens it, connected to the UAVSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    static final UAVSDK sdk = UAVSDK.getInstance();
    ActivityController<ActCtrl> ctrl;
    ActCtrl act;

    @Before
    public void setUp() throws Exception {
        // The frames the drone sends: a red 320x240 picture
        Bitmap red = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("uavsdk.frames", jpg.getPath());
        System.clearProperty("uavsdk.version");
    }

    @After
    public void tearDown() {
        if (ctrl != null) ctrl.pause().stop().destroy();
        sdk.linkUp = true;
        System.clearProperty("uavsdk.frames");
        System.clearProperty("uavsdk.version");
    }

    void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCtrl.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctrl = Robolectric.buildActivity(ActCtrl.class, intent).setup();
        act = ctrl.get();
    }

    /** Waits real time (the stand-in's threads) while the main looper runs. */
    void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    void touch(int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        act.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    List<String> sent() {
        List<String> out = new ArrayList<>();
        synchronized (sdk.sentCtlMsgs) {
            for (byte[] p : sdk.sentCtlMsgs) out.add(UAVSDK.hex(p));
            sdk.sentCtlMsgs.clear();
        }
        return out;
    }

    @Test
    public void flightSendsAPacketEvery50msFollowingTheSticks() throws Exception {
        start();
        run(2500);
        assertTrue(act.camSdk.isConnected());
        // Control off: since the connection, the neutral frame ten times, then one zero frame, then nothing
        List<String> off = sent();
        off = off.subList(off.size() - 11, off.size());
        for (int i = 0; i < 10; i++) assertEquals("66 80 80 80 80 40 40 99", off.get(i));
        assertEquals("00 00 00 00 00 00 00 00", off.get(10));
        run(300);
        assertEquals(0, sent().size());
        lxUavCtrlView uav = (lxUavCtrlView) act.ctrlView.ctrlView;
        uav.onoffBtn.performClick();
        sent();
        run(1000);
        List<String> on = sent();
        assertTrue("" + on.size(), on.size() >= 15 && on.size() <= 22);
        assertEquals("66 80 80 80 80 40 40 99", on.get(on.size() - 1));
        // Right stick up and right (aileron, elevator 0.75) at the lowest speed (30 %), left stick up (throttle)
        touch(MotionEvent.ACTION_DOWN, 600, 338);
        touch(MotionEvent.ACTION_MOVE, 670, 268);
        run(200);
        assertEquals("66 93 93 80 80 40 40 99", sdk.hex(sdk.lastCtlMsg()));
        uav.speedBtn.performClick();
        uav.speedBtn.performClick();
        run(200);
        assertEquals("66 bf bf 80 80 40 40 99", sdk.hex(sdk.lastCtlMsg()));
        touch(MotionEvent.ACTION_UP, 670, 268);
        // One-key up (Uav view: up and down together), stop, headless, gyro check
        uav.upDownBtn.performClick();
        uav.stopBtn.performClick();
        uav.headlessBtn.performClick();
        uav.gyoCheckBtn.performClick();
        run(200);
        assertEquals("66 80 80 80 80 d7 d7 99", sdk.hex(sdk.lastCtlMsg()));
        // Off again: the zero frame once
        uav.onoffBtn.performClick();
        sent();
        run(500);
        assertEquals("[00 00 00 00 00 00 00 00]", sent().toString());
    }

    @Test
    public void deviceFlagsFromTheVersionReplyShowOrHideFollowButtons() throws Exception {
        // I= bits 28 and 29: the device has no hand flow and no person follow
        System.setProperty("uavsdk.version", "UAV_720P_V1.1.0_20220301,I=30022033");
        start();
        run(1500);
        lxUavCtrlView uav = (lxUavCtrlView) act.ctrlView.ctrlView;
        assertEquals(Boolean.FALSE, PreferenceUtils.get(act, "eHandFlowVisbKey", true));
        assertEquals(Boolean.FALSE, PreferenceUtils.get(act, "ePrsnFlowVisbKey", true));
        assertEquals(View.GONE, uav.handFlowBtn.getVisibility());
        assertEquals(View.GONE, uav.personFlowBtn.getVisibility());
        // Another device: the link is closed on pause and the new version read on resume
        ctrl.pause();
        System.setProperty("uavsdk.version", "UAV_720P_V1.1.0_20220301,I=00022033");
        ctrl.resume();
        run(1500);
        assertEquals(Boolean.TRUE, PreferenceUtils.get(act, "eHandFlowVisbKey", false));
        assertEquals(Boolean.TRUE, PreferenceUtils.get(act, "ePrsnFlowVisbKey", false));
        uav = (lxUavCtrlView) act.ctrlView.ctrlView;
        assertEquals(View.VISIBLE, uav.handFlowBtn.getVisibility());
        assertEquals(View.VISIBLE, uav.personFlowBtn.getVisibility());
    }

    @Test
    public void liveViewShowsTheFramesAndFps() throws Exception {
        // The drone is off: the background image shows, at 0 fps
        sdk.linkUp = false;
        start();
        run(300);
        assertSame(act.ctrlBgBitmap, act.glView.frame);
        assertEquals("0 fps", act.fpsText.getText().toString());
        sdk.linkUp = true;
        run(2000);
        assertTrue(act.camSdk.isConnected());
        assertEquals(320, act.glView.frame.getWidth());
        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        act.glView.draw(new Canvas(shot));
        int px = shot.getPixel(400, 240);
        assertTrue(Integer.toHexString(px), Color.red(px) > 200 && Color.green(px) < 60);
        String fps = act.fpsText.getText().toString();
        assertTrue(fps, fps.matches("(1[5-9]|2[0-9]|30) fps"));
        System.out.println(fps + " " + act.ctrlView.ctrlView.getClass().getSimpleName());
    }
}
