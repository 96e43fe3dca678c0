/*
 * Looks up the display name of one active item (status "1") in D_ITEM by category code and code,
 * opening the app database for this single query and closing it afterwards.
 */
package com.garnofen.ecj.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ItemNameQuery {
	public static String queryDisplayName(String categoryCode, String code) {
		String categoryName = null;
		SQLiteDatabase database = null;
		try {
			database = AppDatabase.openDatabase();
			String table = "D_ITEM";
			String[] columns = { "displayname" };
			String selection = "categorycode= ? and status = ? and code = ?";
			String[] selectionArgs = { categoryCode, "1", code };
			String groupBy = null;
			String having = null;
			String orderBy = "displayorder";
			Cursor cursor = database.query(table, columns, selection,
					selectionArgs, groupBy, having, orderBy);
			// A name is returned only when exactly one row matches; zero or several matches, or
			// any exception, give null.
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				categoryName = cursor.getString(cursor
						.getColumnIndex("displayname"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return categoryName;
	}

}
