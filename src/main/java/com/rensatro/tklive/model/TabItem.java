/*
 * Carries a label and an int value that can be passed between Android components as a Parcelable.
 */
package com.rensatro.tklive.model;

import android.os.Parcel;
import android.os.Parcelable;

//直播商品分类的实体
public class TabItem implements Parcelable {


    public String label;
    public int value;


    public TabItem() {
    }

    /**
     * Android uses this CREATOR to rebuild TabItem objects and arrays from a Parcel.
     */
    public static final Creator<TabItem> CREATOR = new Creator<TabItem>() {
        @Override
        public TabItem createFromParcel(Parcel parcel) {
            return new TabItem(parcel);
        }

        @Override
        public TabItem[] newArray(int i) {
            return new TabItem[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes label and then value. The Parcel constructor reads them in this same order, so
        // any new field must be added to both methods at the same position.
        parcel.writeString(label);
        parcel.writeInt(value);
    }

    protected TabItem(Parcel parcel) {
        label = parcel.readString();
        value = parcel.readInt();
    }
}
