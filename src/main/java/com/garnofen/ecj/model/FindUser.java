package com.garnofen.ecj.model;

/**
 * A user a record can be delegated to (findUser.json).
 */
public class FindUser {
    /**
     * userId is what a record is delegated to. The other fields are read only through their
     * getters.
     */
    private String userId;
    private String userName;
    private String realName;
    private String orgName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getOrgName() {
        return orgName;
    }
}
