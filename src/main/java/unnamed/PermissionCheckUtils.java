package unnamed;

import android.content.Context;

import androidx.core.content.PermissionChecker;

/** Permission check that also honours app-ops, for targets below 23 or devices on API 23; 0 means granted. */
public class PermissionCheckUtils {
    public static int checkPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }
}
