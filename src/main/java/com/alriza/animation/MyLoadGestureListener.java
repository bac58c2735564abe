/*
 * Receives gestures completed on a GestureOverlayView and writes each one's string form to the
 * info log under the "Tester" tag; the activity passed in is kept in a field.
 */
package com.alriza.animation;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.util.Log;

public class MyLoadGestureListener implements GestureOverlayView.OnGesturePerformedListener {

    private Activity context;

    public MyLoadGestureListener(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public void onGesturePerformed( GestureOverlayView overlay, Gesture gesture ) {


        Log.i("Tester" , "test:" + gesture.toString());


    }
}
