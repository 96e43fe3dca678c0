/*
 * Holds one shape search record as plain fields with getters and setters: the shape as JSON text
 * and as bytes, its identifiers, county, town and district codes and names, and the limits of its
 * bounding box. No accessor validates or converts anything.
 */
package com.garnofen.ecj.db.entity;

public class ShapeSearch {
	private String SHAPEJSON;
	private String ID;
	private String FID;// 图形id
	private String COUNTYDM;// 区县代码
	private String COUNTYMC;// 区县名
	private String TOWNMC;// 乡镇名
	private String TOWNDM;// 乡镇代码
	private String XZQDM;// 行政区代码
	private String XZQMC;// 行政区名
	/**
	 * The bounds are kept as text, so callers must parse them before comparing them as numbers;
	 * compared as strings, "9" sorts after "10".
	 */
	private String XMAX;// X坐标最大值
	private String XMIN;// X坐标最小值
	private String YMIN;// y坐标最小值
	private String YMAX;// Y坐标最大值
	private byte[] SHAPE;// 图形

	public String getSHAPEJSON() {
		return SHAPEJSON;
	}

	public void setSHAPEJSON(String sHAPEJSON) {
		SHAPEJSON = sHAPEJSON;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFID() {
		return FID;
	}

	public void setFID(String fID) {
		FID = fID;
	}

	public String getCOUNTYDM() {
		return COUNTYDM;
	}

	public void setCOUNTYDM(String cOUNTYDM) {
		COUNTYDM = cOUNTYDM;
	}

	public String getCOUNTYMC() {
		return COUNTYMC;
	}

	public void setCOUNTYMC(String cOUNTYMC) {
		COUNTYMC = cOUNTYMC;
	}

	public String getTOWNMC() {
		return TOWNMC;
	}

	public void setTOWNMC(String tOWNMC) {
		TOWNMC = tOWNMC;
	}

	public String getTOWNDM() {
		return TOWNDM;
	}

	public void setTOWNDM(String tOWNDM) {
		TOWNDM = tOWNDM;
	}

	public String getXZQDM() {
		return XZQDM;
	}

	public void setXZQDM(String xZQDM) {
		XZQDM = xZQDM;
	}

	public String getXZQMC() {
		return XZQMC;
	}

	public void setXZQMC(String xZQMC) {
		XZQMC = xZQMC;
	}

	public String getXMAX() {
		return XMAX;
	}

	public void setXMAX(String xMAX) {
		XMAX = xMAX;
	}

	public String getXMIN() {
		return XMIN;
	}

	public void setXMIN(String xMIN) {
		XMIN = xMIN;
	}

	public String getYMIN() {
		return YMIN;
	}

	public void setYMIN(String yMIN) {
		YMIN = yMIN;
	}

	public String getYMAX() {
		return YMAX;
	}

	public void setYMAX(String yMAX) {
		YMAX = yMAX;
	}

	public byte[] getSHAPE() {
		return SHAPE;
	}

	/**
	 * The array is stored and returned as the same reference, not copied, so later changes by
	 * either side show through.
	 */
	public void setSHAPE(byte[] sHAPE) {
		SHAPE = sHAPE;
	}
}
