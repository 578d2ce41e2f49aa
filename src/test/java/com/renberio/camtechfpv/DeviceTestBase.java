/*
 * Shared base for device tests. Before each test it writes a red 320x240 JPEG to the cache, stores
 * its path in the uavsdk.frames system property and clears uavsdk.version. Subclasses call start()
 * to reach ActCtrl through ActMain's Start button. They then call run() to interleave real sleeps
 * with looper time, touch() to send touches, and sent() to drain the captured control messages.
 * tearDown destroys both activities and resets fields on the static UAVSDK instance, which
 * persists across tests.
 */
package com.renberio.camtechfpv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.sdk.UAVSDK;
import com.renberio.camtechfpv.lxCtrlView.lxUavCtrlView;

import org.junit.After;
import org.junit.Before;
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

/** ActCtrl opened by ActMain's Start button, connected to the UAVSDK stand-in sending a red picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DeviceTestBase {
    static final UAVSDK sdk = UAVSDK.getInstance();
    ActivityController<ActMain> main;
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
        // Clearing uavsdk.version keeps a value set by an earlier test from carrying over; only
        // tests that set it themselves see a custom version.
        System.setProperty("uavsdk.frames", jpg.getPath());
        System.clearProperty("uavsdk.version");
    }

    @After
    public void tearDown() {
        // ctrl is destroyed before main, because start() only paused and stopped main.
        if (ctrl != null) ctrl.pause().stop().destroy();
        if (main != null) main.destroy();
        // linkUp and cameraIndex are reset to true and 0, so a test that changed them leaves the
        // next test unaffected.
        sdk.linkUp = true;
        sdk.cameraIndex = 0;
        System.clearProperty("uavsdk.frames");
        System.clearProperty("uavsdk.version");
    }

    /** From the main screen's Start button. */
    void start() {
        main = Robolectric.buildActivity(ActMain.class).setup();
        main.get().startText.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped but not destroyed, as happens when another activity covers
        // it; tearDown destroys it.
        main.pause().stop();
        ctrl = Robolectric.buildActivity(ActCtrl.class, intent).setup();
        act = ctrl.get();
    }

    /** Waits real time (the stand-in's threads) while the main looper runs. */
    void run(long ms) throws InterruptedException {
        // Each 20 ms step sleeps in real time so background threads can progress, then moves the
        // main looper's clock forward by the same 20 ms; for example, run(500) takes 25 steps.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    void touch(int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent to the decor view, so the touch reaches whichever view lies under x, y, as it would
        // on a device.
        act.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    List<String> sent() {
        List<String> out = new ArrayList<>();
        // The list is read and cleared in one synchronized block on it, so each call returns, as
        // hex strings, only the messages added since the previous call.
        synchronized (sdk.sentCtlMsgs) {
            for (byte[] p : sdk.sentCtlMsgs) out.add(UAVSDK.hex(p));
            sdk.sentCtlMsgs.clear();
        }
        return out;
    }

    lxUavCtrlView uav() {
        // The cast is unchecked and throws ClassCastException unless the device type produced an
        // lxUavCtrlView.
        return (lxUavCtrlView) act.ctrlView.ctrlView;
    }
}
