// Stand-in for the common type of the native renderer's GL filters (com.briviLio.lxFilter), which
// cannot be had here: what lxEglView.addFilter takes. It keeps whether the filter is in use.
package com.briviLio.lxFilter;

public abstract class lxFilterBase {
	public boolean isUse = false;

	public void setIsUse(boolean isUse) {
		this.isUse = isUse;
	}
}
