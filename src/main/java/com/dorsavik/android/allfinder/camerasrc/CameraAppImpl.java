/*
 * Hands the application to Util.initialize once, when the app process starts.
 */
package com.dorsavik.android.allfinder.camerasrc;

import android.app.Application;

public class CameraAppImpl extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Util.initialize(this);
    }
}
