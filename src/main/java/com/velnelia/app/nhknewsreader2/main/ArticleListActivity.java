/*
 * Launcher screen that pages through article lists with a ViewPager: one ArticleListFragment per
 * category that ArticleManager reports. It also starts an inventory query for the subscription
 * when created. An article selected in a fragment reaches onItemSelected through the Callbacks
 * interface and opens the detail activity with the Article as an extra. The options menu opens
 * settings or shares the app.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.helpers.SubsHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;

/**
 * The launcher: a page of articles per news category. A tapped article opens its detail screen.
 */
public class ArticleListActivity extends FragmentActivity implements ArticleListFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        ViewPager viewPager = findViewById(R.id.pager);
        // The page count and titles are read from ArticleManager's category list on every call, so
        // that list's order must match the positions passed to newInstance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment exists yet for the
                // position; it finds existing fragments by tag, and the tests rely on that tag.
                return ArticleListFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return ArticleManager.getCategories().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ArticleManager.getCategories().get(position).name;
            }
        });

        // false asks for the ownership query only, so no purchase screen appears at launch.
        new SubsHelper().initialize(this, false);
    }

    @Override
    public void onItemSelected(Article article) {
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        // The whole Article, not just its id, goes into the intent as the extra.
        intent.putExtra(ArticleDetailFragment.ARG_ITEM_ID, article);
        startActivity(intent);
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
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        case R.id.action_share:
            // A null URL shares the store link alone.
            AppHelper.shareApp(this, null);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
