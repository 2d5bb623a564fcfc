/*
 * Fetches a category's article feeds, merges them into the database and the in-memory cache in
 * ArticleManager, and fills in article bodies, furigana text and images. loadArticleListData reads
 * JSON pages through createArticle and getLink, inserts new articles and calls loadDetailData for
 * known ones whose metadata changed. loadDetailData first asks the ruby-content servers through
 * loadFuriganaContent, scrapes the article page when that gives nothing or furigana display is
 * off, then saves the image and updates the row. PreferenceHelper's refresh timestamp limits how
 * often feeds are fetched, and it is written only after a full pass.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.content.Context;

import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.common.Constants;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.DownloadHelper;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.objects.Category;
import com.velnelia.helper.DateHelper;
import com.velnelia.json.JSONArray;
import com.velnelia.json.JSONException;
import com.velnelia.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleHelper {

    /**
     * Returns false without any network access when less than Constants.REFRESH_TIME_INTERVAL has
     * passed since the stored refresh time. Passing a null category refreshes every category.
     */
    public static boolean loadArticleListData(Context context, Category oCategory) {
        Long lngRefreshDatetime = PreferenceHelper.getRefreshDatetime(context);
        Long lngCurrentDatetime = new Date().getTime();
        Long lngDifferentDatetime = lngCurrentDatetime - lngRefreshDatetime;
        if (lngDifferentDatetime < Constants.REFRESH_TIME_INTERVAL) return false;
        Logger.debug("Load New Data: true");

        ArticleDao oArticleDao = new ArticleDao();
        // One feed page is fetched per elapsed day, plus one. For example, 30 hours is 108,000,000
        // ms, which divides down to 1 day, so pages 1 and 2 are read.
        long lngDiffDays = lngDifferentDatetime / 1000 / 60 / 60 / 24 + 1;

        // At most ten pages are fetched per category, however long ago the last refresh was.
        if (lngDiffDays > 10) lngDiffDays = 10;

        for (Category oCate : ArticleManager.getCategories().values()) {
            if (oCategory != null && oCategory.code != oCate.code) continue;

            for (int i = 1; i <= lngDiffDays; i++) {
                // Category url templates take the page number zero-padded to three digits, so page
                // 1 becomes "001".
                String strValue = StringUtils.leftPad(String.valueOf(i), 3, "0");
                Logger.debug("Load data url:" + String.format(oCate.url, strValue));

                StringBuilder oSBJson = new StringBuilder();
                try {
                    URL url = new URL(String.format(oCate.url, strValue));
                    Scanner s = new Scanner(url.openStream());
                    // Lines are joined without separators, which is harmless because the JSON is
                    // parsed as a whole.
                    while (s.hasNext()) {
                        oSBJson.append(s.nextLine());
                    }
                    s.close();

                    JSONObject obj = new JSONObject(oSBJson.toString());
                    JSONArray oArrNews = obj.getJSONObject("channel").getJSONArray("item");
                    for(int j = 0; j < oArrNews.length(); j++) {
                        Article oArticle = createArticle(oCate, oArrNews.getJSONObject(j));
                        // Unknown ids are inserted as they are. Known ids are re-fetched in detail
                        // only when isMetaDifferent reports a change, and otherwise the stored row
                        // is left as it is.
                        Article oArticleDB = oArticleDao.selectSingleById(oArticle.id);
                        if (oArticleDB == null) {
                            oArticleDao.insert(oArticle);
                        } else {
                            if (oArticle.isMetaDifferent(oArticleDB)) {
                                loadDetailData(context, oArticle);
                            }
                        }
                        // Every parsed article goes into the in-memory cache, whether or not it
                        // was new to the database.
                        ArticleManager.addItem(oArticle);
                    }
                } catch (MalformedURLException ex) {
                    Logger.error(ex);
                } catch (IOException ex) {
                    Logger.error(ex);
                } catch (JSONException ex) {

                }
            }
        }

        // The timestamp is the one taken before the fetches began, and it is written even if some
        // pages failed, so the next refresh interval counts from the start of this pass.
        PreferenceHelper.setRefreshDatetime(lngCurrentDatetime);

        return true;
    }

    /**
     * Fills in content, publishedDate, updatedDt and the local image path, then writes the article
     * through ArticleDao.update. An IOException, including one from the image folder check, is
     * logged and skips that update.
     */
    public static void loadDetailData(Context context, Article oArticle) {
        String strLink;
        ArticleDao oArticleDao = new ArticleDao();

        // The ruby service may already have filled content, in which case scraping is skipped
        // while furigana display is on.
        loadFuriganaContent(context, oArticle);

        try {
            if (StringUtils.isEmpty(oArticle.content) || !PreferenceHelper.getShowFurigana()) {
                strLink = getLink(oArticle.url);
                Document document = Jsoup.connect(strLink).get();
                Element eleContent = document.getElementById("news_textbody");
                Element eleContentMore = document.getElementById("news_textmore");
                Elements eleContentAdd = document.getElementsByClass("news_add");
                Element eleTime = document.getElementById("newsDate");

                StringBuilder sbContent = new StringBuilder();

                if (eleContent != null) {
                    sbContent.append(eleContent.html());
                }
                // Elements with the news_add class are appended only when the "more" block exists.
                // The extra text is separated from the body by two line breaks.
                if (eleContentMore != null) {
                    sbContent.append("</br></br>").append(eleContentMore.html());
                    for (Element ele : eleContentAdd) {
                        sbContent.append(ele.html());
                    }
                }

                if (StringUtils.isNotEmpty(sbContent)) {
                    // Content is replaced only when something was scraped, so a page without these
                    // elements keeps whatever content the article already had.
                    oArticle.content = sbContent.toString().replaceAll("<img ", "<img width=\"100%\"");
                }

                // A date already set from the feed or the ruby service wins over the page's date
                // element.
                if (eleTime != null && StringUtils.isEmpty(oArticle.publishedDate)) {
                    oArticle.publishedDate = eleTime.text();
                }
            }

            oArticle.updatedDt = DateHelper.getYYYYMMDDHHmmssString();

            // Download image if exists
            if (StringUtils.isNotEmpty(oArticle.getImg())) {
                String strImageHome = ArticleManager.getImageHome();
                // The file name is the article title plus the image URL's extension taken from its
                // last dot. For example, an image ".../a.jpg" with title "T" is saved as image
                // home + "T.jpg".
                String strImgPath = strImageHome
                        + oArticle.title
                        + oArticle.getImg().substring(oArticle.getImg().lastIndexOf("."));
                // A title whose path segments, such as "../", resolve outside the image folder
                // leaves imgUrlDownloaded unset and downloads nothing.
                if (isInsideFolder(strImageHome, strImgPath)) {
                    oArticle.imgUrlDownloaded = strImgPath;
                    DownloadHelper.download(context, oArticle.getImg(), oArticle.imgUrlDownloaded, false);
                } else {
                    Logger.debug("Image path outside image folder: " + strImgPath);
                }
            }

            oArticleDao.update(oArticle);
        } catch (IOException | JSONException ex) {
            Logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Tries each ruby-content server in list order and stops at the first one that returns a JSON
     * object. The request carries the article id, an MD5 hex digest of id + app key + current
     * timestamp, and that same timestamp.
     */
    private static void loadFuriganaContent(Context context, Article article) {
        try {
            String strKey = context.getString(R.string.app_key);
            String strCurrentTime = DateHelper.getYYYYMMDDHHmmssString();
            String messageDigest = getMd5String(article.id + strKey + strCurrentTime);

            // A MalformedURLException from one server's URL is caught by the outer handler, which
            // ends the whole loop, unlike an open failure, which only moves on to the next server.
            for (int i = 0; i < Constants.API_SERVERS_GET_RUBY_CONTENT.size(); i++) {
                StringBuilder sb = new StringBuilder();
                String strUrl = String.format(Constants.API_SERVERS_GET_RUBY_CONTENT.get(i), article.id, messageDigest, strCurrentTime);
                URL url = new URL(strUrl);
                Scanner sInput;
                try {
                    sInput = new Scanner(url.openStream());
                } catch (IOException ex) {
                    Logger.error(ex.getMessage(), ex);
                    continue;
                }
                while (sInput.hasNext()) {
                    sb.append(sInput.nextLine());
                }
                sInput.close();

                String strJSONContent = sb.toString();

                // A reply without "{" counts as no data, and the next server is tried. After the
                // last server the method returns with the article unchanged.
                if (!strJSONContent.contains("{")) {
                    if (i == Constants.API_SERVERS_GET_RUBY_CONTENT.size() - 1) return;
                } else {
                    // Trims everything up to the first "[" and then drops the last character, so a
                    // reply of [{"content":"a"}] becomes {"content":"a"}. Without any "[", indexOf
                    // gives -1, so only the last character is removed.
                    sb = new StringBuilder(sb.substring(
                            sb.indexOf("[") + 1));
                    sb = new StringBuilder(sb.substring(0, sb.length() - 1));

                    JSONObject obj = new JSONObject(sb.toString());
                    article.content = obj.getString("content");
                    article.contentWithRuby = obj.getString("content_with_ruby");
                    article.titleWithRuby = obj.getString("title_with_ruby");
                    if (StringUtils.isEmpty(article.publishedDate)) {
                        article.publishedDate = obj.getString("published_dt");
                    }
                    return;
                }
            }
        } catch (IOException | JSONException ex) {
            Logger.error(ex.getMessage(), ex);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one feed item to an Article. Each of the keys read here must be present, or the JSON
     * getters throw and the rest of that feed page is abandoned by the caller.
     */
    private static Article createArticle(Category cate, JSONObject oNews) {
        Article oArticle = new Article();

        oArticle.url = getLink(oNews.getString("link"));
        // The id is the text between the last "/" and the last "." of the link, so
        // "news/a/123.html" gives "123".
        oArticle.id = oArticle.url.substring(oArticle.url.lastIndexOf("/") + 1, oArticle.url.lastIndexOf("."));
        oArticle.title = oNews.getString("title");

        String strCategories = oNews.getJSONArray("cate_group").join("");
        // ArticleManager.getItems filters on the category code wrapped in double quotes. Prefixing
        // the quoted "0" lets every article from the code-0 feed match category 0, whatever groups
        // the item lists.
        if (cate.code == 0) {
            strCategories = "\"" + 0 + "\"" + strCategories;
        }

        oArticle.categories = strCategories;
        oArticle.movieUrl = oNews.getString("videoPath");
        oArticle.publishedDate = DateHelper.getDateString(DateHelper.YYYYMMDDHHmmssFull, DateHelper.getDate(DateHelper.EEEDDMMMYYYYHHmmss, oNews.getString("pubDate")));
        oArticle.imgUrl = oNews.getString("imgPath").trim();

        JSONArray oRelatedNews = oNews.getJSONArray("relationNews");
        StringBuilder strRelatedNews = new StringBuilder();
        for(int k = 0; k < oRelatedNews.length(); k++) {
            String tmpLink = oRelatedNews.getJSONObject(k).getString("link");
            // Related ids are stored comma-prefixed, so two links give ",id1,id2" with a leading
            // comma.
            strRelatedNews.append(",").append(tmpLink.substring(tmpLink.lastIndexOf("/") + 1, tmpLink.lastIndexOf(".")));
        }
        oArticle.relatedArticles = strRelatedNews.toString();

        return oArticle;
    }

    /**
     * Links that do not start with "http" (which also covers "https") are made absolute against
     * the site's news base. Null or empty links are returned unchanged.
     */
    private static String getLink(String strLink) {
        if (!StringUtils.isEmpty(strLink)) {
            if (!strLink.startsWith("http")) {
                strLink = "http://www3.nhk.or.jp/news/" + strLink;
            }
        } else {
            return strLink;
        }
        Logger.debug(strLink);
        return strLink;
    }

    /**
     * Both paths are canonicalized, so ".." and symbolic links are resolved first. The trailing
     * separator stops a sibling such as ".../img2/x" from passing as inside ".../img". For
     * example, "/x/img/../a.jpg" becomes "/x/a.jpg" and fails the check.
     */
    private static boolean isInsideFolder(String strBase, String strPath) throws IOException {
        String strBasePath = new File(strBase).getCanonicalPath();
        String strFilePath = new File(strPath).getCanonicalPath();
        String strPrefix = strBasePath.endsWith(File.separator) ? strBasePath : strBasePath + File.separator;
        return strFilePath.startsWith(strPrefix);
    }

    private static String getMd5String(String s) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset.
        m.update(s.getBytes());
        byte[] b = m.digest();

        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Each byte is masked to 0–255 and 256 is added, which always gives three hex digits
            // with a leading 1; dropping that digit leaves a zero-padded pair. For example, 0x0a
            // becomes 266, then "10a", then "0a".
            sb.append(Integer.toString((aB & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }
}
