/*
 * Parcelable cart summary: the total count, the total price and the OrderGoods lines.
 * writeToParcel and the Parcel constructor handle them in that order, and CREATOR rebuilds the
 * object.
 */
package com.raltalor.maintenance.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShopCarList implements Parcelable {

    public int totalAmount;
    public double totalPrice;
    public List<OrderGoods> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read side consumes an int, then a double, then the list; changing the order or a
        // type here without the constructor corrupts every later value.
        dest.writeInt(this.totalAmount);
        dest.writeDouble(this.totalPrice);
        // A null items list is written as a marker and read back as the empty list the constructor
        // creates.
        dest.writeList(this.items);
    }

    public ShopCarList() {
    }

    protected ShopCarList(Parcel in) {
        this.totalAmount = in.readInt();
        this.totalPrice = in.readDouble();
        // The list is created first so items is non-null after reading; each OrderGoods is read
        // back through Serializable, with the app's class loader.
        this.items = new ArrayList<OrderGoods>();
        in.readList(this.items, OrderGoods.class.getClassLoader());
    }

    public static final Parcelable.Creator<ShopCarList> CREATOR = new Parcelable.Creator<ShopCarList>() {
        @Override
        public ShopCarList createFromParcel(Parcel source) {
            return new ShopCarList(source);
        }

        @Override
        public ShopCarList[] newArray(int size) {
            return new ShopCarList[size];
        }
    };
}
