/*
 * Builds the path strings for the app's folder tree under the external storage root and creates
 * those folders on disk. The constructor fixes the shared top-level paths. setPrivatePath then
 * derives the per-user, per-identity database, image and farmer paths and creates some of their
 * folders. ensureDirs creates the top-level folders. newInstance returns a fresh object each time,
 * so per-user paths set on one instance are not seen by another.
 */
package com.garnofen.ecj.util;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AppStorage {

	// ----- 根目录 -----
	private String storageRoot;           // /mnt/sdcard

	// ----- 一级目录 -----
	private String dataDir;               // /mnt/sdcard/CJB_DATA
	private String dbDir;             // CJB_DATA/DB
	/**
	 * The constructor overwrites this bare name with the full path under dbDir, so this initial
	 * value is never returned.
	 */
	private String dataDbFile = "DB";     // CJB_DATA/DB/data.db

	/**
	 * Holds the bare name "DB" until setPrivatePath runs, so getPrivateDbFile is only meaningful
	 * after that call.
	 */
	private String privateDbFile = "DB";
	private String geoDbFile = "DB";         // CJB_DATA/DB/geo.db
	// ----- 二级目录 -----
	private String imageDir = "Image";    // Private/{username}/{identity}/Image
	private String farmerDir = "Farmer";  // Private/{username}/{identity}/Farmer
	private String mapCacheDir = "MapCache";   // CJB_DATA/MapCache
	private String userDir = "User";          // CJB_DATA/User
	private String logDir = "Log";            // CJB_DATA/Log
	private String privateDir = "Private";    // CJB_DATA/Private
	private String downloadDir = "Download";

	private AppStorage() {
		initPaths();
	}

	/**
	 * Each call recomputes every top-level path from the current storage state, because the
	 * constructor runs initPaths.
	 */
	public static AppStorage newInstance() {
		return new AppStorage();
	}



	/**
	 * storageRoot must be set first because every other path is concatenated from it, and dbDir
	 * must exist before the two database file paths are built from it.
	 */
	private void initPaths() {
		// 根目录
		storageRoot = getExternalRoot();

		// 一级目录
		dataDir = storageRoot + File.separator + "CJB_DATA";

		dbDir = dataDir + File.separator + "DB";
		dataDbFile = dbDir + File.separator + "data.db";

		mapCacheDir = dataDir + File.separator + "MapCache";
		userDir = dataDir + File.separator + "User";
		logDir = dataDir + File.separator + "Log";
		privateDir = dataDir + File.separator + "Private";
		downloadDir = dataDir + File.separator + "Download";

		geoDbFile = dbDir + File.separator + "geo.db";

	}

	/**
	 * 设置 Private 二级目录
	 * @param username  用户名
	 * @param identity  身份标识
	 */
	public void setPrivatePath(@NonNull String username, @NonNull String identity) {


		Log.e("privateDbFile","setPrivatePath");
		// 私有目录
		privateDbFile = privateDir + File.separator + username +
				File.separator + identity + File.separator + "DB" + File.separator +  "private.db";

		imageDir = privateDir + File.separator + username +
				File.separator + identity + File.separator + "Image";
		farmerDir = privateDir + File.separator + username +
				File.separator + identity + File.separator + "Farmer";
		// Only the DB folder and the farmer folder are created here; imageDir is computed but left
		// for callers to create.
		File file = new File(privateDbFile);
		File farmerFile = new File(farmerDir);
		File dbFile = new File(new File(privateDbFile).getParent());

		// When private.db is absent, this creates its parent DB folder, not the file itself.
		if (file.exists() == false) {
			try {
				dbFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (farmerFile.exists() == false) {
			try {
				farmerFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This runs only when the DB folder still does not exist after the step above.
		if (dbFile.exists() == false) {
			try {
				dbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when external storage is not mounted, in which case storageRoot is null.
	 */
	private static String getExternalRoot() {
		String sRootPath = null;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){  //判断SD卡是否存在
			sRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sRootPath;
	}

	/**
	 * 创建一级目录
	 */
	public boolean ensureDirs() {
		// The && short-circuits, so creation stops at the first folder that fails and the later
		// folders are not attempted.
		return ensureDir(dataDir)
				&& ensureDir(mapCacheDir)
				&& ensureDir(privateDir)
				&& ensureDir(logDir)
				&& ensureDir(downloadDir)
				&& ensureDir(dbDir)
				&& ensureDir(userDir);
	}

	// ==================== 内部工具方法 ====================

	/** 创建目录（如果不存在） */
	private boolean ensureDir(String path) {
		File dir = new File(path);
		// A path that already exists counts as success; otherwise mkdirs also creates any missing
		// parents.
		return dir.exists() || dir.mkdirs();
	}

	// ==================== Getter 方法 ====================

	public String getStorageRoot() {
		return storageRoot;
	}

	public String getDataDir() {
		return dataDir;
	}

	public String getDbDir() {
		return dbDir;
	}

	public String getDataDbFile() {
		return dataDbFile;
	}

	public String getPrivateDbFile() {
		return privateDbFile;
	}

	public String getGeoDbFile() {
		return geoDbFile;
	}

	public String getImageDir() {
		return imageDir;
	}

	public String getFarmerDir() {
		return farmerDir;
	}

	public String getMapCacheDir() {
		return mapCacheDir;
	}

	public String getLogDir() {
		return logDir;
	}
	public String getPrivateDir() {
		return privateDir;
	}


}
