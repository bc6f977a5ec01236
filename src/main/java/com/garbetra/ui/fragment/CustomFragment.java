/*
 * Shows one server-defined custom page: builds the request from the "id" argument, fetches a
 * CustomResult asynchronously, and turns the first result's content items into child views of the
 * container in the order they arrive. Headings, lists, quotes and text are markdown turned into
 * HTML and then into styled, link-clickable TextView text; images load via AQuery; videos are
 * embedded HTML shown in VideoEnabledWebViews that can toggle the activity into fullscreen. The
 * video WebViews are kept in mWebViews so onPause can blank, detach and destroy them.
 */
package com.garbetra.ui.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.CustomResult;
import com.garbetra.lib.api.client.model.customPage.AbstractType;
import com.garbetra.lib.api.client.model.customPage.Custom;
import com.garbetra.lib.api.client.model.customPage.HeadingType;
import com.garbetra.lib.api.client.model.customPage.ImageType;
import com.garbetra.lib.api.client.model.customPage.ListType;
import com.garbetra.lib.api.client.model.customPage.QuoteType;
import com.garbetra.lib.api.client.model.customPage.TextType;
import com.garbetra.lib.api.client.model.customPage.Video;
import com.garbetra.lib.api.client.model.customPage.VideoType;
import com.garbetra.lib.api.client.model.customPage.video.VideoInfo;
import com.garbetra.ui.widget.ScaleImageView;
import com.garbetra.util.wv.VideoEnabledWebChromeClient;
import com.garbetra.util.wv.VideoEnabledWebView;
import com.commonsware.cwac.anddown.AndDown;

import java.util.ArrayList;
import java.util.List;

public class CustomFragment extends Fragment implements RequestListener<CustomResult> {

    /**
     * HTML page template built once in the static block at the end of the class; its {VIDEO_TAG}
     * placeholder is replaced by each video's embed HTML before loading.
     */
    private static final String VIDEO_HTML;
    /**
     * Holds the video WebViews this fragment has shown since the last pause, so onPause can stop,
     * detach and destroy them. Views hidden because they have no video info are never added here.
     */
    private final List<WebView> mWebViews = new ArrayList<WebView>();
    /**
     * Container that fillContent appends component views to, in the order of the page data.
     */
    private ViewGroup mContent;
    /**
     * Markdown converter shared by every text-based component builder; created in onCreateView
     * before loadCustomPage, so it exists before any result arrives.
     */
    private AndDown mConverter;

    /**
     * The three views below are handed to each VideoEnabledWebChromeClient, which switches between
     * the normal page layout and the fullscreen video layout.
     */
    private View mNonVideoLayout;
    private ViewGroup mVideoLayout;
    private View mLoadingView;
    private VideoEnabledWebChromeClient mWebChromeClient;
    private ProgressBar mProgressBar;

    /**
     * Create a new instance of CustomFragment, providing "id"
     * as an argument.
     */
    public static CustomFragment newInstance(long id) {
        CustomFragment f = new CustomFragment();

        Bundle args = new Bundle();
        args.putLong("id", id);
        f.setArguments(args);

        return f;
    }

    /**
     * @return The current item's ID.
     */
    public long getShownId() {
        // Falls back to 0 when no arguments were set; a Bundle also returns 0 when the key is
        // missing.
        return getArguments() != null ? getArguments().getLong("id") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mConverter = new AndDown();

        mNonVideoLayout = rootView.findViewById(R.id.nonVideoLayout);
        mVideoLayout = (ViewGroup) rootView.findViewById(R.id.videoLayout);
        // Inflated with no parent because it is not placed in the page; the chrome client shows it
        // while a fullscreen video loads.
        mLoadingView = inflater.inflate(R.layout.view_loading_video, null);
        mContent = (ViewGroup) rootView.findViewById(R.id.container);
        // The request starts on every onCreateView, so a recreated view fetches the page again
        // instead of reusing earlier content.
        loadCustomPage();

        return rootView;
    }

    @Override
    public void onPause() {
        // Releases every video WebView: blanking the page stops playback, the view is removed from
        // its parent, then destroyed. Failures for a single view are swallowed so the rest are
        // still released, and the list is emptied afterwards.
        if (!mWebViews.isEmpty()) {
            for(WebView webView : mWebViews) {
                try {
                    ViewGroup parent = (ViewGroup) webView.getParent();

                    webView.loadUrl("about:blank");
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.destroy();
                } catch (Exception e) {
                    // ignored
                }
            }
            mWebViews.clear();
        }

        super.onPause();
    }

    private void loadCustomPage() {
        // Only the shown id is set on the request; the result comes back through onSuccess, onFail
        // or onCancel on this fragment.
        ClientRequest<CustomResult> request = new ClientRequest.Builder<CustomResult>(CustomResult.class)
                .id(getShownId())
                .create();

        request.setRequestListener(this);
        request.asyncGet();
    }

    private void fillContent(Custom custom) {
        // A null activity means the fragment is no longer attached; the callback is then dropped
        // and the inflater below could not be built.
        if (custom == null || getActivity() == null)
            return;

        mProgressBar.setVisibility(View.GONE);
        // The activity title comes from the page, and it is set even when the page has no items.
        getActivity().setTitle(custom.getTitle());

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View componentView;
        List<AbstractType<?>> items = custom.getData();
        if (items == null)
            return;

        // Each item is dispatched on its runtime type to the matching overload; items of any other
        // type give a null view and are skipped without stopping the loop.
        for (AbstractType<?> item : items) {
            componentView = null;
            if (item instanceof HeadingType) {
                componentView = buildComponentView(inflater, mContent, (HeadingType) item);
            } else if (item instanceof  ImageType) {
                componentView = buildComponentView(inflater, mContent, (ImageType) item);
            } else if (item instanceof ListType) {
                componentView = buildComponentView(inflater, mContent, (ListType) item);
            } else if (item instanceof QuoteType) {
                componentView = buildComponentView(inflater, mContent, (QuoteType) item);
            } else if (item instanceof TextType) {
                componentView = buildComponentView(inflater, mContent, (TextType) item);
            } else if (item instanceof VideoType) {
                componentView = buildComponentView(inflater, mContent, (VideoType) item);
            }

            if (componentView != null)
                mContent.addView(componentView);
        }
    }

    private View buildComponentView(LayoutInflater inflater, ViewGroup parent, HeadingType headingType) {
        TextView view = (TextView) inflater.inflate(R.layout.custom_page_heading, parent, false);
        String markdown = headingType.getData().getText();
        // Html.fromHtml ignores raw newlines, so they become <br> first; the paragraph tags are
        // then removed so the heading has no paragraph spacing.
        String html = mConverter.markdownToHtml(markdown.trim());
        view.setText(Html.fromHtml(html.trim()
                .replaceAll("\\n", "<br>")
                .replaceAll("<p>", "")
                .replaceAll("</p>", "")));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    private View buildComponentView(LayoutInflater inflater, ViewGroup parent, ImageType imageType) {
        ScaleImageView view = (ScaleImageView) inflater.inflate(R.layout.custom_page_image, parent, false);
        // android-query 0.25.9 reads its cache policy, unset until id() resets the query.
        new AQuery(view).id(view).image(imageType.getData().getFile().getUrl(), true, true);
        return view;
    }

    private View buildComponentView(LayoutInflater inflater, ViewGroup parent, ListType listType) {
        TextView textView = (TextView) inflater.inflate(R.layout.custom_page_list, parent, false);
        String markdown = listType.getData().getText();
        String cooked = mConverter.markdownToHtml(markdown);

        Log.d("Custom", cooked);

        textView.setText(Html.fromHtml(cooked
                .replaceAll("<ul>", "")
                .replaceAll("</ul>", "")
                .replaceAll("(<li>(.+)</li>)", "\u2022 $2")
                .trim()
                .replaceAll("\\n", "<br>")));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    private View buildComponentView(LayoutInflater inflater, ViewGroup parent, QuoteType quoteType) {
        View view = inflater.inflate(R.layout.custom_page_quote, parent, false);
        String markdown = quoteType.getData().getText();
        // Every "> " sequence is removed before conversion, so the quote markers do not reach the
        // converter and only the quoted text is rendered; the citation is shown separately below.
        String html = mConverter.markdownToHtml(markdown
                .replaceAll("> ", "")
                .trim());
        html = html.trim().replaceAll("\\n", "<br>");

        TextView text = (TextView) view.findViewById(R.id.tw_feed_text);
        text.setText(Html.fromHtml(html
                .replaceAll("<p>", "")
                .replaceAll("</p>", "")));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        TextView cite = (TextView) view.findViewById(R.id.cite);
        cite.setText(quoteType.getData().getCite().trim());

        return view;
    }

    private View buildComponentView(LayoutInflater inflater, ViewGroup parent, TextType textType) {
        TextView view = (TextView) inflater.inflate(R.layout.custom_page_text, parent, false);
        String markdown = textType.getData().getText();
        // Traced for converter output "<p>Hi</p>\n<p>There</p>": paragraphs become
        // "Hi\n\n\nThere\n\n", trimming drops the tail, runs of two or more newlines collapse to
        // "\n\n", and the result "Hi<br><br>There" shows one blank line between paragraphs.
        view.setText(Html.fromHtml(mConverter.markdownToHtml(markdown
                .trim())
                .replaceAll("(<p>(.+)</p>)", "$2\n\n")
                .trim()
                .replaceAll("(\\n){2,}", "\n\n")
                .replaceAll("\\n", "<br>")));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    private View buildComponentView(LayoutInflater inflater, ViewGroup parent, VideoType videoType) {
        final VideoEnabledWebView webView = (VideoEnabledWebView) inflater.inflate(R.layout.custom_page_video, parent, false);

        Video video = videoType.getData();
        VideoInfo videoInfo = video.getVideoInfo();
        // A video without info still returns its view, hidden, and it is not added to mWebViews.
        if (videoInfo == null) {
            webView.setVisibility(View.GONE);
            return webView;
        }

        // Each video gets its own chrome client, but the field keeps only the one built most
        // recently.
        mWebChromeClient = new VideoEnabledWebChromeClient(mNonVideoLayout, mVideoLayout, mLoadingView, webView);
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen sets the fullscreen and keep-screen-on window flags, dims
                // the system bars where supported, unlocks orientation and hides the action bar.
                // Leaving clears both flags, restores the system bars, locks portrait and shows
                // the action bar again. The cast requires the host activity to be an
                // ActionBarActivity.
                ActionBarActivity activity = (ActionBarActivity) getActivity();

                if (fullscreen) {
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    activity.getSupportActionBar().hide();
                }
                else
                {
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    activity.getSupportActionBar().show();
                }

            }
        });
        webView.setWebChromeClient(mWebChromeClient);
        // Returning true for every URL keeps the WebView on the loaded embed: a link clicked
        // inside the player does not navigate the view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        // The fixed mobile user agent, wide viewport and overview mode make the embed lay out at
        // page width inside the WebView.
        webView.getSettings().setUserAgentString("Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // These two settings are applied only below API 18; the build suppresses the inspection
        // warnings for them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection all
            webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            //noinspection all
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // The video is scaled to the full display width and its height follows the aspect ratio:
        // with a 1080 px display and a 640x360 video, factor = 1.6875 and h = ceil(360 * 1.6875) =
        // ceil(607.5) = 608.
        float viewWidth = getResources().getDisplayMetrics().widthPixels;
        float videoWidth = videoInfo.getWidth();
        float factor = viewWidth / videoWidth;
        int h = (int) Math.ceil(videoInfo.getHeight() * factor);
        String html = videoInfo.getHtml();
        // Every width and height attribute in the embed HTML, in single or double quotes, is
        // rewritten with the scaled size, so the player fills the WebView that is sized to match
        // below.
        html = html.replaceAll("width=(\"|')(\\d+)(\"|')", "width=\"" + (int)(viewWidth) + "\"");
        html = html.replaceAll("height=(\"|')(\\d+)(\"|')", "height=\"" + h + "\"");

        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        lp.width = (int)viewWidth;
        lp.height = h;

        webView.setLayoutParams(lp);
        // The page loads from a string with a fixed base URL, so relative paths and origin checks
        // in the embed resolve against that host.
        webView.loadDataWithBaseURL("http://www.youtube.com", VIDEO_HTML.replace("{VIDEO_TAG}", html), "text/html", null, null);

        // Registered only after loading, so onPause releases every video view that actually loaded
        // content.
        mWebViews.add(webView);

        return webView;
    }

    @Override
    public void onSuccess(final CustomResult result) {
        // A result not marked successful ends silently, with no toast and with the progress bar
        // still showing.
        if (!result.isSuccess())
            return;

        List<Custom> results = result.getResults();
        if (results == null || results.isEmpty())
            return;

        // Only the first Custom in the results is rendered; any further ones are ignored.
        fillContent(result.getResults().get(0));
    }

    @Override
    public void onFail(Throwable th) {
        // Skipped when detached; otherwise the spinner is hidden and a short error toast is shown.
        if (getActivity() == null) return;
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.something_wrong_happened_try_again_later, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {

    }

    static {
        StringBuilder temp = new StringBuilder();

        // The viewport meta tag depends on the API level: below KitKat it uses device width and
        // device dpi, on KitKat and above the other variant. Body margin is zeroed so the embed
        // fits the sized WebView exactly.
        temp.append("<!DOCTYPE html>\n")
            .append("<html>\n")
            .append("<head>")
            .append((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? "<meta name=\"viewport\" content=\"width=device-width, target-densityDpi=device-dpi\">" : "<meta name=\"viewport\" content=\"width=device-height, user-scalable=yes\">")
            .append("<style>")
            .append("body {margin: 0;}")
            .append("</style>")
            .append("</head>\n")
            .append("<body>{VIDEO_TAG}</body>")
            .append("</html>");

        VIDEO_HTML = temp.toString();
    }

}
