/*
 * ORMLite row for tb_file with one captured photo's metadata: the owning record by bizId and
 * bizType, the photo and item codes and item name, a position pair, a watermark flag, the path,
 * the creation time, a status, an MD5 string and a pig length as text. Because it is Serializable,
 * it can be passed whole through an Intent or Bundle.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A photo taken for a record; file_path is relative and starts at CJB_DATA.
 */
@DatabaseTable(tableName = "tb_file")
public class PhotoFile implements Serializable {
    /**
     * A fixed version number keeps older serialized forms readable after compatible field changes;
     * changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A caller-supplied key that ORMLite inserts as given, so each photo needs a unique id.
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
    private String photoItemCode;
    @DatabaseField
    private String photoItemName;
    /**
     * Both coordinates default to 0.0, which cannot be told apart from a real zero reading.
     */
    @DatabaseField
    private double postionX;
    @DatabaseField
    private double postionY;
    /**
     * Starts at 0 on a new object; the class does not limit it to 0 or 1.
     */
    @DatabaseField
    private int isWaterMasked;
    /**
     * ORMLite takes the field name as the column name when none is given, so renaming this field
     * renames the column.
     */
    @DatabaseField
    private String file_path;
    @DatabaseField
    private long createDate;
    @DatabaseField
    private String status;
    /**
     * Held as text only; nothing here computes it or checks it against the file.
     */
    @DatabaseField
    private String md5String;
    @DatabaseField
    private String pigLength;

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

    public String getPhotoItemCode() {
        return photoItemCode;
    }

    public void setPhotoItemCode(String photoItemCode) {
        this.photoItemCode = photoItemCode;
    }

    public String getPhotoItemName() {
        return photoItemName;
    }

    public void setPhotoItemName(String photoItemName) {
        this.photoItemName = photoItemName;
    }

    public double getPostionX() {
        return postionX;
    }

    public void setPostionX(double postionX) {
        this.postionX = postionX;
    }

    public double getPostionY() {
        return postionY;
    }

    public void setPostionY(double postionY) {
        this.postionY = postionY;
    }

    public int getIsWaterMasked() {
        return isWaterMasked;
    }

    public void setIsWaterMasked(int isWaterMasked) {
        this.isWaterMasked = isWaterMasked;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMd5String() {
        return md5String;
    }

    public void setMd5String(String md5String) {
        this.md5String = md5String;
    }

    public String getPigLength() {
        return pigLength;
    }

    public void setPigLength(String pigLength) {
        this.pigLength = pigLength;
    }
}
