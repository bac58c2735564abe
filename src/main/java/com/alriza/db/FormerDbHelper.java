/*
 * Keeps one process-wide SQLiteOpenHelper for the station database and moves flagged rows of its
 * realtime table into the favourites store. The getDbHelperInstance overloads create the singleton
 * under double-checked locking. The static getLastFav then opens the shared static sqldb through
 * openDatabase and reads rows whose flag is "1" into BusInfoFav objects. It closes cursor and
 * database, hands the list to BusFavDao.getLastFav and records lastStationData in the initDataBase
 * preferences. openDatabase dereferences the singleton, so a getDbHelperInstance call must come
 * before getLastFav.
 */
package com.alriza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alriza.entity.BusInfoFav;
import com.alriza.utils.commonUtils.logUtils.Logs;

import java.util.ArrayList;

public class FormerDbHelper extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "station.sqldatabase";

    public static final String sqldatabase_ACTION = "sqldatabase_action";

    /**
     * Column names of the transfer table created in onCreate; _id is also read from the realtime
     * table by getLastFav.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_ROUTE_ID = "route_id";
    public static final String KEY_ROUTE_NAME = "route_name";
    public static final String KEY_lonStart = "lonStart";
    public static final String KEY_latStart = "latStart";
    public static final String KEY_lonEnd = "lonEnd";
    public static final String KEY_latEnd = "latEnd";
    public static final String KEY_ifCollect = "if_collect";
    public static final String KEY_startName = "start_name";
    public static final String KEY_endName = "end_name";

    /**
     * Column names of the realtime table; getLastFav filters on flag and reads stationid, routeno
     * and stationdirect.
     */
    public static final String KEY_StationId = "stationid";
    public static final String KEY_RouteNo = "routeno";
    public static final String KEY_ROUTEID = "routeid";
    public static final String KEY_Flag = "flag";
    public static final String KEY_Item = "item";
    public static final String KEY_StationName = "stationname";
    public static final String KEY_StationDirect = "stationdirect";

    private static final int sqldatabase_VERSION = 8;
    private static final String sqldatabase_NAME = DATABASE_NAME;

    private static final String sqldatabase_TABLE_REALTIME = "realtime";
    private static final String sqldatabase_TABLE_TRANSFER = "transfer";
    private static final String sqldatabase_BUSINFO = "businfo";

    /**
     * Shared handle used by getLastFav: openDatabase fills it lazily, and closeDatabase closes it
     * and resets it to null so the next open starts fresh.
     */
    private static SQLiteDatabase sqldb;

    /**
     * volatile so the unlocked first null check in getDbHelperInstance sees a fully constructed
     * helper published by another thread.
     */
    private static volatile FormerDbHelper dbHelper = null;

    private FormerDbHelper(Context context, String dataBaseName, int databaseVersion) {
        super(context, dataBaseName, null, databaseVersion);
        Logs.d("dbhelp-----" + dataBaseName + "    " + databaseVersion);
    }

    /**
     * Whichever overload runs first fixes name and version for the life of the process; later
     * calls return that instance and ignore their arguments. For example, a call with version 8
     * after one using the default 6 still gets the version-6 helper.
     */
    public static FormerDbHelper getDbHelperInstance(Context context, String dataBaseName, int databaseVersion) {
        if (dbHelper == null) {
            synchronized (FormerDbHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new FormerDbHelper(context, dataBaseName, databaseVersion);
                }
            }
        }
        return dbHelper;
    }

    public static FormerDbHelper getDbHelperInstance(Context context, String dataBaseName) {
        if (dbHelper == null) {
            synchronized (FormerDbHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new FormerDbHelper(context, dataBaseName, DATABASE_VERSION);
                }
            }
        }
        return dbHelper;
    }

    public static FormerDbHelper getDbHelperInstance(Context context) {
        if (dbHelper == null) {
            synchronized (FormerDbHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new FormerDbHelper(context, DATABASE_NAME, DATABASE_VERSION);
                }
            }
        }
        return dbHelper;
    }

    /**
     * All seven data columns are text not null, so coordinates are stored as strings; IF NOT
     * EXISTS keeps the statement harmless if the table is already present.
     */
    private static final String sqldatabase_CREATE_TRANSFER = "CREATE TABLE IF NOT EXISTS " + sqldatabase_TABLE_TRANSFER
            + " ("
            + KEY_ID + " integer primary key autoincrement, "
            + KEY_startName + " text not null, "
            + KEY_endName + " text not null, "
            + KEY_latStart + " text not null, "
            + KEY_lonStart + " text not null, "
            + KEY_latEnd + " text not null, "
            + KEY_lonEnd + " text not null,"
            + KEY_ifCollect + " text not null);";


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when SQLiteOpenHelper first creates the file, so transfer is the only table
        // this helper creates; realtime, queried by getLastFav, has to exist in the file already.
        db.execSQL(sqldatabase_CREATE_TRANSFER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns 0 when no realtime row has flag "1", and that early return leaves the preferences
     * untouched. Otherwise it returns 1, even if reading failed part-way, because the exception is
     * caught and the rows already collected are still passed on.
     */
    public static int getLastFav(Context context, String databaseName) {
        openDatabase(context, databaseName);
        ArrayList<BusInfoFav> busInfoFavArrayList = null;
        Cursor cursor = null;
        try {


            busInfoFavArrayList = new ArrayList<BusInfoFav>();

            // Selection binds "1" to flag; the empty orderBy adds no ORDER BY clause.
            cursor = sqldb.query(sqldatabase_TABLE_REALTIME,
                    new String[]{KEY_ID, KEY_StationId, KEY_RouteNo, KEY_StationDirect}, " " + KEY_Flag + "=?",
                    new String[]{"1"}, null, null, "");
            int resultCounts = cursor.getCount();//获取cursor所有行数
            if (resultCounts == 0 || !cursor.moveToFirst()) {//移动到第一行
                return 0;
            }
            Logs.d("" + resultCounts);
            for (int i = 0; i < resultCounts; i++) {
                BusInfoFav busInfoFav = new BusInfoFav();

                // String concatenation turns a SQL NULL column into the text "null" rather than a
                // null field.
                busInfoFav.setRouteId("" + cursor.getString(cursor.getColumnIndex(KEY_RouteNo)));
                // Direction becomes "MT" when the stored text equals "下行" and "MO" for any other
                // text. For example, a row with stationid 12, routeno 5 and that direction gives
                // routeId "5", direct "MT" and stationId "12".
                busInfoFav.setDirect("" + (cursor.getString(cursor.getColumnIndex(KEY_StationDirect)).equals("下行") ? "MT" : "MO"));
                busInfoFav.setStationId("" + cursor.getString(cursor.getColumnIndex(KEY_StationId)));
                busInfoFavArrayList.add(busInfoFav);
                //移动到下一行
                cursor.moveToNext();
            }
            closeCursor(cursor);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(e, "");
        }
        if (busInfoFavArrayList != null && busInfoFavArrayList.size() > 0) {
            // Skipped when nothing was collected, for example when the query threw before any row
            // was read.
            com.alriza.db.BusFavDao.getLastFav(context, busInfoFavArrayList);
        }


        // Written after the hand-off, and commit() writes synchronously, so a reader checking
        // lastStationData afterwards sees "1".
        SharedPreferences sp = context.getSharedPreferences("initDataBase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastStationData", "1");
        editor.commit();

        return 1;
    }

    /**
     * 为了检测打开是否可写，如果不可写则以只读方式打开
     */

    private static void openDatabase(Context context, String databaseName) {
        // Reopens only when sqldb is null or closed; dbHelper must already be set by
        // getDbHelperInstance, or the open fails with NullPointerException.
        if (sqldb == null || !sqldb.isOpen()) {
            try {
                sqldb = dbHelper.getWritableDatabase();
            } catch (Exception e) {

                sqldb = dbHelper.getReadableDatabase();
                e.printStackTrace();
                Logs.e(e, "");
            }

        }
    }

    /**
     * 为了检测打开是否可写，如果不可写则以只读方式打开
     */

    private static void openDatabase(Context context) {
        // Same reuse rule and precondition as the overload that also takes a database name.
        if (sqldb == null || !sqldb.isOpen()) {
            try {
                sqldb = dbHelper.getWritableDatabase();
            } catch (Exception e) {

                sqldb = dbHelper.getReadableDatabase();
                e.printStackTrace();
                Logs.e(e, "");
            }

        }
    }

    public static void closeDatabase() {
        try {
            if (sqldb != null) {
                sqldb.close();
                sqldb = null;
            }
        } catch (Exception e) {
            Logs.e("closeDatebase--" + e.getMessage());
        } finally {
            // The reset in finally also covers a close() that throws, so openDatabase reopens next
            // time instead of reusing that handle.
            sqldb = null;
        }
    }

    /**
     * Null-tolerant; close failures are logged and swallowed, so a cleanup error never replaces
     * the caller's result.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logs.e("closeDatebase--" + e.getMessage());
        }
    }

}
