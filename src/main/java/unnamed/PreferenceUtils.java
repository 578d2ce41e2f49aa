package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. get returns the stored value as the type of the default (Boolean,
 * Float, Integer, Long or String), or the default when the key is absent; put stores by the
 * value's runtime type.
 */
public class PreferenceUtils {
    public static final String FILE_NAME = "UserData";

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context ctx, String key, Object defaultValue) {
        SharedPreferences sp = getPrefs(ctx);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
