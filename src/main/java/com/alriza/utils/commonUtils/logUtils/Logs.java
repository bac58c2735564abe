/*
 * Each call forwards to S: d, i and traceStack to S.i, the e methods to S.e. The two-argument
 * forms join tag and message differently: d puts ": " between them, e(message, tag) nothing.
 */
package com.alriza.utils.commonUtils.logUtils;

import com.alriza.bus.util.S;

/**
 * The older version's log calls, handed on to the program's log, com.alriza.bus.util.S.
 */
public class Logs {

	public static void d(String message) {
		S.i(message);
	}

	public static void traceStack() {
		S.i(new Throwable());
	}

	public static void e(String message) {
		S.e(message);
	}

	public static void i(String message) {
		S.i(message);
	}

	public static void e(String message, String tag) {
		S.e(tag + message);
	}

	public static void e(Throwable e, String message) {
		S.e(message + e);
	}

	public static void d(String tag, String message) {
		S.i(tag + ": " + message);
	}
}
