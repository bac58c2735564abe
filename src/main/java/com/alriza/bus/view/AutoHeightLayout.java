package com.alriza.bus.view;

import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * A vertical layout that tells its screen (the context, when it implements the listener) when the
 * soft keyboard opens or closes, and stores the keyboard's height in the default preference
 * EXTRA_DEF_KEYBOARD_HEIGHT so that a panel can take the keyboard's place at the same height.
 */
public class AutoHeightLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface AutoHeightLayoutListener {
        void onKeyboardPop(int height);

        void onKeyboardClose();
    }

    private final int minKeyboardHeight;
    private AutoHeightLayoutListener listener;
    private boolean keyboardPop;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        minKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        if (context instanceof AutoHeightLayoutListener) {
            listener = (AutoHeightLayoutListener) context;
        }
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public boolean isSoftKeyboardPop() {
        return keyboardPop;
    }

    /** The keyboard is what covers the bottom of the window: more than 100dp of it counts. */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int height = getRootView().getHeight() - visible.bottom;
        boolean pop = height > minKeyboardHeight;
        if (pop == keyboardPop) {
            return;
        }
        keyboardPop = pop;
        if (pop) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("EXTRA_DEF_KEYBOARD_HEIGHT", height).apply();
        }
        if (listener != null) {
            if (pop) {
                listener.onKeyboardPop(height);
            } else {
                listener.onKeyboardClose();
            }
        }
    }
}
