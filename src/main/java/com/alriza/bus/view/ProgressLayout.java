package com.alriza.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alriza.bus.R;

/**
 * Holds a screen's content and shows, in its place, a progress wheel while loading or the child
 * R.id.error_view after a failed load.
 */
public class ProgressLayout extends FrameLayout {

    private ProgressBar progressBar;
    private View errorView;

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Finds the error view among the children and adds the progress wheel; the content shows. */
    public void init() {
        if (progressBar != null) return;
        errorView = findViewById(R.id.error_view);
        progressBar = new ProgressBar(getContext());
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(null);
    }

    public void showProgress(boolean show) {
        init();
        show(show ? progressBar : null);
    }

    public void showError() {
        init();
        show(errorView);
    }

    /** Shows only the given one of the wheel and the error view, with the content when it is null. */
    private void show(View only) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean state = child == progressBar || child == errorView;
            child.setVisibility(only == null ? (state ? GONE : VISIBLE) : (child == only ? VISIBLE : GONE));
        }
    }
}
