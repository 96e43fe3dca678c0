/*
 * Holds a reply's error code and message. The fields are also public, and getServerCurrTimeTask
 * reads errCode directly and counts 200 as success.
 */
package com.garnofen.ecj.model;

/**
 * Head of a server reply: {"errCode":..,"errMsg":..}.
 */
public class HeadEntity {
    public int errCode;
    public String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
