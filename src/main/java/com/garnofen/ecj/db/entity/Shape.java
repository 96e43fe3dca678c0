/*
 * Maps one shape row of tb_shape through ORMLite, moves it across Android Parcels and sorts it by
 * area. The no-argument constructor and setters build it for ORMLite. writeToParcel and the Parcel
 * constructor copy all twelve fields in one shared order, and compareTo orders shapes by
 * areaInSqm.
 */
package com.garnofen.ecj.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_shape")
public class Shape implements Parcelable, Comparable<Shape> {
    /**
     * ID
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * 业务主键
     */
    @DatabaseField
    private String bizId;

    /**
     * 可不使用
     */
    @DatabaseField
    private String shape;

    /**
     * 图斑
     */
    @DatabaseField
    private String wgs84Shape;

    /**
     * 状态
     */
    @DatabaseField
    private String status;

    /**
     * 导入图斑时间
     */
    @DatabaseField
    private long createDate;

    /**
     * 上传人
     */
    @DatabaseField
    private String creatorName;

    /**
     * 图斑使用业务类型
     */
    @DatabaseField
    private String bizType;

    /**
     * 平方米
     */
    @DatabaseField
    private double areaInSqm;

    /**
     * 亩
     */
    private double area;

    /**
     * shpType is a persisted string column with no doc comment; nothing here checks its values.
     */
    @DatabaseField
    private String shpType;

    /**
     * 被保险人
     */
    @DatabaseField
    private String recognizees;


    /**
     * ORMLite needs a no-argument constructor to build the objects it reads from tb_shape.
     */
    public Shape() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding a field means adding it at the
     * same place in both methods.
     */
    protected Shape(Parcel in) {
        this.id = in.readString();
        this.bizId = in.readString();
        this.shape = in.readString();
        this.wgs84Shape = in.readString();
        this.status =in.readString();
        this.createDate = in.readLong();
        this.creatorName = in.readString();
        this.bizType = in.readString();
        this.areaInSqm = in.readDouble();
        // area has no @DatabaseField, so it is lost on a database round trip but kept across a
        // Parcel; rows read from tb_shape have area 0.0 until setArea is called.
        this.area = in.readDouble();
        this.shpType =in.readString();
        this.recognizees =in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getWgs84Shape() {
        return wgs84Shape;
    }

    public void setWgs84Shape(String wgs84Shape) {
        this.wgs84Shape = wgs84Shape;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getRecognizees() {
        return recognizees;
    }

    public void setRecognizees(String recognizees) {
        this.recognizees = recognizees;
    }

    public double getAreaInSqm() {
        return areaInSqm;
    }

    public void setAreaInSqm(double areaInSqm) {
        this.areaInSqm = areaInSqm;
    }

    /**
     * area and areaInSqm are set independently; this class never converts one into the other.
     */
    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public String getShpType() {
        return shpType;
    }

    public void setShpType(String shpType) {
        this.shpType = shpType;
    }

    /**
     * Sorts ascending by areaInSqm using Double.compareTo: 120.5 against 300.0 returns a negative
     * number, so the 120.5 shape comes first. Double.compareTo places NaN above every other value
     * and -0.0 below 0.0, and a null argument throws NullPointerException.
     */
    @Override
    public int compareTo(Shape another) {
        Double areaSize = new Double(this.getAreaInSqm());
        return areaSize.compareTo(another.getAreaInSqm());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused; createDate is written as a long and both areas as doubles,
     * matching the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.bizId);
        parcel.writeString(this.shape);
        parcel.writeString(this.wgs84Shape);
        parcel.writeString(this.status);
        parcel.writeLong(this.createDate);
        parcel.writeString(this.creatorName);
        parcel.writeString(this.bizType);
        parcel.writeDouble(this.areaInSqm);
        parcel.writeDouble(this.area);
        parcel.writeString(this.shpType);
        parcel.writeString(this.recognizees);
    }

    /**
     * Android uses this CREATOR field to rebuild Shape instances and arrays from a Parcel.
     */
    public static final Creator<Shape> CREATOR = new Creator<Shape>() {
        @Override
        public Shape createFromParcel(Parcel in) {
            return new Shape(in);
        }

        @Override
        public Shape[] newArray(int size) {
            return new Shape[size];
        }
    };
}
