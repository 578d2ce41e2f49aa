package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Runtime permission requests, made on the Activity so the result reaches its onRequestPermissionsResult. */
public class PermissionHelper {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
