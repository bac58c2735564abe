package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK's offline-map downloader (Baidu's map data can't be had, and the
 * plain map view draws none). It knows one city, 青岛 (236); start "downloads" it in steps of 10 %
 * a few times a second, reporting each step as the SDK does, until pause or 100 %. What is
 * downloaded stays for the process's life, as the SDK keeps it on storage.
 */
public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;

    private static final Map<Integer, MKOLUpdateElement> DOWNLOADS = new LinkedHashMap<>();
    private static final int QINGDAO = 236;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return DOWNLOADS.isEmpty() ? null : new ArrayList<>(DOWNLOADS.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return DOWNLOADS.get(cityId);
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> records = new ArrayList<>();
        if (name != null && !name.isEmpty() && "青岛市".startsWith(name)) {
            MKOLSearchRecord record = new MKOLSearchRecord();
            record.cityID = QINGDAO;
            record.cityName = "青岛市";
            records.add(record);
        }
        return records;
    }

    public boolean start(int cityId) {
        if (cityId != QINGDAO) return false;
        MKOLUpdateElement element = DOWNLOADS.get(cityId);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityId;
            element.cityName = "青岛市";
            DOWNLOADS.put(cityId, element);
        }
        handler.removeCallbacksAndMessages(null);
        step(element);
        return true;
    }

    private void step(MKOLUpdateElement element) {
        if (element.ratio >= 100) return;
        handler.postDelayed(() -> {
            element.ratio = Math.min(100, element.ratio + 10);
            if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
            step(element);
        }, 300);
    }

    public boolean pause(int cityId) {
        handler.removeCallbacksAndMessages(null);
        return DOWNLOADS.containsKey(cityId);
    }

    public boolean remove(int cityId) {
        pause(cityId);
        return DOWNLOADS.remove(cityId) != null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
