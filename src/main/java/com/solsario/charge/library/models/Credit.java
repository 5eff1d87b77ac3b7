/*
 * A Parcelable with no fields: writeToParcel writes nothing and CREATOR builds a new empty Credit,
 * so passing one through a Parcel gives back an empty object.
 */
package com.solsario.charge.library.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a CreditReport. Nothing in the library fills or reads its contents yet.
 */
public class Credit implements Parcelable {

    public static final Creator<Credit> CREATOR = new Creator<Credit>() {
        public Credit createFromParcel(Parcel source) {
            return new Credit();
        }

        public Credit[] newArray(int size) {
            return new Credit[size];
        }
    };

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
