/*
 * A media entry that can travel in a Parcel. Equality and hashing use the uri alone, so lists find
 * an item again after its edited path changes or after it is rebuilt from a parcel.
 */
package com.qualator.lib.piston.internal.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张媒体图片: its content uri, and the file the edit screen made of it, if any.
 */
public class Item implements Parcelable {
    public final Uri uri;
    /**
     * Mutable and left out of equals, so setting it does not change how collections find the item.
     */
    public String editedFilePath;

    public Item(Uri uri) {
        this.uri = uri;
    }

    protected Item(Parcel in) {
        // Reads in the order writeToParcel writes, uri then path; changing one order means
        // changing both.
        uri = in.readParcelable(Uri.class.getClassLoader());
        editedFilePath = in.readString();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(editedFilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && uri.equals(((Item) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
