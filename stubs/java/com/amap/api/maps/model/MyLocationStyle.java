package com.amap.api.maps.model;

/** Stand-in for AMap's style of the user's position on the map (see com.amap.api.maps.MapView); unused by the app. */
public class MyLocationStyle {
}
