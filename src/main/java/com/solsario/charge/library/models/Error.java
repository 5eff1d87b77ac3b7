/*
 * Parcelable error value that pairs a numeric code with a message and prints both through
 * toString.
 */
package com.solsario.charge.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * The simple name shadows java.lang.Error in this package and in every file that imports it, so
 * the built-in class must be written fully qualified there.
 */
public class Error implements Parcelable {

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        public Error createFromParcel(Parcel source) {
            return new Error(source);
        }

        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
    private int errorCode;
    private String errorMessage;

    public Error(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;

    }

    protected Error(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Locale.US keeps the code in ASCII digits whatever the device locale is; a null message
        // prints as "null".
        return String.format(Locale.US, "errorCode = %d, errorMessage = %s", errorCode, errorMessage);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }
}
