package unnamed;

import android.view.View;

/** Places a view by margins in its parent, for callers that compute in double. */
public class LayoutHelper {
    public static void setFrame(double x, double y, double w, double h, View view) {
        AppUtils.setViewFrameWithMargins((float) x, (float) y, (float) w, (float) h, view);
    }
}
