package com.alriza.push;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alriza.activity.MainActivity;
import com.alriza.fragments.BusNewsFragment;
import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * The push service's results: a successful bind is kept as the "bind_flag" Utils.hasBind reads, and
 * a click on a pushed bus-news notification opens the old MainActivity on the news list.
 */
public class NewsPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bind_flag", "ok").commit();
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		BusNewsFragment.busPush = 1;
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
