/*
 * Pairs a ply number with a list of Shape objects and sends both through a Parcel. The number is
 * written first and the list second, and the Parcel constructor reads them back in that same
 * order.
 */
package com.garnofen.ecj.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnofen.ecj.db.entity.Shape;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class SearchSynPlyBean implements Parcelable {
    private String plyNo;
    private List<Shape> shapeList;

    public String getPlyNo() {
        return plyNo;
    }

    public void setPlyNo(String plyNo) {
        this.plyNo = plyNo;
    }

    public List<Shape> getShapeList() {
        return shapeList;
    }

    public void setShapeList(List<Shape> shapeList) {
        this.shapeList = shapeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.plyNo);
        // Written with the generic writeList, so each Shape must be a type the Parcel can write as
        // a value.
        dest.writeList(this.shapeList);
    }

    public SearchSynPlyBean() {
    }

    protected SearchSynPlyBean(Parcel in) {
        this.plyNo = in.readString();
        // A new list is always created here, so shapeList is never null after unparceling.
        this.shapeList = new ArrayList<Shape>();
        // The Shape class loader resolves element classes while they are read back.
        in.readList(this.shapeList, Shape.class.getClassLoader());
    }

    public static final Parcelable.Creator<SearchSynPlyBean> CREATOR
            = new Parcelable.Creator<SearchSynPlyBean>() {
        @Override
        public SearchSynPlyBean createFromParcel(Parcel source) {
            return new SearchSynPlyBean(source);
        }

        @Override
        public SearchSynPlyBean[] newArray(int size) {
            return new SearchSynPlyBean[size];
        }
    };
}
