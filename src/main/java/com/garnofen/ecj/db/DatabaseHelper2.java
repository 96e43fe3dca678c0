/*
 * Supplies an ORMLite open helper over the configured data file, kept as one shared instance that
 * is rebuilt when the configured path changes. At schema version 5, a fresh database gets the User
 * table, and upgrading from any older version adds a password column to tb_user. DAOs are cached
 * by simple class name, so repeated getDao calls reuse one DAO per entity.
 */
package com.garnofen.ecj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper2 extends OrmLiteSqliteOpenHelper {
	private String upgradeSql;

	// DAO缓存
	private Map<String, Dao> daoCache = new HashMap<String, Dao>();

	// singleton
	private static volatile DatabaseHelper2 instance;

	private DatabaseHelper2(Context context) {
		// Version 5 must agree with the threshold in onUpgrade; a higher version with no new
		// branch there would leave existing schemas unchanged.
		super(context, NxtApp.getInstance().getAppConfig().getDataDbFile(), null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		if (oldVersion < 5) {// 小于5的时候升级
			try {
				upgradeSql = "alter table tb_user add password varchar(20)";
				db.execSQL(upgradeSql);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/** 获取单例 */
	public static synchronized DatabaseHelper2 getInstance(Context context) {
		// Comparing the database name with the current config path means a change of data file
		// produces a new helper, which replaces the previous instance.
		if (instance == null || !instance.getDatabaseName().equals(NxtApp.getInstance().getAppConfig().getDataDbFile())) {
			// The application context keeps the long-lived singleton from holding a short-lived
			// context.
			Context applicationContext = context.getApplicationContext();
			instance = new DatabaseHelper2(applicationContext);
		}
		return instance;
	}

	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		// The cache key is the simple name, so two entity classes with the same simple name in
		// different packages would share one cached DAO.
		String className = clazz.getSimpleName();

		if (daoCache.containsKey(className)) {
			dao = daoCache.get(className);
		}
		if (dao == null) {
			dao = super.getDao(clazz);
			daoCache.put(className, dao);
		}

		return dao;
	}

	@Override
	public void close() {
		super.close();

		for (String key : daoCache.keySet()) {
			Dao dao = daoCache.get(key);
		}
	}
}
