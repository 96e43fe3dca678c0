/*
 * Opens, creating it if needed, the SQLite file at the path from the app config; any exception is
 * printed, and null is returned instead of a database.
 */
package com.garnofen.ecj.db;

import android.database.sqlite.SQLiteDatabase;

import com.garnofen.ecj.application.NxtApp;
import com.frame.db.Entity;

/**
 * 用打开数据库(外部)
 * 
 */
public class AppDatabase extends Entity {
	/**
	 * 打开数据库
	 * 
	 * @return
	 */
	public static SQLiteDatabase openDatabase() {
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openOrCreateDatabase(NxtApp.getInstance()
					.getAppConfig().getDataDbFile(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

}
