package com.alriza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that keeps scrolling as a marquee: it counts as focused even when it is not.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
