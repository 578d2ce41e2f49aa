/*
 * Application class that runs at process start. It publishes itself and its context in static
 * fields, starts the native UAV SDK, loads five sound effects into a shared SoundPool and
 * initializes DeviceManager. Sounds are played by the keys 1–5 that loadSounds assigns, not by raw
 * SoundPool ids.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.sdk.UAVSDK;
import com.lcfld.ynfly.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.DeviceManager;

public class lxApplication extends Application {
    public static lxApplication instance = null;
    public static lxApplication getInstance() {
        return lxApplication.instance;
    }

    public static SoundPool soundPool = null;
    /**
     * soundKey is a key 1–5 from loadSounds, not a SoundPool stream id, and loadSounds must have
     * run first. loop follows SoundPool: 0 plays once, -1 repeats forever. Volume is 1 on both
     * channels, priority 0, rate 1.
     */
    public static int playSound(int soundKey, int loop) {
        return soundPool.play((int)soundIds.get(soundKey), 1, 1, 0, loop, 1);
    }

    /**
     * Activities registered through addActivity, in order. removeActivity drops one and ignores
     * null.
     */
    public ArrayList activities = new ArrayList();

    /**
     * Shared formatters with a fixed English locale, so their output does not depend on the
     * device's language settings.
     */
    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat(
            "yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    public static String currentPath = null;
    public static String currentName = null;
    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null)
            this.activities.remove(activity);
    }

    /**
     * Builds a pool with up to four streams on the music stream type and fills soundIds: 1
     * takephoto, 2 button, 3 btn_middle, 4 recode_start, 5 recode_stop. Calling it again replaces
     * both the pool and the map.
     */
    public void loadSounds() {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(4);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();

        soundIds.clear();
        soundIds.put(1, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.button, 1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(4, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop, 1));

    }

    /**
     * Maps the keys 1–5 to the sample ids returned by SoundPool.load; playSound unboxes the value
     * for the given key.
     */
    public static HashMap soundIds = new HashMap();

    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, so code that runs during the later steps can already reach it
        // through getInstance.
        lxApplication.instance = this;
        UAVSDK.getInstance().nativeCreate();
        lxApplication.appContext = this;
        loadSounds();
        DeviceManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
