package com.garbetra.util.wv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView a video is embedded in; its VideoEnabledWebChromeClient takes the video full
 * screen.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    /**
     * This constructor lets a layout file inflate the view.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
