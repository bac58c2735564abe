package com.alriza.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The sliding base of the old MainActivity: a SlidingFragmentActivity titled by the string it is
 * built with, whose home button reaches onOptionsItemSelected (MainActivity toggles the menu there).
 * Preferences asked for world-readable or -writable (refused since Android 7) are opened private.
 */
public class BaseActivity extends SlidingFragmentActivity {
	private final int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return super.getSharedPreferences(name, mode & ~(MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE));
	}
}
