package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for AMap's map view (AMap's 3D map is a native renderer that needs AMap's tile server): a
 * plain View whose AMap keeps camera, markers, lines and the user's position in memory and draws them
 * as points and lines on a plain ground, without tiles. The map counts as loaded at its first layout.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** Nothing to restore: the stand-in keeps no tiles or state beyond the AMap's. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            map.loaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }
}
