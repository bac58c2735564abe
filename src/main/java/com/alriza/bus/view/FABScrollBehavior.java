/*
 * Slides a floating action button down out of view when a nested scroll starts, and stops it
 * depending on a Snackbar while it is slid away; CoordinatorLayout invokes both methods.
 */
package com.alriza.bus.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FABScrollBehavior extends  FloatingActionButton.Behavior{

    public FABScrollBehavior(Context context, AttributeSet attrs) {
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // A nonzero translation means the button is already slid away, so it ignores a Snackbar
        // then.
        if(dependency instanceof Snackbar.SnackbarLayout && child.getTranslationY() != 0){
            return false;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        int fab_bottomMargin = lp.bottomMargin;
            // Only a button at rest starts the slide; e.g. height 56 and bottom margin 16 give a
            // target of 56 + 32 = 88.
            if(child.getTranslationY() == 0)
            child.animate().translationY(child.getHeight()+fab_bottomMargin*2).start();

        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
