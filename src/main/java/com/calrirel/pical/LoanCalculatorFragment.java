/*
 * Computes the monthly installment, total interest and total repayment of an amortized loan from
 * an amount, a yearly percentage rate and a number of months. Edits to any of the three inputs
 * rerun updateResult, which rereads all three fields. The amount field first formats itself with
 * thousands separators, and the rate field is held to 0..100. refresh clears all three inputs, and
 * through the watchers this recomputes the results.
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

public class LoanCalculatorFragment extends NumberFragment {

    MaterialEditText loanInput;
    MaterialEditText benefitRateInput;
    MaterialEditText durationInput;
    PersianTextView installmentText;
    PersianTextView totalBenefitText;
    PersianTextView totalText;

    @Override
    protected void refresh() {
        loanInput.setText("");
        benefitRateInput.setText("");
        durationInput.setText("");
    }

    void updateResult() {
        // true is passed for the amount field, which carries a ThousandsSeparatorWatcher.
        float principalVal = parseValue(loanInput.getText().toString(), true);
        // The yearly percent becomes the monthly fraction r = percent / 1200 below. Months is
        // parsed as a float, so a fractional duration still feeds the exponent.
        float benefitPercent = parseValue(benefitRateInput.getText().toString(), false);
        // The number of monthly periods n, used as the exponent below.
        float months = parseValue(durationInput.getText().toString(), false);


        // monthly installment of an amortized loan
        float tmp = (float) Math.pow(benefitPercent / 100 * (1f / 12) + 1, months);
        // M = P * r * (1+r)^n / ((1+r)^n - 1), with r = annual percent / 1200. For example, P =
        // 12,000,000 at 12% over 12 months gives r = 0.01 and tmp ≈ 1.126825, so M ≈ 1,066,186. At
        // 0% there is no interest and the amount is split over the months.
        float monthPayment = benefitPercent == 0 && months > 0 ? principalVal / months
                : benefitPercent / 1200 * principalVal * tmp / (tmp - 1);

        // Continuing the 12,000,000 example, 12 * 1,066,186 is about 12,794,232, which leaves
        // about 794,232 of interest.
        float totalInterest = (months * monthPayment) - principalVal;

        // Math.round on a float yields an int, which %,d accepts. Locale.ENGLISH keeps Western
        // digits and comma grouping.
        installmentText.setText(String.format(Locale.ENGLISH, "مبلغ هر قسط : %,d", Math.round(monthPayment)));
        totalBenefitText.setText(String.format(Locale.ENGLISH, "سود کل وام : %,d", Math.round(totalInterest)));
        // principalVal + totalInterest equals n * M, the total of all installments.
        totalText.setText(String.format(Locale.ENGLISH, "اصل و سود وام : %,d", Math.round(principalVal + totalInterest)));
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
            // This watcher is shared by the rate and duration fields.
            updateResult();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculate_loan, container, false);
        // All six views are bound before any listener is attached, since updateResult reads or
        // writes every one of them.
        installmentText = (PersianTextView) view.findViewById(R.id.txtAmountPart);
        totalBenefitText = (PersianTextView) view.findViewById(R.id.txtTotalBenefit);
        totalText = (PersianTextView) view.findViewById(R.id.txtTotal);
        loanInput = (MaterialEditText) view.findViewById(R.id.txtLoan);
        benefitRateInput = (MaterialEditText) view.findViewById(R.id.txtBenefitRate);
        durationInput = (MaterialEditText) view.findViewById(R.id.txtDuration);
        Typeface T = FontManager.getTypeface(getActivity(), FontConfig.fontFile);
        Typeface N = FontManager.getTypeface(getActivity(), FontConfig.fontFile);

        loanInput.setTypeface(T);
        loanInput.setAccentTypeface(N);
        benefitRateInput.setTypeface(T);
        benefitRateInput.setAccentTypeface(N);
        durationInput.setTypeface(T);
        durationInput.setAccentTypeface(N);
        // super formats the amount before updateResult parses it.
        loanInput.addTextChangedListener(new ThousandsSeparatorWatcher(loanInput) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateResult();
            }
        });
        benefitRateInput.addTextChangedListener(watcher);
        durationInput.addTextChangedListener(watcher);
        // Only the rate is range-filtered; the duration field has no filter.
        benefitRateInput.setFilters(new InputFilter[]{new RangeInputFilter(0, 100)});
        // Fills the three result texts before the first edit.
        updateResult();
        return view;
    }
}
