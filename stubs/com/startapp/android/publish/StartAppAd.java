package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the second ad SDK (not rebuilt): a full-screen ad that is never filled, so showing
 * it shows nothing.
 */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    /**
     * Shows nothing, unlike the SDK's full-screen ad.
     */
    public void showAd() {
    }
}
