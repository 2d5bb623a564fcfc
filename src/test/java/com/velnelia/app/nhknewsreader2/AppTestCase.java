/*
 * Robolectric base class for the app's tests. Before each test it serves the sample news site
 * folder over a local HTTP server, fixes the WebView user agent, and runs AsyncTask work inline.
 * It also resets the subscription flag, the offline flag, the test-owned SKUs and the shared list
 * items; after each test it stops the server. The static helpers launch or open activities, drain
 * the main looper, read list titles and detail HTML, and store articles straight into the
 * database, so tests can set up state and check what the screens show.
 */
package com.velnelia.app.nhknewsreader2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.main.ArticleDetailActivity;
import com.velnelia.app.nhknewsreader2.main.ArticleDetailFragment;
import com.velnelia.app.nhknewsreader2.main.ArticleListActivity;
import com.velnelia.app.nhknewsreader2.main.ArticleListFragment;
import com.velnelia.app.nhknewsreader2.main.ArticleManager;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import newssite.NewsSiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: the sample news site served on 127.0.0.1, a device-like WebView
 * agent, tasks run in line, and the app's static state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Gives each test its own temporary folder, deleted afterwards, for the sites that
     * serveNewSite builds.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected HttpServer site;

    @Before
    public void startHost() throws IOException {
        // The path is relative, so tests must run with the module folder as the working directory.
        site = NewsSiteServer.serve(new File("stubs/newssite/sample"));
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36");
        // AsyncTask background work runs inline on the calling thread, so a test only needs to
        // drain the main looper afterwards.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Static fields keep their values between tests in the same process, so each one is reset
        // here instead of relying on a new application.
        MyApp.setSubscribe(false);
        MyApp.offlineMode = false;
        IabHelper.OWNED_FOR_TESTS.clear();
        // Empties the list that getItems(null) returns, so items from an earlier test are not
        // shown.
        ArticleManager.getItems(null).clear();
    }

    @After
    public void stopHost() {
        // Stops with no delay, so the next test's server can start at once.
        site.stop(0);
    }

    /**
     * Serves an empty folder in place of the sample site; write() fills it.
     */
    protected File serveNewSite() throws IOException {
        // Stops the old server first; the returned folder starts empty, so a test must write every
        // path it needs into it.
        site.stop(0);
        File root = folder.newFolder();
        site = NewsSiteServer.serve(root);
        return root;
    }

    /**
     * The path is relative to the served root, and missing folders are created; text is written as
     * UTF-8, which the Japanese titles need.
     */
    protected static void write(File root, String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static Context app() {
        return MyApp.getContext();
    }

    /**
     * Runs every task now due on the paused main looper, such as posted callbacks and task
     * results.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no active network the app sees no connection; ListJobTest sets the saved NetworkInfo
     * back to go online again.
     */
    protected static void disconnect() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static ActivityController<ArticleListActivity> launch() {
        // setup drives the activity through create, start and resume, and idle then lets posted
        // work finish before the test asserts anything.
        ActivityController<ArticleListActivity> controller = Robolectric.buildActivity(ArticleListActivity.class).setup();
        idle();
        return controller;
    }

    protected static String titles(ArticleListFragment page) {
        List<Article> articles = new ArrayList<>();
        // Reads from the adapter instead of the ListView, so rows do not need to be laid out.
        for (int i = 0; i < page.getListAdapter().getCount(); i++) {
            articles.add((Article) page.getListAdapter().getItem(i));
        }
        return titles(articles);
    }

    protected static ArticleListFragment page(ArticleListActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds a page only after the pager has created it, and returns null before that.
        return (ArticleListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Puts a '|' after each title, so articles A and B give "A|B|".
     */
    protected static String titles(List<Article> articles) {
        StringBuilder titles = new StringBuilder();
        for (Article article : articles) {
            titles.append(article.title).append('|');
        }
        return titles.toString();
    }

    protected static Intent nextStartedActivity() {
        // Removes and returns the next Intent recorded by startActivity, or null when none is
        // left, so each call uses up one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static ActivityController<ArticleDetailActivity> open(Intent intent) {
        ActivityController<ArticleDetailActivity> controller = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static ActivityController<ArticleDetailActivity> open(Article article) {
        // Passes the Article under the same extra key that the list screen uses.
        return open(new Intent(app(), ArticleDetailActivity.class).putExtra(ArticleDetailFragment.ARG_ITEM_ID, article));
    }

    protected static String html(ArticleDetailActivity activity) {
        WebView webView = activity.findViewById(R.id.article_detail);
        // The WebView does not render under Robolectric; its shadow keeps the HTML last passed to
        // loadDataWithBaseURL.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Stores an article of the sample site's shape, as the feed would.
     */
    protected static Article store(String id, String title, String publishedDate, String categories, String content, String contentWithRuby) {
        // The url and image path are built from id, so "k1" gives an image path ending in
        // "K1.jpg". categories uses the quoted-code form, for example "\"0\"\"1\"" for codes 0 and
        // 1.
        Article article = new Article();
        article.id = id;
        article.title = title;
        article.url = "http://www3.nhk.or.jp/news/html/20261215/" + id + ".html";
        article.imgUrl = "html/20261215/" + id.toUpperCase() + ".jpg";
        article.publishedDate = publishedDate;
        article.categories = categories;
        article.content = content;
        article.contentWithRuby = contentWithRuby;
        // Inserts through ArticleDao directly, without the feed, so the content fields are stored
        // exactly as given, nulls included.
        new ArticleDao().insert(article);
        return article;
    }
}
