/*
 * A Handler base that keeps its context only through a weak reference. It forwards messages to
 * onMessage only while that context has not been garbage collected.
 */
package com.alriza.bus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 防止因用Handler造成Activity对象没有被释放而造成内存泄漏
 */
 public abstract class WRHandler extends Handler {


    private WeakReference<Context> mActivityRef = null;

    public WRHandler(Context context) {
        mActivityRef = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the context is collected, messages are dropped silently. The Handler still uses the
        // looper of the thread that constructed it, as the no-argument Handler constructor
        // requires.
        if (mActivityRef.get() != null) {
            onMessage(msg);
        }
    }

    public abstract void onMessage(Message msg);

}
