/*
 * Queries and maintains a category tree stored as Category rows, through an ORMLite DAO from the
 * shared DatabaseHelper. Rows point to their parent through pCode and are filtered by bizType,
 * while the type field separates first-level categories (CommonData.typeCategory) from
 * second-level entries (CommonData.typePhotoItem). The name-based lookups first resolve a category
 * name to its code and then fetch that code's children. Each method returns null or false when the
 * DAO could not be obtained, so callers must handle null.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Category;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树类型
 * 
 */
public class CategoryDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<Category, Integer> dao;

	public CategoryDao(Context context) {
		this.context = context;
		try {
			// With a null context or a failed getDao, the dao field stays null, and every method
			// then returns null or false instead of throwing.
			if (context != null) {
				helper = DatabaseHelper.getInstance(context);
				if (helper != null) {
					dao = helper.getDao(Category.class);
				}
			}
		} catch (SQLException e) {
		}

	}

	/**
	 * 批量新增
	 * 
	 * @param categories
	 * @return
	 */
	public boolean insertCategories(List<Category> categories) {
		try {
			if (dao == null) {
				return false;
			}
			// Returns true only if at least one row was created, so an empty list gives false.
			int createCount = dao.create(categories);
			if (createCount > 0) {
				return true;
			}
		} catch (SQLException e) {
		}
		return false;
	}

	/**
	 * 清空所有数据
	 * 
	 * @return
	 */
	public boolean deleteAll() {
		try {
			if (dao == null) {
				return false;
			}
			// Loads every row and deletes them as one collection; an empty table gives a count of
			// 0, so false is returned even though nothing failed.
			int deleteCount = dao.delete(dao.queryForAll());
			if (deleteCount > 0) {
				return true;
			}
		} catch (SQLException e) {
		}
		return false;
	}

	/**
	 * 根据父节点查询第一级
	 * 
	 * @param pid
	 * @return
	 */
	public List<Category> findByParentCode(String pid, int busiType) {

		try {
			if (dao == null) {
				return null;
			}
			Map<String, Object> parMap = new HashMap<String, Object>();
			parMap.put("pCode", pid);
			parMap.put("bizType", busiType);
			// Restricts to first-level categories; findSubCategories uses typePhotoItem for the second
			// level.
			parMap.put("type", CommonData.typeCategory);
			// queryForFieldValues requires every map entry to match by equality, so only rows with
			// this pCode, bizType and type are returned.
			List<Category> categories = dao.queryForFieldValues(parMap);
			return categories;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据父节点查询第一级名字Arry
	 * 
	 * @param pid
	 * @return
	 */
	public List<String> findNamesByParent(String pid, int busiType) {

		if (dao == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();

		// A null query result becomes an empty list here; only a missing DAO yields null.
		List<Category> categories = findByParentCode(pid, busiType);
		if (categories != null) {
			for (Category category : categories) {
				names.add(category.getCategoryName());
			}
		}
		return names;
	}

	/**
	 * 根据父节点查询第一级根据名字获得编码
	 * 
	 * @param pid
	 * @return
	 */
	public String findCodeByName(String pid, String name, int busiType) {

		try {
			if (dao == null) {
				return null;
			}
			List<String> list = new ArrayList<String>();
			Map<String, Object> parMap = new HashMap<String, Object>();
			parMap.put("pCode", pid);
			parMap.put("bizType", busiType);
			parMap.put("categoryName", name);
			parMap.put("type", CommonData.typeCategory);
			List<Category> categories = dao.queryForFieldValues(parMap);
			if (categories != null) {
				for (Category category : categories) {
					list.add(category.getCategoryCode());
				}
			}
			// When several rows share the name, the code of the first row returned is used.
			if (list.size() > 0) {
				return list.get(0);
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 查询某一类型下面的某一级的下一节类型
	 * 
	 * @param pid
	 * @return
	 */
	public List<Category> findSubCategoriesByName(String pid, String name, int busiType) {

		List<Category> categories = null;
		try {
			if (dao == null) {
				return null;
			}
			Map<String, Object> parMap = new HashMap<String, Object>();
			// No type filter is set here, so the named row may be of any type.
			parMap.put("pCode", pid);
			parMap.put("categoryName", name);
			parMap.put("bizType", busiType);
			List<Category> categoires = dao.queryForFieldValues(parMap);// categoires为查询出来的集合
			if (categoires != null && categoires.size()>0) {
				// Each match overwrites categories, so with several named rows only the children
				// of the last one are returned, and with no match the result is null.
				for (Category category : categoires) {
					categories = findSubCategories(category.getCategoryCode(), busiType);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return categories;
	}
	
/**
 * 查询某一类型下面二级类型
 * @param pid
 * @param busiType
 * @return
 */

	public List<Category> findSubCategories(String pid, int busiType) {

		try {
			if (dao == null) {
				return null;
			}
			Map<String, Object> parMap = new HashMap<String, Object>();
			parMap.put("pCode", pid);
			parMap.put("bizType", busiType);
			parMap.put("type", CommonData.typePhotoItem);
			List<Category> categories = dao.queryForFieldValues(parMap);
			return categories;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询具体某一小类下的名字
	 * 
	 * @param name
	 * @return
	 */

	public List<String> findSubNamesByName(String name, int busiType) {

		List<Category> categories = findByCategoryName(name, busiType);
		if (categories != null && categories.size() > 0) {
			String pid = categories.get(0).getCategoryCode();
			// The matched row's bizType equals busiType, because the query filtered on it, so the
			// names come from the same business type.
			return findNamesByParent(pid, categories.get(0).getBizType());
		}
		return null;
	}

	/**
	 * 查询具体某一小类
	 * 
	 * @param name
	 * @return
	 */

	public List<Category> findByCategoryName(String name, int busiType) {
		try {
			if (dao == null) {
				return null;
			}
			// No type of the matched row is returned beyond first-level categories because of the
			// typeCategory filter.
			Map<String, Object> parMap = new HashMap<String, Object>(4);
			parMap.put("categoryName", name);
			parMap.put("bizType", busiType);
			parMap.put("type", CommonData.typeCategory);
			List<Category> returnCategorys = dao.queryForFieldValues(parMap);
			return returnCategorys;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
