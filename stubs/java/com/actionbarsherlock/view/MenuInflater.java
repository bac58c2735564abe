package com.actionbarsherlock.view;

/**
 * Stand-in for ActionBarSherlock's MenuInflater: wraps the platform inflater it is handed.
 */
public class MenuInflater {
    final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }
}
