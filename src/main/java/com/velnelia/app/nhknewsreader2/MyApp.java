/*
 * Keeps process-wide static state: the application context captured in onCreate, the subscription
 * flag that billing code writes, and the offline-mode flag. getContext returns null until onCreate
 * has run, so helpers that use it must run after the application starts.
 */
package com.velnelia.app.nhknewsreader2;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the helpers, the subscription state that billing last
 * reported, and whether the screens show offline content.
 */
public class MyApp extends Application {
    private static Context context;
    private static boolean subscribe;
    /**
     * Public and writable directly, unlike subscribe; isOfflineMode only reads it.
     */
    public static boolean offlineMode;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * False until billing reports the subscription.
     */
    public static boolean isSubscribe() {
        return subscribe;
    }

    public static void setSubscribe(boolean isSubscribe) {
        subscribe = isSubscribe;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }
}
