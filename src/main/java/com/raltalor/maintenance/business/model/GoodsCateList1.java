/*
 * Category list entry that can cross Android Parcels: writeToParcel and the Parcel constructor
 * move the same seven fields, and CREATOR lets the framework rebuild single instances or arrays
 * from a Parcel.
 */
package com.raltalor.maintenance.business.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsCateList1 implements Parcelable {

    public int id;
    public int pid;
    public String nextname;    //当前商品所属的商品分类
    public String img;
    public String name;

    public int sort;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; nextname is written last,
        // after status, not in declaration order, and both sides keep it there.
        dest.writeInt(this.id);
        dest.writeInt(this.pid);
        dest.writeString(this.img);
        dest.writeString(this.name);
        dest.writeInt(this.sort);
        dest.writeInt(this.status);
        dest.writeString(nextname);
    }

    public GoodsCateList1() {
    }

    protected GoodsCateList1(Parcel in) {
        this.id = in.readInt();
        this.pid = in.readInt();
        this.img = in.readString();
        this.name = in.readString();
        this.sort = in.readInt();
        this.status = in.readInt();
        this.nextname = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public static final Parcelable.Creator<GoodsCateList1> CREATOR = new Parcelable.Creator<GoodsCateList1>() {
        @Override
        public GoodsCateList1 createFromParcel(Parcel source) {
            return new GoodsCateList1(source);
        }

        @Override
        public GoodsCateList1[] newArray(int size) {
            return new GoodsCateList1[size];
        }
    };
}
