package com.lgProLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native hand-gesture detector (com.lgProLib.lxGesture, a neural-network
 * library that cannot be had here). Detect looks at the pixels it is given and finds nothing.
 */
public class lxGesture {
    public float threshold0 = 0.85f;
    public float threshold1 = 0.85f;

    public static class lxBox {
        public int classname = 0;
        public float score = 0;

        public String getClasName() {
            return String.valueOf(classname);
        }
    }

    public lxGesture(Context ctx) {
    }

    /** The gestures found in an ARGB w x h picture: none, as no model is present here. */
    public List<lxBox> Detect(int[] argb, int w, int h, boolean isArgb) {
        if (argb == null || argb.length < w * h) return null;
        return new ArrayList<>();
    }
}
