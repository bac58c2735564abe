package com.alriza.nfc;

public final class Util {

	/** The number in text, or def when it is none. */
	public static int parseInt(String text, int radix, int def) {
		try {
			return Integer.parseInt(text.trim(), radix);
		} catch (Exception e) {
			return def;
		}
	}
}
