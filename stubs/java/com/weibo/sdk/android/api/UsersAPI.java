package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo SDK's users API (see com.weibo.sdk.android.Weibo): the Weibo server
 * can't be had, so every call answers with an error.
 */
public class UsersAPI {

    public UsersAPI(Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onError(new WeiboException("Weibo API not available here"));
    }
}
