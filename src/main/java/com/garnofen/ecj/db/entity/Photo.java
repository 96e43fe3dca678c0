/*
 * ORMLite row for tb_photo. It holds a caller-set String key, the bizId and int bizType of the
 * record the photo belongs to, the photo's code and name, and a createDate kept as text.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo item of a record's category.
 */
@DatabaseTable(tableName = "tb_photo")
public class Photo {
    /**
     * The key is not generated, so the caller must give every row a unique id before it is
     * inserted.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String bizId;
    @DatabaseField
    private int bizType;
    @DatabaseField
    private String photoCode;
    @DatabaseField
    private String photoName;
    /**
     * Stored as a String, while PhotoFile and the Syn records keep createDate as a long.
     */
    @DatabaseField
    private String createDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getPhotoCode() {
        return photoCode;
    }

    public void setPhotoCode(String photoCode) {
        this.photoCode = photoCode;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
