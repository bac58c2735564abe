/*
 * ActionBarSherlock's MenuItem is an interface; this stub is a class around one platform item, and
 * its click listener receives this wrapper.
 */
package com.actionbarsherlock.view;

/**
 * Stand-in for ActionBarSherlock's MenuItem: hands on to the platform menu item it wraps.
 */
public class MenuItem {
    public static final int SHOW_AS_ACTION_IF_ROOM = android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM;
    public static final int SHOW_AS_ACTION_ALWAYS = android.view.MenuItem.SHOW_AS_ACTION_ALWAYS;
    public static final int SHOW_AS_ACTION_WITH_TEXT = android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final android.view.MenuItem item;

    public MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public int getItemId() {
        return item.getItemId();
    }

    public MenuItem setTitle(CharSequence title) {
        item.setTitle(title);
        return this;
    }

    public MenuItem setIcon(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }

    public void setShowAsAction(int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        item.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem clicked) {
                return listener.onMenuItemClick(MenuItem.this);
            }
        });
        return this;
    }
}
