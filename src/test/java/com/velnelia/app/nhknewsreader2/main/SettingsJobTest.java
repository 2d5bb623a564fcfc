/*
 * Drives the settings screen under Robolectric and checks what its choices change elsewhere. A
 * changed furigana or font-size setting shows in its preference summary and reaches an article
 * screen when that screen resumes. The full-version entry is offered only while no subscription is
 * owned, and a purchase started there ends unpaid. Without a network, a non-subscriber gets a
 * dialog whose three buttons open the settings screen, open Wi-Fi settings or finish the list
 * screen. The unpaid purchase and the owned subscription both come from the billing helper's
 * OWNED_FOR_TESTS set.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.velnelia.app.nhknewsreader2.AppTestCase;
import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.helpers.SubsHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobTest extends AppTestCase {

    @Test
    public void aChangedSettingShowsInItsSummaryAndTheOpenArticleReloadsWithIt() {
        // The last two arguments are the plain text and the ruby text, so the furigana setting
        // alone decides which one the page shows.
        Article article = store("k1", "東京", "2026/12/15 09:00:00", "\"0\"", "東京で", "<ruby>東京<rt>とうきょう</rt></ruby>で");
        ActivityController<ArticleDetailActivity> detail = open(article);
        // Furigana start off, so the first page has no readings.
        assertFalse(html(detail.get()).contains("<rt>"));

        shadowOf(detail.get()).clickMenuItem(R.id.action_settings);
        // Pausing the detail screen here makes the later resume play out as a return from
        // settings, which is when the changed setting is picked up.
        detail.pause();
        MyPreferenceFragment settings = settings(nextStartedActivity());
        // Summaries show the stored value: "None" when no dictionary is chosen, and "false" for
        // the unchecked furigana box.
        assertEquals("None", settings.findPreference(MyPreferenceFragment.PREF_DICTIONARY_LANGUAGE).getSummary());
        Preference furigana = settings.findPreference(MyPreferenceFragment.PREF_SHOW_FURIGANA);
        assertEquals("false", furigana.getSummary());
        // Changes are still seen after a garbage collection.
        System.gc();
        // Position 2 of the screen's list is taken to be the furigana checkbox, so reordering the
        // preferences moves this click to another entry; the click toggles the box and its summary
        // follows.
        settings.getPreferenceScreen().onItemClick(null, null, 2, 2);
        assertEquals("true", furigana.getSummary());

        Preference fontSize = settings.findPreference(MyPreferenceFragment.PREF_FONT_SIZE);
        assertEquals("16", fontSize.getSummary());
        // getView builds the preference's row with a FrameLayout as parent, so the test can reach
        // the seek bar and call its listener directly instead of dragging it.
        SeekBar seekBar = (SeekBar) fontSize.getView(null, new FrameLayout(app())).findViewById(R.id.seekbar);
        // Progress 20, marked as coming from the user, becomes the font size; the summary shows it
        // and the changed-display flag is raised.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20, true);
        assertEquals("20", fontSize.getSummary());
        assertTrue(PreferenceHelper.getChangedDisplaySetting(app()));

        // On resume the detail screen sees the flag, rebuilds with readings and a default font
        // size of 20, and then clears the flag.
        detail.resume();
        assertTrue(html(detail.get()).contains("<rt>とうきょう</rt>"));
        assertEquals(20, ((WebView) detail.get().findViewById(R.id.article_detail)).getSettings().getDefaultFontSize());
        assertFalse(PreferenceHelper.getChangedDisplaySetting(app()));
    }

    @Test
    public void theFullVersionIsOfferedToNonSubscribersOnlyAndEndsUnpaid() {
        // A null intent opens the screen with no extras, and nothing is owned yet, so the
        // full-version entry is present.
        MyPreferenceFragment settings = settings(null);
        assertNotNull(settings.findPreference(MyPreferenceFragment.PREF_FULL_VERSION));
        // Position 3 is taken as the full-version entry; its purchase flow ends unpaid at once,
        // the screen reports this with a toast and the subscription stays off.
        settings.getPreferenceScreen().onItemClick(null, null, 3, 3);
        assertEquals(app().getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(MyApp.isSubscribe());

        // A subscriber, from the test's own purchase, learnt when the app starts.
        IabHelper.OWNED_FOR_TESTS.add(SubsHelper.SKU_SUBSCRIPTION);
        // Launching the list screen runs the inventory query that sets the subscription flag; the
        // settings screen built after it leaves out the full-version entry.
        launch();
        assertTrue(MyApp.isSubscribe());
        assertNull(settings(null).findPreference(MyPreferenceFragment.PREF_FULL_VERSION));
    }

    @Test
    public void withoutNetworkNonSubscribersGetTheNetworkDialog() {
        // The network is cut before the launch, so the list screen's first check already fails.
        disconnect();
        ArticleListActivity activity = launch().get();
        // Offline mode stays off; a non-subscriber is shown the dialog instead.
        assertFalse(MyApp.isOfflineMode());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.dialog_network_issue_message), shadowOf(dialog).getMessage().toString());

        // Each button's work is posted, so idle runs it before the started activity is read; the
        // same dialog object is reused for the next button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStartedActivity().getAction());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds and sets up a SettingsActivity for the given intent (null means none) and returns the
     * preference fragment that fills its content view. The idle runs posted work such as the
     * fragment transaction, so the fragment is there when it is looked up.
     */
    private static MyPreferenceFragment settings(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return (MyPreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
