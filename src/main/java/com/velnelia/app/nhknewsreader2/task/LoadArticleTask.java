/*
 * Loads the article list for one category behind a progress dialog and passes it to an optional
 * callback. The category is read from the context at construction. When the network is up, the
 * list is refreshed from the source first, and in either case it is read back from ArticleManager
 * by category code. If the refresh reported new data, the detail service is started after the
 * callback so article bodies are fetched in the background.
 */
package com.velnelia.app.nhknewsreader2.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.common.AContext;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.main.ArticleHelper;
import com.velnelia.app.nhknewsreader2.main.ArticleManager;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.objects.Category;
import com.velnelia.app.nhknewsreader2.view.AppProgressDialog;

import java.util.List;

public class LoadArticleTask extends AsyncTask<String, Integer, List<Article>> {

  private AContext aContext;
  private boolean isLoadedNewData;
  private Category category;
  private AppProgressDialog mDialog;

  private AsyncResponse<List<Article>> delegate;

  public LoadArticleTask(AContext aContext, AsyncResponse<List<Article>> response) {
    this(aContext);
    delegate = response;
  }

  public LoadArticleTask(AContext aContext) {
    this.aContext = aContext;
    // A Category must be stored under "CATEGORY", or doInBackground throws.
    this.category = (Category) this.aContext.getAttribute("CATEGORY");
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    mDialog = new AppProgressDialog(aContext.context);
    mDialog.show();
  }

  @Override
  protected List<Article> doInBackground(String... params) {
    // Offline, the cached list is still returned and isLoadedNewData stays false, so no detail
    // service starts.
    if (AppHelper.IsNetworkConnected(aContext.context)){
      isLoadedNewData = ArticleHelper.loadArticleListData(aContext.context, category);
    }
    return ArticleManager.getItems(category.code);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
  }

  @Override
  protected void onPostExecute(List<Article> articles) {
    super.onPostExecute(articles);
    if (delegate != null) {
      delegate.processFinish(articles);
    }

    if (mDialog != null && mDialog.isShowing()) {
      try {
        mDialog.dismiss();
      } catch (IllegalArgumentException e) {
        Logger.debug(e.getMessage(), e);
      }
    }

    // The service is started through the application context rather than aContext.
    if (isLoadedNewData) {
      Intent serviceIntent = new Intent(MyApp.getContext(), LoadArticleDetailService.class);
      MyApp.getContext().startService(serviceIntent);
    }
  }
}
