package com.alriza.utils.ui.modifysys;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The direction pages of the list mode: the support ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
