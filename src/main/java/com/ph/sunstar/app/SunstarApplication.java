/*
 * Initializes Fresco once at process start, before any activity displays a SimpleDraweeView.
 */
package com.ph.sunstar.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class SunstarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
