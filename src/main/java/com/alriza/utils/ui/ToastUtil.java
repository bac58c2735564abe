/*
 * Shows the text as a long-duration toast on the given context.
 */
package com.alriza.utils.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
