/*
 * Reports upload progress for one business record. It holds a type code, a total count and a
 * current index, plus the business id, upload type, business type, and ply or case upload status.
 * All fields are mutable through setters. The five-argument constructor leaves both statuses null
 * and bizType 0.
 */
package com.garnofen.ecj.event;

import com.garnofen.ecj.model.UploadCaseStatus;
import com.garnofen.ecj.model.UploadPlyStatus;

/**
 * Description: 用于 : service : adapter 传递数据
 */
public class ServiceToAdapterEvent {
    private int type;
    /**
     * Defaults to 1, so an event built with the no-argument constructor reads as one item in total
     * at index 0.
     */
    private int totalSize = 1;
    private int thisIndex = 0;
    private int bizId;
    private int uploadType;
    /**
     * Only one of the two status objects may be set; neither constructor sets either of them.
     */
    private UploadPlyStatus uploadPlyStatus;
    private UploadCaseStatus uploadCaseStatus;
    private int bizType;

    public ServiceToAdapterEvent() {

    }

    /**
     * Sets only the progress and identity fields; bizType and both statuses must be set afterwards
     * if needed.
     */
    public ServiceToAdapterEvent(int type, int totalSize, int thisIndex, int bizId, int uploadType) {
        this.type = type;
        this.totalSize = totalSize;
        this.thisIndex = thisIndex;
        this.bizId = bizId;
        this.uploadType = uploadType;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getThisIndex() {
        return thisIndex;
    }

    public void setThisIndex(int thisIndex) {
        this.thisIndex = thisIndex;
    }

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public UploadPlyStatus getUploadPlyStatus() {
        return uploadPlyStatus;
    }

    public void setUploadPlyStatus(UploadPlyStatus uploadPlyStatus) {
        this.uploadPlyStatus = uploadPlyStatus;
    }

    public UploadCaseStatus getUploadCaseStatus() {
        return uploadCaseStatus;
    }

    public void setUploadCaseStatus(UploadCaseStatus uploadCaseStatus) {
        this.uploadCaseStatus = uploadCaseStatus;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }
}
