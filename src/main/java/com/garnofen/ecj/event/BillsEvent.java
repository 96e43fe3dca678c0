/*
 * Holds one bill's id, number, address, applicant name, start and end times, and a graph flag, and
 * can be passed through a Parcel. Fields are written and read back in the same fixed order.
 * SearchPlyBean uses CREATOR to rebuild lists of these.
 */
package com.garnofen.ecj.event;

import android.os.Parcel;
import android.os.Parcelable;

public class BillsEvent implements Parcelable{
    private String InsBillId;
    private String InsBillNo;
    private String Address;
    private String ApplyUserName;
    private String StartTime;
    private String EndTime;
    /**
     * Stored in the Parcel as a single byte, not as a boolean.
     */
    private boolean HasGraph;

    public String getInsBillId() {
        return InsBillId;
    }

    public void setInsBillId(String insBillId) {
        InsBillId = insBillId;
    }

    public String getInsBillNo() {
        return InsBillNo;
    }

    public void setInsBillNo(String insBillNo) {
        InsBillNo = insBillNo;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getApplyUserName() {
        return ApplyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        ApplyUserName = applyUserName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public boolean isHasGraph() {
        return HasGraph;
    }

    public void setHasGraph(boolean hasGraph) {
        HasGraph = hasGraph;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly; swapping any
     * two writes would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.InsBillId);
        dest.writeString(this.InsBillNo);
        dest.writeString(this.Address);
        dest.writeString(this.ApplyUserName);
        dest.writeString(this.StartTime);
        dest.writeString(this.EndTime);
        // true is written as 1 and false as 0.
        dest.writeByte(this.HasGraph ? (byte) 1 : (byte) 0);
    }

    public BillsEvent() {
    }

    protected BillsEvent(Parcel in) {
        this.InsBillId = in.readString();
        this.InsBillNo = in.readString();
        this.Address = in.readString();
        this.ApplyUserName = in.readString();
        this.StartTime = in.readString();
        this.EndTime = in.readString();
        // Any nonzero byte reads back as true.
        this.HasGraph = in.readByte() != 0;
    }

    /**
     * Parcel readers such as createTypedArrayList call this to rebuild instances.
     */
    public static final Parcelable.Creator<BillsEvent> CREATOR
            = new Parcelable.Creator<BillsEvent>() {
        @Override
        public BillsEvent createFromParcel(Parcel source) {
            return new BillsEvent(source);
        }

        @Override
        public BillsEvent[] newArray(int size) {
            return new BillsEvent[size];
        }
    };
}
