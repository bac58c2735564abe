/*
 * Keeps station rows, transfer trips and route name/id pairs in a local SQLite database with three
 * tables: realtime, transfer and businfo. DatabaseOpenHelper creates the tables. Writes use
 * ContentValues or parameterized SQL, and reads turn each cursor into a list of string maps. Rows
 * can be deleted outright or hidden by writing '0' into flag or if_collect; the flag-based queries
 * return only rows holding 1.
 */
package com.alriza.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alriza.entity.Station;
import com.alriza.entity.TransferStation;
import com.alriza.utils.commonUtils.logUtils.Logs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * database stays null until open() is called, so open() must precede every insert, query, update
 * and delete. Each query stores its cursor in result, replacing the previous one; the converters
 * close the cursor they have read.
 */
public class DBAdapter {
	// 列名
	public static final String sqldatabase_ACTION = "sqldatabase_action";
	/**
	 * These column names are repeated as literals in the CREATE strings and in the converters'
	 * getColumnIndex calls. Renaming one here without changing those breaks every statement on
	 * that column.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_Item = "item";
	public static final String KEY_Flag = "flag";
	public static final String KEY_StationName = "stationname";
	public static final String KEY_StationId = "stationid";
	public static final String KEY_StationDirect = "stationdirect";
	public static final String KEY_ROUTEID = "routeid";
	public static final String KEY_RouteNo = "routeno";
	public static final String KEY_ifCollect = "if_collect";

	public static final String KEY_startName = "start_name";
	public static final String KEY_endName = "end_name";
	public static final String KEY_latStart = "latStart";
	public static final String KEY_lonStart = "lonStart";
	public static final String KEY_latEnd = "latEnd";
	public static final String KEY_lonEnd = "lonEnd";
	public static final String KEY_ROUTE_ID = "route_id";
	public static final String KEY_ROUTE_NAME = "route_name";

	private Cursor result;
	private Context context = null;

	/**
	 * SQLiteOpenHelper runs onCreate when the database file does not exist yet, and onUpgrade when
	 * the stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {
		/**
		 * Every column except _id is text and not null. Coordinates and flags are therefore stored
		 * as strings, and a null field makes insert return -1.
		 */
		private static final String CREATE_REALTIME = "CREATE TABLE realtime (_id integer primary key autoincrement, stationname text not null, routeid text not null, stationdirect text not null, stationid text not null, flag text not null, item text not null, routeno text not null);";
		private static final String CREATE_TRANSFER = "CREATE TABLE transfer (_id integer primary key autoincrement, start_name text not null, end_name text not null, latStart text not null, lonStart text not null, latEnd text not null, lonEnd text not null,if_collect text not null);";
		private static final String CREATE_BUSINFO = "CREATE TABLE businfo (_id integer primary key autoincrement, route_id text not null, route_name text not null);";

		public DatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_REALTIME);
			db.execSQL(CREATE_TRANSFER);
			db.execSQL(CREATE_BUSINFO);
			Log.i(sqldatabase_ACTION, "onCreate");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops all three tables and recreates them empty, so raising
			// DATABASE_VERSION erases every stored row with no migration.
			db.execSQL("DROP TABLE IF EXISTS realtime");
			db.execSQL("DROP TABLE IF EXISTS transfer");
			db.execSQL("DROP TABLE IF EXISTS businfo");
			onCreate(db);
			Log.i(sqldatabase_ACTION, "Upgrade");
		}
	};

	// 实时收藏表
	private static final String TABLE_REALTIME = "realtime";
	// 换乘表
	private static final String TABLE_TRANSFER = "transfer";
	private static final String TABLE_BUSINFO = "businfo";
	private static final String DATABASE_NAME = "station.sqldatabase";
	private static final int DATABASE_VERSION = 6;

	private DatabaseOpenHelper openHelper;
	private SQLiteDatabase database;

	public DBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * getWritableDatabase can fail, for example when storage is full. The read-only fallback keeps
	 * queries working, but any insert, update or delete on it throws. If the fallback also fails,
	 * its SQLiteException reaches the caller.
	 */
	public void open() throws SQLiteException {
		openHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);

		try {
			database = openHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			database = openHelper.getReadableDatabase();
			Logs.e(ex.getMessage());
		}
	}

	/**
	 * Exceptions here are swallowed, so close() never throws; result is closed only when a
	 * database handle was open.
	 */
	public void close() {
		try {
			if (database != null) {
				database.close();
				database = null;
				result.close();
				result = null;
			}
		} catch (Exception ex) {
		}

	}

	// 向realtime表添加数据
	public long insertRealTime(Station station) {
		// Returns the new row id, or -1 when SQLite rejects the row.
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_StationName, station.StationName);
		newValues.put(KEY_ROUTEID, station.RouteId);
		newValues.put(KEY_StationId, station.StationId);
		newValues.put(KEY_StationDirect, station.StationDirect);
		newValues.put(KEY_Flag, station.Flag);
		newValues.put(KEY_Item, station.Item);
		newValues.put(KEY_RouteNo, station.RouteNo);
		return database.insert(TABLE_REALTIME, null, newValues);
	}

	// 将businfo插入数据库中
	public void insertBusInfo(ArrayList<HashMap<String, String>> bus_info) {

		try {
			// All rows go into one transaction. An exception on any row skips
			// setTransactionSuccessful, so endTransaction rolls back the rows already written, and
			// the error is only logged. A missing map key becomes the text "null" through
			// String.valueOf instead of failing the not-null constraint.
			database.beginTransaction();
			for (int i = 0; i < bus_info.size(); i++) {
				String sql = "insert into businfo (" + KEY_ROUTE_ID + " , "
						+ KEY_ROUTE_NAME + ") values ( ?,?)";

				database.execSQL(sql, new Object[] {
						String.valueOf(bus_info.get(i).get("route_id")),
						String.valueOf(bus_info.get(i).get("route_name")) });
			}
			database.setTransactionSuccessful();
		} catch (Exception e1) {
			Log.i("BusDb", "异常信息: dbadapter e1" + e1.toString());
			e1.printStackTrace();
		} finally {
			// The inTransaction check skips endTransaction when beginTransaction itself threw.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	// 根据线路名称查询线路id
	public String queryByName(String route_name) {
		// Exact, parameterized match on route_name; the result is a route_id string, or null when
		// no row matches.
		result = database.query(TABLE_BUSINFO, new String[] { KEY_ID,
				KEY_ROUTE_ID, KEY_ROUTE_NAME }, KEY_ROUTE_NAME + "= ?",
				new String[] { String.valueOf(route_name) }, null, null, null);
		return getBusInfo(result);
	}

	// 查询线路id与线路名称

	public ArrayList<HashMap<String, String>> queryBusInfo() {
		result = database.query(TABLE_BUSINFO, new String[] { KEY_ID,
				KEY_ROUTE_ID, KEY_ROUTE_NAME }, null, null, null, null, null);
		return ConvertToBusName(result);
	}

	// 向transfer表添加数据
	public long insertTransfer(TransferStation station) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_startName, station.startName);
		newValues.put(KEY_endName, station.endName);
		newValues.put(KEY_ifCollect, station.ifCollect);
		newValues.put(KEY_latStart, station.startLat);
		newValues.put(KEY_latEnd, station.endLat);
		newValues.put(KEY_lonStart, station.startLon);
		newValues.put(KEY_lonEnd, station.endLon);
		return database.insert(TABLE_TRANSFER, null, newValues);
	}

	// 删除实时收藏中的某个站牌
	public long deleteOneData(int id) {
		// The int id is concatenated into the where clause. Returns the number of rows removed, or
		// 0 when the id does not exist.
		return database.delete(TABLE_REALTIME, KEY_ID + "=" + id, null);

	}

	/**
	 * Same as deleteOneData, but on the transfer table.
	 */
	public long deleteOneData1(int id) {
		return database.delete(TABLE_TRANSFER, KEY_ID + "=" + id, null);

	}

	// 删除实时收藏中所有站牌
	public long deleteAllData() {
		// Removes every realtime row, whatever its flag.
		return database.delete(TABLE_REALTIME, null, null);
	}

	// 删除businfo全部数据
	public long deleteBusData() {
		return database.delete(TABLE_BUSINFO, null, null);
	}

	// 用KEY_ID查询realtime中一条数据
	public ArrayList<HashMap<String, String>> queryOneData(long id) {
		result = database.query(TABLE_REALTIME, new String[] { KEY_ID,
				KEY_StationName, KEY_ROUTEID, KEY_StationId, KEY_StationDirect,
				KEY_Flag, KEY_Item, KEY_RouteNo }, KEY_ID + "=" + id, null, null, null, null);
		return ConvertToRealTime(result);
	}

	// 查询有效的realtime中的数据 0表示无效 1表示有效
	public ArrayList<HashMap<String, String>> queryRealTimeByFlag() {
		// flag has text affinity, so SQLite compares the literal 1 as the text '1'. Rows set to
		// '0' by updateOneData or updateById are left out.
		result = database.query(TABLE_REALTIME, new String[] { KEY_ID,
				KEY_StationName, KEY_ROUTEID, KEY_StationId, KEY_StationDirect,
				KEY_Flag, KEY_Item, KEY_RouteNo }, KEY_Flag + "=1", null, null,
				null, null);
		return ConvertToRealTime(result);
	}

	// 根据stationid查询RealTime中的数据
	public ArrayList<HashMap<String, String>> queryRealTimeByStationId(
			String stationid, String routeno) {
		// A row must match both stationid and routeno and still have flag 1.
		result = database.query(TABLE_REALTIME, new String[] { KEY_ID,
				KEY_StationName, KEY_ROUTEID, KEY_StationId, KEY_StationDirect,
				KEY_Flag, KEY_Item, KEY_RouteNo }, KEY_StationId + "=? and "
				+ KEY_Flag + "=1 and " + KEY_RouteNo + " = ?",
				new String[] { String.valueOf(stationid), String.valueOf(routeno) },
				null, null, null);
		return ConvertToRealTime(result);
	}

	// 查询确认被收藏的transfer数据
	public ArrayList<HashMap<String, String>> queryTransfer() {
		result = database.query(TABLE_TRANSFER, new String[] { KEY_ID,
				KEY_startName, KEY_endName, KEY_latStart, KEY_lonStart,
				KEY_latEnd, KEY_lonEnd, KEY_ifCollect }, KEY_ifCollect + "=1",
				null, null, null, null);
		return ConvertToTransfer(result);
	}

	// 根据start_name end_name查询transfer数据
	public ArrayList<HashMap<String, String>> queryTransferByName(String start,
			String end) {
		// Only pairs still marked 1 are found, so after updateByName on the same names this
		// returns null.
		result = database.query(TABLE_TRANSFER, new String[] { KEY_ID,
				KEY_startName, KEY_endName, KEY_latStart, KEY_lonStart,
				KEY_latEnd, KEY_lonEnd, KEY_ifCollect }, KEY_ifCollect + "=1"
				+ " and " + KEY_startName + "=?" + " and "
				+ KEY_endName + " = ?",
				new String[] { String.valueOf(start), String.valueOf(end) },
				null, null, null);
		return ConvertToTransfer(result);
	}

	// 查询realtime中得全部数据
	public ArrayList<HashMap<String, String>> queryRealTimeData() {
		result = database.query(TABLE_REALTIME, new String[] { KEY_ID,
				KEY_StationName, KEY_ROUTEID, KEY_StationId, KEY_StationDirect,
				KEY_Flag, KEY_Item, KEY_RouteNo }, null, null, null, null, null);
		return ConvertToRealTime(result);
	}

	// 更新Flag置0
	public String updateOneData(int id) {
		// Hides the row instead of deleting it; queryRealTimeData still returns it. The returned
		// string only describes the change and is not read from the database.
		database.execSQL("update " + TABLE_REALTIME + " set " + KEY_Flag
				+ "= '0' where " + KEY_ID + "=" + id);
		return "update realtime set view=0 where _id=" + id;
	}

	// 根据stationid更新realtime中flag字段
	public String updateById(String stationid) {
		// Unlike the two-argument overload, this hides the station's rows on every route.
		database.execSQL("update realtime set flag='0' where stationid=?",
				new Object[] { String.valueOf(stationid) });
		return "update realtime set flag=0 where stationid=" + stationid;
	}

	// 根据stationid、routeno更新realtime中flag字段
	public String updateById(String stationid, String routeno) {
		database.execSQL("update realtime set " + KEY_Flag
				+ "='0' where stationid=? and routeno=?",
				new Object[] { String.valueOf(stationid), String.valueOf(routeno) });
		return "update realtime set flag=0 where stationid=" + stationid;
	}

	// 根据stationid删除realtime表中数据
	public void deleteById(String stationid) {
		// Deletes every row for the station, whatever its routeno or flag.
		database.execSQL("delete from realtime where stationid=?",
				new Object[] { String.valueOf(stationid) });
	}

	// 更新transfer中多条数据的if_collect字段
	public void updateByName(String start_name, String end_name) {
		// Sets if_collect to '0' on every row with this start and end pair. Repeated
		// insertTransfer calls for the same pair leave duplicate rows, and those are hidden
		// together.
		database.execSQL("update transfer set " + KEY_ifCollect
				+ "= '0' where start_name=?" + " and end_name=?",
				new Object[] { String.valueOf(start_name), String.valueOf(end_name) });
	}

	// 将realtime中查询数据的返回结果转换为ArrayList
	private ArrayList<HashMap<String, String>> ConvertToRealTime(Cursor cursor) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int resultCounts = cursor.getCount();
		// An empty result returns null, not an empty list, so callers must check for null; the
		// cursor is closed on both paths.
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		Station[] station = new Station[resultCounts];
		Log.i(DBAdapter.sqldatabase_ACTION, "PeoPle len:" + station.length);
		for (int i = 0; i < resultCounts; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Column 0 is _id because every realtime query lists KEY_ID first.
			map.put("ID", cursor.getInt(0) + "");
			map.put("StationName",
					cursor.getString(cursor.getColumnIndex("stationname")) + "");
			map.put("RouteId",
					cursor.getString(cursor.getColumnIndex("routeid")) + "");
			map.put("StationId",
					cursor.getString(cursor.getColumnIndex("stationid")) + "");
			map.put("StationDirect",
					cursor.getString(cursor.getColumnIndex("stationdirect"))
							+ "");
			map.put("Flag", cursor.getString(cursor.getColumnIndex("flag")) + "");
			map.put("Item", cursor.getString(cursor.getColumnIndex("item")) + "");
			map.put("RouteNo",
					cursor.getString(cursor.getColumnIndex("routeno")) + "");
			list.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	// 取出查询结果中的线路id
	private String getBusInfo(Cursor cursor) {
		ArrayList<HashMap<String, String>> busList = new ArrayList<HashMap<String, String>>();
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// Only the first row is read; any further matches are ignored.
		String route_id = cursor.getString(cursor
				.getColumnIndex(KEY_ROUTE_ID)).toString();
		cursor.close();
		return route_id;
	}

	// 将所有的 businfo 转换成数组存储
	private ArrayList<HashMap<String, String>> ConvertToBusName(Cursor cursor) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		TransferStation[] station = new TransferStation[resultCounts];
		Log.i(DBAdapter.sqldatabase_ACTION, "PeoPle len:" + station.length);
		for (int i = 0; i < resultCounts; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Unlike ConvertToRealTime, the keys here are the column names route_id and
			// route_name. Column 0 is _id, which queryBusInfo lists first.
			map.put("ID", cursor.getInt(0) + "");
			map.put(KEY_ROUTE_ID,
					cursor.getString(cursor.getColumnIndex(KEY_ROUTE_ID)) + "");
			map.put(KEY_ROUTE_NAME,
					cursor.getString(cursor.getColumnIndex(KEY_ROUTE_NAME)) + "");
			list.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	// 将transfer中查询数据的返回结果转换为ArrayList
	private ArrayList<HashMap<String, String>> ConvertToTransfer(Cursor cursor) {
		HashMap<String, String> map_transfer;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		TransferStation[] station = new TransferStation[resultCounts];
		Log.i(DBAdapter.sqldatabase_ACTION, "PeoPle len:" + station.length);
		for (int i = 0; i < resultCounts; i++) {
			map_transfer = new HashMap<String, String>();

			// The map keys equal the transfer column names. Column 0 is _id, which both transfer
			// queries list first.
			map_transfer.put("ID", cursor.getInt(0) + "");

			map_transfer.put("start_name",
					cursor.getString(cursor.getColumnIndex("start_name")) + "");
			map_transfer.put("end_name",
					cursor.getString(cursor.getColumnIndex("end_name")) + "");
			map_transfer.put("latStart",
					cursor.getString(cursor.getColumnIndex("latStart")) + "");
			map_transfer.put("lonStart",
					cursor.getString(cursor.getColumnIndex("lonStart")) + "");
			map_transfer.put("latEnd",
					cursor.getString(cursor.getColumnIndex("latEnd")) + "");
			map_transfer.put("lonEnd",
					cursor.getString(cursor.getColumnIndex("lonEnd")) + "");
			map_transfer.put("if_collect",
					cursor.getString(cursor.getColumnIndex("if_collect")) + "");
			list.add(map_transfer);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

}
