/*
 * Maps one row of tb_insuran_tdetail through ORMLite. A row holds a person's identity and bank
 * details, the paths and upload states of two card photos, planted and insured areas, insured
 * amounts and premiums, and who created the row and when. Each field is a persisted column with a
 * plain getter and setter, and getBankcode is the only accessor that changes a value on the way
 * out. Implementing Serializable lets a whole row be written with Java serialization.
 */
package com.garnofen.ecj.db.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * @描述 名单记录实体类
 */
@DatabaseTable(tableName = "tb_insuran_tdetail")
public class Farmer implements Serializable{
    /**
     * 主键
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * 所属清单主键id
     */
    @DatabaseField
    private String pid;
    /**
     * 图斑序号
     */
    @DatabaseField
    private String no;
    /**
     * 身份证照片
     */
    @DatabaseField
    private String idCardImg_path;
    /**
     * 银行卡照片
     */
    @DatabaseField
    private String bandCardImg_path;
    /**
     * 被保险人
     */
    @DatabaseField
    private String insrantName;
    /**
     * 身份证号
     */
    @DatabaseField
    private String idCard;
    /**
     * 银行卡号
     */
    @DatabaseField
    private String bankCardNo;
    /**
     * 所属银行名称
     */
    @DatabaseField
    private String bankName;
    /**
     * 开户行
     */
    @DatabaseField
    private String bank;
    /**
     * 开户行代码
     */
    @DatabaseField
    private String bankcode;
    /**
     * 种植面积
     */
    @DatabaseField
    private double plantArea;
    /**
     * 投保面积
     */
    @DatabaseField
    private double insuredArea;
    /**
     * 电话号码
     */
    @DatabaseField
    private String phone;
    /**
     * 地块名称
     * 如：城东大帐篷V1地块、北牛B1地块等
     */
    @DatabaseField
    private String landName;

    /**
     * 农户投保金额，暂时定为保险总额
     */
    @DatabaseField
    private Double amount_of_insurance;

    /**
     * 农户投保金额，暂时定为每亩保险总额
     */
    @DatabaseField
    private Double amount_of_insurance_unit;

    /**
     * 保费
     */
    @DatabaseField
    private Double premium;

    /**
     * 农户保费
     */
    @DatabaseField
    private Double farmer_premium;
    /**
     * 投保地址
     */
    @DatabaseField
    private String insuredaddress;

    /**
     * idCardId and the field below are stored next to the image path columns but are separate
     * values; nothing in this class fills them, checks them or links them to those paths.
     */
    @DatabaseField
    private String idCardId;

    @DatabaseField
    private String bandCardId;

    public String getIdCardUploadStatus() {
        return idCardUploadStatus;
    }

    public void setIdCardUploadStatus(String idCardUploadStatus) {
        this.idCardUploadStatus = idCardUploadStatus;
    }

    public String getBandCardUploadStatus() {
        return bandCardUploadStatus;
    }

    public void setBandCardUploadStatus(String bandCardUploadStatus) {
        this.bandCardUploadStatus = bandCardUploadStatus;
    }

    @DatabaseField
    /**
     * id卡片上传状态
     */
    private String idCardUploadStatus;
    /**
     * The layout is the same as the field above: the annotation applies, and the bank card upload
     * status is stored.
     */
    @DatabaseField
    /**
     * 银行卡上传状态
     */
    private String bandCardUploadStatus;

    /**
     * 状态 非0（删除）、0（有效）
     */
    @DatabaseField
    private int status;

    /**
     * 制单人
     */
    @DatabaseField
    private String creator;

    /**
     * 制单时间
     */
    @DatabaseField
    private long createTime;

    /**
     * 地块数量
     */
    @DatabaseField
    private int landcnt;

    /**
     * 作物名称
     */
    @DatabaseField
    private String plantname;

    /**
     * landcnt is an int count that defaults to 0; this class does not compute it from any list of
     * lands.
     */
    public int getLandcnt() {
        return landcnt;
    }

    public void setLandcnt(int landcnt) {
        this.landcnt = landcnt;
    }

    /**
     * copynumber is declared just below these accessors; where it sits in the class does not
     * change that it is a persisted int column, 0 until set.
     */
    public int getCopynumber() {
        return copynumber;
    }

    public void setCopynumber(int copynumber) {
        this.copynumber = copynumber;
    }

    /**
     * 份数
     */
    @DatabaseField
    private int copynumber;

    /**
     * 制单人员工号
     */
    @DatabaseField
    private String creatorNo;

    public String getIdCardId() {
        return idCardId;
    }

    public void setIdCardId(String idCardId) {
        this.idCardId = idCardId;
    }

    public String getBandCardId() {
        return bandCardId;
    }

    public void setBandCardId(String bandCardId) {
        this.bandCardId = bandCardId;
    }

    public String getInsuredaddress() {
        return insuredaddress;
    }

    public void setInsuredaddress(String insuredaddress) {
        this.insuredaddress = insuredaddress;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    /**
     * Returns an empty string when bankcode is null or empty, because TextUtils.isEmpty covers
     * both cases, so callers can concatenate or compare it without a null check; the stored field
     * itself is not changed.
     */
    public String getBankcode() {
        if (TextUtils.isEmpty(bankcode)) {
            return "";
        } else {
            return bankcode;
        }
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getPlantname() {
        return plantname;
    }

    public void setPlantname(String plantname) {
        this.plantname = plantname;
    }

    /**
     * The insured amount, the per-unit amount and both premiums are boxed Double, so they stay
     * null until set, and unboxing an unset one into a double throws NullPointerException.
     */
    public Double getAmount_of_insurance_unit() {
        return amount_of_insurance_unit;
    }

    public void setAmount_of_insurance_unit(Double amount_of_insurance_unit) {
        this.amount_of_insurance_unit = amount_of_insurance_unit;
    }

    public Double getAmount_of_insurance() {
        return amount_of_insurance;
    }

    public void setAmount_of_insurance(Double amount_of_insurance) {
        this.amount_of_insurance = amount_of_insurance;
    }

    public Double getPremium() {
        return premium;
    }

    public void setPremium(Double premium) {
        this.premium = premium;
    }

    public Double getFarmer_premium() {
        return farmer_premium;
    }

    public void setFarmer_premium(Double farmer_premium) {
        this.farmer_premium = farmer_premium;
    }

    /**
     * creatorNo and creator are separate columns; neither is derived from the other here.
     */
    public String getCreatorNo() {
        return creatorNo;
    }

    public void setCreatorNo(String creatorNo) {
        this.creatorNo = creatorNo;
    }

    /**
     * status is a plain int, so a new row starts at 0 unless setStatus is called with another
     * value.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * id is the ORMLite primary key with id = true and is not generated, so the caller must set it
     * before the row is created; a second create with the same id breaks the key constraint, while
     * createOrUpdate overwrites the existing row.
     */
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

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getIdCardImg_path() {
        return idCardImg_path;
    }

    public void setIdCardImg_path(String idCardImg_path) {
        this.idCardImg_path = idCardImg_path;
    }

    public String getBandCardImg_path() {
        return bandCardImg_path;
    }

    public void setBandCardImg_path(String bandCardImg_path) {
        this.bandCardImg_path = bandCardImg_path;
    }

    public String getInsrantName() {
        return insrantName;
    }

    public void setInsrantName(String insrantName) {
        this.insrantName = insrantName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * The two areas are primitive doubles that default to 0.0; nothing here enforces a relation
     * between planted and insured area.
     */
    public double getPlantArea() {
        return plantArea;
    }

    public void setPlantArea(double plantArea) {
        this.plantArea = plantArea;
    }

    public double getInsuredArea() {
        return insuredArea;
    }

    public void setInsuredArea(double insuredArea) {
        this.insuredArea = insuredArea;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLandName() {
        return landName;
    }

    public void setLandName(String landName) {
        this.landName = landName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * createTime is a long supplied by the caller; this class never stamps it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
