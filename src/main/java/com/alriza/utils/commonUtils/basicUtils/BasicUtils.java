package com.alriza.utils.commonUtils.basicUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alriza.utils.commonUtils.logUtils.Logs;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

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

	/** The pair goes in the message's data, where the handler reads it by its key. */
	public static void sendMessageHandler(Handler handler, int what, String key, String value) {
		handler.sendMessage(message(handler, what, key, value));
	}

	public static void sendMessageHandlerDelay(Handler handler, int what, String key, String value, long delayMillis) {
		handler.sendMessageDelayed(message(handler, what, key, value), delayMillis);
	}

	private static Message message(Handler handler, int what, String key, String value) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString(key, value);
		msg.setData(data);
		return msg;
	}

	/** 0 when the text is no number. */
	public static long convertStringToLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number in the pattern of java.text.DecimalFormat, e.g. "00000" pads with zeros. */
	public static String formatNumber(String number, String pattern) {
		return new DecimalFormat(pattern).format(convertStringToLong(number));
	}

	public static void iterateHashMap(HashMap<String, String> map, String tag) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Logs.d(tag + " " + entry.getKey() + "=" + entry.getValue());
		}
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

	public static void sendMessageHandler(Handler handler, int what, Bundle data) {
		Message message = handler.obtainMessage(what);
		message.setData(data);
		handler.sendMessage(message);
	}

}
