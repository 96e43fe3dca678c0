/*
 * Enumerates the map layer kinds as three named constants.
 */
package com.frame.gis.map;

public enum MapType {
	GoogleLayer,
	TianDiTuLayer,
	/**
	 * 注记谷歌图层
	 */
	ANNOTATION_GOOGLE_MAP,
}
