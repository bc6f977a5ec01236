/*
 * Turns a ListView into an infinitely scrolling list that asks an OnPaginationListener for the
 * next page whenever the last row becomes visible. The constructor attaches an empty FrameLayout
 * footer and registers itself as the scroll listener. On each scroll it compares the rows loaded
 * so far with the total set through setResultNumbers. It skips requests that do not follow the
 * loaded count or that repeat the last page. The caller shows the loading footer through
 * setLoadingVisibility, and the helper hides it once nothing is left to load.
 */
package com.garbetra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbetra.R;

/**
 * Implementation for OnScrollListener interface that implements infinite scrolling on the list
 */
public class PaginationHelper implements AbsListView.OnScrollListener {

    public interface OnPaginationListener {
        public void loadPage(int page);
    }

    //Internal variables
    private int mTotalResults = Integer.MAX_VALUE;
    private int mResultsPerPage = Integer.MAX_VALUE;
    /**
     * Starting at 1 makes a request for page 1 count as a repeat, so the first page must be loaded
     * by the caller.
     */
    private int mLastPageRequested = 1;

    private final Context mContext;
    private ListView mListView;
    private OnPaginationListener mListener;
    private final View mProgressView;
    private final ViewGroup mFooterPlace;

    public PaginationHelper(ListView listView, OnPaginationListener listener) {
        mListener = listener;
        mListView = listView;

        mContext = mListView.getContext();

        // The placeholder is added as a non-selectable footer once, and later only its children
        // change; pre-KitKat ListView needs footers added before setAdapter.
        mFooterPlace = new FrameLayout(mContext);
        mListView.addFooterView(mFooterPlace, null, false);
        mListView.setFooterDividersEnabled(true);
        mListView.setOnScrollListener(this);

        mProgressView = buildProgressFooter();
    }

    private View buildProgressFooter() {
        // The list is passed only for layout params; with attachToRoot false the view stays
        // detached until setLoadingVisibility adds it.
        return LayoutInflater.from(mContext).inflate(R.layout.list_loading_footer_view, mListView, false);
    }

    public void setResultNumbers(int totalResults, int resultsPerPage) {
        mTotalResults = totalResults;
        mResultsPerPage = resultsPerPage;
    }

    public int getNumberResults() {

        if (mListView == null) {
            return 0;
        }

        int headersCount = 0;
        int footersCount = 0;

        ListAdapter adapter = mListView.getAdapter();

        if (adapter != null && mListView instanceof ListView) {
            headersCount = mListView.getHeaderViewsCount();
            footersCount = mListView.getFooterViewsCount();
        }

        // getCount includes header and footer rows, the placeholder among them, so these are
        // subtracted to leave data rows.
        return mListView.getCount() - headersCount - footersCount;
    }

    public int getTotalResults() {
        return mTotalResults;
    }

    public int getCurrentPage() {

        // Integer division runs before ceil, so 20 results at 10 per page gives page 2, and the
        // next request is page 3.
        return (int) Math.ceil(getNumberResults() / mResultsPerPage);
    }

    private boolean isPagingOverlapping(int page) {

        // A page passes only when loaded rows equal (page - 1) * perPage, e.g. 20 loaded, 10 per
        // page, page 3 gives 30 == 30.
        int unloadedResults = (getNumberResults() + mResultsPerPage);
        int requestedResults = page * mResultsPerPage;

        if (unloadedResults != requestedResults) {
            return true;
        } else if (page == mLastPageRequested) {
            return true;
        }

        return false;
    }

    public boolean hasMoreResults() {
        return getNumberResults() < getTotalResults();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the last visible row is the list's last row, footers included, and the list is
        // not empty.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;

        synchronized (view) {
            if(hasMoreResults() && loadMore){
                // Next page
                loadPage(getCurrentPage() + 1);
            }
            else if(!hasMoreResults()){
                setLoadingVisibility(false);
            }
        }
    }

    public void setLoadingVisibility(boolean value) {

        // The placeholder's child count records the state, so repeated calls with the same value
        // change nothing.
        boolean loadingEnabled = mFooterPlace.getChildCount() > 0;
        if (value && !loadingEnabled) {
            mFooterPlace.addView(mProgressView);
            mFooterPlace.invalidate();
        } else if(!value && loadingEnabled) {
            mFooterPlace.removeAllViews();
            mFooterPlace.invalidate();
        }
    }

    private void loadPage(int page) {
        if (isPagingOverlapping(page)) {
            return;
        }
        mLastPageRequested = page;

        mListener.loadPage(page);
    }
}
