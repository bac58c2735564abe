package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for SlidingMenu's SlidingFragmentActivity in its ActionBarSherlock form: the content
 * view set by the activity sits above the behind view, both inside one SlidingMenu under the
 * action bar.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
        if (slidingMenu.getParent() == null) {
            super.setContentView(slidingMenu);
        }
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }
}
