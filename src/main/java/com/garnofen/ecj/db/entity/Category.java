/*
 * Category is an ORMLite row of tb_category, with one column per annotated field. photo and
 * childrenCategory have no DatabaseField, so they are never stored, and a row loaded from the
 * table has them null until they are set in memory. Each child is itself a Category, so the lists
 * can nest to any depth. toString returns categoryName, which stays null if it was never set.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.List;

/**
 * A category (type "1") or photo item (type "2") of policies (bizType 1) or surveys (bizType 2).
 */
@DatabaseTable(tableName = "tb_category")
public class Category {
    /**
     * ORMLite lets the database assign this key on insert and writes it back after create; before
     * that it reads 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String categoryCode;
    @DatabaseField
    private String categoryName;
    /**
     * pCode is plain text; nothing here checks that it matches another row's categoryCode.
     */
    @DatabaseField
    private String pCode;
    /**
     * Held as an int here, while Dellog keeps bizType as a String.
     */
    @DatabaseField
    private int bizType;
    @DatabaseField
    private String type;
    @DatabaseField
    private String createDate;
    private List<Category> photo;
    private List<Category> childrenCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getpCode() {
        return pCode;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public List<Category> getPhoto() {
        return photo;
    }

    public void setPhoto(List<Category> photo) {
        this.photo = photo;
    }

    public List<Category> getChildrenCategory() {
        return childrenCategory;
    }

    public void setChildrenCategory(List<Category> childrenCategory) {
        this.childrenCategory = childrenCategory;
    }

	/** The name, as a list of categories shows it. */
	@Override
	public String toString() {
		return categoryName;
	}
}
