/*
 * Builds the pick list of contacts. Entries from saved history come first. When allContacts is
 * true, every phone row from the device contacts follows, sorted by display name.
 */
package com.calrirel.pical.charge;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {

    /**
     * Column order matters: loadContacts reads CONTACT_ID, DISPLAY_NAME and NUMBER by index 1, 2
     * and 3.
     */
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.LABEL,
    };

    public static List<ContactItem> loadContacts(Context context, boolean allContacts) {
        List<ContactItem> items = new ArrayList<>();
        ArrayList<ContactInfo> historyList = ChargeHistory.loadHistory(context);
        for(int i=0;i<historyList.size();i++) {
            // History entries get "---" as the name and the history item's displayName in the
            // number slot.
            items.add(new ContactItem("---", historyList.get(i).displayName));
        }
        if(allContacts) {
            Cursor people = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            String prevNumber = "";
            int prevContactId = 0;
            while (people.moveToNext()) {

                String contactName = people.getString(2);
                // Spaces are stripped, so "0912 345 6789" is stored and compared as "09123456789".
                String phNumber = people.getString(3).replace(" ", "");
                int contactId = people.getInt(1);
                // Duplicates are checked only against the previous row. A row is added when its
                // contact id differs from the previous one, or when the same contact's number
                // differs from the previous number. Because rows are sorted by name rather than by
                // id, repeated numbers that are not adjacent are kept.
                if(prevContactId != contactId) {
                    items.add(new ContactItem(contactName, phNumber));
                } else if(!prevNumber.contentEquals(phNumber)) {
                    items.add(new ContactItem(contactName, phNumber));
                }
                prevNumber = phNumber;
                prevContactId = contactId;
            }
            // The cursor is closed only after the loop has consumed every row.
            people.close();
        }
        return items;
    }
}
