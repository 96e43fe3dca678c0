/*
 * Stores and loads map tile bytes as files laid out as folder/level/col/row.tile. GoogleMapLayer
 * reads first and writes only after obtaining a tile, so a stored tile is served from disk on
 * later requests while caching is on.
 */
package com.frame.gis.map;

import android.util.Log;

import com.frame.common.StringUtil;
import com.frame.io.FileUtil;
import com.frame.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 确保谷歌图层中的图片能够缓存
 * 
 */
public class TileCache {

	/**
	 * 从指定folder中读取地图瓦片
	 */
	public static byte[] readTile(String folder, int level, int col, int row) {
		byte[] buffer = null;
		if (StringUtil.isNotEmpty(folder)) {
			// Level 5, column 10, row 3 maps to 5/10/3.tile under the folder.
			File file = new File(folder + "/" + level + "/" + col + "/" + row + ".tile");
			if (!file.exists()) {
				// Null comes back for an empty folder, a missing file or a failed read alike.
				return null;
			}

			try {
				buffer = FileUtil.readFile(file);
			} catch (IOException e) {
            }

		}
		return buffer;
	}
	
	
	/**
	 * 将指定tile写入cache目录
	 */
	public static void writeTile(boolean cacheEnabled, String folder, byte[] tile, int level, int col, int row) {
		if (cacheEnabled && StringUtil.isNotEmpty(folder) && StringUtil.isNotEmpty(tile)) {
			// The column directory must exist before the stream can create the file inside it.
			FileUtil.mkdirs(folder + "/" + level + "/" + col);

			FileOutputStream out = null;

			try {
				File file = new File(folder + "/" + level + "/" + col + "/" + row + ".tile");
				out = new FileOutputStream(file);
				IOUtils.writeBytes(tile, out);
			} catch (IOException e) {
				// A failed write is only logged, and the stream is closed in finally either way.
				Log.e("frame-tianditu-cache-write", "IOException");
			} finally {
				IOUtils.closeQuietly(out);
			}
		}
	}
}
