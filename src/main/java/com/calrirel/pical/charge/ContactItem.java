/*
 * Pairs a display name with a phone number for the suggestion list, which shows and inserts the
 * number.
 */
package com.calrirel.pical.charge;

/**
 * One phone-number suggestion: a contact's name (or "---" for a history entry) and its number.
 */
class ContactItem {
    String name;
    String number;

    ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * The AutoCompleteTextView filters on this text and puts it into the field when a row is picked.
     */
    @Override
    public String toString() {
        return number;
    }
}
