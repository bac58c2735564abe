package com.actionbarsherlock.view;

/**
 * Stand-in for ActionBarSherlock's Menu: hands on to the platform menu it wraps.
 */
public class Menu {
    final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    public MenuItem add(CharSequence title) {
        return new MenuItem(menu.add(title));
    }

    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return new MenuItem(menu.add(groupId, itemId, order, title));
    }

    public SubMenu addSubMenu(CharSequence title) {
        return new SubMenu(menu.addSubMenu(title));
    }

    /**
     * Each call wraps the item afresh, so two calls for one index give different MenuItem objects,
     * whereas ActionBarSherlock's menu wrapper reuses one wrapper per native item; compare items
     * by getItemId, not by identity.
     */
    public MenuItem getItem(int index) {
        return new MenuItem(menu.getItem(index));
    }

    public int size() {
        return menu.size();
    }
}
