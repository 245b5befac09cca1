/*
 * Parcelable category entry with id, image, name and nextname. The write and read methods handle
 * the four fields in declaration order, and CREATOR rebuilds instances for the framework.
 */
package com.raltalor.maintenance.business.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsCateList2 implements Parcelable {

    public int id;
    public String img;
    public String name;
    public String nextname;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor, or
        // every later read shifts.
        dest.writeInt(this.id);
        dest.writeString(this.img);
        dest.writeString(this.name);
        dest.writeString(this.nextname);
    }

    public GoodsCateList2() {
    }

    protected GoodsCateList2(Parcel in) {
        this.id = in.readInt();
        this.img = in.readString();
        this.name = in.readString();
        this.nextname = in.readString();
    }

    public static final Parcelable.Creator<GoodsCateList2> CREATOR = new Parcelable.Creator<GoodsCateList2>() {
        @Override
        public GoodsCateList2 createFromParcel(Parcel source) {
            return new GoodsCateList2(source);
        }

        @Override
        public GoodsCateList2[] newArray(int size) {
            return new GoodsCateList2[size];
        }
    };
}
