package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Push (a push service, not served). It records what it was told, newest last,
 * and remembers whether work was started; startWork answers the bind to the app's receiver as the
 * service does. It sends no notifications (those come from the push server, not rebuilt).
 */
public class PushManager {

    public static final List<String> RECORDED = new ArrayList<>();
    private static boolean enabled;

    public static void startWork(Context context, int loginType, String apiKey) {
        RECORDED.add("startWork:" + loginType + ":" + apiKey);
        enabled = true;
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("appid", apiKey));
    }

    public static void stopWork(Context context) {
        RECORDED.add("stopWork");
        enabled = false;
    }

    public static boolean isPushEnabled(Context context) {
        return enabled;
    }
}
