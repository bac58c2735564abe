package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.MapData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's PoiSearch (Baidu's asks Baidu's server): it finds the places
 * of the data the AMap stand-ins answer from (com.amap.api.services.core.MapData, one data set for
 * both maps) whose name holds the keyword or whose name or address is held in it, in the city that data covers.
 * A place's uid is its number there. Results come on the main thread, as the SDK's do.
 */
public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        List<MapData.Place> places = MapData.places();
        if (option.city != null && option.city.startsWith(MapData.CITY) && option.keyword != null && !option.keyword.isEmpty()) {
            for (int i = 0; i < places.size(); i++) {
                MapData.Place place = places.get(i);
                if (place.name.contains(option.keyword) || option.keyword.contains(place.name)
                        || option.keyword.contains(place.address)) {
                    result.pois.add(info(i, place));
                }
            }
        }
        if (result.pois.isEmpty()) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final PoiDetailResult result = new PoiDetailResult();
        try {
            MapData.places().get(Integer.parseInt(option.uid));
        } catch (RuntimeException e) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> {
            if (listener != null) listener.onGetPoiDetailResult(result);
        });
        return true;
    }

    private static PoiInfo info(int uid, MapData.Place place) {
        PoiInfo info = new PoiInfo();
        info.uid = String.valueOf(uid);
        info.name = place.name;
        info.address = place.address;
        info.city = MapData.CITY;
        info.location = new LatLng(place.point.getLatitude(), place.point.getLongitude());
        return info;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
