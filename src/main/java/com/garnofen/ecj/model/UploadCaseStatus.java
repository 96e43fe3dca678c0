package com.garnofen.ecj.model;

import com.garnofen.ecj.db.entity.SynSrvy;

/**
 * 案件（受灾验查）上传状态类
 * 
 */
public class UploadCaseStatus {

	/**
	 * 上传类型
	 *    单个上传 
	 *    批量上传
	 */
	public int uploadType;
	
	
	
	/**
	 * 是否在上传
	 */
	public int isuploading;
	
	
	/**
	 * 上传进度 
	 */
	public int progress;
	
	/**
	 * 实体数据
	 */
	public SynSrvy srvy;
	/**
	 * 错误消息
	 */
	public String errorMsg;
	
	
	
}
