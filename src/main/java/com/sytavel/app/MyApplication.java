/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it and its exception logging.
 */
package com.sytavel.app;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application. trackException is a plain stand-in for a crash-report service: it only
 * logs the exception with android.util.Log, and nothing leaves the device.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the only assignment, so getInstance returns null until the framework has called
        // onCreate.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackException(Exception e) {
        Log.e("MyApplication", "Exception tracked", e);
    }
}
