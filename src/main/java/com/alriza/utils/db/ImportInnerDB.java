package com.alriza.utils.db;

import android.content.Context;

import com.alriza.bus.util.DBChecker;

/**
 * Puts the bundled route database (assets/qingdaobus.db) in place, as the program's DBChecker does.
 */
public class ImportInnerDB {

	public static void copyDatabase(Context context) throws Exception {
		new DBChecker(context).copyDB("qingdaobus.db");
	}
}
