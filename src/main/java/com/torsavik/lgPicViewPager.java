package com.torsavik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * The photo viewer's pager. A pinch on a zoomable page can hand the pager a pointer index it no
 * longer tracks, which makes ViewPager throw IllegalArgumentException; such an event is dropped.
 */
public class lgPicViewPager extends ViewPager {
    public lgPicViewPager(Context context) {
        super(context);
    }

    public lgPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static lgPicViewPager create(Context context, ViewGroup parent) {
        lgPicViewPager pager = new lgPicViewPager(context);
        if (parent != null)
            parent.addView(pager);
        return pager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
