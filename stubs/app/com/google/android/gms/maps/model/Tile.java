package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play services map tile: its size in pixels and its image bytes, written to and
 * read from a parcel.
 */
public final class Tile implements Parcelable {
    public static final Parcelable.Creator<Tile> CREATOR = new Parcelable.Creator<Tile>() {
        public Tile createFromParcel(Parcel in) {
            return new Tile(in.readInt(), in.readInt(), in.createByteArray());
        }

        public Tile[] newArray(int size) {
            return new Tile[size];
        }
    };

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(width);
        out.writeInt(height);
        out.writeByteArray(data);
    }
}
