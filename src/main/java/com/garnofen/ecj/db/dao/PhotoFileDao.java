/*
 * Reads and writes photo records through an ORMLite Dao that the constructor takes from the shared
 * DatabaseHelper. Every lookup builds a map of column name to value and passes it to
 * queryForFieldValues, which returns the rows where all the given columns are equal. Failures are
 * printed and become false for writes and null for queries, so callers check for null rather than
 * catch SQLException.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 照片对象dao类
 */
public class PhotoFileDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Left null if getDao throws in the constructor, and every method below goes through it.
     */
    private Dao<PhotoFile, Integer> photoFileDao;

    public PhotoFileDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            photoFileDao = databaseHelper.getDao(PhotoFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新照片对象
     */
    public boolean save(PhotoFile photoFile) {
        try {
            // createOrUpdate inserts when no row has this id and updates the row otherwise; zero
            // changed rows is reported as false.
            return photoFileDao.createOrUpdate(photoFile).getNumLinesChanged() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除照片对象
     */
    public boolean delete(PhotoFile photoFile) {
        try {
            // Deletes by the object's id; the result is false when no row matched or the statement
            // failed.
            return photoFileDao.delete(photoFile) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据对象ID和照片项名称查询照片对象，名称为“全部”时不按名称过滤
     */
    public List<PhotoFile> findByBizIdAndItemName(String bizId, String photoItemName) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            // equals is called on photoItemName, so it must not be null; for "全部" the map holds
            // only bizId and the query returns the same rows as findByBizId.
            if (!photoItemName.equals("全部")) {
                fieldValues.put("photoItemName", photoItemName);
            }
            return photoFileDao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
            // Null, not an empty list, marks a failed query; a query with no matching rows gives
            // an empty list.
            return null;
        }
    }

    /**
     * 根据对象ID查询照片对象
     */
    public List<PhotoFile> findByBizId(String bizId) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            return photoFileDao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据对象类型和对象ID查询照片对象
     */
    public List<PhotoFile> findByBizIdAndType(String bizId, int bizType) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            // Both keys must match: bizType is compared as an int together with bizId.
            fieldValues.put("bizType", bizType);
            return photoFileDao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据对象ID查询照片对象
     */
    public List<PhotoFile> findAllByBizId(String bizId) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            return photoFileDao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据对象ID查询状态为1的照片对象
     */
    public List<PhotoFile> findActiveByBizId(String bizId) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            // Status is matched as the string "1", not as a number.
            fieldValues.put("status", "1");
            return photoFileDao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
