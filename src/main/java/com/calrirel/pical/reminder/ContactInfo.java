/*
 * Holds a contact's photo and name for reminder icons.
 */
package com.calrirel.pical.reminder;

import android.graphics.Bitmap;

public class ContactInfo {
    public Bitmap photo;
    public String name;
}
