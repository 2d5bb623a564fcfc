/*
 * Background service that fetches full article detail for each article the DAO selects as needing
 * an update. Each listed row is re-read by id, and its detail is loaded only when that stored copy
 * is not offline-ready. A JSON failure for one article is logged, and the loop moves on to the
 * next.
 */
package com.velnelia.app.nhknewsreader2.task;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.main.ArticleHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.json.JSONException;

import java.util.List;

public class LoadArticleDetailService extends IntentService {

  private final static String TAG = LoadArticleDetailService.class.getSimpleName();

  /**
   * IntentService needs a no-argument constructor; the class name passed up is used as the worker
   * thread's name.
   */
  public LoadArticleDetailService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent workIntent) {
    Logger.info("START");
    ArticleDao articleDao = new ArticleDao();
    List<Article> articles = articleDao.selectToUpdateDetail();
    for (Article item : articles) {
      // The listed item is replaced by the stored row, so the offline flag checked below is the
      // database's, not the list's.
      Article article = articleDao.selectById(item);
      if (!article.isOfflineReady()) {
        try {
          ArticleHelper.loadDetailData(getApplicationContext(), article);
        } catch (JSONException e) {
          Logger.error(e.getMessage(), e);
        }
      }
    }
  }

}
