/*
 * Stores and reads contacts in the history table through ChargeDatabaseHelper, opening and closing
 * a fresh connection on every call. saveHistory writes the display name into the phone column and
 * the number into the name column, and loadHistory reads them back in that same crossed order, so
 * a saved ContactInfo returns with its fields in place.
 */
package com.calrirel.pical.charge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ChargeHistory {

    private static String tableName = "tblhistory";


    public static ArrayList<ContactInfo> loadHistory(Context context) {
        ChargeDatabaseHelper db = new ChargeDatabaseHelper(context);
        SQLiteDatabase readableDatabase = db.getReadableDatabase();

        // The single comma-joined string becomes the select list, so columns 0, 1 and 2 are id,
        // phone and name in that order.
        Cursor cursor = readableDatabase.query(tableName, new String[]{"id,phone,name"}, null, null, null, null, null);

        ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.contactId = cursor.getLong(0);
                contactInfo.displayName = cursor.getString(1);
                contactInfo.phoneNumber = cursor.getString(2);

                contacts.add(contactInfo);
            }
        }

        //close connection
        cursor.close();
        db.close();
        readableDatabase.close();

        return contacts;
    }

    public static void saveHistory(Context context, ContactInfo contact) {

        if (contact.phoneNumber == null)
            contact.phoneNumber = "";

        ContentValues values = new ContentValues();
        values.put("id", contact.contactId);
        values.put("phone", contact.displayName);
        values.put("name", contact.phoneNumber);


        ChargeDatabaseHelper db = new ChargeDatabaseHelper(context);
        SQLiteDatabase database = db.getWritableDatabase();
        // A row whose id already exists breaks the primary key; insert then returns -1, which is
        // not checked here, and the old row stays.
        database.insert(tableName, null, values);
        db.close();
        database.close();


    }
}
