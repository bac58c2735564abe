package com.alriza.bus.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {

        int width = view.getWidth();

        // Off-screen pages only get alpha 0. Their translation and scale stay as they were last
        // set.
        if (position < -1) {
            // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) {
            // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Reset the transforms, because a page that was last laid out on the right keeps the
            // offset and scale set in the next branch.
            view.setTranslationX(0);
            view.setScaleY(1);
            view.setScaleX(1);

        } else if (position <= 1) {
            // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(width * -position);

            // Scale the page down (between MIN_SCALE and 1)

            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // At position 0.5 this is 0.75 + 0.25 * 0.5 = 0.875. At 1 it reaches MIN_SCALE.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else {// (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
