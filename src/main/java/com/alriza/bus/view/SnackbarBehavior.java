package com.alriza.bus.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alriza.bus.util.S;

public class SnackbarBehavior extends CoordinatorLayout.Behavior<ViewGroup>{

    public SnackbarBehavior (Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ViewGroup child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // This moves the child out of the Snackbar's way. With translation 0 and height 48, the
        // target is -48. The result never goes above 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        S.i(dependency.getClass().getName());
        child.animate().translationY(translationY).setDuration(300).start();
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, ViewGroup child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        // Once the Snackbar leaves, the child's offset animates back to 0.
        child.animate().translationY(0).setDuration(300).start();

    }
}
