/*
 * A single shared instance that answers whether the device currently has a connected network,
 * through ConnectivityManager.
 */
package com.sytavel.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
    private static AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context ctx) {
        // Each call overwrites the shared context with the application context, which outlives any
        // activity passed in.
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    /** Whether the device has a connected network. */
    public boolean isInternetAccessible() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
