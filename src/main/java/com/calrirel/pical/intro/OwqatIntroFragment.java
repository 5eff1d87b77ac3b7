/*
 * Intro slide with six switches, one per daily time, that store integer preferences for those
 * times, plus a swipe-hint animation that repeats without end. The fajr, zuhr and maghrib switches
 * write notification_id_0, _2 and _5 as 3 or 0. The sunrise, sunset and midnight switches write
 * pre_adhan_1, _4 and _7 as 1 or 0. Each suffix is that time's index in AzanUtils.PRAYER_KEYS.
 * Values are written only when a switch is toggled, and the switches are not set from stored
 * preferences, so they start as the layout defines them.
 */
package com.calrirel.pical.intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import com.calrirel.pical.PrayerTimes;
import com.calrirel.pical.AppPrefs;
import com.calrirel.pical.R;
import com.calrirel.util.FontManager;

public class OwqatIntroFragment extends SlideFragment {

    SwitchCompat fajrSwitch, sunriseSwitch, zuhrSwitch, sunsetSwitch, maghribSwitch, midnightSwitch;
    PrayerTimes prayerSettings;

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
        View view = inflater.inflate(R.layout.fragment_intro_owqat , container , false);
        fajrSwitch = (SwitchCompat) view.findViewById(R.id.fajr_time);
        zuhrSwitch = (SwitchCompat) view.findViewById(R.id.zuhr_time);
        maghribSwitch = (SwitchCompat) view.findViewById(R.id.maghrib_time);
        sunriseSwitch = (SwitchCompat) view.findViewById(R.id.sunrise_time);
        sunsetSwitch = (SwitchCompat) view.findViewById(R.id.sunset_time);
        midnightSwitch = (SwitchCompat) view.findViewById(R.id.midnight_time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
        // One Byekan typeface is loaded and shared by all six switches.
        Typeface faceByeKan = FontManager.getTypeface(getActivity(), FontManager.fontByekan);
        fajrSwitch.setTypeface(faceByeKan);
        zuhrSwitch.setTypeface(faceByeKan);
        maghribSwitch.setTypeface(faceByeKan);
        sunriseSwitch.setTypeface(faceByeKan);
        sunsetSwitch.setTypeface(faceByeKan);
        midnightSwitch.setTypeface(faceByeKan);

        // The shared PrayerTimes instance has loadLocation called on it each time this view is
        // created.
        prayerSettings = PrayerTimes.getInstance(getActivity());
        prayerSettings.loadLocation();

        fajrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Index 0 in PRAYER_KEYS is fajr; unchecking writes 0 rather than removing the
                // key.
                AppPrefs.setIntPref(getActivity(), "notification_id_0", isChecked ? 3 : 0);
            }
        });

        zuhrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Index 2 in PRAYER_KEYS is dhuhr, matching this zuhr switch.
                AppPrefs.setIntPref(getActivity(), "notification_id_2", isChecked ? 3 : 0);
            }
        });

        maghribSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Index 5 is maghrib; index 4, sunset, goes to the pre_adhan_ keys below.
                AppPrefs.setIntPref(getActivity(), "notification_id_5", isChecked ? 3 : 0);
            }
        });

        sunriseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sunrise, sunset and midnight use pre_adhan_ keys with 1 or 0, unlike the
                // notification_id_ keys with 3 or 0 used for fajr, zuhr and maghrib.
                AppPrefs.setIntPref(getActivity(), "pre_adhan_1", isChecked ? 1 : 0);
            }
        });

        sunsetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setIntPref(getActivity(), "pre_adhan_4", isChecked ? 1 : 0);
            }
        });

        midnightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Index 7 in PRAYER_KEYS is midnight, its last entry.
                AppPrefs.setIntPref(getActivity(), "pre_adhan_7", isChecked ? 1 : 0);
            }
        });

        // RESTART with an INFINITE count makes slide_right_to_left replay from its start with no
        // repeat limit.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_left);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);

        View imageSwipe = view.findViewById(R.id.imgSwipe);
        imageSwipe.startAnimation(anim);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
