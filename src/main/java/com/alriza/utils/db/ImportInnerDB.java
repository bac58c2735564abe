package com.alriza.utils.db;

import android.content.Context;

import com.alriza.bus.util.DBChecker;

import java.io.File;

/**
 * Puts the bundled route database (assets/qingdaobus.db), or a downloaded one, in place, as the program's DBChecker does.
 */
public class ImportInnerDB {

	public static void copyDatabase(Context context) throws Exception {
		new DBChecker(context).copyDB("qingdaobus.db");
	}

	/** Puts a downloaded route database in place of the app's. */
	public static void copyDatabase(Context context, String srcFilePath) throws Exception {
		new DBChecker(context).copyDB(new File(srcFilePath));
	}
}
