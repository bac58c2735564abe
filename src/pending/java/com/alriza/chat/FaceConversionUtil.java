package com.alriza.chat;

import android.content.Context;

/*
 * Placeholder until its issue brings the real file of the same name into the build (see pom.xml,
 * execution "pending"): only the members the old MainActivity and MenuFragment name. Delete it then.
 */
public class FaceConversionUtil {
	private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();

	public static FaceConversionUtil getInstace() {
		return INSTANCE;
	}

	public void getFileText(Context context) {
	}
}
