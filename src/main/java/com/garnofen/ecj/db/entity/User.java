/*
 * Holds the logged-in user's account, organisation, token and rights, and maps them onto the
 * tb_user table through ORMLite. Every field except rights is a column, so rights lives only in
 * memory and is null on an object read back from the table. The class is Serializable, so a whole
 * instance can be passed between components.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user, as login.json sends it and as kept for offline login.
 */
@DatabaseTable(tableName = "tb_user")
public class User implements Serializable {
    /**
     * Fixed, so a serialized copy keeps matching this class as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An Integer rather than an int, so it stays null until ORMLite generates it on insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String companyNo;
    @DatabaseField
    private String password;
    @DatabaseField
    private String token;
    /**
     * A single text column, separate from the rights list, which is not persisted.
     */
    @DatabaseField
    private String right;
    @DatabaseField
    private String mapType;
    @DatabaseField
    private String realName;
    @DatabaseField
    private String orgName;
    @DatabaseField
    private String orgId;
    /**
     * Has no DatabaseField, so ORMLite neither writes nor reads it, though Java serialization
     * still carries it.
     */
    private List<String> rights;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public List<String> getRights() {
        return rights;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }
}
