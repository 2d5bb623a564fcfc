package com.facebook.ads;

/**
 * Stand-in for the ad SDK (not rebuilt): banner sizes.
 */
public class AdSize {
    /**
     * Has no width or height, unlike the SDK's sizes.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
