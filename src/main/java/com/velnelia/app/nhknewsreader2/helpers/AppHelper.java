/*
 * Static helpers for network checks, ads, sharing and package lookup. checkOnlineState calls
 * IsNetworkConnected. When there is no connection it either turns on the shared MyApp.offlineMode
 * flag for subscribers or shows a dialog to everyone else. loadAd attaches one of two ad sources
 * to a layout and stores its interstitial in the static fields that showInterstitialAd reads
 * later, so loadAd must run before any interstitial can appear. Each of the two methods reads the
 * clock again to pick the source, so the source chosen at show time can differ from the one chosen
 * at load time.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.main.SettingsActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class AppHelper {
    /**
     * Created once on the Facebook path of loadAd and reused on later calls; showInterstitialAd
     * checks it for null before showing.
     */
    public static com.facebook.ads.InterstitialAd mInterstitialAd;
    /**
     * Set only on the StartApp path of loadAd, so it stays null until that path has run.
     */
    private static StartAppAd startAppAd;

    /**
     * インターネットへの接続状態を判断する。
     *
     * @param context コンテクスト
     *
     * @return true:接続されている
     */
    public static boolean IsNetworkConnected(Context context) {
        // Returns false when context is null, the connectivity service is missing or there is no
        // active network; a network that is still connecting counts as connected.
        boolean ret = false;
        if (context != null) {

            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            ret = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        }
        return ret;
    }

    /**
     * When online, offline mode is always cleared. When offline, subscribers are switched into
     * offline mode, and the toast shows only on the first switch because it is skipped while the
     * flag is already set; non-subscribers get the network dialog instead.
     */
    public static void checkOnlineState(final Activity context) {
        boolean isConnected = AppHelper.IsNetworkConnected(context);
        if (!isConnected) {
            //Not connected to Internet

            if (MyApp.isSubscribe()) {
                if (!MyApp.isOfflineMode()) {
                    MyApp.offlineMode = true;
                    ToastUtils.show(context, context.getString(R.string.toast_view_in_offline_mode));
                }
            } else {
                openAlertDialog(context);
            }
        } else {
            MyApp.offlineMode = false;
        }
    }

    /**
     * Close finishes the activity and the positive button opens Wi-Fi settings; the neutral button
     * turns on offline mode for subscribers or opens SettingsActivity for everyone else.
     */
    private static void openAlertDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_network_issue_message)
               .setTitle(R.string.dialog_network_issue_title);
        builder.setNegativeButton(R.string.dialog_close_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                context.finish();
            }
        });
        builder.setPositiveButton(R.string.dialog_open_system_setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        if (MyApp.isSubscribe()) {
            builder.setNeutralButton(R.string.pref_title_offline_mode, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MyApp.offlineMode = true;
                    ToastUtils.show(context, context.getString(R.string.toast_view_in_offline_mode));
                }
            });
        } else {
            builder.setNeutralButton(R.string.pref_full_version, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(context, SettingsActivity.class);
                    context.startActivity(intent);
                }
            });

        }
        builder.setIcon(R.drawable.ic_action_error);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The current millisecond time picks the source: a multiple of 20, such as 1000, takes the
     * StartApp path, and anything else, such as 1013 (remainder 13), takes the Facebook path. The
     * StartApp path pins its own banner to the bottom of the layout and returns null, which tells
     * the caller the passed adView was not attached; the other path attaches and loads adView and
     * returns it.
     */
    public static AdView loadAd(Activity activity, ViewGroup layout, AdView adView) {
        Logger.debug("Load Ads");

        Date today = new Date();
        if (today.getTime() % 20 == 0) {
            com.startapp.android.publish.StartAppSDK.init(activity, activity.getString(R.string.startapp_account_id), activity.getString(R.string.startapp_app_id), false);

            // Create the StartApp banner
            Banner startAppBanner = new Banner(activity);
            RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

            // Add StartappBanner to the view
            layout.addView(startAppBanner, rLParams);

            startAppAd = new StartAppAd(activity);
            startAppAd.loadAd();
            adView = null;
        } else {
            layout.addView(adView);
            adView.loadAd();

            if (mInterstitialAd == null) {
                mInterstitialAd = new com.facebook.ads.InterstitialAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");
            }
            // Set listeners for the Interstitial Ad
            mInterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Logger.error("Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Logger.error("Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.error("Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.error("Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.error("Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.error("Interstitial ad impression logged!");
                }
            });
            // A new load is requested only when the SDK reports the current ad as invalidated; the
            // listener set above replaces the previous one on each call and only logs.
            if (mInterstitialAd.isAdInvalidated()) {
                mInterstitialAd.loadAd();
            }
        }
        return adView;
    }

    /**
     * Does nothing for subscribers. The StartApp path shows the cached ad and immediately loads
     * the next one, while the Facebook path shows only an ad that is loaded and still valid, so a
     * call made before loading finishes is skipped without notice.
     */
    public static void showInterstitialAd() {
        if (!MyApp.isSubscribe()) {
            Date today = new Date();
            if (today.getTime() % 20 == 0) {
                if (startAppAd != null) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
            } else {
                if (mInterstitialAd != null && mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()) {
                    mInterstitialAd.show();
                }
            }
        }
    }

    public static void shareApp(Context context, String newsUrl) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // A non-empty newsUrl yields the URL, a newline and the share message; a null or empty one
        // yields an empty start, so the text then begins with the newline before the store link.
        String shareTxt = StringUtils.isEmpty(newsUrl) ? "" : newsUrl + "\n" + context.getString(R.string.share_article);
        shareTxt= shareTxt + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName(); 
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);

        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * Check whether the package is installed and enabled.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName){
        boolean result = false;
        try{
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            if(pi != null && pi.applicationInfo.enabled){
                result = true;
            }
        }catch(Exception e){
            // A package that is not present makes getPackageInfo throw, which lands here and
            // leaves the result false; a disabled package also gives false.
            Logger.debug(e.getMessage(), e);
        }
        return result;
    }

}
