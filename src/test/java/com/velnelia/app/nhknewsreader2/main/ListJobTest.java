/*
 * Robolectric tests for the article list screens and their storage. They cover the launcher's
 * category pages and rows, the refresh throttle on pull-to-refresh, and offline listing for a
 * subscriber. They also cover paging and category filtering in ArticleManager, and what ArticleDao
 * stores and which rows it picks as lacking detail. Each test either uses the sample site that
 * AppTestCase serves or writes a small feed into a fresh site. Pull-to-refresh is driven by
 * calling the layout's listener directly.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.app.nhknewsreader2.AppTestCase;
import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.common.Constants;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.helpers.SubsHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.task.LoadArticleDetailService;
import com.velnelia.app.nhknewsreader2.util.IabHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListJobTest extends AppTestCase {
    @Test
    public void launcherListsTheFeedNewestFirstAndEachCategoryPageItsOwn() {
        ArticleListActivity activity = launch().get();

        // The pager has nine pages; page 0 holds all three feed items and page 1 only two of them.
        assertEquals(9, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        ArticleListFragment first = page(activity, 0);
        assertEquals("新しい電車が走り始める|東京で初雪 平年より早く|サッカー 日本が勝つ|", titles(first));
        View row = first.getListAdapter().getView(0, null, first.getListView());
        assertEquals("新しい電車が走り始める", ((TextView) row.findViewById(R.id.article_title)).getText().toString());
        // The date text depends on the host's time zone, so the pattern accepts either of two days
        // and any hour and minute.
        assertTrue(((TextView) row.findViewById(R.id.article_date)).getText().toString().matches("2026/12/1[45] \\d\\d:\\d\\d:00"));
        assertEquals("新しい電車が走り始める|東京で初雪 平年より早く|", titles(page(activity, 1)));
        // Launching also starts LoadArticleDetailService, which is checked as the next service
        // started.
        assertEquals(LoadArticleDetailService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshFetchesTheFeedAgainOnlyAfterTheInterval() throws Exception {
        File root = serveNewSite();
        // The site's feed holds one item; item() varies only the id, the title and the time of
        // day.
        feed(root, item("k1", "一つ目", "08:00"));
        ArticleListActivity activity = launch().get();
        assertEquals("一つ目|", titles(page(activity, 0)));

        feed(root, item("k1", "一つ目", "08:00") + "," + item("k2", "二つ目", "09:00"));
        // This pull comes within REFRESH_TIME_INTERVAL of the fetch made at launch, so the feed is
        // not fetched again and only the first item is listed.
        pull(page(activity, 0));
        assertEquals("一つ目|", titles(page(activity, 0)));

        // Moving the last refresh back by exactly one interval, now minus 900000 ms, makes the
        // next pull fetch the feed.
        PreferenceHelper.setRefreshDatetime(new Date().getTime() - Constants.REFRESH_TIME_INTERVAL);
        pull(page(activity, 0));
        // Newest first: the 09:00 item comes before the 08:00 one.
        assertEquals("二つ目|一つ目|", titles(page(activity, 0)));
    }

    @Test
    public void offlineASubscriberListsOnlyOfflineReadyArticles() throws Exception {
        // k1 has both content forms, k2 only plain content and k3 neither; all three share
        // category code 0.
        store("k1", "ルビも本文も", "2026/12/15 10:00:00", "\"0\"", "本文", "<ruby>本文<rt>ほんぶん</rt></ruby>");
        store("k2", "本文だけ", "2026/12/15 09:00:00", "\"0\"", "本文", null);
        store("k3", "まだ", "2026/12/15 08:00:00", "\"0\"", null, null);
        // The subscription SKU is added to IabHelper.OWNED_FOR_TESTS before launch, since
        // launching queries the inventory.
        IabHelper.OWNED_FOR_TESTS.add(SubsHelper.SKU_SUBSCRIPTION);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can go back online later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        disconnect();

        ArticleListActivity activity = launch().get();
        assertTrue(MyApp.isOfflineMode());
        // Entering offline mode shows this toast.
        assertEquals(activity.getString(R.string.toast_view_in_offline_mode), ShadowToast.getTextOfLatestToast());
        ListView list = page(activity, 0).getListView();
        // k3, which has no content, is left out, while k2's plain content is enough before
        // furigana is turned on.
        assertEquals("ルビも本文も|本文だけ|", titles(page(activity, 0)));

        // With furigana on, an article without ruby content is no longer ready.
        PreferenceHelper.setBooleanPreference(activity, MyPreferenceFragment.PREF_SHOW_FURIGANA, true);
        // Position 1 is k2, which lacks the ruby content it now needs, so a toast explains and no
        // activity starts.
        list.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.item_is_not_available_for_offline_view), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
        list.performItemClick(null, 0, 0);
        // k1 has both forms, so clicking it opens the detail screen with k1 as the extra.
        assertEquals("k1", ((Article) nextStartedActivity().getSerializableExtra(ArticleDetailFragment.ARG_ITEM_ID)).id);

        // Back online, a pull lists the articles that were held back again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Marking the refresh as done just now means this pull does not fetch the feed, so the
        // list comes from the stored articles.
        PreferenceHelper.setRefreshDatetime(new Date().getTime());
        pull(page(activity, 0));
        assertEquals("ルビも本文も|本文だけ|まだ|", titles(page(activity, 0)));

        // Offline again, a pull lists an article held without content but stored as ready since.
        ArticleDao dao = new ArticleDao();
        Article ready = dao.selectSingleById("k3");
        ready.content = "本文";
        ready.contentWithRuby = "<ruby>本文<rt>ほんぶん</rt></ruby>";
        dao.update(ready);
        disconnect();
        pull(page(activity, 0));
        // k2 is left out again because furigana is still on and it has no ruby content; k3 now
        // qualifies through its updated row.
        assertEquals("ルビも本文も|まだ|", titles(page(activity, 0)));
    }

    @Test
    public void storedArticlesArePagedNewestFirstAndFilteredByCategory() {
        // Inserted out of date order, so the result shows the sort is by published date, not by
        // insertion; k3 is the newest.
        store("k2", "二", "2026/12/15 09:00:00", "\"0\"\"1\"", null, null);
        store("k3", "三", "2026/12/15 10:00:00", "\"0\"\"7\"", null, null);
        store("k1", "一", "2026/12/14 23:00:00", "\"0\"\"1\"", null, null);
        // Two items per page, so the first page holds the two newest articles.
        PreferenceHelper.setIntegerPreference(app(), "PREF_ITEM_PER_PAGE", 2);

        assertEquals("三|二|", titles(ArticleManager.getItems(null)));
        // With true the call returns all three, so the older k1 follows the first page.
        assertEquals("三|二|一|", titles(ArticleManager.getItems(null, true)));
        // Category 1 matches k2 and k1, whose codes include "1"; category 7 matches only k3.
        assertEquals("二|一|", titles(ArticleManager.getItems(1)));
        assertEquals("三|", titles(ArticleManager.getItems(7)));
    }

    @Test
    public void daoStoresArticlesAndSelectsThoseLackingDetails() {
        ArticleDao dao = new ArticleDao();
        Article article = store("k1", "一", "2026/12/15 09:00:00", "\"0\"", null, null);
        store("k2", "二", "2026/12/15 10:00:00", "\"0\"", "本文", "<ruby>本<rt>ほん</rt></ruby>文");

        Article stored = dao.selectSingleById("k1");
        assertEquals("一", stored.title);
        assertEquals(article.url, stored.url);
        // store() never sets view, yet it reads back as 0.
        assertEquals(0, (int) stored.view);
        // Only k1 lacks content; k2 has both forms and is left out.
        assertEquals("一|", titles(dao.selectToUpdateDetail()));

        stored.content = "本文";
        stored.contentWithRuby = "<ruby>本<rt>ほん</rt></ruby>文";
        stored.view = 2;
        dao.update(stored);
        // selectById with the original object finds the row by its id and returns the updated view
        // count.
        assertEquals(2, (int) dao.selectById(article).view);
        assertTrue(dao.selectToUpdateDetail().isEmpty());
        // An unknown id gives null, not an exception.
        assertNull(dao.selectSingleById("k9"));
    }

    private static String item(String id, String title, String time) {
        // Builds one feed item in the feed's JSON shape; the id is used only in the link path, and
        // every item is in category "1".
        return "{\"title\":\"" + title + "\",\"pubDate\":\"Tue, 15 Dec 2026 " + time + ":00 +0900\",\"cate_group\":[\"1\"],"
                + "\"link\":\"html/20261215/" + id + ".html\",\"imgPath\":\"\",\"videoPath\":\"\",\"relationNews\":[]}";
    }

    private static void feed(File root, String items) throws Exception {
        // Overwrites the site's single feed file, so a later call replaces the items instead of
        // adding to them.
        write(root, "www3.nhk.or.jp/news/json16/new_001.json", "{\"channel\":{\"item\":[" + items + "]}}");
    }

    /**
     * The pull gesture ends in the layout's refresh listener.
     */
    private static void pull(ArticleListFragment page) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it through
        // reflection and calling onRefresh runs the same code that a drag triggers.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.mSwipeRefreshLayout)).onRefresh();
        // Lets the refresh's posted work finish before the caller asserts.
        idle();
    }
}
