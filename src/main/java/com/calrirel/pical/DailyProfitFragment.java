/*
 * Works out deposit profit from an amount and a yearly percentage rate, and shows it per day, per
 * 30-day month, per 31-day month and per year. onCreateView binds the two inputs and four result
 * views, then attaches watchers so every edit to either input reruns updateResults. updateResults
 * rereads both fields from scratch each time. The amount field formats itself through
 * ThousandsSeparatorWatcher before the recompute, and the rate field is held to 0..100 by
 * RangeInputFilter. refresh clears both inputs, and the watchers then recompute the results.
 */
package com.calrirel.pical;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.pical.utils.FontConfig;
import com.calrirel.util.FontManager;
import com.calrirel.view.PersianTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Locale;

public class DailyProfitFragment extends NumberFragment {

    MaterialEditText valueInput;
    MaterialEditText benefitRateInput;
    PersianTextView dayProfitText;
    PersianTextView month30ProfitText;
    PersianTextView month31ProfitText;
    PersianTextView yearProfitText;

    private void updateResults() {
        // The true flag is passed for the field that has a ThousandsSeparatorWatcher, and false
        // for the plain rate field.
        float value = parseValue(valueInput.getText().toString(), true);

        // With 10,000,000 at 18, 10,000,000 * 18 / 36500 is 4931.51. Times 100 and rounded, that
        // gives 493151, and the long division by 100 drops the cents to 4931.
        float benefitPercent = parseValue(benefitRateInput.getText().toString(), false);
        // daily profit of a yearly percentage rate, rounded to two decimals then truncated
        long benefitDay = Math.round((double) value * benefitPercent / 36500 * 100) / 100;
        // benefitDay is already whole, so these are exact multiples: 4931 gives 147,930 and
        // 152,861.
        long benefit30Month = benefitDay * 30;
        long benefit31Month = benefitDay * 31;

        // Six 31-day months, five 30-day months and a 29-day last month make the 365 days of the
        // daily rate, so 4931 gives 1,799,815.
        long benefitYear = benefitDay * 30 * 5 + benefitDay * 31 * 6 + benefitDay * 29;
        // Locale.ENGLISH keeps Western digits and comma grouping for %,d, whatever the device
        // locale.
        dayProfitText.setText(String.format(Locale.ENGLISH, "سود سپرده در روز: %,d", benefitDay));
        month30ProfitText.setText(String.format(Locale.ENGLISH, "سود سپرده در ماه 30 روزه: %,d", benefit30Month));
        month31ProfitText.setText(String.format(Locale.ENGLISH, "سود سپرده در ماه 31 روز: %,d", benefit31Month));
        yearProfitText.setText(String.format(Locale.ENGLISH, "سود سپرده در سال: %,d", benefitYear));

    }


    @Override
    protected void refresh() {
        valueInput.setText("");
        benefitRateInput.setText("");
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateResults();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculate_sood, container, false);
        dayProfitText = (PersianTextView) view.findViewById(R.id.txtSoodDay);
        month30ProfitText = (PersianTextView) view.findViewById(R.id.txtSoodMonth30);
        month31ProfitText = (PersianTextView) view.findViewById(R.id.txtSoodMonth31);
        yearProfitText = (PersianTextView) view.findViewById(R.id.txtSoodYear);

        valueInput = (MaterialEditText) view.findViewById(R.id.txtValue);
        benefitRateInput = (MaterialEditText) view.findViewById(R.id.txtBenefitRate);
        Typeface T = FontManager.getTypeface(getActivity(), FontConfig.fontFile);
        Typeface N = FontManager.getTypeface(getActivity(), FontConfig.fontFile);

        valueInput.setTypeface(T);
        valueInput.setAccentTypeface(N);
        benefitRateInput.setTypeface(T);
        benefitRateInput.setAccentTypeface(N);
        // super runs first, so the separator formatting is applied before the recompute reads the
        // field.
        valueInput.addTextChangedListener(new ThousandsSeparatorWatcher(valueInput) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateResults();
            }
        });
        benefitRateInput.addTextChangedListener(watcher);
        // setFilters replaces the field's filter array, leaving only the 0 to 100 range filter.
        benefitRateInput.setFilters(new InputFilter[]{new RangeInputFilter(0, 100)});

        // Fills the result texts once, before any edit happens.
        updateResults();
        return view;
    }
}
