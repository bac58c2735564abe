/*
 * Any URL the WebView is asked to open is loaded into the same view and reported as handled.
 */
package com.alriza.utils.commonUtils.moduleUtils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link inside the WebView.
 */
public class SampleWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
