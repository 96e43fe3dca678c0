/*
 * Carries one region record between Android components: an ID, county, town and region codes with
 * their names, four bound values, shape bytes and a shape JSON string. It has no ORMLite mapping.
 * It is built with the no-argument constructor and the setters, and it crosses a Parcel through
 * writeToParcel and the Parcel constructor, which must handle the same thirteen fields in the same
 * order.
 */
package com.garnofen.ecj.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoSearch implements Parcelable{

    private String ID;
    private String COUNTYDM;
    private String COUNTYMC;
    private String TOWNMC;
    private String TOWNDM;
    private String XZQDM;
    private String XZQMC;
    /**
     * The bounds are kept as strings, so any numeric comparison needs parsing by the caller; an
     * unset bound stays null.
     */
    private String XMAX;
    private String XMIN;
    private String YMIN;
    private String YMAX;
    private byte[] SHAPE;
    private String SHAPEJSON;

    public String getID() {
        return ID;
    }

    public void setID(String value) {
        this.ID = value;
    }

    public String getTOWNDM() {
        return TOWNDM;
    }

    public void setTOWNDM(String value) {
        this.TOWNDM = value;
    }

    public String getTOWNMC() {
        return TOWNMC;
    }

    public void setTOWNMC(String value) {
        this.TOWNMC = value;
    }

    public String getCOUNTYMC() {
        return COUNTYMC;
    }

    public void setCOUNTYMC(String value) {
        this.COUNTYMC = value;
    }

    public String getCOUNTYDM() {
        return COUNTYDM;
    }

    public void setCOUNTYDM(String value) {
        this.COUNTYDM = value;
    }

    public String getXZQDM() {
        return XZQDM;
    }

    public void setXZQDM(String value) {
        this.XZQDM = value;
    }

    public String getXZQMC() {
        return XZQMC;
    }

    public void setXZQMC(String value) {
        this.XZQMC = value;
    }

    public String getXMAX() {
        return XMAX;
    }

    public void setXMAX(String value) {
        this.XMAX = value;
    }

    public String getXMIN() {
        return XMIN;
    }

    public void setXMIN(String value) {
        this.XMIN = value;
    }

    public String getYMIN() {
        return YMIN;
    }

    public void setYMIN(String value) {
        this.YMIN = value;
    }

    public String getYMAX() {
        return YMAX;
    }

    public void setYMAX(String value) {
        this.YMAX = value;
    }

    /**
     * Returns the stored array itself, and setSHAPE keeps the caller's array, so changing those
     * bytes afterwards changes this object.
     */
    public byte[] getSHAPE() {
        return SHAPE;
    }

    public void setSHAPE(byte[] shape) {
        this.SHAPE = shape;
    }

    public String getSHAPEJSON() {
        return SHAPEJSON;
    }

    public void setSHAPEJSON(String value) {
        this.SHAPEJSON = value;
    }


    public GeoSearch() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back; swapping two
     * writes, such as TOWNMC and TOWNDM, would swap those values on the receiving side. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ID);
        parcel.writeString(COUNTYDM);
        parcel.writeString(COUNTYMC);
        parcel.writeString(TOWNMC);
        parcel.writeString(TOWNDM);
        parcel.writeString(XZQDM);
        parcel.writeString(XZQMC);
        parcel.writeString(XMAX);
        parcel.writeString(XMIN);
        parcel.writeString(YMIN);
        parcel.writeString(YMAX);
        // writeByteArray also records the length and writes -1 for a null array, so
        // createByteArray in the constructor restores either null or an array of the same size.
        parcel.writeByteArray(SHAPE);
        parcel.writeString(SHAPEJSON);

    }

    /**
     * Android looks up this static field named CREATOR to rebuild GeoSearch instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<GeoSearch> CREATOR = new Parcelable.Creator<GeoSearch>() {
        @Override
        public GeoSearch createFromParcel(Parcel in) {
            return new GeoSearch(in);
        }

        @Override
        public GeoSearch[] newArray(int size) {
            return new GeoSearch[size];
        }
    };

    protected GeoSearch(Parcel parcel) {
        this.ID = parcel.readString();
        this.COUNTYDM = parcel.readString();
        this.COUNTYMC = parcel.readString();
        this.TOWNMC=parcel.readString();
        this.TOWNDM=parcel.readString();
        this.XZQDM=parcel.readString();
        this.XZQMC=parcel.readString();
        this.XMAX = parcel.readString();
        this.XMIN = parcel.readString();
        this.YMIN = parcel.readString();
        this.YMAX = parcel.readString();
        this.SHAPE=parcel.createByteArray();
        this.SHAPEJSON = parcel.readString();

    }
}
