/*
 * Checks two views with Robolectric: a horizontal drag on lgTouchView changes its value in
 * proportion to the view's width and the min to max range, and lxLoadView sizes its container only
 * once its layout params give real pixel sizes.
 */
package com.renberio.camtechfpv.myview;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drag range of lgTouchView and the layout of the loading overlay. */
@RunWith(RobolectricTestRunner.class)
public class TouchAndOverlayTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    void touch(lgTouchView v, int action, float x) {
        // Uses a down time of 0 and a fixed y of 10, inside the 50 px height, so only x changes
        // between events; the last argument is the meta state.
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        v.onTouchEvent(ev);
        // Returns the event to the MotionEvent pool once the view has handled it.
        ev.recycle();
    }

    @Test
    public void dragMovesTheValueWithinARangeThatDoesNotStartAtZero() {
        lgTouchView v = new lgTouchView(ctx);
        v.setLayoutParams(new FrameLayout.LayoutParams(200, 50));
        v.minValue = 1;
        v.maxValue = 2;
        v.value = 1.5f;
        touch(v, MotionEvent.ACTION_DOWN, 100);
        touch(v, MotionEvent.ACTION_MOVE, 120);
        // A 20 px move on a 200 px wide view is a tenth of the width, and a tenth of the range 1
        // to 2 is 0.1, so the value goes from 1.5 to 1.6.
        assertEquals(1.6f, v.value, 1e-4);
    }

    @Test
    public void loadingBoxWaitsForRealSizes() {
        lxLoadView load = new lxLoadView(ctx);
        // as when declared in a layout: MATCH_PARENT is no size to lay the box out by
        load.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Any nonzero width passes here, so this checks only that the container was not laid out
        // to zero from the MATCH_PARENT (-1) params.
        assertNotEquals(0, load.container.getLayoutParams().width);
        load.setLayoutParams(new FrameLayout.LayoutParams(1000, 600));
        // With a 1000 x 600 view, the container is expected to be 420 wide and 294 high (0.7 of
        // its width), each within 1 px.
        assertEquals(420, load.container.getLayoutParams().width, 1);
        assertEquals(294, load.container.getLayoutParams().height, 1);
    }
}
