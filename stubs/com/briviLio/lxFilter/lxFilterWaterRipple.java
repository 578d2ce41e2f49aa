// Stand-in for the native renderer's water-ripple filter, which cannot be had here: it keeps the
// ripple's running phase, which ActCtrl's loop advances with addSpeed while the ripple is on.
package com.briviLio.lxFilter;

public class lxFilterWaterRipple extends lxFilterBase {
	public float phase = 0.0f;

	public void addSpeed(float speed) {
		phase += speed;
	}
}
