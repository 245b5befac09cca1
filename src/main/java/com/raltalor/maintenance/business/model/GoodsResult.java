/*
 * Parcelable result for one goods category, with its GoodsType list and its totals. writeToParcel
 * and the Parcel constructor handle the fields in the same order, with the list in the middle, so
 * the two must change together.
 */
package com.raltalor.maintenance.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GoodsResult implements Parcelable {

    public int id;
    public String name;
    public String img;
    public int sort;
    public int status;
    public int pid;
    public List<GoodsType> goods;
    public int totalAmount;
    public double totalPrice;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pid is written right after id, not in declaration order; the constructor reads it in the
        // same slot.
        dest.writeInt(this.id);
        dest.writeInt(this.pid);
        dest.writeString(this.name);
        dest.writeString(this.img);
        dest.writeInt(this.sort);
        dest.writeInt(this.status);
        // GoodsType is Serializable, so writeList stores each element through Java serialization.
        dest.writeList(this.goods);
        dest.writeInt(this.totalAmount);
        dest.writeDouble(this.totalPrice);
    }

    public GoodsResult() {
    }

    protected GoodsResult(Parcel in) {
        this.id = in.readInt();
        this.pid = in.readInt();
        this.name = in.readString();
        this.img = in.readString();
        this.sort = in.readInt();
        this.status = in.readInt();
        // Created before reading, so goods is never null after unparcelling; a null list written
        // by writeList comes back empty.
        this.goods = new ArrayList<GoodsType>();
        // The app's class loader, so that the GoodsType items can be deserialized.
        in.readList(this.goods, GoodsType.class.getClassLoader());
        this.totalAmount = in.readInt();
        this.totalPrice = in.readDouble();
    }

    public static final Parcelable.Creator<GoodsResult> CREATOR = new Parcelable.Creator<GoodsResult>() {
        @Override
        public GoodsResult createFromParcel(Parcel source) {
            return new GoodsResult(source);
        }

        @Override
        public GoodsResult[] newArray(int size) {
            return new GoodsResult[size];
        }
    };
}
