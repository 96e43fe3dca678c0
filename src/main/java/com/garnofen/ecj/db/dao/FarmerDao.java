/*
 * Stores and looks up Farmer records through an ORMLite DAO from the shared DatabaseHelper. Every
 * query is restricted to one pid and returns rows newest first by createTime. SQL errors are
 * printed and turn into a null result.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Farmer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 *  农户信息表 
 */
public class FarmerDao {

	private Context context;
	private DatabaseHelper helper;
	private Dao<Farmer, Integer> dao;

	public FarmerDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getInstance(context);
			dao = helper.getDao(Farmer.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(Farmer farmer) {
		try {
			// Inserts the row or updates it by id; true only when a row actually changed.
			CreateOrUpdateStatus status = dao.createOrUpdate(farmer);
			if (status.getNumLinesChanged() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据pid查询
	 * 
	 * @param pid
	 * @return
	 */
	public List<Farmer> findByPid(String pid) {
		try {
			QueryBuilder<Farmer, Integer> queryBuilder = dao.queryBuilder();
			Where<Farmer, Integer> where = queryBuilder.where();
			where.eq("pid", pid);
			queryBuilder.setWhere(where);
			// false sorts descending, so the row with the latest createTime comes first.
			return queryBuilder.orderBy("createTime", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据pid查询 status
	 * @param pid
	 * @return
	 */
	public List<Farmer> findByPidAndStatus(String pid, int status) {
		try {
			QueryBuilder<Farmer, Integer> queryBuilder = dao.queryBuilder();
			Where<Farmer, Integer> where = queryBuilder.where();
			where.eq("pid", pid);
			where.and().eq("status", status);
			queryBuilder.setWhere(where);
			return queryBuilder.orderBy("createTime", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 模糊查询
	 * 
	 * @param keyword
	 * @param pid
	 * @return
	 */
	public List<Farmer> searchByKeyword(String keyword, String pid) {
		try {
			QueryBuilder<Farmer, Integer> queryBuilder = dao.queryBuilder();
			// The keyword is wrapped in %, so "123" becomes "%123%" and matches anywhere inside
			// the field; any % or _ in the keyword also act as LIKE wildcards, and a null keyword
			// becomes the text "%null%".
			Where<Farmer, Integer> where = queryBuilder.where();
			where.like("insrantName", "%" + keyword + "%").or()
					.like("idCard", "%" + keyword + "%").or()
					.like("bankCardNo", "%" + keyword + "%").or()
					.like("bankName", "%" + keyword + "%");
			where.and().eq("pid", pid);
			queryBuilder.setWhere(where);
			return queryBuilder.orderBy("createTime", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
