package com.garnofen.ecj.model;

import com.garnofen.ecj.db.entity.SynPly;

/**
 * 保单上传状态类
 * 
 */
public class UploadPlyStatus {
	
	/**
	 * 保单上传类型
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
	 * 保单 
	 */
	public SynPly ply;
	/**
	 * 错误消息
	 */
	public String errorMsg;
}
