/*
 * Wraps IabHelper for a single subscription SKU. initialize first runs billing setup; only when
 * setup succeeds does it start the purchase flow or query the owned items. Both paths end by
 * writing MyApp's subscription flag, which keeps its earlier value when setup, the query or the
 * purchase fails.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.app.Activity;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.util.IabHelper;

import java.util.Set;

/**
 * Learns the subscription state from billing, and starts the subscription purchase.
 */
public class SubsHelper {
    /**
     * The product id that is compared with the owned and purchased SKUs.
     */
    public static final String SKU_SUBSCRIPTION = "full_version_subscription";

    /**
     * Created once per SubsHelper from the application context.
     */
    public IabHelper mHelper;

    public SubsHelper() {
        mHelper = new IabHelper(MyApp.getContext());
    }

    /**
     * Sets the app's subscription state from the inventory that billing reports.
     */
    public IabHelper.QueryInventoryFinishedListener getGotInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(boolean isSuccess, Set<String> ownedSkus) {
                // On failure the flag keeps its earlier value and is not cleared.
                if (!isSuccess) {
                    Logger.error("Failed to query inventory.");
                    return;
                }
                // True only when the subscription SKU is among the owned SKUs; other owned items
                // leave it false.
                MyApp.setSubscribe(ownedSkus.contains(SKU_SUBSCRIPTION));
            }
        };
    }

    /**
     * Sets billing up, then starts the subscription purchase when isPurchase, or else queries the
     * inventory.
     */
    public void initialize(final Activity activity, final boolean isPurchase) {
        // The purchase or query is started only from this callback, so it never begins before
        // setup reports its result.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(boolean isSuccess) {
                if (!isSuccess) {
                    Logger.error("Problem setting up in-app billing.");
                    return;
                }
                if (isPurchase) {
                    mHelper.launchSubscriptionPurchaseFlow(activity, SKU_SUBSCRIPTION, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(boolean isSuccess, String sku) {
                            if (isSuccess) {
                                // A successful purchase that reports a different SKU sets the flag
                                // to false.
                                MyApp.setSubscribe(SKU_SUBSCRIPTION.equals(sku));
                            } else {
                                // Only a failed purchase is shown to the user; failures in setup
                                // and in the query are only logged.
                                ToastUtils.show(activity, activity.getString(R.string.purchase_not_completed));
                            }
                        }
                    });
                } else {
                    try {
                        mHelper.queryInventoryAsync(getGotInventoryListener());
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Logger.error("Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }
}
