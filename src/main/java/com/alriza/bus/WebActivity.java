/*
 * Shows a web page in a WebView under a given title, optionally painting the action bar and status
 * bar. Callers start it through one of the launche methods, which pack title, url and, in the
 * colored form, color and status_bar_color into the intent; onCreate reads them back, sets up the
 * WebView and a progress bar, then loads the URL. Back first walks back through the page history
 * and only closes the screen once none is left.
 */
package com.alriza.bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页：标题栏显示标题，可带标题栏和状态栏的颜色(便民卡片的底色)
 */
public class WebActivity extends BaseActivity {

    /**
     * Held as a field so onBackPressed can check and walk its history.
     */
    private WebView webView;

    public static void launche(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url));
    }

    /**
     * Both colors are packed ARGB ints, used as given.
     */
    public static void launche(Context context, String title, String url, int color, int statusBarColor) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url)
                .putExtra("color", color).putExtra("status_bar_color", statusBarColor));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(intent.getStringExtra("title"));
        // The status bar is tinted only when "color" is present; a missing status_bar_color reads
        // as 0.
        if (intent.hasExtra("color")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(intent.getIntExtra("color", 0)));
            // Window.setStatusBarColor exists only from Lollipop (API 21); older devices keep the
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(intent.getIntExtra("status_bar_color", 0));
            }
        }
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links open inside this WebView rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while loading and disappears once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * 先在网页里后退，退到第一页再关闭
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
