// Stand-in for nice-spinner (org.angmarch.views, com.github.arcadefire:nice-spinner, not served by
// Maven Central): the NiceSpinner members the app calls, written from its callers. A TextView that
// shows the selected item and opens the framework's ListPopupWindow with the items on a click.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /** Shows these items; the first one is selected. */
    public void attachDataSource(List<?> data) {
        items.clear();
        items.addAll(data);
        setSelectedIndex(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects an item without telling the listener, as a user's choice does. */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        setText(position >= 0 && position < items.size() ? String.valueOf(items.get(position)) : "");
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void hideArrow() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void showDropDown() {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        // Every item is listed, the selected one too; the library leaves the selected item out of
        // its drop-down.
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popup.dismiss();
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        });
        popup.show();
    }
}
