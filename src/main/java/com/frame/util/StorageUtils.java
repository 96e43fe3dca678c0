package com.frame.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;

public class StorageUtils {

	/**
	 * 获取外置sdcard路径
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * methods to get available size on SDcard or internal storage
	 * 
	 * @param path
	 *            Sdcard or internal storage
	 */
	public static long getAvailableSize(String path) {
		// Paths under the external storage root are measured on that volume; any other path is
		// measured on the data directory.
		String sdcard = getExternalStoragePath();
		if (path.startsWith(sdcard)) {
			sdcard = getExternalStoragePath();
		} else {
			sdcard = Environment.getDataDirectory().getAbsolutePath();
		}
		StatFs statFs = new StatFs(sdcard);
		// Four blocks are held back from the free count before converting to bytes.
		long count = statFs.getAvailableBlocks() - 4;
		return count * statFs.getBlockSize();
	}

	/**
	 * bytes to Mb
	 * @param bytes
	 */
	public static float bytesToMb(long bytes){
		BigDecimal b_bytes = new BigDecimal(bytes);
		BigDecimal b_mb = new BigDecimal(1024 * 1024);
		// Rounds up to two decimals, so 1 byte gives 0.01 MB and 1048576 bytes gives 1.0 MB.
		BigDecimal result = b_bytes.divide(b_mb, 2, BigDecimal.ROUND_UP);
		return result.floatValue();
	}
}
