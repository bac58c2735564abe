/*
 * Checks for a connected active network and, when there is none, offers the system wireless
 * settings in a dialog.
 */
package com.alriza.utils.commonUtils.urlUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class BasicUrlUtils {

    public static boolean checkNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network and one that is not yet connected both count as offline.
        return info != null && info.isConnected();
    }

    /** Whether there is a network; without one the user is offered the network settings. */
    public static boolean checkAndSetNet(final Context context) {
        if (checkNetwork(context)) {
            return true;
        }
        // The dialog needs a context that can show windows, such as an activity.
        new AlertDialog.Builder(context)
                .setTitle("网络未连接")
                .setMessage("当前没有可用的网络，是否打开网络设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returned at once, before the user answers; the caller has to check again after coming
        // back from the settings.
        return false;
    }
}
