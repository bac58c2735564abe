/*
 * Loads a web page whose address and title arrive as intent extras, after adding query parameters
 * built from encrypted "socialDate" preference values and the device ID. onCreate sets the title,
 * configures the WebView, builds and loads the URL, and then installs Back handling that walks the
 * page history before closing. Links open inside the WebView, except tel: links, which go to the
 * dialer.
 */
package com.alriza.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alriza.bus.R;
import com.alriza.utils.ActivityUtils;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.moduleUtils.SampleWebViewClient;
import com.alriza.utils.commonUtils.moduleUtils.WebViewUtils;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class RealtimeAdWebview extends SherlockActivity {
	WebView adWebView;
	String url = "";
	String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtime_bus_ad);

		adWebView = (WebView) findViewById(R.id.realtimeAdWebview);
		// The launching intent must carry an extras bundle, because getExtras() returns null
		// without one and these reads would throw.
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");
		adWebView.setVisibility(View.VISIBLE);

		setActionBar();


		String appCachePath = getApplicationContext()
				.getDir("cache", MODE_PRIVATE).getPath();
		WebViewUtils.getWebSettings(adWebView, appCachePath);
		adWebView.setWebViewClient(new SamplesWebViewClient());

		SharedPreferences sharedPreferences = getSharedPreferences(
				"socialDate", MODE_PRIVATE);
		String pdString = sharedPreferences.getString("pduserid", "");
		String typeString = sharedPreferences.getString("switchType", "");

		// All parameter building shares this try. The first exception, such as a failed decrypt or
		// a refused device ID call, stops further appending and is only logged. The page still
		// loads with whatever was added before it.
		try {
			pdString = TripleDESTest.decrypts(pdString);
			if (url.contains("?")) {
				if (pdString != null && !pdString.equals("")&&!pdString.equals("net_error")) {
					url += "&pdid=" + pdString;
				}
			} else {
				if (pdString != null && !pdString.equals("")&&!pdString.equals("net_error")) {
					url += "?pdid=" + pdString;
				}
			}

			TelephonyManager telephonyM = (TelephonyManager) RealtimeAdWebview.this
					.getSystemService(TELEPHONY_SERVICE);
			String imei = telephonyM.getDeviceId();
			// start the query string here if no parameter was added yet
			url += (url.contains("?") ? "&" : "?") + "uid=" + imei;

			// The decrypted type picks which stored profile fields are sent. Any other value keeps
			// loginType "Pidan" with an empty nickname and avatar.
			typeString = TripleDESTest.decrypts(typeString);

			String imageString = "";
			String nameString = "";
			String loginType="Pidan";
			if (typeString.equals("weibo")) {
				imageString = sharedPreferences.getString("imageurlHd", "");
				nameString = sharedPreferences.getString("usersname", "");
				// A decrypt failure is caught here, so the URL is still finished. loginType then
				// stays "Pidan", and both fields keep whatever they held when the exception hit.
				try {
					imageString = TripleDESTest.decrypts(imageString);
					nameString = TripleDESTest.decrypts(nameString);
					Logs.d("imageString------" + imageString + "   "
							+ nameString);
					loginType="Weibo";
				} catch (Exception e) {
					Logs.e(e, "");
				}

			}
			else if(typeString.equals("tencent")){
				imageString = sharedPreferences.getString("tencentImageUrl1", "");
				nameString = sharedPreferences.getString("tencentUserName", "");
				try{
					imageString = TripleDESTest.decrypts(imageString);
					nameString = TripleDESTest.decrypts(nameString);
					Logs.d("imageString------" + imageString + "    "
							+ nameString);
					loginType="QQ";
				}catch (Exception e) {
					Logs.e(e, "");
				}
				
			}
			else if(typeString.equals("qd")){
				
				// This login type sends only a nickname, read from "userid"; the avatar stays
				// empty.
				nameString = sharedPreferences.getString("userid", "");
				try{
					
					nameString = TripleDESTest.decrypts(nameString);
					Logs.d("imageString------    " + nameString);
					loginType="CLUB";
				}catch (Exception e) {
					Logs.e(e, "");
				}
				
			}
			// This always starts with "&", because uid has already opened the query. Both values
			// are URL-encoded as UTF-8, so a nickname "a b" is sent as "a+b".
			url += "&logintype="
					+ loginType
					+ "&nickname="
					+ URLEncoder.encode(nameString, "UTF-8")
					+ "&avatar="
					+ URLEncoder.encode(imageString, "UTF-8");
		} catch (Exception e) {
			Logs.e(e, "");
		}

		Logs.d("url----" + url);
		adWebView.loadUrl(url);
		onClickListener();
	}

	/**
	 * Back is handled on ACTION_DOWN only, and returning true consumes it. Every other key returns
	 * false, so normal handling goes on.
	 */
	private void onClickListener() {
		adWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						Logs.d(adWebView.canGoBack() + " if can");
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& adWebView.canGoBack()) {
						adWebView.goBack();
						return true;

					} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						RealtimeAdWebview.this.finish();
						return true;
					}
				}
				return false;
			}

		});
	}

	class SamplesWebViewClient extends SampleWebViewClient {
		/**
		 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		 * Returning true for every URL keeps all other links inside this WebView through loadUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				RealtimeAdWebview.this.startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

	}

	/**
	 * A non-empty title is URL-decoded, so "Bus+News" shows as "Bus News". A null or empty title,
	 * or an encoding error, falls back to the fixed default title.
	 */
	private void setActionBar() {
		Logs.d("title---" + title);
		if (title != null && !title.equals("")) {
			try {
				title = URLDecoder.decode(title, "UTF-8");
				ActivityUtils.setActionBar(this, title);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Logs.e(e, "");
				ActivityUtils.setActionBar(this, "广告");
			} catch (IllegalArgumentException e) {
				// a title that was not URL-encoded (a bare '%') is shown as it came
				ActivityUtils.setActionBar(this, title);
			}
		} else {
			ActivityUtils.setActionBar(this, "广告");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The action bar home button closes the activity; other items go to the superclass, whose
		// result is returned.
		case android.R.id.home:
			this.finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


}
