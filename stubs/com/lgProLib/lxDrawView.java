package com.lgProLib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the gesture library's overlay view (com.lgProLib.lxDrawView), which draws the
 * detector's boxes. The detector here finds nothing, so the overlay stays empty.
 */
public class lxDrawView extends View {
    public lxDrawView(Context context) {
        super(context);
    }

    public static lxDrawView init(Context ctx, ViewGroup parent) {
        lxDrawView view = new lxDrawView(ctx);
        if (parent != null) parent.addView(view);
        return view;
    }
}
