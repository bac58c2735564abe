package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi, a labelled place on the map's base layer. The plain map
 * view shows none, so none is ever handed to OnMapClickListener.onMapPoiClick.
 */
public final class MapPoi {
}
