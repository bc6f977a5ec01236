/*
 * Sets up a WebView to play an embedded video snippet, given as an HTML tag string. It applies
 * fixed settings first. If the host is an ActionBarActivity whose layout has R.id.videoLayout, it
 * installs a chrome client that swaps the window into and out of fullscreen. Loading waits for the
 * first global layout, because the target size comes from the measured WebView width. At that
 * point the tag's width and height attributes are rewritten, the tag is wrapped by
 * createHtmlContent, and the page is loaded against the API base URL.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.util.wv.VideoEnabledWebChromeClient;
import com.google.common.base.Charsets;

public class VideoUtil {


    public static void setupWebView(final WebView webView, final String tag) {
        webView.setScrollbarFadingEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Every page loaded in this WebView sees this fixed user agent string instead of the
            // device default.
            webView.getSettings().setUserAgentString("Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
            webView.getSettings().setJavaScriptEnabled(true);

            // Plugin state and render priority are set only below API 18, where these settings
            // still apply.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            }

            final Context context = webView.getContext();


        // The fullscreen callback needs the activity's window and support action bar, so any other
        // context gets no chrome client.
        if (context instanceof ActionBarActivity) {
                final ActionBarActivity activity = (ActionBarActivity) context;
                // The WebView's current parent becomes the normal layout that the client returns
                // to when fullscreen ends.
                ViewGroup nonVideoLayout = (ViewGroup) webView.getParent();
                ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.videoLayout);

                if (videoLayout != null) {
                    VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout);
                    webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                        @Override
                        public void toggledFullscreen(boolean fullscreen) {
                            // Toggle full screen, screen-on flag, orientation and the action bar
                            if (fullscreen) {
                                // Entering fullscreen adds the fullscreen and keep-screen-on
                                // flags. From API 14 it also dims the system bars, frees the
                                // orientation to rotate and hides the action bar.
                                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                activity.getWindow().setAttributes(attrs);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                activity.getSupportActionBar().hide();
                            } else {
                                // Leaving fullscreen clears both flags, restores the system UI,
                                // locks the activity to portrait and shows the action bar again.
                                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                activity.getWindow().setAttributes(attrs);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                activity.getSupportActionBar().show();
                            }
                        }
                    });
                    webView.setWebChromeClient(webChromeClient);
                }
            }
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // The width is zero until layout, so the snippet is built in a global layout callback.
            ViewTreeObserver vto = webView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The content is built once; below API 16 the removal has its older name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener first keeps later layout passes from rebuilding
                        // and reloading the page.
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }


                    //calculate the width
                    int w = (int)Math.ceil(0.95 * webView.getWidth()); // 95% of WebView
                    // A 4:3 box: a 1000px WebView gives w = ceil(950) = 950 and h = ceil(712.5) =
                    // 713.
                    int h = (int)Math.ceil((w * 3.0)/4);

                    String newData = tag;
                    // Up to and including KitKat, the width attribute becomes 100% and the zoom is
                    // set from the display width. Newer versions get the pixel width w. The
                    // pattern matches a quoted run of digits in single or double quotes.
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        // With a 1080px display and w = 1026, the scale is 1080 / 1026 * 100 =
                        // 105.26, truncated to 105.
                        int scaleInPercents = VideoUtil.getScale(webView.getContext(), w);
                        webView.setInitialScale(scaleInPercents);
                        newData = tag.replaceAll("width=(\"|')(\\d+)(\"|')", "width=\"100%" + "\"");
                    }
                    else {
                        newData = tag.replaceAll("width=(\"|')(\\d+)(\"|')", "width=\"" + w +"\"");
                    }
                    // The height is rewritten on every version, always to the 4:3 value h.
                    newData = newData.replaceAll("height=(\"|')(\\d+)(\"|')", "height=\"" + h +"\"");

                    newData = VideoUtil.createHtmlContent(newData);
                    // Relative URLs in the snippet resolve against ClientRequest.API_URL, and the
                    // charset name comes from Guava's UTF-8 constant.
                    webView.loadDataWithBaseURL(ClientRequest.API_URL , newData, "text/html", Charsets.UTF_8.displayName(), null);
                    Log.i("VideoUtil", newData);
                }
            });
        }

    /**
     * Returns display width over target width as a truncated percentage. A zero width gives an
     * infinite ratio, which intValue turns into Integer.MAX_VALUE.
     */
    private static int getScale(Context context, int _width) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();

        Double val = new Double(displayWidth)/new Double(_width);
        val = val * 100d;
        return val.intValue();
    }
    /**
     * Wraps a fragment in a full XHTML page, and returns an empty string for null or empty input.
     */
    public static String createHtmlContent(String htmlContent) {
        String resultValue = "";
        if (!TextUtils.isEmpty(htmlContent)) {
            String htmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\"\n" +
                    "    \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">";

            htmlHeader +=  "<html><head>";


            // Below KitKat the viewport maps CSS pixels to device pixels, otherwise it uses
            // initial-scale=1. On KitKat itself this branch differs from the earlier <= KITKAT
            // scaling branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                htmlHeader += "<meta name=\"viewport\" content=\"width=device-width, target-densityDpi=device-dpi\">";
            }
            else {
                htmlHeader += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
            }

            // Roboto weight 300 is fetched from Google Fonts over http, and the body gets black
            // 12pt text with no margin.
            htmlHeader += "<link href='http://fonts.googleapis.com/css?family=Roboto:300' rel='stylesheet' type='text/css'>" +
                    "<style>" +
                    "body {color: black; margin:0px; font-family: 'Roboto', sans-serif; font-size: 12pt; }" +
                    "p { width: 100%; }" +
                    "</style>" +
                    "</head><body>";


            // The fragment is inserted as is, without escaping, between the header and the closing
            // tags.
            resultValue = htmlHeader + htmlContent + "</body></html>";
        }

        return resultValue;
    }
}
