package com.actionbarsherlock.view;

/**
 * Stand-in for ActionBarSherlock's SubMenu: hands on to the platform sub-menu it wraps.
 */
public class SubMenu extends Menu {

    public SubMenu(android.view.SubMenu subMenu) {
        super(subMenu);
    }

    public MenuItem getItem() {
        return new MenuItem(((android.view.SubMenu) menu).getItem());
    }
}
