package com.alriza.utils.ui.modifysys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The support PagerTitleStrip, with the current page's title in its own colour.
 */
public class PagerTitleStrip extends android.support.v4.view.PagerTitleStrip {

    public PagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The strip's three titles are its children: previous, current, next.
     */
    public void setTextColor(int selectedColor, int otherColor) {
        setTextColor(selectedColor);
        ((TextView) getChildAt(0)).setTextColor(otherColor);
        ((TextView) getChildAt(2)).setTextColor(otherColor);
    }
}
