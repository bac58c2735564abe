/*
 * Only puts the library's progress bar under this package; drawing and attributes all come from
 * the library's two-argument constructor.
 */
package com.alriza.utils.ui.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list mode's loading bar: castorflex's SmoothProgressBar.
 */
public class SmoothProgressBar extends fr.castorflex.android.smoothprogressbar.SmoothProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
