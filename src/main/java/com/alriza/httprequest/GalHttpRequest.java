package com.alriza.httprequest;

import android.content.Context;

import com.alriza.utils.commonUtils.urlUtils.HttpUtils;

/**
 * An HTTP request helper. The chat classes only declare fields of this type; GetMessageService
 * makes one GET with it, whose text (or "net_error") it hands on to HttpUtils.
 */
public class GalHttpRequest {
	private final String url;

	private GalHttpRequest(String url) {
		this.url = url;
	}

	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(url);
	}

	public String startSyncRequestString() {
		return HttpUtils.getResponseFromGetUrl(url, "", "");
	}
}
