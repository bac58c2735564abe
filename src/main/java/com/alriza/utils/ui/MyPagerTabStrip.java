/*
 * A PagerTabStrip that takes its indicator color from the first MyPagerTabStrip styleable
 * attribute, or from R.color.nonecolor when that attribute is missing.
 */
package com.alriza.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import com.alriza.bus.R;

public class MyPagerTabStrip extends PagerTabStrip {
    public MyPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyPagerTabStrip);
        int color = a.getColor(0, context.getResources().getColor(R.color.nonecolor));
        // Recycled as soon as the color has been read, since the TypedArray is not used after
        // this.
        a.recycle();
        setTabIndicatorColor(color);
    }

}
