package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's MapView (a renderer, not served): a plain view that draws no map.
 * Its BaiduMap keeps the status and overlays; a tap or long press on the view reaches the map's
 * listeners as the point under the finger (the centre when pressed without a touch).
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private float touchX = -1, touchY = -1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        setOnClickListener(v -> {
            if (map.clickListener != null) map.clickListener.onMapClick(touched());
        });
        setOnLongClickListener(v -> {
            if (map.longClickListener != null) map.longClickListener.onMapLongClick(touched());
            return true;
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    private com.baidu.mapapi.model.LatLng touched() {
        com.baidu.mapapi.model.LatLng point = touchX < 0 ? map.getMapStatus().target : map.fromScreen(touchX, touchY);
        touchX = touchY = -1;
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }
}
