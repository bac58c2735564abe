package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Mobile Statistics (an analytics service, not served). It sends nothing: it only
 * records what it was told, newest last, as "kind:name[:label]".
 */
public class StatService {

    public static final List<String> RECORDED = new ArrayList<>();

    public static void onResume(Context context) {
        RECORDED.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        RECORDED.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String page) {
        RECORDED.add("pageStart:" + page);
    }

    public static void onPageEnd(Context context, String page) {
        RECORDED.add("pageEnd:" + page);
    }

    public static void onEvent(Context context, String id, String label) {
        RECORDED.add("event:" + id + ":" + label);
    }
}
