/*
 * Wraps a list of BillsEvent so the whole list can travel through a Parcel. Each element is
 * written and rebuilt with the BillsEvent Parcelable code.
 */
package com.garnofen.ecj.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SearchPlyBean implements Parcelable {
    private List<BillsEvent> Bills;

    public List<BillsEvent> getBills() {
        return Bills;
    }

    public void setBills(List<BillsEvent> bills) {
        Bills = bills;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written with its own writeToParcel; the list length is written first.
        dest.writeTypedList(this.Bills);
    }

    public SearchPlyBean() {
    }

    protected SearchPlyBean(Parcel in) {
        // Rebuilds each element through BillsEvent.CREATOR, in the order written.
        this.Bills = in.createTypedArrayList(BillsEvent.CREATOR);
    }

    public static final Parcelable.Creator<SearchPlyBean> CREATOR
            = new Parcelable.Creator<SearchPlyBean>() {
        @Override
        public SearchPlyBean createFromParcel(Parcel source) {
            return new SearchPlyBean(source);
        }

        @Override
        public SearchPlyBean[] newArray(int size) {
            return new SearchPlyBean[size];
        }
    };
}
