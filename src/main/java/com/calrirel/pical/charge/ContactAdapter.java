/*
 * Adapts a list of ContactItem entries to list rows showing a name and a number. Recycled row
 * views are reused through a holder kept in each row's tag.
 */
package com.calrirel.pical.charge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calrirel.pical.R;
import com.calrirel.view.PersianTextView;

import java.util.List;

class ContactAdapter extends ArrayAdapter<ContactItem> {


    public ContactAdapter(Context context, List<ContactItem> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of using the
        // base adapter's.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ContactItem item = getItem(position);
        // A null convertView means there is no recycled row, so the row is inflated and its two
        // text views are cached in a holder stored as the tag. Otherwise the tag is read back, so
        // every row this adapter builds must carry a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_contact, parent, false);
            holder = new ViewHolder();
            holder.nameView = (PersianTextView)convertView.findViewById(R.id.txtName);
            holder.numberView = (PersianTextView)convertView.findViewById(R.id.txtNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.nameView.setText(item.name);
        holder.numberView.setText(item.number);
        return convertView;
    }

    /**
     * Caches a row's text views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private PersianTextView nameView;
        private PersianTextView numberView;
    }
}
