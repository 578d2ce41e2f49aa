package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lcfld.ynfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import unnamed.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ActHelpTest {
    static int dotColor(ActHelp a, int i) {
        return ((ColorDrawable) ((View) a.dotViews.get(i)).getBackground()).getColor();
    }

    static void drag(View v, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Job 4: the help pager holds the language's two help images with one dot each; a swipe moves the dot. */
    @Test
    public void pagerDotsFollowSwipe() {
        ActHelp a = Robolectric.buildActivity(ActHelp.class,
                new Intent(RuntimeEnvironment.getApplication(), ActHelp.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(R.drawable.help_uav_all_en, R.drawable.help_fld_en), a.imageIds);
        assertEquals(2, a.helpPager.getAdapter().getCount());
        assertEquals(2, a.dotViews.size());
        assertEquals(0xffff0000, dotColor(a, 0));
        assertEquals(0xff999999, dotColor(a, 1));

        drag(a.helpPager, a.helpPager.getWidth() * 0.8f, a.helpPager.getWidth() * 0.1f);
        assertEquals(1, a.helpPager.getCurrentItem());
        assertEquals(0xff999999, dotColor(a, 0));
        assertEquals(0xffff0000, dotColor(a, 1));
    }

    /** Job 4: a long press on the version text flips the stored bShowFpsText each time. */
    @Test
    public void longPressVersionTogglesFps() {
        ActHelp a = Robolectric.buildActivity(ActHelp.class,
                new Intent(RuntimeEnvironment.getApplication(), ActHelp.class)).setup().get();
        assertTrue(a.versionText.performLongClick());
        assertEquals(true, PreferenceUtils.get(a, "bShowFpsText", false));
        assertTrue(a.versionText.performLongClick());
        assertEquals(false, PreferenceUtils.get(a, "bShowFpsText", true));
    }
}
