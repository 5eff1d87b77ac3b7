/*
 * Intro slide holding one button that passes the hosting activity to DateCheck.checkTimeSettings.
 * canMoveFurther always returns true, so the slide never holds the user back and its error message
 * stays empty.
 */
package com.calrirel.pical.intro;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.pical.R;
import com.calrirel.pical.utils.DateCheck;
import com.calrirel.util.FontManager;

public class CheckTimeIntroFragment extends SlideFragment {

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
        View view = inflater.inflate(R.layout.fragment_intro_checktime , container , false);
        AppCompatButton btnCheckTime = (AppCompatButton)view.findViewById(R.id.btnCheck);
        // The Vazir typeface is applied in code after inflation, so it replaces whatever font the
        // layout gives this button.
        btnCheckTime.setTypeface(FontManager.getTypeface(getActivity(), FontManager.fontVazir));
        btnCheckTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap runs the check again; the slide keeps no result from it.
                DateCheck.checkTimeSettings(getActivity());
            }
        });
        return view;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
