/*
 * Fills in detail for a batch of articles in the background and saves each one. For each article
 * not offline-ready in either its passed or stored copy, ruby content is first requested from the
 * API servers. If content is still empty or furigana display is off, the article page is scraped
 * with Jsoup for body text and date. The image is then downloaded into the image home only when
 * its target path stays inside that folder, and the row is updated. An IO or JSON failure skips
 * saving that article only, and the input array is returned as given.
 */
package com.velnelia.app.nhknewsreader2.task;

import android.os.AsyncTask;

import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.common.AContext;
import com.velnelia.app.nhknewsreader2.common.Constants;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.DownloadHelper;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.main.ArticleManager;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.helper.DateHelper;
import com.velnelia.json.JSONException;
import com.velnelia.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadArticleListDetailTask extends AsyncTask<Article, Void, Article[]> {

  private AContext aContext;

  public LoadArticleListDetailTask(AContext aContext) {
    this.aContext = aContext;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected Article[] doInBackground(Article... articlesParam) {
    Logger.info("START");

    ArticleDao articleDao = new ArticleDao();
    for (Article item : articlesParam) {
      if (!item.isOfflineReady()) {

        Article article = articleDao.selectById(item);
        if (!article.isOfflineReady()) {

          try {
            loadFuriganaContent(article);

            // When furigana is off, scraped page text replaces content from the ruby API, but only
            // if the page yields any text.
            if (StringUtils.isEmpty(article.content) || !PreferenceHelper.getShowFurigana()) {
              Document doc = Jsoup.connect(getLink(article.url)).get();
              Element eleContent = doc.getElementById("news_textbody");
              Element eleContent2 = doc.getElementById("news_textmore");
              Elements eleContentAdd = doc.getElementsByClass("news_add");
              Element eleTime = doc.getElementById("newsDate");

              StringBuilder buffer = new StringBuilder();
              if (eleContent != null) {
                buffer.append(eleContent.html());
              }
              if (eleContent2 != null) {
                // The second body part and the news_add blocks are appended only when
                // news_textmore exists; news_add blocks alone are ignored.
                buffer.append("</br></br>");
                buffer.append(eleContent2.html());
                for (Element e : eleContentAdd) {
                  buffer.append(e.html());
                }
              }
              if (StringUtils.isNotEmpty(buffer)) {
                // Every img tag is given a 100% width attribute so images fit the view width.
                article.content = buffer.toString().replaceAll("<img ", "<img width=\"100%\"");
              }
              // The page date is used only when the ruby API did not already set one.
              if (eleTime != null && StringUtils.isEmpty(article.publishedDate)) {
                article.publishedDate = eleTime.text();
              }
            }

            article.updatedDt = DateHelper.getYYYYMMDDHHmmssString();
            if (StringUtils.isNotEmpty(article.getImg())) {
              // The path is image home plus title plus the extension taken from the image URL,
              // e.g. title "abc" and image ".../x.jpg" give home + "abc.jpg"; a URL with no dot
              // makes substring(-1) throw, and that exception is not caught here.
              String imgPath = ArticleManager.getImageHome() + article.title + article.getImg().substring(article.getImg().lastIndexOf("."));
              // Canonical resolution catches titles containing path parts such as "../" that would
              // place the file outside the image home; such images are logged and not downloaded.
              if (isInsideFolder(ArticleManager.getImageHome(), imgPath)) {
                article.imgUrlDownloaded = imgPath;
                DownloadHelper.download(aContext.context, article.getImg(), article.imgUrlDownloaded, false);
              } else {
                Logger.error("Invalid image path: " + imgPath);
              }
            }

            articleDao.update(article);
          } catch (IOException | JSONException e) {
            Logger.error(e.getMessage(), e);
          }

        }
      }
    }
    return articlesParam;
  }

  @Override
  protected void onPostExecute(Article[] articles) {

  }

  /**
   * Servers are queried in order until one gives the article; a response without "{" counts as no
   * article, and a server that can't be reached is logged and skipped.
   */
  private void loadFuriganaContent(Article article) {
    try {
      String appKey = aContext.context.getString(R.string.app_key);
      String timestamp = DateHelper.getYYYYMMDDHHmmssString();
      // The checksum is the MD5 of id, app key and timestamp joined with no separators, and the
      // same timestamp is sent alongside it.
      String checksum = getMd5String(String.format("%s%s%s", article.id, appKey, timestamp));

      for (int i = 0; i < Constants.API_SERVERS_GET_RUBY_CONTENT.size(); i++) {
        StringBuilder strContent = new StringBuilder();
        // Each server entry is a format pattern filled with id, checksum and timestamp, in that
        // order.
        String contentLink = String.format(Constants.API_SERVERS_GET_RUBY_CONTENT.get(i), article.id, checksum, timestamp);
        URL url = new URL(contentLink);
        Scanner scan;
        try {
          scan = new Scanner(url.openStream());
        } catch (IOException e) {
          Logger.error(e.getMessage(), e);
          continue;
        }
        while (scan.hasNext()) {
          strContent.append(scan.nextLine());
        }
        scan.close();

        // no article found
        if (!strContent.toString().contains("{")) {
          if (i == Constants.API_SERVERS_GET_RUBY_CONTENT.size() - 1) {
            return;
          }
          continue;
        }

        // The body is unwrapped from a one-element array by taking the text after the first "["
        // and dropping the last character, e.g. "[{...}]" becomes "{...}"; with no "[", indexOf
        // gives -1, so only the last character is dropped.
        strContent = new StringBuilder(strContent.substring(strContent.indexOf("[") + 1));
        strContent = new StringBuilder(strContent.substring(0, strContent.length() - 1));

        JSONObject rubyJsonObject = new JSONObject(strContent.toString());
        article.content = rubyJsonObject.getString("content");
        article.contentWithRuby = rubyJsonObject.getString("content_with_ruby");
        article.titleWithRuby = rubyJsonObject.getString("title_with_ruby");

        if (StringUtils.isEmpty(article.publishedDate)) {
          article.publishedDate = rubyJsonObject.getString("published_dt");
        }
        // The first server that yields an object ends the search.
        return;
      }
    } catch (IOException e) {
      Logger.error(e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
  }

  /**
   * Walks up from the target's parent and compares each ancestor with the canonical base, so the
   * base itself gives false and any deeper descendant gives true.
   */
  private static boolean isInsideFolder(String base, String path) throws IOException {
    File baseDir = new File(base).getCanonicalFile();
    File target = new File(path).getCanonicalFile();
    for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
      if (f.equals(baseDir)) {
        return true;
      }
    }
    return false;
  }

  private String getMd5String(String string) throws NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance("MD5");
    md.update(string.getBytes());
    byte byteData[] = md.digest();
    StringBuilder sb = new StringBuilder();
    for (byte aByteData : byteData) {
      // Adding 0x100 forces three hex digits, and dropping the first keeps two with a leading
      // zero, e.g. 0x0a becomes "10a" then "0a".
      sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
    }
    return sb.toString();
  }

  /**
   * URLs starting with "http" pass through unchanged; any other value is appended to the news site
   * root as a relative path.
   */
  private String getLink(String url) {
    String link;
    if (url != null && url.startsWith("http")) {
      link = url;
    } else {
      link = "http://www3.nhk.or.jp/news/" + url;
    }
    Logger.debug(link);
    return link;
  }
}
