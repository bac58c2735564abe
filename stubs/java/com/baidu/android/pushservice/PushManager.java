package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Push (a push service, not served). It sends and receives nothing: it records
 * what it was told, newest last, and remembers whether work was started.
 */
public class PushManager {

    public static final List<String> RECORDED = new ArrayList<>();
    private static boolean enabled;

    public static void startWork(Context context, int loginType, String apiKey) {
        RECORDED.add("startWork:" + loginType + ":" + apiKey);
        enabled = true;
    }

    public static void stopWork(Context context) {
        RECORDED.add("stopWork");
        enabled = false;
    }

    public static boolean isPushEnabled(Context context) {
        return enabled;
    }
}
