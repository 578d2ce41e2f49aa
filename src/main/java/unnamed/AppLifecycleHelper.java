package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * The UI language the user chose in Settings, stored in the preferences and applied to every
 * screen's resources.
 */
public class AppLifecycleHelper {
    public static final String SPANISH = "es";
    public static final String RUSSIAN = "ru";
    public static final String TURKISH = "tr";
    public static final String LANGUAGE_KEY = "UserDataLanguage";
    public static final String COUNTRY_KEY = "UserDataCountry";
    public static final String HINT_KEY = "UserDataHintShown";

    public static Application registeredApp = null;

    /** The stored locale, or the system's when none is stored; never null. */
    public static Locale getLocale(Context ctx) {
        String language = (String) PreferenceUtils.get(ctx, LANGUAGE_KEY, "");
        if (language.isEmpty())
            return Locale.getDefault();
        return new Locale(language, (String) PreferenceUtils.get(ctx, COUNTRY_KEY, ""));
    }

    public static void setLocale(Context ctx, Locale locale) {
        PreferenceUtils.put(ctx, LANGUAGE_KEY, locale.getLanguage());
        PreferenceUtils.put(ctx, COUNTRY_KEY, locale.getCountry());
    }

    /** Applies the stored locale to base's resources in place and returns base. */
    public static Context wrapContext(Context base) {
        Locale locale = getLocale(base);
        Resources resources = base.getResources();
        Configuration config = resources.getConfiguration();
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return base;
    }

    public static void restartActivity(Activity activity) {
        activity.recreate();
    }

    /** Applies the stored locale to each activity the app creates from now on; registers once per application. */
    public static void register(Activity activity) {
        if (registeredApp == activity.getApplication())
            return;
        registeredApp = activity.getApplication();
        registeredApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { wrapContext(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** True the first time it is asked, false after. */
    public static boolean shouldShowHint(Context ctx) {
        boolean shown = (Boolean) PreferenceUtils.get(ctx, HINT_KEY, false);
        PreferenceUtils.put(ctx, HINT_KEY, true);
        return !shown;
    }
}
