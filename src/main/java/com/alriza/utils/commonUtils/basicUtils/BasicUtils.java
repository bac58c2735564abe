package com.alriza.utils.commonUtils.basicUtils;

import android.content.Context;
import android.os.Handler;

/**
 * Small helpers of the older version: handler messages, number parsing, the app's version code.
 */
public class BasicUtils {

	public static void sendMessageHandler(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void sendMessageHandlerDelay(Handler handler, int what, long delayMillis) {
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	/** 0 when the text is no number. */
	public static int convertStringToInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
