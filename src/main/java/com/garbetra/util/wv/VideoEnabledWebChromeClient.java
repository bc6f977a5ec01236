/*
 * Swaps a WebView page's full-screen custom view in and out of a container the caller supplies.
 * onShowCustomView stores the view and its callback, hides the normal layout and fills the
 * container. onHideCustomView undoes these steps in reverse, clears the stored view and tells
 * WebView the view is gone. The optional listener hears true on show and false on hide.
 */
package com.garbetra.util.wv;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a web page's video full screen: while the page shows its custom video view, the non-video
 * layout is hidden and the video fills the video layout; the callback hears each switch.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mNonVideoLayout;
    private final ViewGroup mVideoLayout;
    private final View mLoadingView;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
        // With no loading view given, getVideoLoadingProgressView falls back to WebChromeClient's
        // default.
        this(nonVideoLayout, videoLayout, null, null);
    }

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                       VideoEnabledWebView webView) {
        mNonVideoLayout = nonVideoLayout;
        mVideoLayout = videoLayout;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The view and callback are kept because onHideCustomView needs both to undo the switch.
        mVideoView = view;
        mVideoViewCallback = callback;
        // INVISIBLE, unlike GONE, keeps the normal layout's space, so it returns in place when
        // shown again.
        mNonVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null) mToggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no shown view returns early, so a repeated hide does nothing and the
        // listener is not told twice.
        if (mVideoView == null) return;
        mVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.removeView(mVideoView);
        mNonVideoLayout.setVisibility(View.VISIBLE);
        mVideoView = null;
        // WebView must hear this to leave full screen; it comes after the view is detached from
        // the container.
        mVideoViewCallback.onCustomViewHidden();
        if (mToggledFullscreenCallback != null) mToggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Uses the caller's loading view when one was given, otherwise WebChromeClient's default.
        return mLoadingView != null ? mLoadingView : super.getVideoLoadingProgressView();
    }
}
