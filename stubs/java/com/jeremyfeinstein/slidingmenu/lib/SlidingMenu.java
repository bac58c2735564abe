/*
 * The menu opens and closes at once, with no slide animation and no content following the finger
 * as in the library. A swipe counts only when the finger is lifted after moving right past the
 * touch slop.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served): a content view above a behind (menu) view.
 * Showing the menu moves the content right by the behind width; a swipe from the left margin (or
 * anywhere, by touch mode) opens it, a tap on the moved content closes it. OnClosedListener hears
 * each close.
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private View menu;
    private View content;
    private int behindWidth;
    private boolean showing;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private Drawable shadow;
    private int shadowWidth;
    private OnClosedListener closedListener;
    private float downX;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, 0, new LayoutParams(behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setVisibility(showing ? VISIBLE : INVISIBLE);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setTranslationX(showing ? behindWidth : 0);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
            menu.requestLayout();
        }
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu() {
        if (showing || menu == null) {
            return;
        }
        showing = true;
        menu.setVisibility(VISIBLE);
        if (content != null) {
            content.setTranslationX(behindWidth);
        }
        invalidate();
    }

    public void showContent() {
        if (!showing) {
            return;
        }
        showing = false;
        if (content != null) {
            content.setTranslationX(0);
        }
        menu.setVisibility(INVISIBLE);
        invalidate();
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private boolean canOpenFrom(float x) {
        float margin = 48 * getResources().getDisplayMetrics().density;
        return slidingEnabled && (touchModeAbove == TOUCHMODE_FULLSCREEN
                || (touchModeAbove == TOUCHMODE_MARGIN && x < margin));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = showing ? downX >= behindWidth : canOpenFrom(downX);
                return showing && tracking;
            case MotionEvent.ACTION_MOVE:
                return tracking && !showing
                        && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            if (showing) {
                // Any release that began on the moved content closes the menu, tap or drag alike,
                // whereas the library lets a drag slide it back.
                showContent();
            } else if (ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showMenu();
            }
            return true;
        }
        return tracking;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showing && shadow != null) {
            shadow.setBounds(behindWidth - shadowWidth, 0, behindWidth, getHeight());
            shadow.draw(canvas);
        }
    }
}
