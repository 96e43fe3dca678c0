/*
 * Carries one photo's file name and path, map position, status, thumbnail path, capture time,
 * address and rotation. It can pass between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order and types, since
 * Parcel data carries no field names.
 */
package com.garnofen.ecj.util.map;

import android.os.Parcel;
import android.os.Parcelable;

public class ClusteringPhotoEntity implements Parcelable {
    // 文件名称
    private String fileName;

    // 文件路径
    private String filePath;

    /**
     * 经度
     */
    private double postionX;

    /**
     * 纬度
     */
    private double postionY;

    /**
     * 状态
     */
    private int status;

    /**
     * 缩略图路径
     */
    private String thumbPath;

    /**
     * 拍照时间
     */
    private long dateTaken;

    private String address;

    /**
     * 照片方向
     */
    private int rotation;

    public ClusteringPhotoEntity() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must be added at the same
     * position in both.
     */
    protected ClusteringPhotoEntity(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        postionX = in.readDouble();
        postionY = in.readDouble();
        status = in.readInt();
        thumbPath = in.readString();
        dateTaken = in.readLong();
        address = in.readString();
        rotation = in.readInt();
    }

    /**
     * Required by Parcelable for unmarshalling; newArray builds typed arrays when lists of
     * entities are read.
     */
    public static final Creator<ClusteringPhotoEntity> CREATOR = new Creator<ClusteringPhotoEntity>() {
        @Override
        public ClusteringPhotoEntity createFromParcel(Parcel in) {
            return new ClusteringPhotoEntity(in);
        }

        @Override
        public ClusteringPhotoEntity[] newArray(int size) {
            return new ClusteringPhotoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeDouble(postionX);
        dest.writeDouble(postionY);
        dest.writeInt(status);
        dest.writeString(thumbPath);
        dest.writeLong(dateTaken);
        dest.writeString(address);
        dest.writeInt(rotation);
    }
}
