package com.garnofen.ecj.model;

/**
 * 标签码类
 * 
 */
public class LabelCode {

	/**
	 * Null until it is set.
	 */
	private String labelCode;// 标签码
	/**
	 * Defaults to 0; no other values are defined in this class.
	 */
	private int status; // 状态

	/**
	 * @return labelCode
	 */
	public String getLabelCode() {
		return labelCode;
	}

	/**
	 * @param labelCode
	 *            要设置的 labelCode
	 */
	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	/**
	 * @return status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            要设置的 status
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
