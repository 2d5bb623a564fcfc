/*
 * Exercises the article path under Robolectric. Stored or served articles open on the detail
 * screen, where the furigana and dictionary settings shape the HTML; the background service fills
 * in missing details and images; sharing and the rate prompt start the expected intents; and ads
 * depend on the read count and the subscription. Articles come either from the sample site the
 * test base serves or from rows a test stores itself. Settings are written through
 * PreferenceHelper before a screen opens, because each test reads the page of a freshly opened
 * screen.
 */
package com.velnelia.app.nhknewsreader2.task;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velnelia.app.nhknewsreader2.AppTestCase;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.common.AContext;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.helpers.AppRaterHelper;
import com.velnelia.app.nhknewsreader2.helpers.ClipboardUtils;
import com.velnelia.app.nhknewsreader2.helpers.MediaUtils;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.helpers.SubsHelper;
import com.velnelia.app.nhknewsreader2.main.ArticleDetailActivity;
import com.velnelia.app.nhknewsreader2.main.ArticleListActivity;
import com.velnelia.app.nhknewsreader2.main.MyPreferenceFragment;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.util.IabBroadcastReceiver;
import com.velnelia.app.nhknewsreader2.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleJobTest extends AppTestCase {
    /**
     * The start of the ruby text the sample site gives for article k10014002000; it is matched as
     * the start of the stored ruby text and as part of the page.
     */
    private static final String RUBY_CONTENT = "<ruby>新<rt>あたら</rt></ruby>しい<ruby>電車<rt>でんしゃ</rt></ruby>が<ruby>今日<rt>きょう</rt></ruby>から";

    @Test
    public void tappingAnArticleShowsItsRubyContentAndImage() {
        // Furigana are on before launch, so the page keeps its rt readings and RUBY_CONTENT
        // appears whole.
        PreferenceHelper.setBooleanPreference(app(), MyPreferenceFragment.PREF_SHOW_FURIGANA, true);
        ArticleListActivity list = launch().get();
        // A click on the first row, which is article k10014002000, starts the detail screen; the
        // test then builds that screen from the started intent.
        page(list, 0).getListView().performItemClick(null, 0, 0);
        ActivityController<ArticleDetailActivity> detail = open(nextStartedActivity());
        String html = html(detail.get());

        // Opening the article fetched and stored its details, so the row now holds ruby text, a
        // downloaded image path and a view count.
        Article stored = new ArticleDao().selectSingleById("k10014002000");
        assertTrue(stored.contentWithRuby.startsWith(RUBY_CONTENT));
        assertTrue(html.contains("<h3><b>" + stored.titleWithRuby + "</b></h3>"));
        assertTrue(html.contains(RUBY_CONTENT));
        assertTrue(new File(stored.imgUrlDownloaded).isFile());
        assertTrue(html.contains("<img src=\"file://" + stored.imgUrlDownloaded + "\""));
        // One open counts once, both on the article and in the read-news count that drives ads.
        assertEquals(1, (int) stored.view);
        assertEquals(1, (int) PreferenceHelper.getReadNewsCount(app()));

        // Leaving the app and coming back resumes the page.
        detail.pause().resume();
        assertTrue(shadowOf((WebView) detail.get().findViewById(R.id.article_detail)).wasOnResumeCalled());
    }

    @Test
    public void aRubyReplyWithoutItsFieldsLeavesTheTextToThePage() throws Exception {
        // The returned folder is the root of a served site that the test fills file by file; each
        // path begins with the host name.
        File root = serveNewSite();
        // The ruby reply lacks the fields the app reads ruby text from, so the text is taken from
        // the article page written below instead.
        write(root, "ruby-api.example/news/k1.json", "[{\"content\":\"東京\"}]");
        // The page path is built from the stored date in yyyyMMdd form and the id k1.
        write(root, "www3.nhk.or.jp/news/html/20261215/k1.html", "<div id=\"news_textbody\">東京で雪</div>");

        // Null plain and ruby text make opening the screen fetch both.
        String html = html(open(store("k1", "東京", "2026/12/15 09:00:00", "\"0\"", null, null)).get());
        assertTrue(html.contains("東京で雪"));
        // The text taken from the news_textbody element is also written back to the row.
        assertEquals("東京で雪", new ArticleDao().selectSingleById("k1").content);
    }

    @Test
    public void theTextFollowsTheFuriganaAndDictionarySettings() {
        Article article = store("k1", "東京", "2026/12/15 09:00:00", "\"0\"", "東京で", "<ruby>東京<rt>とうきょう</rt></ruby>で");
        String link = "<a style=\"color: black; \" href=\"https://www.weblio.jp/content/東京\">";

        // By default there are no furigana and no dictionary, so the plain text shows with no ruby
        // markup at all.
        String html = html(open(article).get());
        assertTrue(html.contains("東京で") && !html.contains("<ruby>"));

        // Choosing a dictionary alone wraps words in lookup links but still strips the readings.
        PreferenceHelper.setStringPreference(app(), MyPreferenceFragment.PREF_DICTIONARY_LANGUAGE, "2");
        html = html(open(article).get());
        assertTrue(html.contains(link) && !html.contains("<rt>"));

        // With both on, links and readings appear together.
        PreferenceHelper.setBooleanPreference(app(), MyPreferenceFragment.PREF_SHOW_FURIGANA, true);
        html = html(open(article).get());
        assertTrue(html.contains(link) && html.contains("<rt>とうきょう</rt>"));

        // No ruby content to be had: the plain text, and the user is told.
        PreferenceHelper.setBooleanPreference(app(), MyPreferenceFragment.PREF_SHOW_FURIGANA, false);
        // k2 has plain text but no ruby text; with dictionary "2" still chosen, the page falls
        // back to the plain text and a toast says the dictionary is unavailable.
        html = html(open(store("k2", "大阪", "2026/12/15 08:00:00", "\"0\"", "大阪で", null)).get());
        assertTrue(html.contains("大阪で"));
        assertEquals(app().getString(R.string.notice_dictionary_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServiceLoadsTheDetailsOfStoredArticlesThatLackThem() {
        // Three rows: one with both texts, one without ruby text and one with neither.
        store("k10014001000", "東京で初雪 平年より早く", "2026/12/15 08:30:00", "\"0\"", "済み", "<ruby>済<rt>す</rt></ruby>み");
        store("k10014002000", "新しい電車が走り始める", "2026/12/15 11:00:00", "\"0\"", "本文", null);
        store("k10014003000", "../../サッカー", "2026/12/14 21:15:00", "\"0\"", null, null);
        // With a dictionary chosen, ruby content is needed as well.
        PreferenceHelper.setStringPreference(app(), MyPreferenceFragment.PREF_DICTIONARY_LANGUAGE, "1");

        // onHandleIntent is called directly on the test thread, so all loading has finished when
        // it returns; a null intent is accepted.
        Robolectric.buildService(LoadArticleDetailService.class).create().get().onHandleIntent(null);

        ArticleDao dao = new ArticleDao();
        // A row that already has both texts is left alone and keeps its stored content.
        assertEquals("済み", dao.selectSingleById("k10014001000").content);
        Article train = dao.selectSingleById("k10014002000");
        assertTrue(train.contentWithRuby.startsWith(RUBY_CONTENT));
        // The train row had plain text but no ruby text; it now holds the site's content, so a
        // missing ruby text makes the service fetch the plain text again too.
        assertEquals("新しい電車が今日から走り始めました。", train.content);
        assertTrue(new File(train.imgUrlDownloaded).isFile());
        // A title that would put the image outside its folder keeps the details but not the image.
        Article football = dao.selectSingleById("k10014003000");
        assertEquals("サッカーの試合で日本が勝ちました。", football.content);
        assertNull(football.imgUrlDownloaded);
    }

    @Test
    public void shareSendsTheArticleOrTheStoreLink() {
        // The store link starts with a newline, so after the article text it begins a new line;
        // shared from the list, it is the whole text.
        String store = "\nhttps://play.google.com/store/apps/details?id=" + app().getPackageName();
        shadowOf(launch().get()).clickMenuItem(R.id.action_share);
        assertEquals(store, nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        Article article = store("k1", "東京", "2026/12/15 09:00:00", "\"0\"", "東京で", "東京で");
        shadowOf(open(article).get()).clickMenuItem(R.id.action_share);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The article share is its URL, a newline, the share_article string and then the store
        // link.
        assertEquals(article.url + "\n" + app().getString(R.string.share_article) + store, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nonSubscribersGetABannerAndAnInterstitialOnEveryThirdRead() {
        Article article = store("k1", "東京", "2026/12/15 09:00:00", "\"0\"", "東京で", "東京で");
        // Two reads are already counted, so this open is the third.
        PreferenceHelper.setReadNewsCount(app(), 2);
        ArticleDetailActivity third = open(article).get();
        LinearLayout ads = (LinearLayout) third.findViewById(R.id.article_detail_ads_container);
        // The banner is the container's only child.
        assertEquals(1, ads.getChildCount());
        // Going back on the third read adds a second child for the interstitial.
        third.onBackPressed();
        assertEquals(2, ads.getChildCount());

        ArticleDetailActivity fourth = open(article).get();
        // Going back on the fourth read adds nothing, so only the banner remains.
        fourth.onBackPressed();
        assertEquals(1, ((LinearLayout) fourth.findViewById(R.id.article_detail_ads_container)).getChildCount());

        // The store's purchases-updated broadcast makes the screen ask billing again.
        IabHelper.OWNED_FOR_TESTS.add(SubsHelper.SKU_SUBSCRIPTION);
        // The broadcast reaches the screen's receiver, which queries billing again; idle delivers
        // the posted inventory answer, and with the subscription owned a newly opened screen shows
        // no ads.
        app().sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        idle();
        assertEquals(0, ((LinearLayout) open(article).get().findViewById(R.id.article_detail_ads_container)).getChildCount());
    }

    @Test
    public void theRatePromptComesAfterEnoughLaunchesAndDaysAndStopsOnceRated() {
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class).create().get();
        // Clears any dialog the screen showed on creation, so the checks below see only the rate
        // prompt.
        ShadowAlertDialog.reset();
        // The first launch is moved four days back, so the days condition is met and only the
        // launch count holds the prompt back.
        app().getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit()
                .putLong("date_first_launch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
        // The screen's start was the first launch.
        for (int i = 2; i < 7; i++) {
            AppRaterHelper.app_launched(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The seventh launch shows the prompt.
        AppRaterHelper.app_launched(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rating opens the store page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), nextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        // After rating, the next launch shows no prompt.
        AppRaterHelper.app_launched(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void publicCallsWorkWhenCalled() throws Exception {
        Article article = store("k10014001000", "東京で初雪 平年より早く", "2026/12/15 08:30:00", "\"0\"", null, null);
        // get waits for the task to finish before the row is read back.
        new LoadArticleListDetailTask(new AContext(app())).execute(article).get();
        assertTrue(new ArticleDao().selectById(article).isOfflineReady());

        ImageButton button = new ImageButton(app());
        // Robolectric's player needs media info for a data source; this gives the clip a 100 ms
        // length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www3.nhk.or.jp/a.mp3"), new ShadowMediaPlayer.MediaInfo(100, 0));
        new MediaUtils(button).play("http://www3.nhk.or.jp/a.mp3");
        // While playing, the button shows pause and cannot be clicked.
        assertEquals(R.drawable.ic_action_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(button.isClickable());
        // One second of main-looper time passes the 100 ms end, after which the button shows play
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_action_play, shadowOf(button.getDrawable()).getCreatedFromResId());

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies 東京 under the label "word" as the primary clip.
        ClipboardUtils.copy(clipboard, "word", "東京");
        assertEquals("東京", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The app's own package counts as installed under Robolectric; an unknown name does not.
        assertTrue(AppHelper.isPackageInstalled(app(), app().getPackageName()));
        assertFalse(AppHelper.isPackageInstalled(app(), "no.such.app"));
    }
}
