/*
 * Stores, deletes and lists MobileErrEntity rows through an ORMLite Dao from the shared
 * DatabaseHelper, printing any SQLException instead of throwing it.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.MobileErrEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MobileErrDao {

	private Context context ;

	private DatabaseHelper databaseHelper;

	private Dao<MobileErrEntity, Integer> mobileErrDao;

	public MobileErrDao(Context context) {
		this.context = context;
		try {
			databaseHelper = DatabaseHelper.getInstance(context);
			mobileErrDao = databaseHelper.getDao(MobileErrEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insert(MobileErrEntity mobileErr) {
		try {
			// A failed insert is only printed, so the caller gets no signal that it failed.
			mobileErrDao.create(mobileErr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean delete(MobileErrEntity mobileErr) {
		try {
			// The entity is deleted by its id; the result is true only when a row was actually
			// removed.
			if(mobileErrDao.delete(mobileErr) > 0){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<MobileErrEntity> findAll() {
		try {
			// Returns every stored row, or null if the query fails.
			return mobileErrDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
