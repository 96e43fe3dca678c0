/*
 * Maps one log entry of tb_mobileErr through ORMLite. An entry records the app id, module, log
 * type, two content strings, a time string, the recorder, an upload flag, ip, device codes, app
 * version, user name and organisation. The accessors only store and return values, and the
 * database assigns the integer key when a row is created.
 */
package com.garnofen.ecj.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_mobileErr")
public class MobileErrEntity {
    /**
     * 此项目主键
     */
    @DatabaseField(generatedId = true)
    private int id;

    // 应用id 为承保/理赔 为 farm；为查勘定损登分 是claim
    @DatabaseField
    private String app_id;

    // 日志摸块(如：app_edit)
    @DatabaseField
    private String moudle;
    // 日志类别
    @DatabaseField
    private String logtpe;
    // 日志内容
    @DatabaseField
    private String content;
    // 日志内容
    @DatabaseField
    private String content_1;
    // 发生时间(如：2017-08-16 23:23:23 的 String格式)
    @DatabaseField
    private String created_tm;
    // 记录人(如：用户id：121231)
    @DatabaseField
    private String create_by;
    // 是否已上传
    @DatabaseField
    private int isuploadok;
    //服务器ip地址 脱敏版(自动生成)
    @DatabaseField
    private String ip;
    //手机识别码（五）
    @DatabaseField
    private String mobile_code;
    // APP版本号
    @DatabaseField
    private String versioncode;
    //操作用户名称姓名
    @DatabaseField
    private String username;
    //手机存储器 IMEI
    @DatabaseField
    private String imei;



    /**
     * org has no doc comment; it is a plain string column like the others and is null until set.
     */
    @DatabaseField
    private String org;

    /**
     * id is generatedId, so it reads 0 on a new object, and ORMLite fills it with the
     * database-assigned value when the row is created.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMoudle() {
        return moudle;
    }

    public void setMoudle(String moudle) {
        this.moudle = moudle;
    }

    public String getLogtpe() {
        return logtpe;
    }

    public void setLogtpe(String logtpe) {
        this.logtpe = logtpe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_1() {
        return content_1;
    }

    public void setContent_1(String content_1) {
        this.content_1 = content_1;
    }

    /**
     * created_tm is stored as text rather than a number, so ordering rows by it depends on the
     * text format the caller uses.
     */
    public String getCreated_tm() {
        return created_tm;
    }

    public void setCreated_tm(String created_tm) {
        this.created_tm = created_tm;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    /**
     * isuploadok is an int flag that starts at 0; this class does not define which values mean
     * uploaded.
     */
    public int getIsuploadok() {
        return isuploadok;
    }

    public void setIsuploadok(int isuploadok) {
        this.isuploadok = isuploadok;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMobile_code() {
        return mobile_code;
    }

    public void setMobile_code(String mobile_code) {
        this.mobile_code = mobile_code;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * imei and mobile_code are separate columns; neither is filled from the device here, so the
     * caller sets both.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }
}
