/*
 * Carries the county, town and village names and the county and town codes of a shape search
 * between screens as a Parcelable. writeToParcel and the Parcel constructor must handle the five
 * strings in the same order, or the fields come back swapped.
 */
package com.garnofen.ecj.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The area a shape search was made for: county, town and village names with the county and town
 * codes; handed to the search screen as "event" to fill its form again.
 */
public class SearchShapeEvent implements Parcelable {
    private String countyName;
    private String townName;
    private String villageName;
    private String countyCode;
    private String townCode;

    /**
     * Leaves every field null; writeString and readString carry nulls through unchanged.
     */
    public SearchShapeEvent() {
    }

    /**
     * Reads in the exact order that writeToParcel writes: county name, town name, village name,
     * county code, then town code.
     */
    protected SearchShapeEvent(Parcel in) {
        countyName = in.readString();
        townName = in.readString();
        villageName = in.readString();
        countyCode = in.readString();
        townCode = in.readString();
    }

    public String getCountyName() {
        return countyName;
    }

    public String getTownName() {
        return townName;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public String getTownCode() {
        return townCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countyName);
        dest.writeString(townName);
        dest.writeString(villageName);
        dest.writeString(countyCode);
        dest.writeString(townCode);
    }

    public static final Creator<SearchShapeEvent> CREATOR = new Creator<SearchShapeEvent>() {
        @Override
        public SearchShapeEvent createFromParcel(Parcel in) {
            return new SearchShapeEvent(in);
        }

        @Override
        public SearchShapeEvent[] newArray(int size) {
            return new SearchShapeEvent[size];
        }
    };
}
