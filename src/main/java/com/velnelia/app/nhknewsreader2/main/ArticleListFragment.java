/*
 * Shows one category's articles in a swipe-to-refresh list and hands clicked articles to the host
 * activity through Callbacks. onCreate resolves the category from the ARG_PAGE argument and stores
 * it in a per-fragment AContext. onViewCreated stores the adapter, list view and refresh layout in
 * that same AContext and starts the first load. LoadArticleTask gets the AContext plus this
 * fragment as its AsyncResponse, and processFinish then swaps the adapter's contents and stops the
 * refresh spinner. That final step relies on SWIPE_REFRESH_LAYOUT having been stored in
 * onViewCreated.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.adapter.ArticleAdapter;
import com.velnelia.app.nhknewsreader2.common.AContext;
import com.velnelia.app.nhknewsreader2.db.ArticleDao;
import com.velnelia.app.nhknewsreader2.helpers.AppHelper;
import com.velnelia.app.nhknewsreader2.helpers.ToastUtils;
import com.velnelia.app.nhknewsreader2.logger.Logger;
import com.velnelia.app.nhknewsreader2.objects.Article;
import com.velnelia.app.nhknewsreader2.objects.Category;
import com.velnelia.app.nhknewsreader2.task.AsyncResponse;
import com.velnelia.app.nhknewsreader2.task.LoadArticleTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Articles. List items can be
 * given an 'activated' state upon selection.
 */
public class ArticleListFragment extends SwipeRefreshListFragment implements AsyncResponse<List<Article>> {
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * A callback interface that all activities containing this fragment
     * must implement. This mechanism allows activities to be notified of
     * item selections.
     */
    public interface Callbacks {
        /**
         * CallBack to activity when the item is selected.
         */
        void onItemSelected(Article article);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Article item) {
        }
    };

    /**
     * Argument key holding the category index, written by newInstance and read in onCreate.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    // Adapter
    private ArticleAdapter articleAdapter;

    /**
     * Set to the host activity in onAttach and reset in onDetach, so item clicks never hit a null
     * callback.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Attribute bag shared with LoadArticleTask, holding the keys CATEGORY, ARTICLE_ADAPTER,
     * ARTICLE_LIST_VIEW_ADAPTER and SWIPE_REFRESH_LAYOUT.
     */
    AContext aContext;
    LoadArticleTask loadArticleTask;

    /**
     * After finish task to load article will do this
     */
    @Override
    public void processFinish(List<Article> output) {
        // The task's result replaces the whole list rather than being appended to it.
        this.articleAdapter.clear();
        this.articleAdapter.addAll(output);
        this.articleAdapter.notifyDataSetChanged();
        ((SwipeRefreshLayout)aContext.getAttribute("SWIPE_REFRESH_LAYOUT")).setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fragment shows category 0. An index missing from the category map
        // stores a null CATEGORY.
        Integer catIndex = 0;
        if (getArguments() != null) {
            catIndex = getArguments().getInt(ARG_PAGE);
        }

        Category category = ArticleManager.getCategories().get(catIndex);
        this.articleAdapter = new ArticleAdapter(getActivity(), new ArrayList<Article>());
        setListAdapter(articleAdapter);

        aContext = new AContext(getActivity());
        aContext.setAttribute("CATEGORY", category);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.debug("START");

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // In offline mode the article is re-read from the database by id. A missing
                // article, or one not ready for offline viewing, only shows a toast and never
                // reaches the callback.
                Article article = (Article) adapter.getItemAtPosition(position);

                // Check for offline mode
                if (MyApp.isOfflineMode()) {
                    ArticleDao mArticleDao = new ArticleDao();
                    article = mArticleDao.selectSingleById(article.id);
                    if (article == null || !article.isOfflineReady()) {
                        ToastUtils.show(getActivity(), getString(R.string.item_is_not_available_for_offline_view));
                        return;
                    }
                }

                mCallbacks.onItemSelected(article);
            }
        });

        // The position is restored only when onSaveInstanceState stored one, which it does only
        // for a valid position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // Setting ListView
        if (getActivity() instanceof ArticleListActivity) {
            // Single-choice highlighting applies only inside ArticleListActivity.
            setActivateOnItemClick(true);
        }

        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setFastScrollEnabled(true);
        getListView().setScrollingCacheEnabled(false);
        // Swipe refresh and the initial load share this path: check the online state, then start a
        // "reload" task.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.info("onRefresh called from SwipeRefreshLayout");
                AppHelper.checkOnlineState(getActivity());
                loadNews(aContext, "reload");
            }
        };
        setOnRefreshListener(refreshListener);

        // These attributes must be stored before the first load below, because the task and
        // processFinish read them from the AContext.
        aContext.setAttribute("ARTICLE_ADAPTER", articleAdapter);
        aContext.setAttribute("ARTICLE_LIST_VIEW_ADAPTER", getListView());
        aContext.setAttribute("SWIPE_REFRESH_LAYOUT", mSwipeRefreshLayout);

        // Load News
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onViewCreated runs on the UI thread, so runOnUiThread runs this at once, before
                // onViewCreated returns.
                refreshListener.onRefresh();
            }
        });

        Logger.debug("END");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Attaching to an activity that does not implement Callbacks fails immediately.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public static ArticleListFragment newInstance(int catIndex) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, catIndex);
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row. Any other value checks the given
     * row, and the stored value is updated in both cases.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }

    /**
     * Creates a new task for each call and passes this fragment as the receiver, so processFinish
     * gets each load's result.
     */
    public void loadNews(AContext aContext, String... params) {
        loadArticleTask = new LoadArticleTask(aContext, this);
        loadArticleTask.execute(params);
    }
}
