/*
 * Gathers InternetPackage items under one p_name and one operator; this is the type that
 * PackageGroupsCallback delivers. It is built either from a JSON object, whose items array
 * parseItems turns into packages, or from a parcel. Its items are parceled through
 * InternetPackage's own writeToParcel and CREATOR.
 */
package com.solsario.charge.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetPackageGroup implements Parcelable {

    public static final Creator<InternetPackageGroup> CREATOR = new Creator<InternetPackageGroup>() {
        public InternetPackageGroup createFromParcel(Parcel source) {
            return new InternetPackageGroup(source);
        }

        public InternetPackageGroup[] newArray(int size) {
            return new InternetPackageGroup[size];
        }
    };
    private ArrayList<InternetPackage> items;
    private String pName;
    private String operatorName;
    private int operatorId;

    /**
     * The order pName, items, operatorName, operatorId must stay the same as in writeToParcel.
     */
    protected InternetPackageGroup(Parcel in) {
        pName = in.readString();
        items = in.createTypedArrayList(InternetPackage.CREATOR);
        operatorName = in.readString();
        operatorId = in.readInt();
    }

    public InternetPackageGroup(JSONObject json) {
        // With fewer than three keys nothing is set, so getItems returns null. If the items key is
        // missing, the throw also leaves operatorName and operatorId unset.
        if (json != null && json.length() >= 3) {
            try {
                this.pName = json.getString("p_name");
                items = parseItems(json.getJSONArray("items"));
                this.operatorName = json.getString("operator_name");
                this.operatorId = json.getInt("operator_id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<InternetPackage> parseItems(JSONArray array) {
        ArrayList<InternetPackage> internetPackages = new ArrayList<>();

        // An element that is not a JSON object is logged and skipped, so the list can be shorter
        // than the array. An object with missing keys still becomes a package with default fields.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                InternetPackage internetPackage = new InternetPackage(item);

                internetPackages.add(internetPackage);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return internetPackages;
    }

    public String getPName() {
        return pName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in the group and in later
     * parceling.
     */
    public List<InternetPackage> getItems() {
        return items;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pName);
        dest.writeTypedList(items);
        dest.writeString(operatorName);
        dest.writeInt(operatorId);
    }
}
