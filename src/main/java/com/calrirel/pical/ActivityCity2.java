/*
 * Lets the user pick a prayer-times location by typing a search. Each text change clears the list
 * and refills it with matches from CityRepository: sorted regions first, then foreign cities.
 * Tapping a row stores it as a manual location in AppPrefs, reloads the PrayerTimes location and
 * returns RESULT_OK. The list stays empty until the search text first changes, because onCreate
 * runs no search.
 */
package com.calrirel.pical;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrirel.pical.data.CityRepository;
import com.calrirel.util.DrawableCache;
import com.calrirel.view.PersianEditText;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;

public class ActivityCity2 extends AppCompatActivity {

    /**
     * Row layout depends on whether the entry has a country. Without one, the second line shows
     * the province; with one, the city and country names are shown.
     */
    public class CityResultAdapter extends ArrayAdapter<LocationSettings> {

        /**
         * Caches the two text views of a row so a recycled row does not search its view tree
         * again.
         */
        private class ViewHolder {
            PersianTextView cityText;
            PersianTextView sectionText;
        }

        public CityResultAdapter(Context context) {
            super(context, R.layout.list_item_city);
        }

        public void addResults(ArrayList<LocationSettings> items) {
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A recycled convertView already carries its holder in its tag; only a freshly
            // inflated row needs a new one.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city, parent, false);
                holder = new ViewHolder();
                holder.cityText = (PersianTextView) view.findViewById(R.id.txt_city);
                holder.sectionText = (PersianTextView) view.findViewById(R.id.txt_section);
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            LocationSettings currentItem = getItem(position);
            // Entries without a country take one of three forms. With no local name, the city name
            // is shown. With a local name equal to the city name, ignoring case, the local name is
            // shown alone. With a different local name, the local name is shown with the province
            // and city underneath.
            if (TextUtils.isEmpty(currentItem.countryName)) {
                if (TextUtils.isEmpty(currentItem.localName)) {
                    holder.cityText.setText(currentItem.cityName);
                    holder.sectionText.setText("استان " + currentItem.provinceName);
                }
                else if (currentItem.localName.equalsIgnoreCase(currentItem.cityName)) {
                    holder.cityText.setText(currentItem.localName);
                    holder.sectionText.setText("استان " + currentItem.provinceName);
                }
                else {
                    holder.cityText.setText(currentItem.localName);
                    holder.sectionText.setText("استان " + currentItem.provinceName + "، " + currentItem.cityName);
                }
            }
            else {
                holder.cityText.setText(currentItem.cityName);
                holder.sectionText.setText(currentItem.countryName);
            }

            return view;
        }
    }

    CityResultAdapter resultAdapter;
    PersianEditText searchEditText;
    ImageView clearButton;

    /**
     * Results replace the old list rather than merging with it. The adapter is cleared first and
     * the foreign list is appended after the region list, so regions always come first.
     */
    private void refreshResults(boolean isRecent, String term) {
        resultAdapter.clear();
        ArrayList<LocationSettings> results = CityRepository.searchRegionsSorted(this, term);
        ArrayList<LocationSettings> results2 = CityRepository.searchForeignCities(this, term);
        results.addAll(results2);
        resultAdapter.addResults(results);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city2);

        ListView listView = (ListView) findViewById(R.id.search_results_list);
        resultAdapter = new CityResultAdapter(this);

        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationSettings selection = resultAdapter.getItem(position);
                AppPrefs.setStringPref(ActivityCity2.this, AppPrefs.PREF_LOCATION_TYPE, AppPrefs.LOCATION_TYPE_MANUAL);
                // An entry with an empty country is stored as inside Iran in
                // PREF_LOCATION_IS_IRAN.
                AppPrefs.setBooleanPref(ActivityCity2.this, AppPrefs.PREF_LOCATION_IS_IRAN, selection.isCountryEmpty());
                AppPrefs.setIntPref(ActivityCity2.this, AppPrefs.PREF_LOCATION_ID, selection.id);
                // Reloading here lets PrayerTimes pick up the new id before the caller resumes.
                PrayerTimes.getInstance(ActivityCity2.this).loadLocation();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        clearButton = (ImageView) findViewById(R.id.clear_btn2);
        ImageView leftActionBtn = (ImageView) findViewById(R.id.left_action2);
        searchEditText = (PersianEditText) findViewById(R.id.search_bar_text2);

        Drawable clearDrawable = DrawableCache.getTintedDrawable(this, R.drawable.ic_clear_black_24dp, R.color.md_grey_600);
        Drawable backDrawable = DrawableCache.getTintedDrawable(this, R.drawable.ic_arrow_back_black_24dp, R.color.md_grey_600);
        clearButton.setImageDrawable(clearDrawable);
        leftActionBtn.setImageDrawable(backDrawable);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this button and refreshes the
                // list for an empty term.
                searchEditText.setText("");
            }
        });

        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button fades in only on the change from empty to non-empty while it is
                // hidden, so further typing does not restart the animation. An empty field hides
                // it again at once.
                if (searchEditText.getText().toString().length() != 0 && clearButton.getVisibility() == View.GONE) {
                    clearButton.setAlpha(0);
                    clearButton.setVisibility(View.VISIBLE);
                    // fade the clear button in
                    ViewCompat.animate(clearButton).alpha(1.0F).setDuration(500L).start();
                }
                else if (searchEditText.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                }

                // Runs on every text change, querying the repository on the UI thread with the
                // full current text.
                refreshResults(false, searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
