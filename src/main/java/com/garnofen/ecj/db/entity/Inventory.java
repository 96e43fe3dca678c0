/*
 * Maps one row of tb_listsummary through ORMLite. A row holds a list number, company number, town,
 * village, region code, remark, creator and updater numbers, creation time, item count, two status
 * ints, crop name, a per-unit insured amount, two rates and a total area. The accessors only store
 * and return values, except getPlantname, which turns null into an empty string; nothing here
 * computes totals or amounts from other rows.
 */
package com.garnofen.ecj.db.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @描述 清单记录实体类
 */
@DatabaseTable(tableName = "tb_listsummary")
public class Inventory {

    /**
     * 此项目主键
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * 投保清单流水号
     */
    @DatabaseField
    private String no;

    /**
     * 保险企业编号
     */
    @DatabaseField
    private String companyNo;

    /**
     * 乡镇
     */
    @DatabaseField
    private String town;

    /**
     * 地址
     */
    @DatabaseField
    private String village;

    /**
     *所属地区代码
     */
    @DatabaseField
    private String regioncode;
    
    /**
     * 备注
     */
    @DatabaseField
    private String remark;

    /**
     * 创建清单人工号
     */
    @DatabaseField
    private String creator;

    /**
     * 创建清单时间
     */
    @DatabaseField
    private long createTime;

    /**
     * 修改清单人工号
     */
    @DatabaseField
    private String updatePersonNo;

    /**
     * 地块数量
     */
    @DatabaseField
    private int itemcnt;



    /**
     * 状态 非0（删除）、0（有效）
     */
    @DatabaseField
    private int status;
    /**
     * summarystatus is stored apart from status; this class gives its values no meaning, and both
     * start at 0.
     */
    @DatabaseField
    private int summarystatus;
    
    @DatabaseField
    private String plantname;
    
    /**
     * Unlike the boxed amounts on Farmer, these numbers are primitive doubles, so they are never
     * null in Java and read 0.0 until set.
     */
    @DatabaseField
    private double amount_of_insurance_unit;
    
    @DatabaseField
    private double farmer_rate;
    
    /**
     * rate and farmer_rate are stored side by side; no premium is computed from them here.
     */
    @DatabaseField
    private double rate;
    
    /**
     * totalarea is set by the caller, not summed from any rows in this class.
     */
    @DatabaseField
    private double totalarea;

    public double getTotalarea() {
        return totalarea;
    }

    public void setTotalarea(double totalarea) {
        this.totalarea = totalarea;
    }

    /**
     * id is the primary key with id = true, so the caller must set it before the row is created.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUpdatePersonNo() {
        return updatePersonNo;
    }

    public void setUpdatePersonNo(String updatePersonNo) {
        this.updatePersonNo = updatePersonNo;
    }

    /**
     * itemcnt is a stored count; nothing keeps it in step with any rows automatically.
     */
    public int getItemcnt() {
        return itemcnt;
    }
    /**
     *所属地区代码
     */
    public String getRegioncode() {
		return regioncode;
	}  

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}  

    public void setItemcnt(int itemcnt) {
        this.itemcnt = itemcnt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	public int getSummarystatus() {
		return summarystatus;
	}

	public void setSummarystatus(int summarystatus) {
		this.summarystatus = summarystatus;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so this returns "" in either case and the
	 * stored value otherwise; for example, a row with no crop name yields an empty string instead
	 * of null.
	 */
	public String getPlantname() {
		if (TextUtils.isEmpty(plantname)) {
			return "";
		} else {
			return plantname;
		}
	}

	public void setPlantname(String plantname) {
		this.plantname = plantname;
	}

	public double getAmount_of_insurance_unit() {
		return amount_of_insurance_unit;
	}

	public void setAmount_of_insurance_unit(double amount_of_insurance_unit) {
		this.amount_of_insurance_unit = amount_of_insurance_unit;
	}

	public double getFarmer_rate() {
		return farmer_rate;
	}

	public void setFarmer_rate(double farmer_rate) {
		this.farmer_rate = farmer_rate;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}
}
