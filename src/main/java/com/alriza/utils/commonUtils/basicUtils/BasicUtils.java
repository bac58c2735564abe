package com.alriza.utils.commonUtils.basicUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

	/** The message carries the pair in its data; the handlers read it back with getData(). */
	public static void sendMessageHandler(Handler handler, int what, String key, String value) {
		handler.sendMessage(message(handler, what, key, value));
	}

	public static void sendMessageHandler(Handler handler, int what, Bundle data) {
		Message message = handler.obtainMessage(what);
		message.setData(data);
		handler.sendMessage(message);
	}

	public static void sendMessageHandlerDelay(Handler handler, int what, String key, String value, long delayMillis) {
		handler.sendMessageDelayed(message(handler, what, key, value), delayMillis);
	}

	private static Message message(Handler handler, int what, String key, String value) {
		Message message = handler.obtainMessage(what);
		message.getData().putString(key, value);
		return message;
	}
}
