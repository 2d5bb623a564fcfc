/*
 * Loads one article's detail off the main thread behind a progress dialog and hands the result to
 * an optional callback. The dialog is shown first. The stored row is re-read and filled in only if
 * it is not offline-ready, and the view count is raised and saved only when that fetch happens.
 * Afterwards a notice is shown when no ruby content is present, then the callback runs and the
 * dialog is dismissed.
 */
package com.velnelia.app.nhknewsreader2.task;

import android.os.AsyncTask;

import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.common.AContext;
import com.velnelia.app.nhknewsreader2.common.Constants;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.helpers.ToastUtils;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.main.ArticleHelper;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.view.AppProgressDialog;

import org.apache.commons.lang3.StringUtils;

public class LoadArticleDetailTask extends AsyncTask<Article, Void, Article> {

  private AContext aContext;
  private AppProgressDialog mDialog;
  private AsyncResponse<Article> delegate = null;

  public LoadArticleDetailTask(AContext aContext) {
    this.aContext = aContext;
  }

  public LoadArticleDetailTask(AContext aContext, AsyncResponse<Article> response) {
    this(aContext);
    delegate = response;
  }

  @Override
  protected void onPreExecute() {
    mDialog = new AppProgressDialog(aContext.context);
    mDialog.show();
  }

  @Override
  protected Article doInBackground(Article... articles) {
    Logger.info("START");
    ArticleDao articleDao = new ArticleDao();
    // Only the first argument is used; executing with no articles throws here.
    Article article = articles[0];
    // The double check skips the database read when the passed object is already offline-ready,
    // and skips the fetch when the stored copy is.
    if (!article.isOfflineReady()) {
      article = articleDao.selectById(article);
      if (!article.isOfflineReady()) {
        ArticleHelper.loadDetailData(aContext.context, article);
        // update view
        article.view = article.view + 1;
        articleDao.update(article);
      }
    }
    return article;
  }

  @Override
  protected void onPostExecute(Article article) {

    // The furigana notice takes priority; the dictionary notice shows only when furigana is off
    // and the chosen dictionary language is a key in DICTIONARIES.
    if (StringUtils.isEmpty(article.contentWithRuby)) {
      if (PreferenceHelper.getShowFurigana()) {
        ToastUtils.show(aContext.context, aContext.context.getString(R.string.notice_furigana_not_available));
      } else if (Constants.DICTIONARIES.containsKey(PreferenceHelper.getDictionaryLanguage())) {
        ToastUtils.show(aContext.context, aContext.context.getString(R.string.notice_dictionary_not_available));
      }
    }

    if (delegate != null) {
      delegate.processFinish(article);
    }
    if (mDialog != null && mDialog.isShowing()) {
      // Any exception from dismiss is logged so it can't escape onPostExecute after the callback
      // has run.
      try {
        mDialog.dismiss();
      } catch (Exception e) {
        Logger.error(e.getMessage(), e);
      }
    }
  }
}
