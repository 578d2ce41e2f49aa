package unnamed;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's logger: formats with String.format (English locale) and hands the text to
 * android.util.Log. A format that does not match its arguments logs the bare format instead of
 * throwing.
 */
public class LogUtil {
    public static String format(String format, Object... args) {
        try {
            return String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        error(tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void print(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }
}
