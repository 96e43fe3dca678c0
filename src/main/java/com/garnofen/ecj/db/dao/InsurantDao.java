/*
 * Persists and queries Insurant records through an ORMLite Dao obtained from the shared
 * DatabaseHelper singleton. Each method catches SQLException, prints it and reports failure as
 * false or null.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Insurant;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class InsurantDao {

	private Context context;

	private DatabaseHelper databaseHelper;

	private Dao<Insurant, Integer> insurantDao;

	public InsurantDao(Context context) {
		this.context = context;
		// The Dao is fetched once here and reused by every method of this instance.
		try {
			databaseHelper = DatabaseHelper.getInstance(context);
			insurantDao = databaseHelper.getDao(Insurant.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(Insurant insurant) {
		try {
			// createOrUpdate inserts a new row or updates the existing one by id; any changed-row
			// count above zero counts as success.
			int lines = insurantDao.createOrUpdate(insurant).getNumLinesChanged();
			if (lines > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<Insurant> findByPidAndName(String pid, String insurantName) {
		try {
			HashMap<String, Object> fields = new HashMap<String, Object>();
			fields.put("pid", pid);
			fields.put("insurantName", insurantName);
			// queryForFieldValues joins the map entries with AND, so both pid and insurantName
			// must equal the given values.
			List<Insurant> Insurants = insurantDao.queryForFieldValues(fields);
			return Insurants;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Insurant> findByPid(String pid) {
		try {
			HashMap<String, Object> fields = new HashMap<String, Object>();
			fields.put("pid", pid);
			return insurantDao.queryForFieldValues(fields);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean deleteByPid(String farmerId) {
		try {
			// Rows are loaded by pid first and then deleted as a collection; true means at least
			// one row was removed.
			List<Insurant> insurants = findByPid(farmerId);
			int lines = insurantDao.delete(insurants);
			if (lines > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
}
