package com.facebook.ads;

/**
 * Stand-in for the ad SDK (not rebuilt): what an ad listener is told about.
 */
public interface Ad {
}
