package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's access token (see Weibo): a token and the time it expires.
 */
public class Oauth2AccessToken {
    private String token = "";
    private long expiresTime;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** Seconds from now, as the authorisation reply gives them. */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && !expiresIn.equals("0")) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && !token.equals("") && System.currentTimeMillis() < expiresTime;
    }
}
