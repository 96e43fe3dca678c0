/*
 * Plain ORMLite row for tb_dellog, with a getter and setter for every persisted field. It records
 * the device type, OS, app version, org, IMEI and creator number, beside the business type,
 * business ID, policy number and address of the deleted item, plus a creation time and a status.
 * The class has no logic, so callers decide what status values mean and when they change.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A deletion log row, kept until the server takes it.
 */
@DatabaseTable(tableName = "tb_dellog")
public class Dellog {
    /**
     * The database assigns this key on insert, and ORMLite writes it back into the object after
     * create, so it reads 0 before then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String deviceType;
    @DatabaseField
    private String deviceOS;
    @DatabaseField
    private String appVersion;
    @DatabaseField
    private String org;
    @DatabaseField
    private String imei;
    @DatabaseField
    private String creatorNo;
    /**
     * bizType is a String here, though Category, Photo and PhotoFile keep it as an int, so
     * comparing across them needs a conversion.
     */
    @DatabaseField
    private String bizType;
    @DatabaseField
    private String bizId;
    @DatabaseField
    private String plyNo;
    @DatabaseField
    private String plyAddress;
    /**
     * A long, unlike the String createDate of Category and Photo; this class fixes no time unit
     * for it.
     */
    @DatabaseField
    private long createDate;
    /**
     * Defaults to 0 on a new object, since int fields start at zero.
     */
    @DatabaseField
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCreatorNo() {
        return creatorNo;
    }

    public void setCreatorNo(String creatorNo) {
        this.creatorNo = creatorNo;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getPlyNo() {
        return plyNo;
    }

    public void setPlyNo(String plyNo) {
        this.plyNo = plyNo;
    }

    public String getPlyAddress() {
        return plyAddress;
    }

    public void setPlyAddress(String plyAddress) {
        this.plyAddress = plyAddress;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
