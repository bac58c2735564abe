/*
 * Shows an ad page in a WebView and hides or shows this fragment based on what the page reports.
 * The page talks back through the ScriptInterface bridge, exposed as window.Script. After each
 * page load, the page's getAdList() result goes to getADList: zero hides the fragment, and any
 * other value shows it. A load error or the close button also hides it. A tapped link is not
 * followed. Its URL is stored in adUrl, and the page's getTitle(url) result is sent to showHTML,
 * which opens WebActivity with that title and the stored URL.
 */
package com.alriza.bus.fragment.tab1;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alriza.bus.WebActivity;
import com.alriza.bus.util.S;

public class ADFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    /**
     * Stays null until the first onPageFinished; getResult treats null as false.
     */
    private Boolean isLoaded;

    /**
     * Written in shouldOverrideUrlLoading before the bridge call that reads it in showHTML.
     */
    private String adUrl = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.alriza.bus.R.layout.fragment_ad, container, false);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.alriza.bus.R.id.iv_close).setOnClickListener(this);
        webView = (WebView) view.findViewById(com.alriza.bus.R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Page scripts reach showHTML and getADList through the name "Script".
        webView.addJavascriptInterface(new ScriptInterface(), "Script");
        // 启用javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//先确保从网络加载
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        // This later call overrides the earlier setUseWideViewPort(true), so the wide viewport
        // ends up off.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        try {
            // Appends a fixed token and the app's versionName to the default agent string.
            String userAgent = webSettings.getUserAgentString() + " QDBus/" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            webSettings.setUserAgentString(userAgent);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the default user agent is kept.
            e.printStackTrace();
        }

        // 当有请求时使用WebView打开
        webView.setWebViewClient(new WebViewClient() {

            @Override

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // This overload can fire for subresource requests too, so any failed request hides
                // the ad.
                hide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                adUrl = url;
                // 转义后再拼入脚本，防止链接中的引号破坏脚本
                String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
                view.loadUrl("javascript:window.Script.showHTML(getTitle('" + escapedUrl + "'));");
                // Returning true keeps the WebView from navigating; the URL is handled only
                // through the bridge call.
                return true;
            }

            // 页面加载完成后查询广告列表
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Passes the page's ad count to getADList, which hides the fragment on 0 and shows
                // it otherwise.
                view.loadUrl("javascript:window.Script.getADList(getAdList());");
                isLoaded = true;

            }
        });
        webView.loadUrl("https://ads.example/api/ad.php?a=html&type=4&os=android");

    }


    private void hide() {
        // Commits only while visible, and any exception from the transaction goes to S.i instead
        // of propagating.
        if (isVisible()) {
            try {
                getFragmentManager().beginTransaction()
                        .hide(ADFragment.this)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                S.i(e);
            }
        }
    }

    private void show() {
        // isAdded guards the fragment manager lookup, and isHidden skips a transaction when
        // already shown.
        if (isAdded() && isHidden()) {
            getFragmentManager().beginTransaction()
                    .show(ADFragment.this)
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void onClick(View v) {
        // The fragment is only hidden, not removed, so a later getADList call can still show it
        // again.
        if (v.getId() == com.alriza.bus.R.id.iv_close) {
            getFragmentManager().beginTransaction()
                    .hide(ADFragment.this)
                    .commitAllowingStateLoss();
        }
    }

    public boolean getResult() {
        return Boolean.TRUE.equals(isLoaded);
    }

    class ScriptInterface {
        @JavascriptInterface
        public void showHTML(String title) {
            // Uses the adUrl saved by the last intercepted link, paired with the title the page
            // computed for it.
            WebActivity.launche(getContext(), title, adUrl);
        }

        @JavascriptInterface
        public void getADList(int arg) {
            // A 0 while detached falls to show(), which does nothing because its own isAdded check
            // fails.
            if (arg == 0 && isAdded()) {
                hide();
            } else {
                show();
            }

        }


    }


}
