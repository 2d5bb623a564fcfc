/*
 * Holds only a message; the SDK's error also carries a code.
 */
package com.facebook.ads;

/**
 * Stand-in for the ad SDK (not rebuilt): why no ad was loaded.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
