package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMapListener.
 */
public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
