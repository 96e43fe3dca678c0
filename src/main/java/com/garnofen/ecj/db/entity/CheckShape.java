/*
 * Holds one shape record for matching: a business id, a WGS84 shape string, a start and end time
 * as longs, an insurance target and a category code. It has no ORMLite annotations and no
 * parceling, so callers fill and read it only through its setters and getters.
 */
package com.garnofen.ecj.db.entity;

/**
 * 承保匹配图斑实体
 */
public class CheckShape {
    /**
     * bizId
     */
    private String bizId;
    /**
     * 图斑
     */
    private String wgs84Shape;
    /**
     * 结束时间
     */
    private long endTime;
    /**
     * 保险标的
     */
    private String insuranceTarget;
    /**
     * 保险票分类
     */
    private String categoryCode;
    /**
     * 开始时间
     */
    private long startTime;

    public CheckShape() {

    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    /**
     * The shape string is reached through getFeatures and setFeatures, which read and write
     * wgs84Shape; no accessor carries that field's own name.
     */
    public String getFeatures() {
        return wgs84Shape;
    }

    public void setFeatures(String wgs84Shape) {
        this.wgs84Shape = wgs84Shape;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getInsuranceTarget() {
        return insuranceTarget;
    }

    public void setInsuranceTarget(String insuranceTarget) {
        this.insuranceTarget = insuranceTarget;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
