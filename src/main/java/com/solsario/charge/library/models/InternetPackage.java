/*
 * Holds one internet package: an id, a title, a price, a volume, a p_name value and a description.
 * It is built from a JSON object or from a parcel, and writeToParcel writes it back to a parcel.
 */
package com.solsario.charge.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetPackage implements Parcelable {

    public static final Creator<InternetPackage> CREATOR = new Creator<InternetPackage>() {
        public InternetPackage createFromParcel(Parcel source) {
            return new InternetPackage(source);
        }

        public InternetPackage[] newArray(int size) {
            return new InternetPackage[size];
        }
    };
    private String description;
    private int id;
    private String title;
    private int price;
    private int volume;
    private String pName;

    public InternetPackage() {
    }

    /**
     * This read order must match writeToParcel, and it differs from the JSON read order because
     * pName comes before volume here.
     */
    protected InternetPackage(Parcel in) {
        id = in.readInt();
        title = in.readString();
        price = in.readInt();
        pName = in.readString();
        volume = in.readInt();
        description = in.readString();
    }

    public InternetPackage(JSONObject json) {
        // A null object, or one with fewer than three keys, leaves every field at its default of 0
        // or null.
        if (json != null && json.length() >= 3) {
            try {
                // Keys are read in order, and the first missing or mistyped key throws. Fields
                // read before it keep their values and the later ones stay at their defaults. For
                // example, an object holding only id, title and price passes the size check, fails
                // at volume, and ends with volume 0 and with pName and description null.
                this.id = json.getInt("id");
                this.title = json.getString("title");
                this.price = json.getInt("price");
                this.volume = json.getInt("volume");
                this.pName = json.getString("p_name");
                this.description = json.getString("description");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getVolume() {
        return volume;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int describeContents() {
        return 0;
    }

    public String getPName() {
        return pName;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeString(pName);
        dest.writeInt(volume);
        dest.writeString(description);
    }
}
