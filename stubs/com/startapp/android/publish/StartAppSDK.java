package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the second ad SDK (not rebuilt): nothing to set up, since nothing leaves the machine.
 */
public class StartAppSDK {
    /**
     * Ignores its arguments; the SDK's init sets the SDK up.
     */
    public static void init(Context context, String accountId, String appId, boolean isReturnAdsEnabled) {
    }
}
