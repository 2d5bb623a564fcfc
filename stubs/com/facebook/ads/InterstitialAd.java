package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK (not rebuilt): a full-screen ad that is never filled. It holds no ad,
 * so it counts as invalidated, and each load tells its listener that there was no fill.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once on the caller's thread with a fixed "No fill"; the SDK's load is asynchronous
     * and may succeed.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public void show() {
    }
}
