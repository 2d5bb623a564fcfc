package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK (not rebuilt): a banner that stays empty, since nothing leaves the
 * machine and no ad is ever filled.
 */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests nothing and calls no listener, unlike the SDK's banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
