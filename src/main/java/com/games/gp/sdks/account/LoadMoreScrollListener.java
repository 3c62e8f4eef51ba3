package com.games.gp.sdks.account;

import android.widget.AbsListView;

/**
 * Scroll listener of a list fed by an AbsBaseAdapter. It remembers how many rows are scrolled
 * off the top and, when the list comes to rest on its last row, runs loadMore (if any).
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    private Runnable loadMore = null;
    private AbsBaseAdapter adapter = null;
    private int hideCount = 0;
    private boolean isAtEnd = false;

    public LoadMoreScrollListener(Runnable loadMore, AbsBaseAdapter adapter) {
        this.loadMore = loadMore;
        this.adapter = adapter;
    }

    /**
     * Position of the first visible row, that is the number of rows above it.
     */
    public int getHideCount() {
        return hideCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        hideCount = firstVisibleItem;
        isAtEnd = adapter.getCount() > 0 && firstVisibleItem + visibleItemCount >= adapter.getCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isAtEnd && loadMore != null) {
            loadMore.run();
        }
    }
}
