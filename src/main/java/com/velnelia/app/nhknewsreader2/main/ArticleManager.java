/*
 * Holds process-wide static state: the fixed category table and a cached, newest-first article
 * list backed by ArticleDao. Every public method is synchronized on the class, so feed merging in
 * ArticleHelper and list reads from the UI do not interleave. getItems lazily loads the first
 * database page, can append more pages, hides articles not ready offline when there is no network,
 * and filters by quoted category code. addItem and increaseView go through getItems(null), so they
 * also trigger that first load.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.objects.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the news categories and the in-memory list of articles.
 */
public class ArticleManager {

    // Categories
    private static HashMap<Integer, Category> CATEGORIES;

    // Image home folder
    private static String IMAGE_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nhk_new_reader/img/";

    /**
     * Null until the first getItems call, which creates it. It is filled a page at a time from the
     * database and merged with feed articles by addItem.
     */
    private static List<Article> ARTICLE_LIST;

    /**
     * The table is built on first use, or again if it is ever empty, with codes 0 to 8 as keys.
     * Each feed URL template takes the page number through %s.
     */
    @SuppressLint("UseSparseArrays")
    public static synchronized HashMap<Integer, Category> getCategories() {
        Context context = MyApp.getContext();

        if (CATEGORIES == null || CATEGORIES.size() == 0) {
            CATEGORIES = new HashMap<>();
            CATEGORIES.put(0, new Category(0, context.getString(R.string.list_cat_0),
                    "http://www3.nhk.or.jp/news/json16/new_%s.json",
                    R.color.cate_text_color_0, R.color.cate_bg_color_0));
            CATEGORIES.put(1, new Category(1, context.getString(R.string.list_cat_1),
                    "http://www3.nhk.or.jp/news/json16/cat01_%s.json",
                    R.color.cate_text_color_1, R.color.cate_bg_color_1));
            CATEGORIES.put(2, new Category(2, context.getString(R.string.list_cat_2),
                    "http://www3.nhk.or.jp/news/json16/cat02_%s.json",
                    R.color.cate_text_color_2, R.color.cate_bg_color_2));
            CATEGORIES.put(3, new Category(3, context.getString(R.string.list_cat_3),
                    "http://www3.nhk.or.jp/news/json16/cat03_%s.json",
                    R.color.cate_text_color_3, R.color.cate_bg_color_3));
            CATEGORIES.put(4, new Category(4, context.getString(R.string.list_cat_4),
                    "http://www3.nhk.or.jp/news/json16/cat04_%s.json",
                    R.color.cate_text_color_4, R.color.cate_bg_color_4));
            CATEGORIES.put(5, new Category(5, context.getString(R.string.list_cat_5),
                    "http://www3.nhk.or.jp/news/json16/cat05_%s.json",
                    R.color.cate_text_color_5, R.color.cate_bg_color_5));
            CATEGORIES.put(6, new Category(6, context.getString(R.string.list_cat_6),
                    "http://www3.nhk.or.jp/news/json16/cat06_%s.json",
                    R.color.cate_text_color_6, R.color.cate_bg_color_6));
            CATEGORIES.put(7, new Category(7, context.getString(R.string.list_cat_7),
                    "http://www3.nhk.or.jp/news/json16/cat07_%s.json",
                    R.color.cate_text_color_7, R.color.cate_bg_color_7));
            CATEGORIES.put(8, new Category(8, context.getString(R.string.list_cat_8),
                    "http://www3.nhk.or.jp/news/json16/cat08_%s.json",
                    R.color.cate_text_color_8, R.color.cate_bg_color_8));
        }

        return CATEGORIES;
    }

    /**
     * Falls back to the same external-storage path if the folder string is ever empty.
     */
    public static synchronized String getImageHome() {
        if (StringUtils.isEmpty(IMAGE_HOME)) {
            IMAGE_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nhk_new_reader/img/";
        }
        return IMAGE_HOME;
    }

    /**
     * Adds a new id at the front. An existing id, compared case-insensitively, is removed and the
     * new object appended. The list is then re-sorted, so position depends only on publishedDate.
     */
    public static synchronized void addItem(Article art) {
        // getItems(null) can be the offline-filtered copy, but it holds the same objects, so tmp
        // can still be removed from ARTICLE_LIST.
        Article tmp = get(getItems(null), art.id);
        if (tmp == null) {
            ARTICLE_LIST.add(0, art);
        } else {
            if (ARTICLE_LIST.remove(tmp)) {
                ARTICLE_LIST.add(art);
            }
        }

        Collections.sort(ARTICLE_LIST, new Comparator<Article>() {
            @Override
            public int compare(Article o1, Article o2) {
                // Sorts by descending string comparison, which orders by time only when every
                // publishedDate uses the same fixed-width format. A null publishedDate throws
                // here.
                return o2.publishedDate.compareTo(o1.publishedDate);
            }
        });
    }

    public static synchronized List<Article> getItems(Integer catIndex) {
        return getItems(catIndex, false);
    }

    /**
     * The first call loads page one from the database. With blnIsAdditional, the next page starts
     * at the current list size, so with 20 items per page and 20 cached, 20 more are read from
     * offset 20.
     */
    public static synchronized List<Article> getItems(Integer catIndex, boolean blnIsAdditional) {
        Context context = MyApp.getContext();

        if (ARTICLE_LIST == null) {
            ARTICLE_LIST = new ArrayList<>();
        }

        ArticleDao articleDao = new ArticleDao();
        if (ARTICLE_LIST.size() == 0) {
            ARTICLE_LIST.addAll(articleDao.selectAllForListView(0, PreferenceHelper.getItemPerPage(context)));
        } else if (blnIsAdditional) {
            ARTICLE_LIST.addAll(articleDao.selectAllForListView(ARTICLE_LIST.size(), PreferenceHelper.getItemPerPage(context)));
        }

        // Without network, list only articles that are ready for offline view; the cache keeps all.
        // One not ready in memory is re-read by id, as the detail service stores only to the database.
        List<Article> listSource = ARTICLE_LIST;
        if (!AppHelper.IsNetworkConnected(MyApp.getContext())) {
            listSource = new ArrayList<>(ARTICLE_LIST);
            // The loop walks backwards so that removing an entry does not shift the indices still
            // to be visited. The indices of ARTICLE_LIST and the copy stay aligned because only
            // the copy shrinks.
            for (int i = listSource.size() - 1; i >= 0; i--) {
                if (!listSource.get(i).isOfflineReady()) {
                    Article stored = articleDao.selectById(listSource.get(i));
                    if (stored != null && stored.isOfflineReady()) {
                        ARTICLE_LIST.set(i, stored);
                        listSource.set(i, stored);
                    } else {
                        listSource.remove(i);
                    }
                }
            }
        }

        List<Article> listResult;
        if (catIndex == null) {
            // When online and with no category, the caller gets the shared list itself rather than
            // a copy.
            listResult = listSource;
        } else {
            listResult = new ArrayList<>();

            // Matching on the code wrapped in quotes keeps code "1" from matching inside a longer
            // quoted code.
            String cat = String.format("\"%s\"", catIndex);
            for (Article article : listSource) {
                if (article.categories.contains(cat)) {
                    listResult.add(article);
                }
            }
        }

        return listResult;
    }

    /**
     * Increments the in-memory view count of every cached article whose id matches
     * case-insensitively. The database is not touched here.
     */
    static synchronized void increaseView(String id) {
        for (Article article : getItems(null)) {
            if (article.id.equalsIgnoreCase(id)) {
                article.view++;
            }
        }
    }

    /**
     * Linear, case-insensitive search by id that returns the first match or null.
     */
    private static Article get(List<Article> lstArticles, String id) {
        for (int i = 0; i < lstArticles.size(); i++) {
            if (lstArticles.get(i).id.equalsIgnoreCase(id)) {
                return lstArticles.get(i);
            }
        }
        return null;
    }
}
