package com.velnelia.app.nhknewsreader2.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing (not rebuilt). It answers unpaid: setup succeeds, the
 * inventory holds no purchase and a purchase flow never completes. Only a test's own call may put
 * a product into OWNED_FOR_TESTS, which the inventory then reports.
 */
public class IabHelper {
    public static final Set<String> OWNED_FOR_TESTS = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(boolean isSuccess);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(boolean isSuccess, Set<String> ownedSkus);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean isSuccess, String sku);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private boolean isAsyncInProgress;

    public IabHelper(Context context) {
    }

    /**
     * Reports success at once on the caller's thread without binding to a billing service, unlike
     * the store's helper, which answers after the service connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(true);
    }

    /**
     * Answers on the main thread, as the store does; one query at a time.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (isAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't query inventory: another async operation is in progress.");
        }
        isAsyncInProgress = true;
        final Set<String> owned = new HashSet<>(OWNED_FOR_TESTS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                isAsyncInProgress = false;
                listener.onQueryInventoryFinished(true, owned);
            }
        });
    }

    /**
     * The purchase never completes: the listener hears that it ended unpaid.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        // Ends unpaid at once without a purchase screen, unlike the store's flow, which starts the
        // store's purchase activity and answers when it returns.
        listener.onIabPurchaseFinished(false, sku);
    }
}
