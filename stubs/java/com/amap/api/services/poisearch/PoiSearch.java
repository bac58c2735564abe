package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.MapData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Stand-in for AMap's POI keyword search (AMap's asks AMap's server): it finds the places of the
 * stand-ins' data (MapData) whose name holds the keyword, in the city it covers, and answers on the
 * main thread with code 0, the success code of the AMap SDK the app was written for.
 */
public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void searchPOIAsyn() {
        final Query asked = query;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(search(asked), 0);
                }
            }
        });
    }

    private static PoiResult search(Query query) {
        ArrayList<PoiItem> found = new ArrayList<>();
        if (query.city.isEmpty() || query.city.startsWith(MapData.CITY)) {
            for (MapData.Place place : MapData.places()) {
                if (place.name.contains(query.keyword)) {
                    found.add(new PoiItem(place.point, place.name, place.address));
                }
            }
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        return new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageNum;
        private int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city == null ? "" : city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
