/*
 * Saves and queries Photo records through an ORMLite Dao from the shared DatabaseHelper, and fills
 * in the photo slots for a business record. savePhotos either stamps the photos the caller
 * supplies with the record's id and type or, when none are given, builds one placeholder Photo per
 * subcategory taken from CategoryDao. Both paths persist each photo through save.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Category;
import com.garnofen.ecj.db.entity.Photo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PhotoDao {

	private Context context;

	private DatabaseHelper databaseHelper;

	private Dao<Photo, Integer> photoDao;

	public PhotoDao(Context context) {
		this.context = context;
		try {
			databaseHelper = DatabaseHelper.getInstance(context);
			photoDao = databaseHelper.getDao(Photo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean save(Photo photo) {
		try {
			// createOrUpdate inserts or updates by id; the result is true only when a row changed.
			int lines = photoDao.createOrUpdate(photo).getNumLinesChanged();
			if (lines > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<Photo> findByBizId(String bizId) {
		try {
			HashMap<String, Object> fields = new HashMap<String, Object>();
			// Returns every photo attached to one business record, or null on SQLException.
			fields.put("bizId", bizId);
			return photoDao.queryForFieldValues(fields);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A non-empty list keeps the caller's photos, while an empty list and a null list both fall
	 * back to the category list. The two fallback branches hold the same steps and must be changed
	 * together.
	 */
	public void savePhotos(List<Photo> photos, String id, String groupName, int type) {
		CategoryDao categoryDao = new CategoryDao(context);
		// 添加照片记录
		if (photos != null) {
			if (photos.size() > 0) {
				for (Photo photo : photos) {
					// Photos without a code or a name, or named CommonData.boundaryMap, are
					// skipped. For example, of three photos where one has an empty code, two are
					// saved.
					if (TextUtils.isEmpty(photo.getPhotoCode()) || TextUtils.isEmpty(photo.getPhotoName())
							|| photo.getPhotoName().equals(CommonData.boundaryMap)) {
						continue;
					}
					photo.setBizType(type);
					photo.setBizId(id);
					photo.setId(photo.getId());
					save(photo);
				}
			} else {
				// Subcategories are looked up under "0" with the group name and type. Each new
				// Photo gets a random UUID id, so createOrUpdate inserts a fresh row for it.
				List<Category> categories = categoryDao.findSubCategoriesByName("0", groupName, type);
				if (categories != null) {
					Photo photoItem;
					for (Category category : categories) {
						if (category.getCategoryName().equals(CommonData.boundaryMap)) {
							continue;
						}
						photoItem = new Photo();
						photoItem.setBizType(type);
						photoItem.setPhotoCode(category.getCategoryCode());
						photoItem.setPhotoName(category.getCategoryName());
						photoItem.setBizId(id);
						photoItem.setId(UUID.randomUUID().toString());
						save(photoItem);
					}
				}
			}
		} else {
			// 添加照片记录
			List<Category> categories = categoryDao.findSubCategoriesByName("0", groupName, type);
			if (categories != null) {
				Photo photoItem;
				for (Category category : categories) {
					if (category.getCategoryName().equals(CommonData.boundaryMap)) {
						continue;
					}
					photoItem = new Photo();
					photoItem.setBizType(type);
					photoItem.setPhotoCode(category.getCategoryCode());
					photoItem.setPhotoName(category.getCategoryName());
					photoItem.setBizId(id);
					photoItem.setId(UUID.randomUUID().toString());
					save(photoItem);
				}
			}
		}
	}
}
