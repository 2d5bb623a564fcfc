/*
 * Adds pull-to-refresh to a ListFragment by wrapping the list view that the superclass builds in a
 * SwipeRefreshLayout, which becomes the fragment's view.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list fragment whose list can be pulled down to refresh.
 */
public class SwipeRefreshListFragment extends ListFragment {
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listView = super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper, not the list, is the fragment's root view; subclasses reach it through
        // mSwipeRefreshLayout.
        return mSwipeRefreshLayout;
    }

    /**
     * Works only after onCreateView has run; until then mSwipeRefreshLayout is null.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }
}
