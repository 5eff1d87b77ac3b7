/*
 * Parcelable holder for a status code and a list of Credit entries, which CREATOR rebuilds from a
 * parcel.
 */
package com.solsario.charge.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CreditReport implements Parcelable {

    public static final Creator<CreditReport> CREATOR = new Creator<CreditReport>() {
        public CreditReport createFromParcel(Parcel source) {
            return new CreditReport(source);
        }

        public CreditReport[] newArray(int size) {
            return new CreditReport[size];
        }
    };
    private List<Credit> credits;
    private int status;

    public CreditReport() {
    }

    /**
     * Reads status first and then credits, which is the order writeToParcel writes them in;
     * changing one order without the other misreads every later field.
     */
    protected CreditReport(Parcel in) {
        status = in.readInt();
        credits = in.createTypedArrayList(Credit.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeTypedList(credits);
    }
}
