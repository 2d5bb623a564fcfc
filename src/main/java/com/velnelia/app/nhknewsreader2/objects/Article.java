/*
 * Maps a news article to the "article" table through @Column, with id as primary key and the
 * isForListView fields as the list projection. It adds image URL normalisation, an
 * offline-readiness check that depends on the dictionary and furigana preferences, and comparisons
 * that detect changed content.
 */
package com.velnelia.app.nhknewsreader2.objects;

import com.velnelia.app.nhknewsreader2.common.Constants;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.logger.Logger;

import org.apache.commons.lang3.StringUtils;

@Table(name = "article")
public class Article extends AObject {

    @Override
    public String toString() {
        return id;
    }

    @Column(isPrimaryKey = true, isForListView = true, name = "id")
    public String id;
    @Column(isForListView = true, name = "title")
    public String title;
    @Column(name = "content")
    public String content;

    @Column(isForListView = true, name = "img_url")
    public String imgUrl;
    /**
     * Null, empty or "http"-prefixed values pass through. A value containing the news host is
     * given an "http:" scheme, and any other relative path such as "img/a.jpg" gets the news base
     * URL prepended. The result is logged on each call.
     */
    public String getImg(){
        String img = imgUrl;
        if (!StringUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")){
            if (imgUrl.contains("nhk.or.jp")) {
                img = "http:" + imgUrl;
            } else {
                img = "http://www3.nhk.or.jp/news/" + imgUrl;
            }
        }
        Logger.info(img);
        return img;
    }

    @Column(name = "movie_url")
    public String movieUrl;

    @Column(isForListView = true, name = "published_date")
    public String publishedDate;
    @Column(isForListView = true, name = "target_date")
    public String targetDate;
    @Column(isForListView = true, name = "categories")
    public String categories;
    @Column(isForListView = true, name = "is_favorite", type = Integer.class)
    public Integer isFavorite = 0;
    @Column(isForListView = true, name = "view", type = Integer.class)
    public Integer view = 0;
    @Column(isForListView = true, name = "img_url_downloaded")
    public String imgUrlDownloaded;
    @Column(name = "movie_url_downloaded")
    public String movieUrlDownloaded;

    @Column(name = "url")
    public String url;
    @Column(isForListView = true, name = "title_with_ruby")
    public String titleWithRuby;
    @Column(name = "content_with_ruby")
    public String contentWithRuby;

    @Column(name = "createdDt")
    public String createdDt;
    @Column(name = "updatedDt")
    public String updatedDt;

    @Column(name = "excerpt")
    public String excerpt;
    @Column(name = "excerpt_with_ruby")
    public String excerptWithRuby;
    @Column(name = "related_articles")
    public String relatedArticles;

    public boolean isImgExistOnline = true;

    /**
     * Content is always required. The ruby version is also needed unless the chosen dictionary
     * language has no entry in Constants.DICTIONARIES and furigana is turned off.
     */
    public boolean isOfflineReady() {
        return !StringUtils.isEmpty(content)
                && ( !StringUtils.isEmpty(contentWithRuby)
                || (!Constants.DICTIONARIES.containsKey(PreferenceHelper.getDictionaryLanguage()) && !PreferenceHelper.getShowFurigana()));
    }

    /**
     * Comparisons ignore case and treat two nulls as equal; other must not be null.
     */
    public boolean isDifferent(Article other) {
        return  isMetaDifferent(other) || !StringUtils.equalsIgnoreCase(content, other.content);
    }
    public boolean isMetaDifferent(Article other) {
        return !StringUtils.equalsIgnoreCase(title, other.title)
                || !StringUtils.equalsIgnoreCase(imgUrl, other.imgUrl)
                || !StringUtils.equalsIgnoreCase(movieUrl, other.movieUrl);
    }
}
