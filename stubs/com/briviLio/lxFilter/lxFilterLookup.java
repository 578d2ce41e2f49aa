// Stand-in for the native renderer's colour lookup-table filter, which cannot be had here: it keeps
// the lookup image and the strength (-1.5..1.5 from lxMvView's slider) for the lxEglView stand-in.
package com.briviLio.lxFilter;

import android.graphics.Bitmap;

public class lxFilterLookup extends lxFilterBase {
	public Bitmap bitmap = null;
	public float vl = 0.0f;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setVl(float vl) {
		this.vl = vl;
	}
}
