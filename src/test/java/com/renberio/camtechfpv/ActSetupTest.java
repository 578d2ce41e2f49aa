package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcfld.ynfly.R;
import com.renberio.camtechfpv.myview.lxVTextBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.CameraConstants;
import unnamed.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ActSetupTest {
    static final int SEL = -38037;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The launcher's splash, the main screen it opens, then its Settings button. */
    static ActivityController<ActSetup> openSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ActStart> start = Robolectric.buildActivity(ActStart.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class,
                shadowOf(start.get()).getNextStartedActivity()).setup();
        start.pause().stop().destroy();
        main.get().settingsText.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        assertEquals(ActSetup.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActSetup> c = Robolectric.buildActivity(ActSetup.class, intent).setup();
        idle();
        return c;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static int color(TextView v) {
        return v.getCurrentTextColor();
    }

    /** Job 1: left/right hand is shown selected, saved under UserDataRLHand and read back. */
    @Test
    public void controlModeHand() {
        ActSetup a = openSettings().get();
        assertEquals(SEL, color(a.ctrlModeLeftBtn));
        a.ctrlModeRightBtn.performClick();
        assertEquals(true, PreferenceUtils.get(a, "UserDataRLHand", false));
        assertEquals(SEL, color(a.ctrlModeRightBtn));
        assertNotEquals(SEL, color(a.ctrlModeLeftBtn));

        a = openSettings().get();
        assertEquals(SEL, color(a.ctrlModeRightBtn));
        assertNotEquals(SEL, color(a.ctrlModeLeftBtn));
        a.ctrlModeLeftBtn.performClick();
        assertEquals(false, PreferenceUtils.get(a, "UserDataRLHand", true));
        assertEquals(SEL, color(openSettings().get().ctrlModeLeftBtn));
    }

    /** Job 2: show/hide of the sticks' arrows is shown selected, saved under UserDataUdrlMode and read back. */
    @Test
    public void udrlShowHide() {
        ActSetup a = openSettings().get();
        assertTrue(a.udrlShowBtn.selected);
        assertFalse(a.udrlHideBtn.selected);
        tap(a.udrlHideBtn);
        assertEquals(true, PreferenceUtils.get(a, "UserDataUdrlMode", false));
        assertTrue(a.udrlHideBtn.selected);
        assertEquals(SEL, a.udrlHideBtn.textView.getCurrentTextColor());
        assertFalse(a.udrlShowBtn.selected);

        a = openSettings().get();
        assertTrue(a.udrlHideBtn.selected);
        assertFalse(a.udrlShowBtn.selected);
        tap(a.udrlShowBtn);
        assertEquals(false, PreferenceUtils.get(a, "UserDataUdrlMode", true));
        lxVTextBtn show = openSettings().get().udrlShowBtn;
        assertTrue(show.selected);
    }

    /** Job 3: a language button restarts Settings in that language, and the choice holds on the next start. */
    @Test
    public void languageSwitchAndHold() {
        ActivityController<ActSetup> c = openSettings();
        ActSetup a = c.get();
        assertEquals("Settings", a.titleText.getText().toString());
        a.langChineseBtn.performClick();
        idle();
        assertNotSame(a, c.get());
        a = c.get();
        assertEquals("设置", a.titleText.getText().toString());
        assertEquals("控制模式", a.ctrlModeText.getText().toString());
        assertEquals("显示", a.udrlShowBtn.textView.getText().toString());
        assertEquals(SEL, color(a.langChineseBtn));
        assertNotEquals(SEL, color(a.langEnglishBtn));

        // The app starts again: fresh resources in the system's English; the stored choice wins.
        RuntimeEnvironment.setQualifiers("en-rUS-w800dp-h480dp-land");
        assertEquals("Settings", RuntimeEnvironment.getApplication().getString(R.string.act_setting_title));
        c = openSettings();
        a = c.get();
        assertEquals("设置", a.titleText.getText().toString());
        a.helpBtn.performClick();
        ActHelp help = Robolectric.buildActivity(ActHelp.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.help_uav_all_zh, help.imageIds.get(0));
        assertEquals("帮助", help.titleText.getText().toString());

        a.langEnglishBtn.performClick();
        idle();
        a = c.get();
        assertEquals("Settings", a.titleText.getText().toString());
        assertEquals("Control mode", a.ctrlModeText.getText().toString());
        assertEquals(SEL, color(a.langEnglishBtn));
        assertNotEquals(SEL, color(a.langChineseBtn));
        assertEquals("Settings", openSettings().get().titleText.getText().toString());
    }

    /** Job 5: with the upgrade path off, the upgrade button only says there is no update. */
    @Test
    public void upgradeShowsNoUpdate() {
        assertFalse(ActMain.enableUpgrade);
        ActSetup a = openSettings().get();
        a.upgradeBtn.performClick();
        assertEquals(a.getString(R.string.NoUpdate), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.upgradeView.getVisibility());
    }

    /** Job 6: the logo button lists DeviceManager's connection records (empty before any connection). */
    @Test
    public void logoListsDevices() {
        ActSetup a = openSettings().get();
        a.logoBtn.performClick();
        idle();
        assertTrue(a.connectPopup.isShowing());
        assertEquals(0, a.deviceListAdapter.getCount());
        a.connectPopup.dismiss();

        // A device answers the version request: the app records the connection.
        CameraConstants cc = CameraConstants.getInstance();
        String version = "FPV01_1080P_V1.2.3_20250102,I=00022033";
        // as CameraController takes the reply: parsed, then passed on
        cc.camera.parseVersion(version);
        cc.onCtlMsg(cc.camera, ("\u0001\u0065" + version).getBytes());
        a.logoBtn.performClick();
        idle();
        assertTrue(a.connectPopup.isShowing());
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) a.connectPopup.getContentView()).getChildAt(1)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        ActSetup.DeviceAdapter.ViewHolder h = (ActSetup.DeviceAdapter.ViewHolder) row.getTag();
        assertEquals("FPV01_1080P_V1.2.3_20250102", h.nameView.getText().toString());
        assertEquals("V1.2.3", h.detailView.getText().toString());
    }
}
