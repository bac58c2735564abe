/*
 * Tests whether a point falls inside a view's frame shifted by its translation.
 */
package com.alriza.bus.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewUtils {

    /**
     * 点(x, y)(父View坐标)是否落在v上，计入v的平移
     */
    public static boolean hitTest(View v, int x, int y) {
        // Adding 0.5 before truncating rounds a positive translation to the nearest pixel, so 2.6
        // becomes 3; the bounds below are inclusive on all sides.
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
