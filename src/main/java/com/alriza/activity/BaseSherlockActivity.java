package com.alriza.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The old single screens' base (AboutUs, FeedBack, NFCard): a Sherlock activity whose touches go
 * to the gesture detector and flipper that the screen sets up.
 */
public class BaseSherlockActivity extends SherlockActivity implements GestureDetector.OnGestureListener {
	protected GestureDetector detector;
	protected ViewFlipper flipper;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
