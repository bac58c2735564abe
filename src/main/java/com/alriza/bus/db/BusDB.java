package com.alriza.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BusDB {

    public static final String DB_NAME = "qingdaobus.db";

    public static final SQLiteDatabase db = null;

    // Opens the bundled bus database from the app's database directory
    public static final SQLiteDatabase getDB(Context context) {
        // Without a create flag the file must already exist at this path. Each call opens a new
        // handle, which the caller must close.
        String path = context.getDatabasePath(DB_NAME).getPath();
        return SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READWRITE);
    }
}
