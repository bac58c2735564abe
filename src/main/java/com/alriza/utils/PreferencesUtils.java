package com.alriza.utils;

import android.content.Context;

/**
 * Reads and writes one value of a named preferences file.
 */
public class PreferencesUtils {

	public static int getInt(Context context, String prefsName, String key, int defaultValue) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String prefsName, String key, int value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
