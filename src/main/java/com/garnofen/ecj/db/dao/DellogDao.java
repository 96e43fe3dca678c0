/*
 * Persists Dellog records through an ORMLite DAO from the shared DatabaseHelper, with save, delete
 * and list-all operations. Failures are printed and reported as false or null rather than thrown.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Dellog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;

import java.sql.SQLException;
import java.util.List;

/**
 * 删除出险日志信息
 * 
 */
public class DellogDao {

	private Context context;
	private DatabaseHelper helper;
	private Dao<Dellog, Integer> dao;

	public DellogDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getInstance(context);
			dao = helper.getDao(Dellog.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(Dellog dellog) {
		try {
			// createOrUpdate inserts the row or updates it by its id; true means at least one row
			// changed.
			CreateOrUpdateStatus status = dao.createOrUpdate(dellog);
			if (status.getNumLinesChanged() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean remove(Dellog dellog) {
		try {
			// Deletes by the entity's id and gives false when no row had that id.
			int returnInt = dao.delete(dellog);
			if (returnInt > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<Dellog> findAll() {
		try {
			List<Dellog> dellogList = dao.queryForAll();
			return dellogList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
