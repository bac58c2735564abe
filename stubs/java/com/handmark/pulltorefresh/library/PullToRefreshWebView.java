package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Stand-in for Chris Banes' Android-PullToRefresh PullToRefreshWebView (not served): a frame
 * holding the WebView that getRefreshableView gives.
 */
public class PullToRefreshWebView extends FrameLayout {
    private final WebView webView;

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getRefreshableView() {
        return webView;
    }
}
