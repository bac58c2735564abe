/*
 * Styles a Sherlock activity's action bar as a titled back bar, and keeps the soft keyboard hidden
 * when the window opens.
 */
package com.alriza.utils;

import android.view.WindowManager.LayoutParams;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.alriza.bus.R;

public class ActivityUtils {
	
	public static void setActionBar(SherlockActivity act,String str){
		act.getSupportActionBar().setTitle(str);
		act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The mask clears the home-as-up flag set just above, so no up caret is drawn; the back
		// icon set below stands in for it.
		act.getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
		act.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		act.getSupportActionBar().setBackgroundDrawable(act.getResources().getDrawable(R.color.nav_bg));
		act.getSupportActionBar().setIcon(R.drawable.nav_btn_back);
		act.getSupportActionBar().setHomeButtonEnabled(true);  
	}

}
