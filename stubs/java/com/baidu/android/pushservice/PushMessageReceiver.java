package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Baidu Push's receiver type (a push service, not served): a BroadcastReceiver that
 * hands each action the push service sends on to the callback the app's receiver overrides: the
 * answer to a bind, and the click on a pushed notification.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction()) && "method_bind".equals(intent.getStringExtra("method"))) {
            onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("appid"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
        } else if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        }
    }
}
