package com.weibo.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK (2.x), a sign-in service that can't be had here. No
 * authorisation page opens: every authorize ends as one the user backs out of (onCancel).
 */
public class Weibo {

    public static Weibo getInstance(String appKey, String redirectUrl) {
        return new Weibo();
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        listener.onCancel();
    }
}
