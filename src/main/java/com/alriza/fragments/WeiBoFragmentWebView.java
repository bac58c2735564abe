/*
 * Shows a fixed mobile page in a pull-to-refresh WebView, keeping followed links in the same
 * WebView, with a progress dialog that closes when a page finishes and a back key that walks the
 * WebView's history. onCreateView takes the inner WebView from PullToRefreshWebView, loads the
 * page through initData, then installs the key handler. onResume and onPause report the start and
 * end of the page to StatService under the same page name.
 */
package com.alriza.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.alriza.bus.R;

/****
 * 功能：页面跳转的WebView
 */

public class
WeiBoFragmentWebView extends Fragment {
	private View view;
	private LayoutInflater inflater;
	private WebView wb_sina;
	private ProgressDialog proDialog;
	PullToRefreshWebView mPullRefreshWebView;
	final public  int MESSAGETYPE_01 = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		view = inflater.inflate(R.layout.weibo_fragment_webview, null);
		this.inflater = inflater;
		mPullRefreshWebView =(PullToRefreshWebView) view.findViewById(R.id.pull_refresh_webview);
		wb_sina=mPullRefreshWebView.getRefreshableView();
		initData();
		onClickListener();
		return view;
	}

	private void onClickListener() {
		// 设置返回键监听
				wb_sina.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back is consumed only on ACTION_DOWN and only when history exists;
						// returning false otherwise lets the activity handle the key.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& wb_sina.canGoBack()) {
								wb_sina.goBack(); // goBack()表示返回WebView的上一页面
								return true;
							}
						}
						return false;
					}
				});
	}

	private void initData() {
		loadUrl("http://m.weibo.cn/2726254087");
	}
	public void loadUrl(String url) {

		Log.d("Chen","webview path----"+getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
		Log.d("Chen","webview path----"+getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE));
		// Settings are applied on every call, before loading, and a null WebView makes this a
		// no-op. Online, the cache follows normal HTTP rules; offline, cached copies are served
		// even when stale, and the network is used only when no copy exists.
		if (wb_sina != null) {
			WebSettings wSet = wb_sina.getSettings();
			// 支持缓存
			wSet.setJavaScriptEnabled(true);
			wSet.setDomStorageEnabled(true);
			String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			wSet.setAppCachePath(appCacheDir);
			wSet.setAllowFileAccess(true); // 设置可以访问文件
			wSet.setAppCacheEnabled(true);
			if (checkNetwork()) { // 根据网络状况按需加载缓存
				wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			wb_sina.setWebViewClient(new SampleWebViewClient());
			wb_sina.loadUrl(url);
			// Back can cancel the dialog but a touch outside cannot; onPageFinished dismisses it.
			proDialog = ProgressDialog.show(view.getContext(), "",
					"正在加载数据，请稍候...", true, true);
			proDialog.setCanceledOnTouchOutside(false);
			wb_sina.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条不占据空间
		}
	}
	
	
	
	private void findViewById() {
		wb_sina = (WebView) view.findViewById(R.id.wb_sina);
	}
	private class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 设置由自己的应用程序加载URL
			view.loadUrl(url);
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			proDialog.dismiss();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		StatService.onPageStart(getActivity(), "围脖页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "围脖页面");
	}
	
	/**
	 * 检查网络
	 *
	 * @return 有网络 true 否则 false
	 */
	private boolean checkNetwork() {
		// True only when an active network exists and is connected.
		ConnectivityManager conn = (ConnectivityManager) view.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		return (net != null && net.isConnected());
	}

}
