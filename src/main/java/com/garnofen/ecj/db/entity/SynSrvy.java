/*
 * SynSrvy is an ORMLite row of tb_synsrvy that is also Serializable. Beside the fields it shares
 * with SynPly, it keeps caseNo, pointNum, tags and villageCode. It lacks SynPly's recognizees,
 * checkOpinion, start and end times and insurer name, and a list of LabelCode items takes the
 * place of the insurant list. The three lists have no DatabaseField, so they are never written to
 * the table and come back null on a read. All members are plain accessors without checks.
 */
package com.garnofen.ecj.db.entity;

import com.garnofen.ecj.model.LabelCode;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * A survey (查勘) record; lists are filled from the server JSON only.
 */
@DatabaseTable(tableName = "tb_synsrvy")
public class SynSrvy implements Serializable {
    /**
     * Fixed at 1 so a serialized survey stays readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is the primary key as given; ORMLite does not generate it, so a second create with
     * the same id fails and a stored survey needs an update instead.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String plyNo;
    /**
     * caseNo is a column SynPly lacks; like plyNo, it is free text with no check.
     */
    @DatabaseField
    private String caseNo;
    @DatabaseField
    private String creator;
    @DatabaseField
    private String creatorNo;
    /**
     * Defaults to 0 when unset; the class fixes no time unit.
     */
    @DatabaseField
    private long createDate;
    @DatabaseField
    private String address;
    @DatabaseField
    private String categoryCode;
    @DatabaseField
    private String categoryName;
    @DatabaseField
    private String categoryItemCode;
    @DatabaseField
    private String categoryItemName;
    @DatabaseField
    private String status;
    @DatabaseField
    private int picturesNum;
    /**
     * pointNum, like picturesNum, shapeNum and shapeArea, is stored as given and not counted from
     * the lists, so the caller must keep these in step with shapeList and photoList.
     */
    @DatabaseField
    private int pointNum;
    @DatabaseField
    private int shapeNum;
    @DatabaseField
    private double shapeArea;
    /**
     * An int flag, 0 on a new object; no values are enforced.
     */
    @DatabaseField
    private int isDelegate;
    /**
     * photos and tags are stored as single text columns; packing several values into them is left
     * to callers.
     */
    @DatabaseField
    private String photos;
    @DatabaseField
    private String remark;
    @DatabaseField
    private String tags;
    @DatabaseField
    private String countyName;
    @DatabaseField
    private String countyCode;
    @DatabaseField
    private String townName;
    @DatabaseField
    private String townCode;
    @DatabaseField
    private String villageName;
    /**
     * SynPly stores codes only for the county and town; here the village has one too.
     */
    @DatabaseField
    private String villageCode;
    /**
     * amisCodeList, shapeList and photoList have no DatabaseField, so saving drops them and
     * loading leaves them null.
     */
    private List<LabelCode> amisCodeList;
    private List<Shape> shapeList;
    private List<Photo> photoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlyNo() {
        return plyNo;
    }

    public void setPlyNo(String plyNo) {
        this.plyNo = plyNo;
    }

    public String getCaseNo() {
        return caseNo;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorNo() {
        return creatorNo;
    }

    public void setCreatorNo(String creatorNo) {
        this.creatorNo = creatorNo;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryItemCode() {
        return categoryItemCode;
    }

    public void setCategoryItemCode(String categoryItemCode) {
        this.categoryItemCode = categoryItemCode;
    }

    public String getCategoryItemName() {
        return categoryItemName;
    }

    public void setCategoryItemName(String categoryItemName) {
        this.categoryItemName = categoryItemName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPicturesNum() {
        return picturesNum;
    }

    public void setPicturesNum(int picturesNum) {
        this.picturesNum = picturesNum;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public int getShapeNum() {
        return shapeNum;
    }

    public void setShapeNum(int shapeNum) {
        this.shapeNum = shapeNum;
    }

    public double getShapeArea() {
        return shapeArea;
    }

    public void setShapeArea(double shapeArea) {
        this.shapeArea = shapeArea;
    }

    public int getIsDelegate() {
        return isDelegate;
    }

    public void setIsDelegate(int isDelegate) {
        this.isDelegate = isDelegate;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public String getTownCode() {
        return townCode;
    }

    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    /**
     * Null for a survey read from the table, since the list is not stored.
     */
    public List<LabelCode> getAmisCodeList() {
        return amisCodeList;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setAmisCodeList(List<LabelCode> amisCodeList) {
        this.amisCodeList = amisCodeList;
    }

    /**
     * Same null rule as getAmisCodeList.
     */
    public List<Shape> getShapeList() {
        return shapeList;
    }

    public void setShapeList(List<Shape> shapeList) {
        this.shapeList = shapeList;
    }

    /**
     * Null on a loaded row, as for the other lists.
     */
    public List<Photo> getPhotoList() {
        return photoList;
    }

    /**
     * Like the other setters, stores the list reference without copying or checking it.
     */
    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }
}
