/*
 * Holds shared static state: UploadPlyStatus and UploadCaseStatus lists, one LocationEntity, and a
 * current SynPly and SynSrvy.
 */
package com.garnofen.ecj.model;

import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;

import java.util.ArrayList;

/**
 * 公共的实体 对象
 *
 */

public class CommonEntity {
	public static ArrayList<UploadPlyStatus> plyList = new ArrayList<UploadPlyStatus>();
	public static ArrayList<UploadCaseStatus> srvyList = new ArrayList<UploadCaseStatus>();
	public static LocationEntity mLocationEntity = new LocationEntity();
	/**
	 * Null until some code assigns it.
	 */
	public static SynPly plyEntity;
	public static SynSrvy srvyEntity;
}
