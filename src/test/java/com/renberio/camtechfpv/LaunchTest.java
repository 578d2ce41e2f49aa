/*
 * Robolectric tests of the launch path and of the main screen's Wi-Fi status label. launch()
 * resolves the manifest's launcher intent, runs ActStart, and advances the looper 1.5 s until the
 * splash starts ActMain and finishes. It then builds ActMain from that intent, and every test
 * starts from there. The tests click the main screen's views and check the intents they start, the
 * status text and the permission prompt. The prompt asks for location permission first and, after
 * a refusal, leads to the app's settings page.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LaunchTest {
    /**
     * Advances the main looper's clock by ms and runs every task that falls due within that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launches as Android does (the manifest's launcher) and follows the splash to the main screen. */
    static ActMain launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActStart.class.getName(), launcher.getComponent().getClassName());
        // The lifecycle is stepped through resume without the visible() call that setup() would
        // add.
        ActStart start = Robolectric.buildActivity(ActStart.class, launcher).create().start().postCreate(null).resume().get();
        assertEquals(View.VISIBLE, start.splashImage.getVisibility());
        assertNotNull(start.splashImage.getDrawable());
        // peek leaves the queue as it is; nothing may start before the splash delay has passed.
        assertNull(shadowOf(start).peekNextStartedActivity());
        // After 1500 ms the splash must have started ActMain and finished itself;
        // getNextStartedActivity removes that intent from the queue.
        idle(1500);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return Robolectric.buildActivity(ActMain.class, next).setup().get();
    }

    /** Job 1: splash, then the main screen with its status label, Settings, Start and logo; Back finishes it. */
    @Test
    public void launchShowsSplashThenMain() {
        ActMain main = launch();
        for (View v : new View[]{main.statusText, main.settingsText, main.startText, main.logoView})
            assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("Settings", main.settingsText.getText().toString());
        assertEquals("Start", main.startText.getText().toString());
        // The privacy text must stay hidden on this path.
        assertNotEquals(View.VISIBLE, main.privacyText.getVisibility());

        // getNextStartedActivity removes each intent as it is checked, so the second check sees
        // only the Start click.
        main.settingsText.performClick();
        assertEquals(ActSetup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.startText.performClick();
        assertEquals(ActCtrl.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Job 2: the label shows the Wi-Fi name; a tap with location permission opens the Wi-Fi settings. */
    @Test
    public void statusLabelShowsWifiAndOpensSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set with its surrounding quotes; the label must show it without them.
        shadowOf(info).setSSID("\"YNFLY-1234\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Granted before launch, so the label can read the SSID from the moment ActMain starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActMain main = launch();
        // Real time must pass, not just looper time, before the label holds the SSID; the short
        // idle then runs whatever was posted in the meantime.
        Thread.sleep(1200);
        idle(10);
        assertEquals("YNFLY-1234", main.statusText.getText().toString());

        main.statusText.performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Job 2 without the permission, then job 3: the explanation prompt's OK asks for it; once refused
     * and no longer asked by the system, the prompt leads to the app's settings.
     */
    @Test
    public void permissionPromptsLeadToRequestThenAppSettings() {
        ActMain main = launch();
        // Without the permission, a tap shows the explanation prompt. Its OK requests location,
        // which shows up both as the last requested permission and as the system's
        // request-permissions intent.
        main.statusText.performClick();
        assertEquals(View.VISIBLE, main.promptView.getVisibility());
        assertEquals(main.getString(com.lcfld.ynfly.R.string.lcPermissionRqTip), main.promptView.messageView.getText().toString());
        main.promptView.okBtn.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        // Refused: the system would not show its dialog again (no rationale, first ask used up).
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        main.statusText.performClick();
        // After the refusal, the first OK leaves the prompt showing, and the second OK opens the
        // app's details settings.
        main.promptView.okBtn.performClick();
        assertEquals(View.VISIBLE, main.promptView.getVisibility());
        main.promptView.okBtn.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The data URI is package: followed by the application id.
        assertEquals("package:com.lcfld.ynfly", settings.getDataString());

        // Cancel only closes the prompt.
        main.statusText.performClick();
        // Cancel hides the prompt and starts nothing, not even the settings page.
        main.promptView.cancelBtn.performClick();
        assertNotEquals(View.VISIBLE, main.promptView.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
