/*
 * Finds its AdapterView child after inflation and puts hidden header and footer lines around it.
 * It then turns a vertical drag that begins with the list at an edge into a refresh request.
 * onInterceptTouchEvent takes the gesture from the list only at that edge, and onTouchEvent
 * decides on release whether the pull was long enough. The visible header or footer itself marks a
 * refresh as running until the caller hides it.
 */
package com.alriza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a list: pulling the list down past its first row refreshes from the
 * header, pulling it up past its last row (unless setIfPushFoot(false)) from the footer. While a
 * refresh runs its header or footer line shows, until the matching ...RefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * The pull length is in dp and is turned into pixels by the screen density on release; at
	 * density 2 a pull must pass 120 px.
	 */
	private static final int PULL_DISTANCE_DP = 60;
	private TextView header;
	private TextView footer;
	private AdapterView<?> list;
	private float downY;
	private boolean ifPushFoot = true;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// With several AdapterView children the last one wins; with none, list stays null and
			// both edges count as reached.
			if (getChildAt(i) instanceof AdapterView) {
				list = (AdapterView<?>) getChildAt(i);
			}
		}
		header = line("正在刷新...");
		footer = line("正在加载...");
		// Index 0 puts the header above the list; the footer, appended last, goes below it.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView line(String text) {
		TextView line = new TextView(getContext());
		line.setText(text);
		line.setGravity(Gravity.CENTER);
		line.setPadding(0, 20, 0, 20);
		line.setVisibility(GONE);
		return line;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setIfPushFoot(boolean ifPushFoot) {
		this.ifPushFoot = ifPushFoot;
	}

	public void onHeaderRefreshComplete() {
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// downY is taken here because interception sees each down event first; onTouchEvent later
		// measures the pull from it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - downY;
			// A downward drag (positive dy) is taken only with the list at its top; an upward drag
			// is taken only when footer pulls are on and the list is at its bottom. Once this
			// returns true, the rest of the gesture goes to onTouchEvent.
			return dy > 0 ? atTop() : dy < 0 && ifPushFoot && atBottom();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			// A header that is already visible means a refresh is running, so a second pull does
			// not call the listener again.
			if (dy > distance && headerListener != null && header.getVisibility() != VISIBLE) {
				header.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (-dy > distance && ifPushFoot && footerListener != null && footer.getVisibility() != VISIBLE) {
				footer.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
		}
		// Returning true keeps the later events of the gesture coming here, including the release.
		return true;
	}

	private boolean atTop() {
		if (list == null || list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// The first visible row must be position 0 and its top must not be scrolled above the
		// list's top padding; a row that is not laid out yet (null) counts as being at the top.
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	private boolean atBottom() {
		if (list == null || list.getCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// This mirrors atTop: the last row must be the final position and its bottom must sit
		// within the list's bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
