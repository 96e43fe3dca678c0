/*
 * Maps an ear tag onto a row of the tb_tag table through ORMLite. The row holds the tag number
 * text and an int status beside a database-generated id.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An ear tag.
 */
@DatabaseTable(tableName = "tb_tag")
public class Tag {
    /**
     * The database fills this in when the row is created; it is 0 before that.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String tagNo;
    @DatabaseField
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagNo() {
        return tagNo;
    }

    public void setTagNo(String tagNo) {
        this.tagNo = tagNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
