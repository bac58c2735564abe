/*
 * Unlike the library, rows are dismissed here only by a drag past half the width, never by a
 * fling, with no slide-out animation, and the Undoable the callback returns is dropped.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for de.timroes' EnhancedListView (not served): a ListView whose rows are swiped away.
 * A row dragged in the swipe direction by more than half the list's width is handed to the dismiss
 * callback; a shorter drag springs back. Undo is not offered (the app passes no undo style).
 */
public class EnhancedListView extends ListView {

    public enum SwipeDirection { BOTH, START, END }

    public enum UndoStyle { SINGLE_POPUP }

    public static abstract class Undoable {
    }

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    private OnDismissCallback dismissCallback;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private int swipingLayout;
    private boolean swipeEnabled;
    private float downX;
    private int downPosition = INVALID_POSITION;
    private View swipingView;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
    }

    public void setSwipingLayout(int viewId) {
        swipingLayout = viewId;
    }

    /**
     * Ignored here; the library keeps the style for its undo popup.
     */
    public void setUndoStyle(UndoStyle style) {
    }

    /**
     * The library throws IllegalStateException when no dismiss callback is set yet; this stub
     * doesn't, and simply ignores swipes until one is set.
     */
    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    public void setSwipeDirection(SwipeDirection direction) {
        swipeDirection = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || dismissCallback == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                View inner = row == null || swipingLayout == 0 ? null : row.findViewById(swipingLayout);
                swipingView = inner != null ? inner : row;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipingView != null && allowed(ev.getX() - downX)) {
                    swipingView.setTranslationX(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipingView != null) {
                    float dx = ev.getX() - downX;
                    swipingView.setTranslationX(0);
                    swipingView = null;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && allowed(dx) && Math.abs(dx) > getWidth() / 2) {
                        dismissCallback.onDismiss(this, downPosition);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** START is towards the left in a left-to-right layout, END towards the right. */
    private boolean allowed(float dx) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        switch (swipeDirection) {
            case START:
                return rtl ? dx > 0 : dx < 0;
            case END:
                return rtl ? dx < 0 : dx > 0;
            default:
                return true;
        }
    }
}
