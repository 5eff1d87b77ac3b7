/*
 * Intro slide for choosing the user's city from the list returned by CityRepository.getAllRegions.
 * A city can be set three ways. Tapping a row writes manual-location preferences directly. The
 * manual button opens ActivityCity2 with request code 200, and the auto button shows
 * AutoLocationDialog. After either of the last two, prayerSettings reloads its location, the label
 * shows the display city, and selectCurrentCity moves the list's check mark to it. prayerSettings
 * is built with PrayerTimes.newInstance rather than the getInstance used by the other slides.
 */
package com.calrirel.pical.intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.ActivityCity2;
import com.calrirel.pical.AutoLocationDialog;
import com.calrirel.pical.DialogCallback;
import com.calrirel.pical.LocationSettings;
import com.calrirel.pical.PrayerTimes;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.pical.data.CityRepository;
import com.calrirel.util.FontManager;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;

public class LocationIntroFragment extends SlideFragment {

    ListView resultsList;
    PersianTextView cityText;
    CityAdapter cityAdapter;
    PrayerTimes prayerSettings;
    AppCompatButton autoButton, manualButton;

    /**
     * Starts the view at 80% size and grows it to full size over 500 ms, with a slight overshoot
     * past 100%.
     */
    private void animateScaleIn(View view) {
        view.setScaleX(.8f);
        view.setScaleY(.8f);
        view.animate().scaleX(1f).scaleY(1f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .start();
    }

    /**
     * Matches rows by display city, ignoring case, and checks the first match. If none matches,
     * the current location is added at the top and checked, so the list grows by one; a later call
     * finds that row by name and does not add it again. An empty city name leaves the list
     * unchanged.
     */
    private void selectCurrentCity() {
        String currentCity = prayerSettings.getLocation().getDisplayCity();
        if (!TextUtils.isEmpty(currentCity)) {
            boolean found = false;

            for (int i = 0; i < cityAdapter.getCount(); i++) {
                if (currentCity.equalsIgnoreCase(cityAdapter.getItem(i).getDisplayCity())) {
                    resultsList.setItemChecked(i, true);
                    found = true;
                    break;
                }
            }

            if (!found) {
                cityAdapter.insert(prayerSettings.getLocation(), 0);
                // After the insert at index 0, getPosition finds the same object there, so
                // position 0 is checked.
                resultsList.setItemChecked(cityAdapter.getPosition(prayerSettings.getLocation()), true);
            }
        }
    }


    @Override
    public int backgroundColor() {
        return R.color.white;
    }


    @Override
    public int buttonsColor() {
        return R.color.mycolorPrimaryDark;
    }


    @Override
    public boolean canMoveFurther() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_locate, container, false);
        manualButton = (AppCompatButton) view.findViewById(R.id.btnManual);
        autoButton = (AppCompatButton) view.findViewById(R.id.btnAuto);
        cityText = (PersianTextView) view.findViewById(R.id.txtCity);
        resultsList = (ListView) view.findViewById(R.id.search_results_list);


        cityAdapter = new CityAdapter(getActivity());
        resultsList.setAdapter(cityAdapter);
        ArrayList<LocationSettings> regions = CityRepository.getAllRegions(getActivity());
        cityAdapter.setCities(regions);
        resultsList.setItemChecked(3, true);

        prayerSettings = PrayerTimes.newInstance(getActivity());
        prayerSettings.computeTimes();

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationSettings ls = cityAdapter.getItem(position);
                // The three preferences are written before loadLocation is called, and the label
                // is then built from the location it leaves in prayerSettings; the is-Iran flag is
                // set from whether the row's country is empty.
                AppPrefs.setStringPref(getActivity(), AppPrefs.PREF_LOCATION_TYPE, AppPrefs.LOCATION_TYPE_MANUAL);
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_LOCATION_IS_IRAN, ls.isCountryEmpty());
                AppPrefs.setIntPref(getActivity(), AppPrefs.PREF_LOCATION_ID, ls.id);
                prayerSettings.loadLocation();
                cityText.setText("شهر انتخابی شما:" + prayerSettings.getLocation().getDisplayCity());
                try {
                    // Here view is the tapped row passed to onItemClick, not the slide's root
                    // view; an animation failure is logged to Crashlytics and does not undo the
                    // preferences already saved.
                    animateScaleIn(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

        Typeface faceVazir = FontManager.getTypeface(getActivity(), FontManager.fontVazir);
        manualButton.setTypeface(faceVazir);
        autoButton.setTypeface(faceVazir);

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivityCity2.class);
                // 200 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 200);
            }
        });

        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoLocationDialog();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * However the dialog is closed, its dismissal reloads the location and refreshes the label and
     * the list selection.
     */
    void showAutoLocationDialog() {
        AutoLocationDialog dialog = new AutoLocationDialog();
        dialog.setDismissListener(new DialogCallback() {
            @Override
            public void onDialogDismissed(DialogInterface dialog) {
                prayerSettings.loadLocation();
                cityText.setText("شهر انتخابی شما:" + prayerSettings.getLocation().getDisplayCity());
                selectCurrentCity();
            }
        });
        dialog.show(getFragmentManager(), "Loc");
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not inspected, so the location is reloaded whether or not the
        // picker returned a result.
        if (requestCode == 200) {
            prayerSettings.loadLocation();
            cityText.setText("شهر انتخابی شما:" + prayerSettings.getLocation().getDisplayCity());
            selectCurrentCity();
        }
    }

    /**
     * Adapter over LocationSettings rows that shows each row's display city in
     * list_item_city_intro.
     */
    public class CityAdapter extends ArrayAdapter<LocationSettings> {
        public ArrayList<LocationSettings> cities;

        public CityAdapter(Context context) {
            super(context, R.layout.list_item_city_intro);
        }

        public ArrayList<LocationSettings> getCities() {
            return cities;
        }

        /**
         * Keeps a reference to the given list and also copies its items into the adapter's own
         * list. Rows inserted later through insert go only into the adapter's list, so getCities
         * does not include them.
         */
        public void setCities(ArrayList<LocationSettings> cities) {
            this.cities = cities;

            addAll(cities);

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row inflates the layout and stores its label in a
            // ViewHolder tag, while a reused row takes the holder from its tag instead of
            // searching again.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_city_intro, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.label = (PersianTextView) convertView.findViewById(R.id.txt_city);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LocationSettings city = getItem(position);
            viewHolder.label.setText(city.getDisplayCity());

            return convertView;
        }

        private class ViewHolder {
            PersianTextView label;
        }
    }
}
