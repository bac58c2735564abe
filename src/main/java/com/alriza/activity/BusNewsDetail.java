/*
 * Displays one news item in a WebView, chosen by the "id" extra of the launching intent. onCreate
 * sets up the action bar, binds the WebView and calls initData. initData configures cache
 * settings, JavaScript and a gbk default encoding, sends downloads to an external viewer and loads
 * the page. The back arrow finishes the activity, and onResume and onPause report the page to
 * StatService under one page name.
 */
package com.alriza.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.bus.R;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.moduleUtils.SampleWebViewClient;
import com.alriza.utils.commonUtils.moduleUtils.WebViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BusNewsDetail extends SherlockActivity {

	private ProgressDialog proDialog;

	/**
	 * Bound in findViewById; initData and the timer task both read it, so findViewById must run
	 * first.
	 */
	private WebView wb_busDetail;

	public final int MESSAGETYPE_01 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_news_detail);
		setActionBar();
		findViewById();
		initData();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every touch event straight to the default dispatch.
		return super.dispatchTouchEvent(ev);
	}

	private void setActionBar() {
		getSupportActionBar().setTitle("详情");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayOptions(0,
				ActionBar.DISPLAY_HOME_AS_UP);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.nav_bg));
		getSupportActionBar().setIcon(R.drawable.nav_btn_back);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;

		}
		return returnValue;

	}

	private void findViewById() {
		wb_busDetail = (WebView) findViewById(R.id.wb_busDetail);

	}

	private void initData() {

		// A private app directory named cache, passed to WebViewUtils as the cache path for the
		// returned settings.
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		WebSettings wSet = WebViewUtils.getWebSettings(wb_busDetail,
				appCacheDir);

		// 启动JS功能 WebView
		wSet.setJavaScriptEnabled(true);
		// 乱码解决
		wSet.setDefaultTextEncodingName("gbk");

		try {
			if (!proDialog.isShowing()) {
				proDialog = ProgressDialog.show(this, "", "正在加载数据，请稍候...",
						true, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(e, "");
		}
		// The extras must exist and hold a "state" string; otherwise the equals call below throws.
		Bundle bundle = this.getIntent().getExtras();

		wb_busDetail.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The WebView does not handle downloads itself; the URL goes to whatever activity
				// handles ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});

		// Both branches build the same address from the "id" extra, so "push" and every other
		// state load the same page.
		if (bundle.getString("state").equals("push")) {
			wb_busDetail.loadUrl("http://transit.citynews.example/api/news.php?a=view&id="
					+ bundle.getString("id"));
		} else {
			wb_busDetail.loadUrl("http://transit.citynews.example/api/news.php?a=view&id="
					+ bundle.getString("id"));

		}

		// WebView加载web资源
		wb_busDetail.setWebViewClient(new SampleWebViewClient());
		// loadUrl returns before the page finishes, so any dialog shown here is dismissed right
		// after loading starts.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}

	}

	/**
	 * 等待页面加载完成后关闭加载对话框
	 */
	Timer timer = new Timer();
	/**
	 * Polls the WebView's progress once a second on the timer's thread and dismisses the dialog
	 * when progress reaches 100. It runs only if scheduled on timer.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			while (wb_busDetail.getProgress() != 100)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			proDialog.dismiss();
		}
	};

	/**
	 * 百度移动统计，放置在每个Activity的onResume函数中
	 * 
	 */
	public void onResume() {
		// A real lifecycle override, so super is called first. The page name must match the one
		// passed to onPageEnd for the two to pair up.
		super.onResume();
		StatService.onPageStart(this, "新闻详情页面");
	}

	/**
	 * 百度移动统计，放置在每个Activity的onPause函数中
	 * 
	 */
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "新闻详情页面");

	}

}
