/*
 * Measures and places its children in flowing rows, with a fixed gap of SPACING pixels between
 * items and between rows. onMeasure and onLayout run the same wrapping walk, so the two must
 * change together. onLayout relies on the sizes that onMeasure stored on each child. The layout's
 * height is the bottom of the last row plus the bottom padding.
 */
package com.alriza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row where the next one does not fit.
 */
public class AutomaticWrapLayout extends ViewGroup {

    private static final int SPACING = 10;

    /** The height of a row, as last laid out. */
    public static int rowsHeight = 0;

    public AutomaticWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A child wraps only when the row already holds something (x is past the left
            // padding), so a child wider than the row still gets a row of its own. Example: width
            // 300, no padding, children 120 wide: x goes 0, then 130, then 260; 260 + 120 > 300,
            // so the third child starts row two at y = 120 + 10.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The field is static, so every instance shares it; it keeps only the last row's height
        // from the latest measure pass.
        rowsHeight = rowHeight;
        // resolveSize gives the wanted height, capped by an AT_MOST limit or replaced by an
        // EXACTLY size.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
