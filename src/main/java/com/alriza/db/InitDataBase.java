/*
 * Loads bundled and downloaded station and route data into the local database. generateStations
 * and generateRoutes each first unpack an asset zip into the initdata folder under the app data
 * path through getStreamFromAssets. Each then reads a JSON file from initdata (mode "init") or
 * from a freshly unzipped update folder (any other mode), turns each array element into an entity
 * and bulk-inserts the list through StationsDao or RoutesDao. Last, each sets a marker in the
 * initDataBase preferences. In update mode generateStations also sends progress message codes to
 * the progress dialog of MoreInfoFragment; both methods call equals on the mode, so it must not be
 * null.
 */
package com.alriza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alriza.entity.RoutesEntity;
import com.alriza.entity.StationsEntity;
import com.alriza.fragments.MoreInfoFragment;
import com.alriza.utils.commonUtils.basicUtils.BasicUtils;
import com.alriza.utils.commonUtils.basicUtils.StringUtils;
import com.alriza.utils.commonUtils.fileUtils.FileUtils;
import com.alriza.utils.commonUtils.fileUtils.ZipAndUnZip;
import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.uiUtils.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitDataBase {
    public static void getFiles(String filePath, String rootPath) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

        }
    }

    /**
     * Returns null, after logging, when the resource cannot be opened.
     */
    public static InputStream getStreamFromRaw(Context context, int id) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(id);
        } catch (Exception e) {

            Logs.e(e, "");
        }
        // The caller reads the stream and closes it.
        return is;
    }

    /**
     * Unpacks the asset zip at path into initdata under the current data path; an open or unzip
     * failure is logged, not thrown. The finally block closes the stream before returning it, so
     * the result is either null or an already-closed stream, and the callers in this class ignore
     * it.
     */
    public static InputStream getStreamFromAssets(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            Logs.d(FileUtils.getCurrentDataPath(context));
            ZipAndUnZip.unZip(is, (FileUtils.getCurrentDataPath(context) + "/initdata"));
            Logs.d(StringUtils.inputStreamToString(is));
        } catch (Exception e) {
            Logs.e(e, "");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                Logs.e(e, "");
            }
            return is;
        }
    }

    public static void generateStations(Context context, String isInitOrUpdate) {
        // Runs in both modes, so the bundled stations.zip is unpacked into initdata even when the
        // data then comes from the update folder.
        getStreamFromAssets(context, "stations.zip");
        ArrayList<StationsEntity> stationsEntityArrayList = new ArrayList<StationsEntity>();

        try {
            JSONObject jsonObj;
            // Only the exact value "init" reads the bundled copy; any other value, not just
            // "update", takes the update path, but progress messages below are sent only for
            // "update".
            if (isInitOrUpdate.equals("init")) {
                // Reading data from file
                String text = FileUtils.readFilesToString(FileUtils.getCurrentDataPath(context) + "/initdata/stations.json");
                jsonObj = new JSONObject(text);
            } else {//update
                // The update archive must sit at update/stations.zip under the data path and is
                // unpacked beside it, producing update/stations.json.
                ZipAndUnZip.unZip(FileUtils.getCurrentDataPath(context) + "/update/stations.zip", FileUtils.getCurrentDataPath(context) + "/update");
                String text = FileUtils.readFilesToString(FileUtils.getCurrentDataPath(context) + "/update/stations.json");
                jsonObj = new JSONObject(text);
            }
            Logs.d(jsonObj.toString());
            // getString throws JSONException when md5 is missing, which ends the import before
            // anything is inserted.
            Logs.d(jsonObj.getString("md5"));
            JSONArray jsonArray = jsonObj.getJSONArray("stations");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                StationsEntity stationsEntity = new StationsEntity();
                // Every key read here is required; one missing key in any element throws and
                // discards the whole list, so no station is inserted and stationData is not set.
                stationsEntity.setStation_id(json.getString("station_id"));
                stationsEntity.setStation_name(json.getString("station_name"));
                stationsEntity.setStation_type(json.getString("station_type"));
                stationsEntity.setStation_seq(json.getString("station_seq"));
                stationsEntity.setRoute_id(json.getString("route_id"));
                stationsEntity.setRoute_name(json.getString("route_name"));
                stationsEntity.setSegment_id(json.getString("segment_id"));
                stationsEntity.setGroupName(json.getString("group_name"));
                stationsEntityArrayList.add(stationsEntity);
                if (isInitOrUpdate.equals("update")) {
                    // Reports at i = 0, 100, 200 and so on: with 250 stations the dialog gets
                    // total "250" and current "0", "100" and "200", each followed by code 5.
                    // MoreInfoFragment.customProgressDialog must be non-null in update mode.
                    if (i % 100 == 0) {
                        CustomProgressDialog.setTotalDownload(jsonArray.length() + "");
                        CustomProgressDialog.setCurrentDownload(i + "");
                        BasicUtils.sendMessageHandler(MoreInfoFragment.customProgressDialog.processHandler, 5);
                    }
                }

            }
            if (isInitOrUpdate.equals("update")) {
                // Sent before the insert, so code 6 marks the end of parsing, not of the database
                // write.
                BasicUtils.sendMessageHandler(MoreInfoFragment.customProgressDialog.processHandler, 6);
            }
            com.alriza.db.StationsDao.insertStationsInfos(context, stationsEntityArrayList);
            SharedPreferences sp = context.getSharedPreferences("initDataBase", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Set only after insertStationsInfos returns normally, so the marker records a
            // completed import.
            editor.putString("stationData", "1");
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.e(e, "");
            if (isInitOrUpdate.equals("update")) {
                // Code 3 reports the failure, and only in update mode; an init failure is just
                // logged.
                BasicUtils.sendMessageHandler(MoreInfoFragment.customProgressDialog.processHandler, 3);
            }
        } catch (IOException e) {

            e.printStackTrace();
            Logs.e(e, "");
            if (isInitOrUpdate.equals("update")) {
                BasicUtils.sendMessageHandler(MoreInfoFragment.customProgressDialog.processHandler, 3);
            }
        }
    }

    /**
     * Same flow as generateStations for routes.zip and the "routes" array, but it sends no
     * progress messages and catches every Exception, so any failure is only logged and routesData
     * stays unset.
     */
    public static void generateRoutes(Context context, String isInitOrUpdate) {
        getStreamFromAssets(context, "routes.zip");
        ArrayList<RoutesEntity> routesEntityArrayList = new ArrayList<RoutesEntity>();

        try {
            // Reading data from file
            JSONObject jsonObject;
            if (isInitOrUpdate.equals("init")) {
                String text = FileUtils.readFilesToString(FileUtils.getCurrentDataPath(context) + "/initdata/routes.json");
                jsonObject = new JSONObject(text);
            } else {
                ZipAndUnZip.unZip(FileUtils.getCurrentDataPath(context) + "/update/routes.zip", FileUtils.getCurrentDataPath(context) + "/update");
                String text = FileUtils.readFilesToString(FileUtils.getCurrentDataPath(context) + "/update/routes.json");
                jsonObject = new JSONObject(text);
            }
            Logs.d(jsonObject.length() + "");
            // getJSONArray throws if "routes" is absent, which lands in the catch with nothing
            // inserted.
            JSONArray jsonArray = jsonObject.getJSONArray("routes");
            Logs.d(jsonArray.length() + "");
            String str[] = {
                    "_id", "route_id", "route_name", "group_name", "index", "status", "landmark", "mainstop",
                    "worktime", "minorstop",
                    "worktime1", "len", "buscount", "buscreate", "price", "maxbuscount", "add_time", "route_type",
                    "line1", "line2", "segment"
            };
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                RoutesEntity routesEntity = new RoutesEntity();
                // All 21 keys read below are required; the JSON keys index, segment and sort are
                // stored as route_index, segmentId and sortNum.
                routesEntity.setRoute_id(json.getString("route_id"));
                routesEntity.setRoute_name(json.getString("route_name"));
                routesEntity.setRoute_index(json.getString("index"));
                routesEntity.setStatus(json.getString("status"));
                routesEntity.setLandmark(json.getString("landmark"));
                routesEntity.setMainstop(json.getString("mainstop"));
                routesEntity.setWorktime(json.getString("worktime"));
                routesEntity.setMinorstop(json.getString("minorstop"));
                routesEntity.setWorktime1(json.getString("worktime1"));
                routesEntity.setLen(json.getString("len"));
                routesEntity.setBuscount(json.getString("buscount"));
                routesEntity.setBuscreate(json.getString("buscreate"));
                routesEntity.setPrice(json.getString("price"));
                routesEntity.setMaxbuscount(json.getString("maxbuscount"));
                routesEntity.setAddTime(json.getString("add_time"));
                routesEntity.setRouteType(json.getString("route_type"));
                routesEntity.setLine1(json.getString("line1"));
                routesEntity.setLine2(json.getString("line2"));
                routesEntity.setSegmentId(json.getString("segment"));
                routesEntity.setSortNum(json.getString("sort"));
                routesEntity.setLine(json.getString("line"));
                routesEntityArrayList.add(routesEntity);
            }

            com.alriza.db.RoutesDao.insertRoutesInfos(context, routesEntityArrayList);
            SharedPreferences sp = context.getSharedPreferences("initDataBase", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The routes marker is "2", not the "1" written for stationData and lastStationData.
            editor.putString("routesData", "2");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }
    }

}
