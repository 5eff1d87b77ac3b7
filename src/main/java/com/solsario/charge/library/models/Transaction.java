/*
 * Parcelable record of a transaction: a reference, an amount, the balance before and after, a
 * success flag, a status, a description, a date string and a tracking code.
 */
package com.solsario.charge.library.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
    private String reference;
    private int amount;
    private int balanceBefore;
    private int balanceAfter;
    private boolean successful;
    private int status;
    private String description;
    private String date;
    private String trackingCode;

    public Transaction() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a field added to one
     * method must go into the same position in the other.
     */
    protected Transaction(Parcel in) {
        reference = in.readString();
        amount = in.readInt();
        balanceBefore = in.readInt();
        balanceAfter = in.readInt();
        // The flag travels as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        successful = in.readByte() != 0;
        status = in.readInt();
        description = in.readString();
        date = in.readString();
        trackingCode = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeInt(amount);
        dest.writeInt(balanceBefore);
        dest.writeInt(balanceAfter);
        dest.writeByte(successful ? (byte) 1 : (byte) 0);
        dest.writeInt(status);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeString(trackingCode);
    }
}
