/*
 * Detects horizontal flings: the finger must travel more than 120 px sideways while drifting less
 * than 120 px vertically. Velocity is ignored. A left fling also records its starting Y in the
 * static itemHeight; a right fling is only reported. Every other gesture callback returns false or
 * does nothing.
 */
package com.alriza.utils.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alriza.utils.commonUtils.logUtils.Logs;

/**
 * 
 * @notice itemHeight记录左滑起点的高度，调用方用完后需要手动清零，否则下次仍是之前的高度
 *
 */
public class HistoricalGestureListener implements GestureDetector.OnGestureListener{
	public  static  int itemHeight;
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result =false;
		Logs.d((e1 == null)+"  "+(e2 == null));
		// The starting event can be null, and then no fling is reported.
		if (e1 == null) {
			return result;
		}
		// Example: x from 300 to 150 gives 150 > 120, and y from 400 to 450 gives -50, which lies
		// in (-120, 120). That is a left fling, and itemHeight becomes 400. The bounds are strict,
		// so a difference of exactly 120 does not count.
		if(e1.getX()-e2.getX()>120&&e1.getY()-e2.getY()<120&&e1.getY()-e2.getY()>-120){
			Logs.d("z左滑");
			itemHeight = Math.round(e1.getY());
			Logs.d(AutomaticWrapLayout.rowsHeight+"  y  "+e1.getY()+"   "+e2.getY());
			result = true;
		}
		// Example: x from 100 to 250 gives -150 < -120, a right fling. itemHeight is left
		// unchanged.
		if(e1.getX()-e2.getX()<-120&&e1.getY()-e2.getY()<120&&e1.getY()-e2.getY()>-120){
			Logs.d("z右滑"); 			
			result = true;
		}
		
		return result;
	}


}
