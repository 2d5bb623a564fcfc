/*
 * Hosts the article detail screen by adding an ArticleDetailFragment built from the Article passed
 * in the launching intent. It shows a banner ad and an occasional full-screen ad to
 * non-subscribers, and offers settings and share actions. A purchase broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and each broadcast starts an asynchronous
 * inventory query. Back presses first step back through web pages in the fragment's WebView before
 * leaving the screen.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.helpers.AppRaterHelper;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.helpers.SubsHelper;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.util.IabBroadcastReceiver;
import com.velnelia.app.nhknewsreader2.util.IabHelper;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import org.apache.commons.lang3.StringUtils;

/**
 * An activity representing a single Article detail screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link ArticleDetailFragment}.
 */
public class ArticleDetailActivity extends FragmentActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private AdView adView;
    private IabBroadcastReceiver mBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The whole Article object travels as a serializable extra under ARG_ITEM_ID.
			// ARG_IS_AUTO_PLAY is not set here, so the fragment's autoPlay stays false.
			arguments.putSerializable(ArticleDetailFragment.ARG_ITEM_ID,
					getIntent().getSerializableExtra(ArticleDetailFragment.ARG_ITEM_ID));
			ArticleDetailFragment fragment = new ArticleDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.article_detail_container, fragment).commit();
		}

        mBroadcastReceiver = new IabBroadcastReceiver(this);
        registerReceiver(mBroadcastReceiver, new IntentFilter(IabBroadcastReceiver.ACTION));
        initialize();
	}

    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.article_detail);
        // Only pages whose address starts with http are stepped back through. Otherwise, including
        // when the view is not found, the screen closes.
        if (webView != null && webView.canGoBack() && !StringUtils.isEmpty(webView.getUrl()) && webView.getUrl().startsWith("http")) {
            webView.goBack();
        } else {
            // The read count rises once per rendered article, so non-subscribers see an
            // interstitial whenever the count is a multiple of three, for example 3, 6 or 9. The
            // banner is then rebuilt by initialize before the activity finishes.
            if(!MyApp.isSubscribe() && PreferenceHelper.getReadNewsCount(ArticleDetailActivity.this) % 3 == 0){
                AppHelper.showInterstitialAd();
                initialize();
            }
            super.onBackPressed();
        }
    }

	protected void initialize() {
        Logger.debug(Logger.LOG_METHOD_START);
        if (!MyApp.isSubscribe()) {
            LinearLayout adContainer = findViewById(R.id.article_detail_ads_container);
            // The previous banner is destroyed before a new one replaces it, since initialize also
            // runs from onBackPressed while a banner already exists.
            if (adView != null) {
                adView.destroy();
            }
            this.adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            AppHelper.loadAd(this, adContainer, adView);
        }
        AppRaterHelper.app_launched(this);
        Logger.debug(Logger.LOG_METHOD_END);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			openSettings();
			break;
		case R.id.action_share:
			{
				// Shares the link of the Article from the launching intent rather than anything
				// held by the fragment.
				Article article = (Article)getIntent().getSerializableExtra(ArticleDetailFragment.ARG_ITEM_ID);
				AppHelper.shareApp(this, article.url);
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
	}

    @Override
    public void receivedBroadcast() {
        try {
            // A new SubsHelper is created per broadcast. If another asynchronous operation is
            // already running, the query is skipped and only an error is logged.
            SubsHelper subsHelper = new SubsHelper();
            subsHelper.mHelper.queryInventoryAsync(subsHelper.getGotInventoryListener());
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.error("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Pairs with the registration in onCreate, so each created activity registers and releases
        // exactly one receiver.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
