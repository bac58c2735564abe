package com.alriza.utils.ui;

import android.content.Context;

/**
 * Tells a listener of a fling to the left or right.
 */
public class GestureHelper {

    private OnFlingListener listener;

    public GestureHelper(Context context) {
    }

    public void setOnFlingListener(OnFlingListener listener) {
        this.listener = listener;
    }

    public interface OnFlingListener {
        void OnFlingLeft();

        void OnFlingRight();
    }
}
