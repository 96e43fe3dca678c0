/*
 * Opens the app's private SQLite file through OrmLite as one shared helper per configured file
 * name, at schema version 12. A new file gets every entity table from onCreate. An older file goes
 * through onUpgrade, which runs its version steps in ascending order: it adds missing columns
 * through columnExists and, below version 6, rebuilds tables by reading old rows with raw cursors
 * and writing them back through DAOs. getDao caches one DAO per entity simple name in daoMap, and
 * both the migrations and outside callers go through that cache. The sqlStatement field holds the
 * SQL text for the statement about to run.
 */
package com.garnofen.ecj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.Category;
import com.garnofen.ecj.db.entity.Dellog;
import com.garnofen.ecj.db.entity.Farmer;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.Inventory;
import com.garnofen.ecj.db.entity.MobileErrEntity;
import com.garnofen.ecj.db.entity.Photo;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.db.entity.Tag;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Extends OrmLite's open helper, so the raw SQLiteDatabase passed into the callbacks and the DAOs
 * from getDao work on the same database file.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * 单例对象
	 */
	private static DatabaseHelper instance;

	/**
	 * Shared scratch text for every SQL statement built in this class; its value only matters
	 * between an assignment and the execSQL or rawQuery that uses it.
	 */
	private String sqlStatement;

	/**
	 * Private so that getInstance is the only way to build one. The file name comes from the app
	 * config at construction time, and the literal 12 is the schema version: Android calls
	 * onCreate for a new file and onUpgrade when the stored version is lower.
	 */
	private DatabaseHelper(Context context) {
		super(context, NxtApp.getInstance().getAppConfig().getPrivateDbFile(), null, 12);
		// Logged once for each construction, which happens on the first getInstance call and again
		// whenever the configured file name changes.
		Log.e("DatabaseHelper", "PrivateDatabaseHelper");
	}

	/**
	 * Filled lazily by getDao and keyed by entity simple name; nothing in this class removes
	 * entries, so a helper keeps its DAOs for its lifetime.
	 */
	private Map<String, Dao> daoMap = new HashMap();

	/**
	 * Creates all twelve entity tables in one try block, so a SQLException from one table is
	 * printed and every table after it in the list is skipped.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Log.e("DatabaseHelper", "onCreate" + database.getVersion());
		try {
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, SynSrvy.class);
			TableUtils.createTable(connectionSource, SynPly.class);
			TableUtils.createTable(connectionSource, Shape.class);
			TableUtils.createTable(connectionSource, PhotoFile.class);
			TableUtils.createTable(connectionSource, Photo.class);
			TableUtils.createTable(connectionSource, MobileErrEntity.class);
			TableUtils.createTable(connectionSource, Insurant.class);
			TableUtils.createTable(connectionSource, Inventory.class);
			TableUtils.createTable(connectionSource, Farmer.class);
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, Dellog.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each version step runs when oldVersion is below its bound, so a file at version 4 runs every
	 * step from 5 through 12 in order, while one at version 9 runs only the steps for 10, 11 and
	 * 12. newVersion is only logged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.e("DatabaseHelper", "onUpgrade     oldVersion = " + oldVersion + "----------newVersion = " + newVersion);
		// This step runs only when at least one of the three columns is missing, and adds only
		// the missing ones. If a stored version below 5 already has all of them, the ALTERs and
		// the shpType backfill are skipped.
		if (oldVersion < 5 && (!columnExists(database, "tb_synply", "checkOpinion")
				|| !columnExists(database, "tb_shape", "shpType")
				|| !columnExists(database, "tb_synsrvy", "pointNum"))) {
			// 升级数据库时增加新的字段
			try {
				// The three ALTERs use the same columnExists guard, so a column that one of them
				// would add is never added twice.
				sqlStatement = "alter table tb_synsrvy add pointNum Integer";
				if (!columnExists(database, "tb_synsrvy", "pointNum"))
					database.execSQL(sqlStatement);
				// 以下shapeType 从之前的biztype转换
				sqlStatement = "alter table tb_shape add shpType varchar(20)";
				if (!columnExists(database, "tb_shape", "shpType"))
					database.execSQL(sqlStatement);
				// 以下审定意见
				sqlStatement = "alter table tb_synply add checkOpinion text";
				if (!columnExists(database, "tb_synply", "checkOpinion"))
					database.execSQL(sqlStatement);

				// The backfill uses the ORM only after the ALTERs, because the DAO reads and
				// writes the shpType column that they add.
				Dao<Shape, String> bizdef = getDao(Shape.class);
				for (Shape bizshp : bizdef.queryForAll()) {
					// Maps bizType "1" to shpType "0" and "2" to "2"; any other bizType keeps the
					// shpType value it was read with.
					if (bizshp.getBizType().equals("1")) {
						bizshp.setShpType("0");
					} else if (bizshp.getBizType().equals("2")) {
						bizshp.setShpType("2");
					}
					// Every shape is written back, including those whose shpType was not changed;
					// the returned change count is discarded.
					bizdef.createOrUpdate(bizshp).getNumLinesChanged();
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// The rebuild must come before the version 7 step, because addListSummaryColumns reads
		// Inventory and Farmer rows through their DAOs and expects the rebuilt tables. Within this
		// step, the business tables are rebuilt first and the summary tables second.
		if (oldVersion < 6 ) {
			migrateSynData(database, connectionSource);	
			migrateListSummaryTable(database, connectionSource);	
		}
		// Adds the summary and detail columns and then rewrites every summary and farmer row.
		if(oldVersion < 7 ){
			addListSummaryColumns(database);
		}
		// Each ALTER here and below adds its column only when it is absent: the tables rebuilt
		// from their entities before version 6 already have them.
		if(oldVersion < 8 ){
			// Both createDate columns are added as varchar(20) text, each only when absent.
			sqlStatement = "alter table tb_category add  createDate varchar(20)";
			if (!columnExists(database, "tb_category", "createDate"))
				database.execSQL(sqlStatement);
			sqlStatement = "alter table tb_photo add  createDate varchar(20)";
			if (!columnExists(database, "tb_photo", "createDate"))
				database.execSQL(sqlStatement);
		}
		if(oldVersion < 9 ){
			// md5String is added to tb_file only when absent, so running this step on a table that
			// already has it changes nothing.
			sqlStatement = "alter table tb_file add  md5String varchar(20)";
			if (!columnExists(database, "tb_file", "md5String"))
				database.execSQL(sqlStatement);
		}
		if(oldVersion < 10 ){
			// startTime and endTime are added as Integer columns, each guarded on its own.
			sqlStatement = "alter table tb_synply add  startTime Integer";
			if (!columnExists(database, "tb_synply", "startTime"))
				database.execSQL(sqlStatement);
			sqlStatement = "alter table tb_synply add  endTime Integer";
			if (!columnExists(database, "tb_synply", "endTime"))
				database.execSQL(sqlStatement);
		}
		if(oldVersion < 11 ){
			// pigLength is added to tb_file as varchar(20), guarded like the other columns.
			sqlStatement = "alter table tb_file add  pigLength varchar(20)";
			if (!columnExists(database, "tb_file", "pigLength"))
				database.execSQL(sqlStatement);
		}
		// Like steps 7 to 11, this step checks columnExists, so it is skipped when insurerName is
		// already present.
		if(oldVersion < 12 && !columnExists(database, "tb_synply", "insurerName")) {
			// Runs only when the step condition above has already confirmed that the column is
			// missing, so no extra guard is needed here.
			sqlStatement = "alter table tb_synply add  insurerName varchar(20)";
			database.execSQL(sqlStatement);
		}
	}


	/**
	 * Adds ten columns to tb_listsummary and fourteen to tb_insuran_tdetail, each only when
	 * missing. It then walks every Inventory through its DAO and rewrites its farmers. Because the
	 * DAO calls come after the ALTERs, the entities can read and write the new columns.
	 */
	private void addListSummaryColumns(SQLiteDatabase db) {
		sqlStatement = "alter table tb_listsummary add updatePersonNo varchar(20)";
		if (!columnExists(db, "tb_listsummary", "updatePersonNo"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add itemcnt Integer";
		if (!columnExists(db, "tb_listsummary", "itemcnt"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add regioncode varchar(20)";
		if (!columnExists(db, "tb_listsummary", "regioncode"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add totalarea double";
		if (!columnExists(db, "tb_listsummary", "totalarea"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add status Integer";
		if (!columnExists(db, "tb_listsummary", "status"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add summarystatus Integer";
		if (!columnExists(db, "tb_listsummary", "summarystatus"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add plantname varchar(20)";
		if (!columnExists(db, "tb_listsummary", "plantname"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add amount_of_insurance_unit double";
		if (!columnExists(db, "tb_listsummary", "amount_of_insurance_unit"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add farmer_rate double";
		if (!columnExists(db, "tb_listsummary", "farmer_rate"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_listsummary add rate double";
		if (!columnExists(db, "tb_listsummary", "rate"))
			db.execSQL(sqlStatement);

		sqlStatement = "alter table tb_insuran_tdetail add insuredaddress varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "insuredaddress"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add bank varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "bank"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add bankcode varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "bankcode"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add plantname varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "plantname"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add landcnt Integer";
		if (!columnExists(db, "tb_insuran_tdetail", "landcnt"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add copynumber Integer";
		if (!columnExists(db, "tb_insuran_tdetail", "copynumber"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add amount_of_insurance_unit double";
		if (!columnExists(db, "tb_insuran_tdetail", "amount_of_insurance_unit"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add amount_of_insurance double";
		if (!columnExists(db, "tb_insuran_tdetail", "amount_of_insurance"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add premium double";
		if (!columnExists(db, "tb_insuran_tdetail", "premium"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add farmer_premium double";
		if (!columnExists(db, "tb_insuran_tdetail", "farmer_premium"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add creatorNo varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "creatorNo"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add status Integer";
		if (!columnExists(db, "tb_insuran_tdetail", "status"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add idCardUploadStatus varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "idCardUploadStatus"))
			db.execSQL(sqlStatement);
		sqlStatement = "alter table tb_insuran_tdetail add bandCardUploadStatus varchar(20)";
		if (!columnExists(db, "tb_insuran_tdetail", "bandCardUploadStatus"))
			db.execSQL(sqlStatement);

		// 数据迁移 修改农户录入状态
		try {
			// A SQLException anywhere in the rewrite is printed and ends the loop. Rows already
			// written stay written, and the remaining inventories keep their old values.
			Dao<Inventory, String> inventoryDao = getDao(Inventory.class);
			Dao<Farmer, String> farmerDao = getDao(Farmer.class);

			// Each inventory's farmers are the Farmer rows whose pid equals the inventory's id;
			// migrateListSummaryTable stored that id as the pid when it copied them.
			for (Inventory inventory : inventoryDao.queryForAll()) {
				QueryBuilder<Farmer, String> farmerQueryBuilder = farmerDao.queryBuilder();
				Where<Farmer, String> farmerWhere = farmerQueryBuilder.where();
				farmerWhere.eq("pid", inventory.getId());
				farmerQueryBuilder.setWhere(farmerWhere);
				// Sorts by createTime descending, newest first. The order only affects the order
				// of the writes; the totals come out the same.
				List<Farmer> farmerList = farmerQueryBuilder.orderBy("createTime", false).query();
				if (farmerList != null && farmerList.size() > 0) {
					for (Farmer farmer : farmerList) {
						// Each matched farmer is marked with status 2 and upload statuses "2",
						// whatever values it held before.
						farmer.setStatus(2);
						farmer.setIdCardUploadStatus("2");
						farmer.setBandCardUploadStatus("2");
						// The old creator value moves to creatorNo before creator is overwritten;
						// reversing these two lines would lose the old value.
						farmer.setCreatorNo(farmer.getCreator());
						// Needs NxtApp.instance.currentUser to be set while the upgrade runs,
						// because every migrated farmer's creator becomes that user's real name.
						farmer.setCreator(NxtApp.instance.currentUser.getRealName());
						// Adds to the stored totalarea instead of replacing it. For example, a
						// stored 10.0 with farmers insured for 1.5 and 2.0 ends at 13.5.
						inventory.setTotalarea(inventory.getTotalarea() + farmer.getInsuredArea());
						// Moves the bank name into the new bank column and then blanks bankName,
						// so the text ends up in only one field.
						farmer.setBank(farmer.getBankName());
						farmer.setBankName("");
						farmerDao.createOrUpdate(farmer);
					}
					// itemcnt becomes the farmer count, e.g. 2 for the example above. An inventory
					// with no farmers keeps its itemcnt unchanged.
					inventory.setItemcnt(farmerList.size());
				}
				// Every inventory gets status and summarystatus 2, whether or not it has farmers.
				inventory.setStatus(2);
				inventory.setSummarystatus(2);
				inventoryDao.createOrUpdate(inventory);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This rebuilds tb_synply, tb_synsrvy, tb_shape, tb_photo, tb_file and tb_insurant. All old
	 * rows are read into lists first, then each table is dropped, recreated and refilled. Child
	 * rows are found by uid, and their bizId is set to the parent's new id. An exception while
	 * reading leaves the tables as they were and is only printed; one after the first drop fails
	 * the whole upgrade, whose transaction then keeps the old tables and version.
	 */
	private void migrateSynData(SQLiteDatabase database, ConnectionSource connectionSource){
		// Stays false while rows are only being read and becomes true just before the first DROP;
		// the catch below uses it to tell the two phases apart.
		boolean rebuilding = false;
		try {
			// 数据迁移简单处理 直接覆盖
			List<SynPly> synPlyList = new ArrayList<SynPly>();
			List<Shape> shapeList = new ArrayList<Shape>();
			List<Photo> photoList = new ArrayList<Photo>();
			List<PhotoFile> photoFileList = new ArrayList<PhotoFile>();
			List<Insurant> insurantList = new ArrayList<Insurant>();
			// Shared by the policy loop and the survey loop. A duplicate uid in tb_synply keeps
			// only its first row, and a survey whose uid was already taken by a policy is skipped
			// entirely, along with its children.
			List<String> uidList = new ArrayList<String>();

			// 查询出所有的业务单 根据uid查询对应的信息
			sqlStatement = "select * from tb_synply";
			Cursor cursor = database.rawQuery(sqlStatement, null);
			// Declared outside the loops and replaced with a fresh UUID only for a row whose id
			// column is 0. That row's shapes, photos and files all reuse the value while the row
			// is being processed.
			String groupId = null;
			// 迭代的每个数据写入集合中
			if (cursor.getCount() > 0) {
				// The count check above keeps this do-while from running on an empty cursor, where
				// moveToFirst has no row to land on; every child cursor below uses the same
				// pattern.
				cursor.moveToFirst();
				do {
					SynPly synPly = new SynPly();
					//根据uid去重
					boolean isExit = false;
					String  uid = cursor.getString(cursor.getColumnIndex("uid"));
					if (uidList.size() > 0 && uidList.contains(uid)) {
						isExit = true;
					}
					if (!isExit) {
						uidList.add(uid);
						// A plyId of 37 gives the policy id "37", and every child row gets bizId
						// "37". A plyId of 0 instead gives a random UUID string, which the policy
						// and its children share.
						int  plyId = cursor.getInt(cursor.getColumnIndex("plyId"));
						boolean isIntegerId = true;
						if (plyId == 0) {
							isIntegerId = false;
							groupId = UUID.randomUUID().toString();
						}
						if (isIntegerId) {
							synPly.setId("" + cursor.getInt(cursor.getColumnIndex("plyId")));
						} else {
							synPly.setId(groupId);
						}
						synPly.setPlyNo(cursor.getString(cursor.getColumnIndex("plyNo")));
						synPly.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
						synPly.setCreatorNo(cursor.getString(cursor.getColumnIndex("creatorNo")));
						synPly.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
						synPly.setAddress(cursor.getString(cursor.getColumnIndex("address")));
						synPly.setCategoryItemCode(cursor.getString(cursor.getColumnIndex("categoryItemCode")));
						synPly.setCategoryItemName(cursor.getString(cursor.getColumnIndex("categoryItemName")));
						synPly.setCategoryCode(cursor.getString(cursor.getColumnIndex("categoryCode")));
						synPly.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
						synPly.setStatus(cursor.getString(cursor.getColumnIndex("status")));
						synPly.setPicturesNum(cursor.getInt(cursor.getColumnIndex("picturesNum")));
						synPly.setShapeNum(cursor.getInt(cursor.getColumnIndex("shapeNum")));
						synPly.setShapeArea(cursor.getDouble(cursor.getColumnIndex("shapeArea")));
						synPly.setIsDelegate(cursor.getInt(cursor.getColumnIndex("isDelegate")));
						synPly.setPhotos(cursor.getString(cursor.getColumnIndex("photos")));
						synPly.setRecognizees(cursor.getString(cursor.getColumnIndex("recognizees")));
						synPly.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
						synPly.setCheckOpinion(cursor.getString(cursor.getColumnIndex("checkOpinion")));

						// 查询shape表
						String shapeSql = "select * from tb_shape where uid=?";
						// Shapes are linked to the policy through the old uid column, and the
						// rebuilt rows carry the link as bizId.
						Cursor shapeCursor = database.rawQuery(shapeSql, new String[]{cursor.getString(cursor.getColumnIndex("uid"))});
						if (shapeCursor.getCount() > 0) {
							shapeCursor.moveToFirst();
							do {
								Shape shape = new Shape();
								// The shape keeps its old integer id as a string, so the Insurant
								// pid set below still points at this shape after the tables are
								// rebuilt.
								shape.setId("" + shapeCursor.getInt(shapeCursor.getColumnIndex("id")));
								if (isIntegerId) {
									shape.setBizId("" + cursor.getInt(cursor.getColumnIndex("plyId")));
								} else {
									shape.setBizId(groupId);
								}
								shape.setShape(shapeCursor.getString(shapeCursor.getColumnIndex("shape")));
								shape.setWgs84Shape(shapeCursor.getString(shapeCursor.getColumnIndex("wgs84Shape")));
								shape.setStatus(shapeCursor.getString(shapeCursor.getColumnIndex("status")));
								shape.setCreateDate(shapeCursor.getLong(shapeCursor.getColumnIndex("createDate")));
								shape.setCreatorName(shapeCursor.getString(shapeCursor.getColumnIndex("creatorName")));
								shape.setBizType(shapeCursor.getString(shapeCursor.getColumnIndex("bizType")));
								shape.setAreaInSqm(shapeCursor.getDouble(shapeCursor.getColumnIndex("areaInSqm")));
								shape.setShpType(shapeCursor.getString(shapeCursor.getColumnIndex("shpType")));
								shape.setRecognizees(shapeCursor.getString(shapeCursor.getColumnIndex("recognizees")));
								// 查询被保险人表
								String insuranSql = "select * from tb_insurant where shapeId='" + shapeCursor.getInt(shapeCursor.getColumnIndex("id")) + "'";
								// Insurants are found through the old shapeId column. Each one
								// gets a new UUID id, pid set to the shape's old id and type 2;
								// only the name and ID card number are carried over.
								Cursor insuran_Cursor = database.rawQuery(insuranSql, null);
								if (insuran_Cursor.getCount() > 0) {
									insuran_Cursor.moveToFirst();
									do {
										Insurant insurant = new Insurant();
										insurant.setId(UUID.randomUUID().toString());
										insurant.setPid("" + shapeCursor.getInt(shapeCursor
												.getColumnIndex("id")));
										insurant.setType(2);
										insurant.setInsurantName(insuran_Cursor
												.getString(insuran_Cursor.getColumnIndex("insurantName")));
										insurant.setIdCardNo(insuran_Cursor
												.getString(insuran_Cursor.getColumnIndex("idCardNo")));
										insurantList.add(insurant);
									} while (insuran_Cursor.moveToNext());
								}
								// The shape is added after its insurants, but insertion order only
								// matters across tables: all insurant and shape rows are written
								// after the drops.
								shapeList.add(shape);
							} while (shapeCursor.moveToNext());
						}

						// 查询photo表
						String photoSql = "select * from tb_photo where uid=?";
						// Photo rows also follow the parent's uid. Each gets a new UUID id, so old
						// photo ids are not kept; only bizType, photoCode and photoName are
						// copied.
						Cursor photoCursor = database.rawQuery(photoSql, new String[]{cursor.getString(cursor.getColumnIndex("uid"))});
						if (photoCursor.getCount() > 0) {
							photoCursor.moveToFirst();
							do {
								Photo photo = new Photo();
								photo.setId(UUID.randomUUID().toString());
								if (isIntegerId) {
									photo.setBizId("" + cursor.getInt(cursor.getColumnIndex("plyId")));
								} else {
									photo.setBizId(groupId);
								}
								photo.setBizType(photoCursor.getInt(photoCursor.getColumnIndex("bizType")));
								photo.setPhotoCode(photoCursor.getString(photoCursor.getColumnIndex("photoCode")));
								photo.setPhotoName(photoCursor.getString(photoCursor.getColumnIndex("photoName")));
								photoList.add(photo);
							} while (photoCursor.moveToNext());
						}

						// 查询照片（PhotoFile）表
						String photoFileSql = "select * from tb_file where uid=?";
						// File rows follow the same uid rule and also get new UUID ids. Their
						// coordinates, watermark flag, path, date and status are copied as read.
						Cursor fileCursor = database.rawQuery(photoFileSql, new String[]{cursor.getString(cursor.getColumnIndex("uid"))});
						if (fileCursor.getCount() > 0) {
							fileCursor.moveToFirst();
							do {
								PhotoFile photoFile = new PhotoFile();
								photoFile.setId(UUID.randomUUID().toString());
								if (isIntegerId) {
									photoFile.setBizId("" + cursor.getInt(cursor.getColumnIndex("plyId")));
								} else {
									photoFile.setBizId(groupId);
								}
								photoFile.setPhotoCode(fileCursor.getString(fileCursor.getColumnIndex("photoCode")));
								photoFile.setPhotoItemCode(fileCursor.getString(fileCursor.getColumnIndex("photoItemCode")));
								photoFile.setPhotoItemName(fileCursor.getString(fileCursor.getColumnIndex("photoItemName")));
								photoFile.setPostionX(fileCursor.getDouble(fileCursor.getColumnIndex("postionX")));
								photoFile.setPostionY(fileCursor.getDouble(fileCursor.getColumnIndex("postionY")));
								photoFile.setBizType(fileCursor.getInt(fileCursor.getColumnIndex("bizType")));
								photoFile.setIsWaterMasked(fileCursor.getInt(fileCursor.getColumnIndex("isWaterMasked")));
								photoFile.setFile_path(fileCursor.getString(fileCursor.getColumnIndex("file_path")));
								photoFile.setCreateDate(fileCursor.getLong(fileCursor.getColumnIndex("createDate")));
								photoFile.setStatus(fileCursor.getString(fileCursor.getColumnIndex("status")));
								photoFileList.add(photoFile);
							} while (fileCursor.moveToNext());
						}
						// The policy is added only after all its children are collected; a skipped
						// duplicate uid adds nothing to any list.
						synPlyList.add(synPly);
					}
				} while (cursor.moveToNext());
			}
			/*
			 *  处理tb_synsrvy表 写入业务数据库
			 */
			List<SynSrvy> synSrvyList = new ArrayList<SynSrvy>();

			// 查询出所有的勘察调查单 根据uid查询对应的信息

			sqlStatement = "select * from tb_synsrvy";
			// The survey pass mirrors the policy pass, but uses srvyId and reads pointNum and tags
			// instead of recognizees and checkOpinion.
			Cursor srvyCursor = database.rawQuery(sqlStatement, null);
			// 迭代的每个数据写入集合中
			if (srvyCursor.getCount() > 0) {
				srvyCursor.moveToFirst();
				do {
					SynSrvy synSrvy = new SynSrvy();
					//根据uid去重
					boolean isExit = false;
					// Checked against the same uidList, so a survey uid already used by a policy
					// row or by an earlier survey row is skipped.
					String  uid = srvyCursor.getString(srvyCursor.getColumnIndex("uid"));
					if (uidList.size() > 0 && uidList.contains(uid)) {
						isExit = true;
					}
					if (!isExit) {
						uidList.add(uid);
						boolean isIntegerId = true;
						// As with plyId, a zero srvyId replaces groupId with a new UUID, which the
						// survey and its children then share.
						int srvyId = srvyCursor.getInt(srvyCursor.getColumnIndex("srvyId"));
						if (srvyId == 0) {
							isIntegerId = false;
							groupId = UUID.randomUUID().toString();
						}

						if (isIntegerId) {
							synSrvy.setId("" + srvyCursor.getInt(srvyCursor.getColumnIndex("srvyId")));
						} else {
							synSrvy.setId(groupId);
						}
						synSrvy.setPlyNo(srvyCursor.getString(srvyCursor.getColumnIndex("plyNo")));
						synSrvy.setCaseNo(srvyCursor.getString(srvyCursor.getColumnIndex("caseNo")));
						synSrvy.setCreator(srvyCursor.getString(srvyCursor.getColumnIndex("creator")));
						synSrvy.setCreatorNo(srvyCursor.getString(srvyCursor.getColumnIndex("creatorNo")));
						synSrvy.setCreateDate(srvyCursor.getLong(srvyCursor.getColumnIndex("createDate")));
						synSrvy.setAddress(srvyCursor.getString(srvyCursor.getColumnIndex("address")));
						synSrvy.setCategoryItemCode(srvyCursor.getString(srvyCursor.getColumnIndex("categoryItemCode")));
						synSrvy.setCategoryItemName(srvyCursor.getString(srvyCursor.getColumnIndex("categoryItemName")));
						synSrvy.setCategoryCode(srvyCursor.getString(srvyCursor.getColumnIndex("categoryCode")));
						synSrvy.setCategoryName(srvyCursor.getString(srvyCursor.getColumnIndex("categoryName")));
						synSrvy.setStatus(srvyCursor.getString(srvyCursor.getColumnIndex("status")));
						synSrvy.setPicturesNum(srvyCursor.getInt(srvyCursor.getColumnIndex("picturesNum")));
						synSrvy.setShapeNum(srvyCursor.getInt(srvyCursor.getColumnIndex("shapeNum")));
						synSrvy.setPointNum(srvyCursor.getInt(srvyCursor.getColumnIndex("pointNum")));
						synSrvy.setShapeArea(srvyCursor.getDouble(srvyCursor.getColumnIndex("shapeArea")));
						synSrvy.setIsDelegate(srvyCursor.getInt(srvyCursor.getColumnIndex("isDelegate")));
						synSrvy.setPhotos(srvyCursor.getString(srvyCursor.getColumnIndex("photos")));
						synSrvy.setRemark(srvyCursor.getString(srvyCursor.getColumnIndex("remark")));
						synSrvy.setTags(srvyCursor.getString(srvyCursor.getColumnIndex("tags")));

						// 查询shape表
						String shapeSql = "select * from tb_shape where uid=?";
						// Shapes, insurants, photos and files for a survey go into the same lists
						// as those for policies, so each table is rebuilt once with both kinds of
						// rows.
						Cursor shapeCursor = database.rawQuery(shapeSql, new String[]{srvyCursor.getString(srvyCursor.getColumnIndex("uid"))});
						if (shapeCursor.getCount() > 0) {
							shapeCursor.moveToFirst();
							do {
								Shape shape = new Shape();
								// The shape keeps its old id here as well, which keeps the
								// insurant pid link intact.
								shape.setId("" + shapeCursor.getInt(shapeCursor.getColumnIndex("id")));
								if (isIntegerId) {
									shape.setBizId("" + srvyCursor.getInt(srvyCursor.getColumnIndex("srvyId")));
								} else {
									shape.setBizId(groupId);
								}
								shape.setShape(shapeCursor.getString(shapeCursor.getColumnIndex("shape")));
								shape.setWgs84Shape(shapeCursor.getString(shapeCursor.getColumnIndex("wgs84Shape")));
								shape.setStatus(shapeCursor.getString(shapeCursor.getColumnIndex("status")));
								shape.setCreateDate(shapeCursor.getLong(shapeCursor.getColumnIndex("createDate")));
								shape.setCreatorName(shapeCursor.getString(shapeCursor.getColumnIndex("creatorName")));
								shape.setBizType(shapeCursor.getString(shapeCursor.getColumnIndex("bizType")));
								shape.setAreaInSqm(shapeCursor.getDouble(shapeCursor.getColumnIndex("areaInSqm")));
								shape.setShpType(shapeCursor.getString(shapeCursor.getColumnIndex("shpType")));
								shape.setRecognizees(shapeCursor.getString(shapeCursor.getColumnIndex("recognizees")));
								// 查询被保险人表
								String insuranSql = "select * from tb_insurant where shapeId='" + shapeCursor.getInt(shapeCursor.getColumnIndex("id")) + "'";
								// Each matched insurant gets a new UUID and type 2, with pid set
								// to the shape's old id, as in the policy pass.
								Cursor insuran_Cursor = database.rawQuery(insuranSql, null);
								if (insuran_Cursor.getCount() > 0) {
									insuran_Cursor.moveToFirst();
									do {
										Insurant insurant = new Insurant();
										insurant.setId(UUID.randomUUID().toString());
										insurant.setPid("" + shapeCursor.getInt(shapeCursor
												.getColumnIndex("id")));
										insurant.setType(2);
										insurant.setInsurantName(insuran_Cursor
												.getString(insuran_Cursor.getColumnIndex("insurantName")));
										insurant.setIdCardNo(insuran_Cursor
												.getString(insuran_Cursor.getColumnIndex("idCardNo")));
										insurantList.add(insurant);
									} while (insuran_Cursor.moveToNext());
								}
								shapeList.add(shape);
							} while (shapeCursor.moveToNext());
						}

						// 查询photo表
						String photoSql = "select * from tb_photo where uid=?";
						Cursor photoCursor = database.rawQuery(photoSql, new String[]{srvyCursor.getString(srvyCursor.getColumnIndex("uid"))});
						if (photoCursor.getCount() > 0) {
							photoCursor.moveToFirst();
							do {
								Photo photo = new Photo();
								photo.setId(UUID.randomUUID().toString());
								if (isIntegerId) {
									photo.setBizId("" + srvyCursor.getInt(srvyCursor.getColumnIndex("srvyId")));
								} else {
									photo.setBizId(groupId);
								}
								photo.setBizType(photoCursor.getInt(photoCursor.getColumnIndex("bizType")));
								photo.setPhotoCode(photoCursor.getString(photoCursor.getColumnIndex("photoCode")));
								photo.setPhotoName(photoCursor.getString(photoCursor.getColumnIndex("photoName")));
								photoList.add(photo);
							} while (photoCursor.moveToNext());
						}

						// 查询照片（PhotoFile）表 tb_file
						String photoFileSql = "select * from tb_file where uid=?";
						Cursor fileCursor = database.rawQuery(photoFileSql, new String[]{srvyCursor.getString(srvyCursor.getColumnIndex("uid"))});
						if (fileCursor.getCount() > 0) {
							fileCursor.moveToFirst();
							do {
								PhotoFile photoFile = new PhotoFile();
								photoFile.setId(UUID.randomUUID().toString());
								if (isIntegerId) {
									photoFile.setBizId("" + srvyCursor.getInt(srvyCursor.getColumnIndex("srvyId")));
								} else {
									photoFile.setBizId(groupId);
								}
								photoFile.setPhotoCode(fileCursor.getString(fileCursor.getColumnIndex("photoCode")));
								photoFile.setPhotoItemCode(fileCursor.getString(fileCursor.getColumnIndex("photoItemCode")));
								photoFile.setPhotoItemName(fileCursor.getString(fileCursor.getColumnIndex("photoItemName")));
								photoFile.setPostionX(fileCursor.getDouble(fileCursor.getColumnIndex("postionX")));
								photoFile.setPostionY(fileCursor.getDouble(fileCursor.getColumnIndex("postionY")));
								photoFile.setBizType(fileCursor.getInt(fileCursor.getColumnIndex("bizType")));
								photoFile.setIsWaterMasked(fileCursor.getInt(fileCursor.getColumnIndex("isWaterMasked")));
								photoFile.setFile_path(fileCursor.getString(fileCursor.getColumnIndex("file_path")));
								photoFile.setCreateDate(fileCursor.getLong(fileCursor.getColumnIndex("createDate")));
								photoFile.setStatus(fileCursor.getString(fileCursor.getColumnIndex("status")));
								photoFileList.add(photoFile);
							} while (fileCursor.moveToNext());
						}
						// Added after its children, as in the policy pass.
						synSrvyList.add(synSrvy);
					}
				} while (srvyCursor.moveToNext());
			}

			// 进行数据库原数据的更新，第一步删库创表
			rebuilding = true;
			// Each table is dropped, recreated from its entity definition and bulk-filled in turn,
			// with tb_shape last. Tables for other entities, such as tb_category or the tag table,
			// are not touched.
			sqlStatement = "drop table tb_synsrvy";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, SynSrvy.class);
			Dao<SynSrvy, String> synsrvy = getDao(SynSrvy.class);
			synsrvy.create(synSrvyList);
			// 删除标的表，创建
			sqlStatement = "drop table tb_synply";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, SynPly.class);
			Dao<SynPly, String> synply = getDao(SynPly.class);
			synply.create(synPlyList);

			sqlStatement = "drop table tb_photo";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, Photo.class);
			Dao<Photo, String> photo = getDao(Photo.class);
			photo.create(photoList);

			// 删除照片，创建
			sqlStatement = "drop table tb_file";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, PhotoFile.class);
			Dao<PhotoFile, String> file = getDao(PhotoFile.class);
			file.create(photoFileList);

			// 删除被保险人表数据
			sqlStatement = "drop table tb_insurant";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, Insurant.class);
			Dao<Insurant, String> insurant = getDao(Insurant.class);
			insurant.create(insurantList);

			// Writes the whole collected shape list as JSON to the warning log before tb_shape is
			// dropped.
			Log.w("LIST", JsonHelper.getInstance().toJson(shapeList));

			// 删除地块表
			sqlStatement = "drop table tb_shape";
			// Recreating from the entity definition gives tb_shape its current columns, including
			// shpType.
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, Shape.class);

			// Goes through getDao, so the DAO may be reused from daoMap if the version 5 step
			// already created it.
			Dao<Shape, String> bizshape = getDao(Shape.class);
			bizshape.create(shapeList);
		} catch (Exception e) {
			e.printStackTrace();
			// Before the first DROP the exception is only printed and the upgrade moves on to the
			// next step. After it, wrapping the exception in an IllegalStateException stops
			// onUpgrade.
			if (rebuilding) {
				throw new IllegalStateException("数据迁移失败", e);
			}
		}
	}

	/**
	 * This copies tb_listsummary into Inventory and tb_insurantdetail into Farmer, then drops and
	 * recreates both tables. Farmers are matched to a summary by the "no" column. A farmer keeps
	 * its old integer id as a string, and its pid is the summary's id. A summary with no matching
	 * detail rows is still copied over. As in migrateSynData, a failure after the first drop
	 * fails the whole upgrade.
	 */
	private void migrateListSummaryTable( SQLiteDatabase database, ConnectionSource connectionSource){
		// Plays the same role as in migrateSynData: reads can fail quietly, but failures after the
		// first drop are rethrown.
		boolean rebuilding = false;
		try {
			// 数据迁移简单处理 直接覆盖
			List<Inventory> listsummaryList = new ArrayList<Inventory>();
			List<Farmer> farmerList = new ArrayList<Farmer>();
			sqlStatement = "select * from tb_listsummary";
			// Every tb_listsummary row is copied; there is no uid or duplicate check in this
			// migration.
			Cursor cursor = database.rawQuery(sqlStatement, null);
			// 迭代的每个数据写入集合中
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Inventory inventory = new Inventory();
					// The old integer id becomes the string id, e.g. 12 becomes "12", which is
					// also what each of its farmers gets as pid.
					inventory.setId("" + cursor.getInt(cursor.getColumnIndex("id")));
					inventory.setNo(cursor.getString(cursor.getColumnIndex("no")));
					inventory.setCompanyNo(cursor.getString(cursor.getColumnIndex("companyNo")));
					inventory.setTown(cursor.getString(cursor.getColumnIndex("town")));
					inventory.setVillage(cursor.getString(cursor.getColumnIndex("village")));
					inventory.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					inventory.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
					inventory.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
					
					// 查询insurdetail表
					String insurdetailSql = "select * from tb_insurantdetail where no=?";
					// Details are matched on the summary's no value, so a detail row whose no
					// matches two summaries is copied once for each of them, with a different pid
					// each time.
					Cursor detailCursor = database.rawQuery(insurdetailSql, new String[]{cursor.getString(cursor.getColumnIndex("no"))});
					if (detailCursor.getCount() > 0) {
						detailCursor.moveToFirst();
						do {
							Farmer farmer = new Farmer();
							// Keeps the detail row's old integer id as a string, so two copies of
							// the same detail row carry the same id.
							farmer.setId(""+detailCursor.getInt(detailCursor.getColumnIndex("id")));
							// pid links the farmer to the summary just read; addListSummaryColumns
							// relies on this link in its pid query.
							farmer.setPid(""+cursor.getInt(cursor.getColumnIndex("id")));
							farmer.setNo(cursor.getString(cursor.getColumnIndex("no")));
							farmer.setIdCardImg_path(detailCursor.getString(detailCursor.getColumnIndex("idCardImg_path")));
							farmer.setBandCardImg_path(detailCursor.getString(detailCursor.getColumnIndex("bandCardImg_path")));
							farmer.setIdCardId(detailCursor.getString(detailCursor.getColumnIndex("idCardId")));
							farmer.setBandCardId(detailCursor.getString(detailCursor.getColumnIndex("bandCardId")));
							farmer.setInsrantName(detailCursor.getString(detailCursor.getColumnIndex("insrantName")));
							farmer.setIdCard(detailCursor.getString(detailCursor.getColumnIndex("idCard")));
							farmer.setBankCardNo(detailCursor.getString(detailCursor.getColumnIndex("bankCardNo")));
							farmer.setBankName(detailCursor.getString(detailCursor.getColumnIndex("bankName")));
							farmer.setPlantArea(detailCursor.getDouble(detailCursor.getColumnIndex("plantArea")));
							farmer.setInsuredArea(detailCursor.getDouble(detailCursor.getColumnIndex("insuredArea")));
							farmer.setPhone(detailCursor.getString(detailCursor.getColumnIndex("phone")));
							farmer.setLandName(detailCursor.getString(detailCursor.getColumnIndex("landName")));
							farmer.setCreator(detailCursor.getString(detailCursor.getColumnIndex("creator")));
							farmer.setCreateTime(detailCursor.getLong(detailCursor.getColumnIndex("createTime")));
							farmerList.add(farmer);
						} while (detailCursor.moveToNext());
					}
					// The summary is added after its details, whether or not any were found.
					listsummaryList.add(inventory);
				} while (cursor.moveToNext());
			}

			// 进行数据库原数据的更新，第一步删库创表
			rebuilding = true;
			// tb_listsummary is dropped before tb_insurantdetail. If recreating or filling the
			// first table throws, the second is never dropped.
			sqlStatement = "drop table tb_listsummary";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, Inventory.class);

			Dao<Inventory, String> listsummaryDao = getDao(Inventory.class);
			listsummaryDao.create(listsummaryList);
			
			sqlStatement = "drop table tb_insurantdetail";
			database.execSQL(sqlStatement);
			TableUtils.createTable(connectionSource, Farmer.class);
	
			// Inserts every collected farmer in one bulk create.
			Dao<Farmer, String> farmerDao = getDao(Farmer.class);
			farmerDao.create(farmerList);

		}catch (Exception e) {
			e.printStackTrace();
			if (rebuilding) {
				throw new IllegalStateException("数据迁移失败", e);
			}
		}
	}

	/**
	 * 获得单例对象的方法
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// Builds a new helper when none exists or when the configured file name no longer matches
		// the current helper's, e.g. after the config switches to another private file. Because
		// the method is static synchronized, concurrent callers never build two helpers for the
		// same check.
		if (instance == null || !instance.getDatabaseName().equals(NxtApp.getInstance().getAppConfig().getPrivateDbFile())) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * 获得数据库访问对象，按类名缓存
	 */
	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		// Keyed by simple name rather than by the Class object, so one entry serves every lookup
		// for that entity.
		String className = clazz.getSimpleName();

		// A key that maps to null is treated like a missing key and is filled by the branch below.
		if (daoMap.containsKey(className)) {
			dao = daoMap.get(className);
		}
		// On a miss the DAO comes from OrmLite's own getDao and is stored, so later calls,
		// including those made during a migration, return the same object.
		if (dao == null) {
			dao = super.getDao(clazz);
			daoMap.put(className, dao);
		}
		return dao;
	}

	@Override
	public void close() {
		// Closes through OrmLite's helper; the cached DAOs stay in daoMap.
		super.close();

		for (String key : daoMap.keySet()) {
			Dao dao = daoMap.get(key);
		}
	}

	/**
	 * 检查表的字段是否存在
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName, String column) {
		// Returns false both for a missing column and for any query failure, such as a missing
		// table; the failure is only logged.
		boolean isExist = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows but still gives a cursor with the table's column names,
			// which is all the check needs.
			String sql = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			// getColumnIndex returns -1 for a name the result does not contain, which is the
			// signal for an absent column.
			if (cursor != null && cursor.getColumnIndex(column) != -1) {
				isExist = true;
			}
		} catch (Exception e) {
			// The exception is swallowed here, so callers see only false.
			Log.e("TAG", "checkColumnExists1..." + e.getMessage());
		} finally {
			// The cursor is closed whether the query succeeded or threw, so a repeated check
			// across many upgrade steps leaves no cursors open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// True only when the query ran and the column name was found in its result.
		return isExist;
	}
}
