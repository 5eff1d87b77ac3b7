/*
 * Intro slide with five switches for notification and occasion-list options, each saving a boolean
 * in AppPrefs as soon as it is toggled. The date and owqat switches also send a broadcast with a
 * BootNotificationReceiver action after saving. The three occasion switches only store their
 * value. The fragment never reads these preferences back, so each switch starts in whatever state
 * the layout gives it, and a preference is written only once the user toggles it.
 */
package com.calrirel.pical.intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.calrirel.pical.BootNotificationReceiver;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.util.FontManager;

public class CommonIntroFragment extends SlideFragment {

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
        View view = inflater.inflate(R.layout.fragment_intro_common , container , false);
        SwitchCompat showCurrentDate = (SwitchCompat) view.findViewById(R.id.show_date);
        SwitchCompat showCurrentOwqat = (SwitchCompat) view.findViewById(R.id.show_owqat);
        SwitchCompat showOldDays = (SwitchCompat) view.findViewById(R.id.show_monasebatha_old);
        SwitchCompat showMiladi = (SwitchCompat) view.findViewById(R.id.show_monasebatha_miladi);
        SwitchCompat showGhamari = (SwitchCompat) view.findViewById(R.id.show_monasebatha_ghamari);
        // One Byekan typeface is loaded and shared by all five switches.
        Typeface faceByeKan = FontManager.getTypeface(getActivity(), FontManager.fontByekan);
        showCurrentDate.setTypeface(faceByeKan);
        showCurrentOwqat.setTypeface(faceByeKan);
        showOldDays.setTypeface(faceByeKan);
        showMiladi.setTypeface(faceByeKan);
        showGhamari.setTypeface(faceByeKan);
        showCurrentDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before the broadcast is sent, so a receiver of
                // ACTION_SHOW_DATE that reads it sees the new value.
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_NOTIFICATION_SHOW_DATE, isChecked);
                Intent updateDateIntent = new Intent(BootNotificationReceiver.ACTION_SHOW_DATE);
                getActivity().sendBroadcast(updateDateIntent);
            }
        });

        showCurrentOwqat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same order as the date switch: save first, then broadcast ACTION_OWQAT.
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_NOTIFICATION_SHOW_OWQAT, isChecked);
                Intent updateOwqat = new Intent(BootNotificationReceiver.ACTION_OWQAT);
                getActivity().sendBroadcast(updateOwqat);
            }
        });

        showOldDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No broadcast is sent for the occasion switches; the stored value reaches only
                // code that later reads PREF_MONASEBATHA_SHOW_OLD.
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_MONASEBATHA_SHOW_OLD, isChecked);
            }
        });

        // The miladi and ghamari switches follow the same store-only pattern as the one above.
        showMiladi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_MONASEBATHA_SHOW_MILADI, isChecked);
            }
        });

        showGhamari.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_MONASEBATHA_SHOW_GHAMARI, isChecked);
            }
        });

        return view;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
