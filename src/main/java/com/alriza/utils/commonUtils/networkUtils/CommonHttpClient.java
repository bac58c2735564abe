package com.alriza.utils.commonUtils.networkUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonHttpClient {

    /** Wi-Fi, on which a splash ad of unknown checksum is fetched again. */
    public static final int TYPE_WIFI = 6;

    /**
     * TYPE_WIFI on Wi-Fi, 0 without a connection, otherwise the platform's type number plus one.
     */
    public static int checkNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : info.getType() + 1;
    }
}
