package com.renberio.camtechfpv;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.sdk.UAVSDK;
import com.renberio.camtechfpv.lxCtrlView.lxFldCtrlView;
import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.DeviceManager;
import unnamed.PreferenceUtils;

/** Issue 4, device side: live view, flight packets, device capability flags; lenses and device types (issues 11, 12). */
public class LiveViewTest extends DeviceTestBase {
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
        lxUavCtrlView uav = uav();
        uav.onoffBtn.performClick();
        sent();
        long t0 = System.currentTimeMillis();
        run(1000);
        List<String> on = sent();
        long expected = (System.currentTimeMillis() - t0) / 50;
        assertTrue(on.size() + " / " + expected, on.size() >= expected * 0.5 && on.size() <= expected * 1.1);
        assertEquals("66 80 80 80 80 40 40 99", on.get(on.size() - 1));
        // Right stick up and right (aileron, elevator 0.75) at the lowest speed (30 %), left stick up (throttle)
        touch(MotionEvent.ACTION_DOWN, 600, 338);
        touch(MotionEvent.ACTION_MOVE, 670, 268);
        run(200);
        assertEquals("66 93 93 80 80 40 40 99", UAVSDK.hex(sdk.lastCtlMsg()));
        uav.speedBtn.performClick();
        uav.speedBtn.performClick();
        run(200);
        assertEquals("66 bf bf 80 80 40 40 99", UAVSDK.hex(sdk.lastCtlMsg()));
        touch(MotionEvent.ACTION_UP, 670, 268);
        // One-key up (Uav view: up and down together), stop, headless, gyro check
        uav.upDownBtn.performClick();
        uav.stopBtn.performClick();
        uav.headlessBtn.performClick();
        uav.gyoCheckBtn.performClick();
        run(200);
        assertEquals("66 80 80 80 80 d7 d7 99", UAVSDK.hex(sdk.lastCtlMsg()));
        // Off again: the zero frame once
        sent();
        uav.onoffBtn.performClick();
        run(500);
        List<String> after = sent();
        assertEquals("00 00 00 00 00 00 00 00", after.get(after.size() - 1));
        assertTrue(after.toString(), after.size() <= 2);
    }

    MotionEvent pinch(int action, long t, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = 400 + (i == 0 ? -spread : spread);
            coords[i].y = 240;
        }
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        return MotionEvent.obtain(0, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchOnThePictureZoomsItAndMovesTheZoomSlider() throws Exception {
        start();
        run(500);
        View decor = act.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, t, 50));
        decor.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 10, 50));
        for (int i = 1; i <= 10; i++) decor.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, t + 10 + 20 * i, 50 + 10 * i));
        decor.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 250, 150));
        assertTrue("" + act.glView.getScale(), act.glView.getScale() > 1.5f);
        assertEquals(act.glView.getScale(), uav().sclSlider.getValue(), 1e-4);
    }

    @Test
    public void deviceFlagsFromTheVersionReplyShowOrHideFollowButtons() throws Exception {
        // I= bits 28 and 29: the device has no hand flow and no person follow
        System.setProperty("uavsdk.version", "UAV_720P_V1.1.0_20220301,I=30022033");
        start();
        run(1500);
        lxUavCtrlView uav = uav();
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
        uav = uav();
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
        // The connection is in Settings' records: named by the version (no Wi-Fi name here)
        DeviceManager.Device dev = DeviceManager.getInstance().devices.get(0);
        assertEquals("UAV_720P_V1.1.0_20220301", dev.getName());
        assertEquals("V1.1.0", dev.getDetail());
        assertEquals(320, act.glView.frame.getWidth());
        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        act.glView.draw(new Canvas(shot));
        int px = shot.getPixel(400, 240);
        assertTrue(Integer.toHexString(px), Color.red(px) > 200 && Color.green(px) < 60);
        String fps = act.fpsText.getText().toString();
        assertTrue(fps, fps.matches("([1-9]|[12][0-9]|30) fps"));
    }

    /** The live view drawn: true when the picture's marker (top-left quarter, red) shows at the top left. */
    boolean upright() {
        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        act.glView.draw(new Canvas(shot));
        int tl = shot.getPixel(160, 48), br = shot.getPixel(640, 432);
        boolean markTl = Color.red(tl) > 200 && Color.blue(tl) < 60, markBr = Color.red(br) > 200 && Color.blue(br) < 60;
        assertTrue(markTl != markBr);
        return markTl;
    }

    @Test
    public void lensButtonShowsTheSmallPictureAndEachLensKeepsItsMirror() throws Exception {
        // A 640x480 blue picture with a red top-left quarter
        Bitmap pic = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        Canvas c = new Canvas(pic);
        c.clipRect(0, 0, 320, 240);
        c.drawColor(Color.RED);
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            pic.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        System.setProperty("uavsdk.frames", jpg.getPath());
        start();
        run(1500);
        assertEquals(640, act.glView.frame.getWidth());
        assertTrue("as sent", upright());
        lxUavCtrlView uav = uav();
        uav.moreBtn.performClick();
        // The second lens: its small picture, mirrored by its own setting
        uav.swCamBtn.performClick();
        run(300);
        assertEquals(240, act.glView.frame.getWidth());
        assertTrue(upright());
        uav.mirrorBtn.performClick();
        run(300);
        assertFalse(upright());
        // Back to the main lens: upright as it was
        uav.swCamBtn.performClick();
        run(300);
        assertEquals(640, act.glView.frame.getWidth());
        assertTrue(upright());
        // Both settings are kept when the live view is opened again
        ctrl.pause().stop().destroy();
        start();
        run(1500);
        assertTrue(upright());
        uav().swCamBtn.performClick();
        run(300);
        assertEquals(240, act.glView.frame.getWidth());
        assertFalse(upright());
    }

    @Test
    public void frontBackButtonSwitchesTheDronesLensBackAndForth() throws Exception {
        // A dual-lens drone (I= bit 30)
        System.setProperty("uavsdk.version", "UAV_720P_V2.0.1_20230610,I=60022000");
        start();
        run(1500);
        lxUavCtrlView uav = uav();
        assertEquals(View.VISIBLE, uav.fbCamBtn.getVisibility());
        for (int mode : new int[]{1, 0, 1, 0}) {
            uav.fbCamBtn.performClick();
            run(300);
            assertEquals(mode, sdk.camMode);
        }
        // The drone's reply says it has two scenes (max=2)
        assertEquals(2, act.camSdk.camera.getSceneCount());
    }

    @Test
    public void aDroneOfAnotherTypeFliesByTheFldOverlayWithItsTrimsAndFlip() throws Exception {
        System.setProperty("uavsdk.version", "FLD_720P_V1.1.0_20220301,I=00022000");
        start();
        run(1500);
        assertTrue(act.camSdk.isConnected());
        lxFldCtrlView fld = (lxFldCtrlView) act.ctrlView.ctrlView;
        fld.onoffBtn.performClick();
        fld.eTuningSlider.rightButton.performClick();
        fld.eTuningSlider.rightButton.performClick();
        run(200);
        // elevator trimmed two steps forward
        assertEquals(0x82, sdk.lastCtlMsg()[2] & 0xff);
        // 360° flip: altitude hold shows the flip button; with it on, the right stick pushed right flips right
        fld.hlBtn.performClick();
        fld.rollBtn.performClick();
        int[] at = new int[2];
        fld.eaSlider.getLocationInWindow(at);
        float x = at[0] + fld.eaSlider.getWidth() / 2f, y = at[1] + fld.eaSlider.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + fld.eaSlider.getWidth(), y);
        run(200);
        assertEquals(1, act.ctrlView.getXyRollFlag());
        assertEquals((byte) 0xff, sdk.lastCtlMsg()[1]);
        // Released 500 ms after the flip: the stick moved up before the screen shows it latches no other flip
        Thread.sleep(500);
        touch(MotionEvent.ACTION_MOVE, x, y - fld.eaSlider.getHeight());
        run(100);
        assertFalse(fld.rollBtn.getSel());
        assertEquals(0, act.ctrlView.getXyRollFlag());
        touch(MotionEvent.ACTION_UP, x, y - fld.eaSlider.getHeight());
    }
}
