package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

import unnamed.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ActPrivacyTest {
    static ActivityController<ActPrivacy> start() {
        // As ActMain's privacy link starts it: no extras.
        return Robolectric.buildActivity(ActPrivacy.class,
                new Intent(RuntimeEnvironment.getApplication(), ActPrivacy.class)).setup();
    }

    static String asset(ActPrivacy a, String url) throws Exception {
        try (InputStream in = a.getAssets().open(url.replace("file:///android_asset/", ""))) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Job 7: the tabs load the privacy page and the terms page, each an asset that exists. */
    @Test
    public void tabsLoadTheTwoPages() throws Exception {
        ActPrivacy a = start().get();
        String url = shadowOf(a.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/Privacy_zh.html", url);
        assertTrue(asset(a, url).contains("隐私政策"));
        assertTrue(a.policyButton.getSel());

        a.termsButton.performClick();
        url = shadowOf(a.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/Terms_zh.html", url);
        assertTrue(asset(a, url).contains("服务条款"));
        assertTrue(a.termsButton.getSel());
        assertFalse(a.policyButton.getSel());

        a.policyButton.performClick();
        assertEquals("file:///android_asset/Privacy_zh.html", shadowOf(a.webView).getLastLoadedUrl());
    }

    /** Job 7: Agree stores PrivacyKey true and returns OK; Disagree stores false; back and the top-left button return cancelled. */
    @Test
    public void agreeDisagreeBack() {
        ActPrivacy a = start().get();
        a.agreeButton.performClick();
        assertEquals(true, PreferenceUtils.get(a, "PrivacyKey", false));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        a = start().get();
        a.disagreeButton.performClick();
        assertEquals(false, PreferenceUtils.get(a, "PrivacyKey", true));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        a = start().get();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        a = start().get();
        a.topView.getLeftButton().performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(false, PreferenceUtils.get(a, "PrivacyKey", true));
    }
}
