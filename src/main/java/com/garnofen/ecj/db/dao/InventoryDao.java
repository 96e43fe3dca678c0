/*
 * Saves and queries Inventory records through an ORMLite Dao from the shared DatabaseHelper. The
 * list queries sort by createTime with the newest first, and any SQLException is printed and
 * turned into null or false.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Inventory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class InventoryDao {

	private Context context;

	private DatabaseHelper databaseHelper;

	private Dao<Inventory, Integer> inventoryDao;

	public InventoryDao(Context context) {
		this.context = context;
		try {
			databaseHelper = DatabaseHelper.getInstance(context);
			inventoryDao = databaseHelper.getDao(Inventory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(Inventory inventory) {
		try {
			// createOrUpdate inserts or updates by id; the result is true only when at least one
			// row changed.
			int lines = inventoryDao.createOrUpdate(inventory).getNumLinesChanged();
			if (lines > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public  List<Inventory> findById(String id) {
		try {
			HashMap<String, Object> fields = new HashMap<String, Object>();
			// A lookup by the id field still returns a list, which is empty when nothing matches.
			fields.put("id", id);
			List<Inventory> inventoryList = inventoryDao
					.queryForFieldValues(fields);
			return inventoryList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Inventory> search(String content) {
		try {
			QueryBuilder<Inventory, Integer> queryBuilder = inventoryDao
					.queryBuilder();
			Where<Inventory, Integer> where = queryBuilder.where();
			where.like("no", "%" + content + "%").or().like("town", "%" + content + "%").or().like("village", "%" + content + "%").or().like("remark", "%"+content+"%");
			queryBuilder.setWhere(where);
			// Passing false requests descending order, so the most recently created rows come
			// first.
			queryBuilder.orderBy("createTime", false);
			List<Inventory> inventoryList = queryBuilder.query();
			return inventoryList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Inventory> findAll() {
		try {
			QueryBuilder<Inventory, Integer> queryBuilder = inventoryDao
					.queryBuilder();
			queryBuilder.orderBy("createTime", false);
			List<Inventory> inventoryList = queryBuilder.query();
			return inventoryList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
