/*
 * Holds the server's offered version code, description, download link and force-update flag. It
 * has only getters, so code holding an instance can read it but never change it.
 */
package com.garnofen.ecj.model;

/**
 * The app version the server offers (checkversion.json).
 */
public class Checkversion {
    private int versionCode;
    private String desc;
    private String apkDownloadURL;
    private int isForceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getApkDownloadURL() {
        return apkDownloadURL;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }
}
