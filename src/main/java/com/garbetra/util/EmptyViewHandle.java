/*
 * Swaps between a progress view and an empty view as the placeholder an AbsListView shows when it
 * has nothing to display. Both views are kept as siblings of the list in the list's parent:
 * displayProgressView detaches the empty view and hands the progress view to setEmptyView, and
 * displayEmptyView does the reverse. The list must already be attached to a ViewGroup parent when
 * the handle is built.
 */
package com.garbetra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garbetra.R;

public class EmptyViewHandle {

    private AbsListView mListView;
    private ViewGroup mParentOfListView;
    private View mEmptyView;
    private View mProgressView;
    private Context mContext;

    public EmptyViewHandle(AbsListView listView, View emptyView){

        mListView = listView;
        // Read once; with no parent, the equals call in setProgressView throws
        // NullPointerException.
        mParentOfListView = (ViewGroup) mListView.getParent();
        mContext = mListView.getContext();

        // Inflated against the list only for its layout params; attachToRoot is false because an
        // AdapterView rejects addView.
        View defaultProgressView = LayoutInflater.from(mContext).inflate(R.layout.custom_progress_view, mListView, false);

        setProgressView(defaultProgressView);
        setEmptyView(emptyView);

    }

    public EmptyViewHandle(AbsListView listView){
        this(listView, null);
    }

    public void setEmptyView(View emptyView){
        if(emptyView != null) {
            mEmptyView = emptyView;

            // Starts hidden; AdapterView.setEmptyView later shows it while the adapter is empty.
            mEmptyView.setVisibility(View.GONE);
            // Skips the add when the view already sits in the list's parent, so the same view is
            // not added twice.
            if (!mParentOfListView.equals(mEmptyView.getParent())) {
                mParentOfListView.addView(mEmptyView);
            }
        }
    }

    public void setProgressView(View progressView){
        if(progressView != null) {
            mProgressView = progressView;

            mProgressView.setVisibility(View.GONE);
            if (!mParentOfListView.equals(mProgressView.getParent())) {
                mParentOfListView.addView(mProgressView);
            }
        }
    }

    public void displayProgressView(){
        removeEmptyView();

        // the progress view may have been detached by a previous displayEmptyView()
        if (mProgressView != null && mProgressView.getParent() == null) {
            mParentOfListView.addView(mProgressView);
        }

        // Replaces whatever empty view the list had; the list now shows the progress view while
        // its adapter is empty.
        mListView.setEmptyView(mProgressView);
    }

    public void displayEmptyView(){
        removeProgressView();

        // With no empty view set, the progress view is still removed, but the list keeps its
        // previous empty view reference.
        if(mEmptyView != null) {
            ViewGroup parentOfEmtpyView = (ViewGroup) mEmptyView.getParent();
            if (parentOfEmtpyView == null || !mParentOfListView.equals(parentOfEmtpyView)) {
                mParentOfListView.addView(mEmptyView);
            }

            mListView.setEmptyView(mEmptyView);
        }
    }

    private void removeViews(){
        removeProgressView();
        removeEmptyView();
    }

    private void removeEmptyView(){
        if(mEmptyView != null) {
            ViewGroup emptyParentView = (ViewGroup) mEmptyView.getParent();
            // A view with no parent is already detached, so there is nothing to remove.
            if (emptyParentView != null) {
                emptyParentView.removeView(mEmptyView);
            }
        }
    }

    private void removeProgressView(){
        if(mProgressView != null) {
            ViewGroup progressParentView = (ViewGroup) mProgressView.getParent();
            if (progressParentView != null) {
                progressParentView.removeView(mProgressView);
            }
        }
    }

}
