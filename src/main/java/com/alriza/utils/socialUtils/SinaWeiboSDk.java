package com.alriza.utils.socialUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * Weibo login, with no layout of its own: authorises at once, keeps the token in accessToken and
 * in prefs "socialDate" (weiboAccessToken, weiboExpires_in in epoch ms, user_sns_id, switchType
 * "weibo" encrypted), then closes; the name and avatar are fetched by their readers.
 */
public class SinaWeiboSDk extends Activity {
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";
	public static Oauth2AccessToken accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Weibo.getInstance(APP_KEY, REDIRECT_URL).authorize(this, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				accessToken = new Oauth2AccessToken();
				accessToken.setToken(values.getString("access_token"));
				accessToken.setExpiresIn(values.getString("expires_in"));
				SharedPreferences.Editor sharedDate = getSharedPreferences("socialDate", Context.MODE_PRIVATE).edit();
				sharedDate.putString("weiboAccessToken", accessToken.getToken());
				sharedDate.putString("weiboExpires_in", accessToken.getExpiresTime() + "");
				sharedDate.putString("user_sns_id", values.getString("uid"));
				try {
					sharedDate.putString("switchType", TripleDESTest.encrypts("weibo"));
				} catch (Exception e) {
					Logs.e(e, "");
				}
				sharedDate.commit();
				finish();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Logs.e(e, "");
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}
}
