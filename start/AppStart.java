/*
 * Boots the list screen on the JVM against the locally served sample site and records what a user
 * would first see. The server starts first so the app's requests have something to answer, and the
 * WebView user agent is fixed so pages render as they would for a mobile browser. Loading is
 * polled rather than awaited: the main looper is idled until the first page has items and laid-out
 * rows. Native graphics mode makes the final draw produce real pixels.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.velnelia.app.nhknewsreader2.main.ArticleListActivity;
import com.velnelia.app.nhknewsreader2.main.ArticleListFragment;
import com.velnelia.app.nhknewsreader2.objects.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebSettings;

import java.io.File;
import java.io.FileOutputStream;

import newssite.NewsSiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host: serves the sample site of stubs/newssite, opens
 * the launcher, prints the titles that the first page lists and writes target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsSiteServer.serve(new File("stubs/newssite/sample"));
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36");
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class).setup().get();

        // A fragment pager adapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 finds the first page.
        ArticleListFragment page = (ArticleListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + com.velnelia.app.nhknewsreader2.R.id.pager + ":0");
        ListAdapter list = page.getListAdapter();
        // Up to 100 rounds of 100 ms, ten seconds in all, until the adapter has items and the list
        // has drawn rows; after that the run goes on with whatever is there.
        for (int i = 0; i < 100 && (list.isEmpty() || page.getListView().getChildCount() == 0); i++) {
            // Sleeping lets work on other threads finish; idling then runs the results they posted
            // to the main thread.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < list.getCount(); i++) {
            Article article = (Article) list.getItem(i);
            System.out.println(article.publishedDate + "  " + article.title);
        }

        View screen = activity.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout gives the screen a size even though no display
        // hosts it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }
}
