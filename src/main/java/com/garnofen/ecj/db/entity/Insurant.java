/*
 * Holds one insured party under a String id that the caller must set, because the key is not
 * generated; type stays 0 unless it is set.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An insured party of a shape (pid = Shape.id).
 */
@DatabaseTable(tableName = "tb_insurant")
public class Insurant {
    /**
     * With id = true, ORMLite uses this value as the primary key as given, so it must be set and
     * unique before create; a repeated id makes create fail, while ORMLite's createOrUpdate
     * replaces the row instead.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String pid;
    @DatabaseField
    private int type;
    @DatabaseField
    private String insurantName;
    @DatabaseField
    private String idCardNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInsurantName() {
        return insurantName;
    }

    public void setInsurantName(String insurantName) {
        this.insurantName = insurantName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }
}
