/*
 * Standard Base64 of the bytes on one line, since NO_WRAP adds no line breaks.
 */
package com.alriza.utils.commonUtils.urlUtils;

public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
