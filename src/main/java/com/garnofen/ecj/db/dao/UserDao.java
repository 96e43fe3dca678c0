/*
 * Stores and finds User records through a Dao taken from DatabaseHelper2, a helper separate from
 * the DatabaseHelper that the other DAOs use. Lookups match on userName and return the first row
 * found, or null when none matches or the query fails.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.DatabaseHelper2;
import com.garnofen.ecj.db.entity.User;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 用户操作DAO
 */
public class UserDao {

    private Context context;
    private DatabaseHelper2 databaseHelper;
    /**
     * Left null if getDao throws in the constructor.
     */
    private Dao<User, Integer> userDao;

    public UserDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper2.getInstance(context);
            userDao = databaseHelper.getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新用户对象
     */
    public void save(User user) {
        try {
            // The result of createOrUpdate is dropped and errors are only printed, so callers
            // cannot tell whether the user was stored.
            userDao.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据当前登录的用户名，查询用户信息
     */
    public User findCurrentUser() {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            // The current login name is read from NxtApp.instance.userName. If several rows
            // share that name, the first one returned is used.
            fieldValues.put("userName", NxtApp.instance.userName);
            List<User> list = userDao.queryForFieldValues(fieldValues);
            if (null != list && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 根据用户名，查询用户信息
     */
    public User findByUserName(String userName) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("userName", userName);
            // When several rows share this userName, the first one returned is used; an empty list
            // gives null.
            List<User> list = userDao.queryForFieldValues(fieldValues);
            if (null != list && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }


}
