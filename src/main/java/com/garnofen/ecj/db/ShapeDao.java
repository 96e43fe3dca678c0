/*
 * Reads and writes T_Shape rows through the app database, converting between entities and rows
 * with EntityMapper. insertAll writes a whole list inside one transaction, and findByFormId loads
 * every row with a given f_id.
 */
package com.garnofen.ecj.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnofen.ecj.model.T_Shape;
import com.frame.db.EntityMapper;

import java.util.ArrayList;

/**
 * 定损要素持久层实现
 * 
 */
public class ShapeDao {

	/**
	 * 批量插入
	 * 
	 * @param shapeList
	 * @return
	 */
	public static boolean insertAll(ArrayList<T_Shape> shapeList) {
		SQLiteDatabase db = null;
		try {
			db = AppDatabase.openDatabase();
			db.beginTransaction();

			for (T_Shape shape : shapeList) {
				// A negative insert result means the row failed, and returning before
				// setTransactionSuccessful makes endTransaction roll back every row inserted so
				// far.
				if (db.insert("T_Shape", null,
						EntityMapper.toContentValues(shape)) < 0) {
					return false;
				}
			}

			db.setTransactionSuccessful();
			return true;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * 根据FormId查询
	 * 
	 * @param formId
	 * @return
	 */
	public static ArrayList<T_Shape> findByFormId(String formId) {
		ArrayList<T_Shape> shapeList = new ArrayList<T_Shape>();

		SQLiteDatabase db = null;
		try {
			db = AppDatabase.openDatabase();
			String table = "T_Shape";
			String[] columns = null;
			String selection = "f_id = ?";
			String[] selectionArgs = new String[] { formId };
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);

			// Exceptions are printed and swallowed, so a failed query returns whatever rows were
			// read before the failure, often an empty list.
			while (cursor.moveToNext()) {
				T_Shape shape = new T_Shape();
				EntityMapper.fillFromCursor(cursor, shape);
				shapeList.add(shape);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return shapeList;
	}

}
