package com.example.sdk;

/**
 * Stand-in for the drone's native SDK (a device library that cannot be had here). It opens no
 * sockets; the live-view work fills in what the app's device layer calls.
 */
public class UAVSDK {
    public static final UAVSDK instance = new UAVSDK();

    public static UAVSDK getInstance() {
        return instance;
    }

    public boolean created = false;

    public void nativeCreate() {
        created = true;
    }

    public void nativeDestroy() {
        created = false;
    }
}
