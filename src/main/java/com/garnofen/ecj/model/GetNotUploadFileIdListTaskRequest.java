package com.garnofen.ecj.model;

import java.util.List;

/**
 * Request of getNotUploadFileIdList.json: the files of a record the app holds.
 */
public class GetNotUploadFileIdListTaskRequest {
    /**
     * Setters only: the fields are read by reflection when the request is serialized.
     */
    private String bizId;
    private int bizType;
    /**
     * The file ids of the record that the app holds; the server checks them against what it has.
     */
    private List<String> fileIdList;

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setFileIdList(List<String> fileIdList) {
        this.fileIdList = fileIdList;
    }
}
