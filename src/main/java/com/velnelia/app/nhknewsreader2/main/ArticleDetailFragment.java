/*
 * Shows one article in a WebView as generated HTML: a title, a video or picture, and the body
 * text, optionally with furigana and dictionary links on ruby words. If the Article from the
 * fragment arguments is not stored offline, LoadArticleDetailTask fetches its details and returns
 * them through processFinish; otherwise it is rendered at once. loadArticle configures the WebView
 * and takes its markup from getContent, which combines the title, media and dictionary-linked
 * body. Each render raises the read count that the hosting activity uses to time full-screen ads.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.common.AContext;
import com.velnelia.app.nhknewsreader2.common.Constants;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.task.AsyncResponse;
import com.velnelia.app.nhknewsreader2.task.LoadArticleDetailTask;
import com.velnelia.helper.FileHelper;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A fragment representing a single Article detail screen.
 */
public class ArticleDetailFragment extends BaseFragment implements AsyncResponse<Article> {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_IS_AUTO_PLAY = "is_auto_play";

	/**
	 * The article this fragment is presenting.
	 */
	private Article article;
    View rootView;
    WebView webView;
    boolean autoPlay = false;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ArticleDetailFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must be non-null here, so the fragment has to be created with an arguments
		// bundle, as the activity does.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			article = (Article) getArguments().getSerializable(ARG_ITEM_ID);
            autoPlay = getArguments().getBoolean(ARG_IS_AUTO_PLAY);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_article_detail, container,
				false);

		// Load the article details first unless they are already available offline
		if (article != null) {
            // Fetching runs asynchronously and rendering waits for processFinish, so the view
            // returned below starts out empty.
            if (!article.isOfflineReady()) {
                AContext aContext = new AContext(getActivityWeakReference().get());
                LoadArticleDetailTask asyncTask = new LoadArticleDetailTask(aContext, this);
                asyncTask.execute(article);
            } else {
                loadArticle(article);
            }
        }

		return rootView;
	}

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.checkOnlineState(getActivityWeakReference().get());
        // A display setting changed elsewhere triggers a full re-render. The flag is then cleared
        // so the next resume does not render again.
        if(PreferenceHelper.getChangedDisplaySetting(getActivity())) {
            loadArticle(article);
            PreferenceHelper.setChangedDisplaySetting(getActivity(), false);
        }
        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(webView != null) {
            webView.onPause();
        }
    }

    protected String getTitleHtml(String titleWithRuby ) {
    	String output = "<head><meta name=\"viewport\" content=\"width=device-width,height=device-height, user-scalable=no\" /></head>";
        if (StringUtils.isNotEmpty(titleWithRuby)) {
            output += String.format("<h3><b>%s</b></h3>", titleWithRuby);
        }
        return output;
    }

    protected String getContent() {
        // Without an article or any body text, a placeholder is returned. The string resource is
        // used only while the fragment is attached; otherwise a fixed English text is used.
        if (getActivity() != null && isAdded() && (article == null || (StringUtils.isEmpty(article.content) && StringUtils.isEmpty(article.contentWithRuby)))) {
            return getString(R.string.loading);
        } else if (article == null || (StringUtils.isEmpty(article.content)
                && StringUtils.isEmpty(article.contentWithRuby))) {
            return "Loading...";
        }

        String outputFinal;
        String contentTemp;
        String titleTemp;
        // The ruby version is used when furigana are shown, or when a dictionary exists for the
        // chosen language and the app is online, because dictionary links are built from ruby
        // elements.
        if (StringUtils.isNotEmpty(article.contentWithRuby) && (PreferenceHelper.getShowFurigana() || (Constants.DICTIONARIES.containsKey(PreferenceHelper.getDictionaryLanguage()) && !MyApp.isOfflineMode()))) {
            contentTemp = article.contentWithRuby;
            titleTemp = article.titleWithRuby;
        } else {
            contentTemp = article.content;
            titleTemp = article.title;
        }

        if (StringUtils.isNotEmpty(contentTemp)) {
            // Existing links become underline tags before addDictionaryUrl runs, so only the
            // dictionary links added afterwards stay tappable. Image sources starting with K are
            // prefixed with the article's directory.
            contentTemp = contentTemp.replaceAll("<a", "<u");
            contentTemp = contentTemp.replaceAll("</a", "</u");
            contentTemp = contentTemp.replaceAll("src=\"K", "src=\"" + getImgUrl() + "K");
            contentTemp = addDictionaryUrl(contentTemp, PreferenceHelper.getShowFurigana());
        }

        outputFinal = getTitleHtml(titleTemp)
                + getMovieHtml()
                + "</br><div style=\"font-family: '?????? Pro W3', 'Hiragino Kaku Gothic Pro W3', ????, Meiryo, '?? ?????', Arial, verdana, sans-serif;line-height:140%;\">"
                + contentTemp
                + "</div>";

        Logger.debug(outputFinal);
        return outputFinal;
    }

    protected String getMovieHtml() {
        String html;
        if (StringUtils.isEmpty(article.movieUrl) || !AppHelper.IsNetworkConnected(getActivity())) {
            return getImageHtml();
        }

        html = "<video controls preload=\"auto\" controls \n poster=\"%s\"\n%s><source src=\"https://nhkmovs-i.akamaihd.net/i/news/%s/master.m3u8\" type=\"video/mp4\">\nYour device does not support video player</video></br></br>";
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The height in density-independent units is three quarters of the screen width. For
        // example, 1080 pixels at density 3 gives 360, then 360 / 16 * 12 = 270.
        String size = "width=\"100%\" height=\"" + (displayMetrics.widthPixels / displayMetrics.density) / 16 * 12 + "\"";
        html = String.format(html, article.getImg(), size, article.movieUrl);
        Logger.debug(html);
        return html;
    }

    protected String getImageHtml() {
        String html = "";
        String imgUrl = "";
        // A downloaded image file wins over the network image, which is used only when connected.
        // A path containing no jpg, jpeg or png extension yields no image at all.
        if(FileHelper.checkFileExistence(article.imgUrlDownloaded)) {
            imgUrl = "file://" + article.imgUrlDownloaded;
        } else if (AppHelper.IsNetworkConnected(getActivity())){
            imgUrl = article.getImg();
        }

        if (StringUtils.isNotEmpty(imgUrl) &&
                (imgUrl.toLowerCase().contains(".jpg")
                        || imgUrl.toLowerCase().contains(".jpeg")
                        || imgUrl.toLowerCase().contains(".png"))) {
            html = String.format("<img src=\"%s\" width=\"%s\"></img></br>", imgUrl, "100%");
        }

        return html;
    }

    protected void loadArticle(Article article) {
        if (getActivity() != null) {
            // Every render, including re-renders on resume, adds one to the read count that
            // ArticleDetailActivity checks on back press.
            PreferenceHelper.setReadNewsCount(getActivity(), PreferenceHelper.getReadNewsCount(getActivity()) + 1);
        }
        webView = rootView.findViewById(R.id.article_detail);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDefaultFontSize(PreferenceHelper.getWebViewFontSize(getActivityWeakReference().get()));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Keeps the device's user agent up to the AppleWebKit token and replaces the rest with a
        // fixed browser suffix.
        String tempUserAgent = webView.getSettings().getUserAgentString()
                .substring(0, webView.getSettings().getUserAgentString().indexOf("AppleWebKit"));
        webView.getSettings().setUserAgentString(tempUserAgent
                + "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/72.0.3626.121 Safari/537.36");
        // setMediaPlaybackRequiresUserGesture exists from API 17 onward, so the call is limited to
        // those versions. Turning it off lets media start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.loadDataWithBaseURL("file:///storage/", getContent(), "text/html", "utf-8", "");

        ArticleManager.increaseView(article.id);
    }

    @Override
    public void processFinish(Article output) {

         this.article = output;
        loadArticle(article);
    }

    public String getImgUrl() {
        // Cuts the article URL after its last slash, so a/b/c.html gives a/b/, which serves as the
        // prefix for relative image sources.
        String tmp = article.url.substring(0, article.url.lastIndexOf("/"));
        return tmp + "/";
    }

    protected String addDictionaryUrl(String contentWithRuby, boolean isShowFurigana) {
        // When this returns early, rt readings are never removed, so furigana stay in the text
        // even if isShowFurigana is false.
        if (!Constants.DICTIONARIES.containsKey(PreferenceHelper.getDictionaryLanguage()) || StringUtils.isEmpty(contentWithRuby) || MyApp.isOfflineMode()){
            return contentWithRuby;
        }

        Document document = Jsoup.parse(contentWithRuby);
        Elements elements = document.getElementsByTag("ruby");
        for (Element ruby : elements) {
            // A copy with its rt readings removed gives the base text, so the link looks up the
            // written word. For example, a ruby of 日本 with reading にほん links to the dictionary
            // prefix followed by 日本.
            Element rubyCopy = ruby.clone();
            rubyCopy.getElementsByTag("rt").remove();
            ruby.wrap("<a style=\"color: black; \" href=\"" + Constants.DICTIONARIES.get(PreferenceHelper.getDictionaryLanguage()) + rubyCopy.text() + "\"></a>");
        }

        if(!isShowFurigana) {
            // Readings are stripped only after every link has been built from the copies. Jsoup
            // then serializes the result as a complete HTML document.
            document.getElementsByTag("rt").remove();
        }

        return document.html();
    }
}
