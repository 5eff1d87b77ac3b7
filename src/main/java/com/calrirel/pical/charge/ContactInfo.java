/*
 * Plain holder for a contact's id, display name and phone number.
 */
package com.calrirel.pical.charge;

public class ContactInfo {
    public long contactId;
    public String displayName;
    public String phoneNumber;
}
