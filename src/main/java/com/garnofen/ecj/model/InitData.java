package com.garnofen.ecj.model;

import com.garnofen.ecj.db.entity.Category;

import java.util.List;

/**
 * Category lists for policies and surveys together with a database version number.
 */
public class InitData {
	private List<Category> plyCategory;
	private List<Category> srvyCategory;
	/**
	 * Defaults to 0 when the source JSON has no dbVersion.
	 */
	private int dbVersion;

	/**
	 * @return plyCategory
	 */
	public List<Category> getPlyCategory() {
		// May return null if the list was never set.
		return plyCategory;
	}

	/**
	 * @param plyCategory 要设置的 plyCategory
	 */
	public void setPlyCategory(List<Category> plyCategory) {
		this.plyCategory = plyCategory;
	}

	/**
	 * @return srvyCategory
	 */
	public List<Category> getSrvyCategory() {
		return srvyCategory;
	}

	/**
	 * @param srvyCategory 要设置的 srvyCategory
	 */
	public void setSrvyCategory(List<Category> srvyCategory) {
		this.srvyCategory = srvyCategory;
	}

	/**
	 * @return dbVersion
	 */
	public int getDbVersion() {
		return dbVersion;
	}

	/**
	 * @param dbVersion 要设置的 dbVersion
	 */
	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

}
