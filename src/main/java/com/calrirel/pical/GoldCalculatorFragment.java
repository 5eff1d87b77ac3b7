/*
 * Prices a piece of gold from its weight, a per-unit fee, a per-unit wage, and profit and tax
 * percentages, and can fill the fee from a web request. Every edit to any of the five inputs
 * reruns updateResult. updateResult rereads each field, turns the percentages into fractions and
 * passes them to computePrice before showing the result. Tapping the fetch button while online
 * swaps the button for a progress bar and downloads JSON asynchronously. The "18g" value is then
 * written into the fee field on the UI thread, which in turn triggers a recompute. Each callback
 * path, success or failure, hides the progress bar and shows the button again.
 */
package com.calrirel.pical;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calrirel.pical.utils.ApiUrls;
import com.calrirel.pical.utils.FontConfig;
import com.calrirel.pical.utils.HttpUtil;
import com.calrirel.util.FontManager;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldCalculatorFragment extends NumberFragment {

    MaterialProgressBar progressBar;
    MaterialEditText weightInput;
    MaterialEditText feeInput;
    MaterialEditText wageInput;
    MaterialEditText profitInput;
    MaterialEditText taxInput;
    PersianTextView resultText;

    /**
     * Adds the wage to the unit value, raises the sum by profit and tax together (added, not
     * compounded), and multiplies by weight. The cast to long truncates the fraction. For example,
     * weight 2, fee 1,000,000, wage 200,000, profit 0.25 and tax 0 give 1,200,000 * 1.25 * 2 =
     * 3,000,000.
     */
    long computePrice(float weight, float value, float wage, float tax, float profit) {
        float priceUnscaled = (value + wage) * (1 + profit + tax) * weight;
        return (long) priceUnscaled;
    }

    /**
     * Only the fee, weight and wage are cleared; the profit and tax fields keep their values.
     */
    @Override
    protected void refresh() {
        feeInput.setText("");
        weightInput.setText("");
        wageInput.setText("");
    }

    void updateResult() {
        float weight = parseValue(weightInput.getText().toString(), false);
        float fee = parseValue(feeInput.getText().toString(), true);
        float wage = parseValue(wageInput.getText().toString(), true);
        // Percent inputs become fractions here, so 25 gives 0.25.
        float profit = parseValue(profitInput.getText().toString(), false) / 100;
        float tax = parseValue(taxInput.getText().toString(), false) / 100;

        // The arguments follow computePrice's parameter order, with tax before profit.
        long result = computePrice(weight, fee, wage, tax, profit);
        resultText.setText(String.format(Locale.ENGLISH, "قیمت نهایی : %,d", result));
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
            updateResult();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculate_gold, container, false);
        resultText = (PersianTextView) view.findViewById(R.id.txtResult);
        weightInput = (MaterialEditText) view.findViewById(R.id.txtWeight);
        feeInput = (MaterialEditText) view.findViewById(R.id.txtFee);
        wageInput = (MaterialEditText) view.findViewById(R.id.txtKarmozd);
        profitInput = (MaterialEditText) view.findViewById(R.id.txtSood);
        taxInput = (MaterialEditText) view.findViewById(R.id.txtTax);

        progressBar = (MaterialProgressBar) view.findViewById(R.id.progress);
        // Declared final so the click listener and the HTTP callbacks can reach it.
        final ImageButton btnGetFee = (ImageButton) view.findViewById(R.id.btnGetFee);
        btnGetFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns before any view changes, so a tap while offline leaves the button
                // showing.
                if (!NetworkUtils.isOnline(getActivity())) {
                    ToastUtils.showToast(getActivity(), R.string.need_internet);
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space in the layout, and the button can't be tapped
                // again until a callback restores it.
                btnGetFee.setVisibility(View.INVISIBLE);
                // Both callbacks touch views only inside runOnUiThread.
                HttpUtil.downloadAsync(ApiUrls.decode("7kjY63s23ZuIpnYBybxXjLc6U4ZMmL0RMlZfxEL5LOxBdrHn36w9Y6ZN6kXQ2sIY"), new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(int status, String data) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject rootObj = new JSONObject(data);
                                // Commas are stripped from the "18g" string before use. A missing
                                // key throws JSONException.
                                final String price = rootObj.getString("18g").replace(",", "");
                                // getActivity is null once the fragment is detached, and then the
                                // UI update is skipped.
                                if(getActivity()!=null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        btnGetFee.setVisibility(View.VISIBLE);
                                        // Drops the last character of the comma-free price, so
                                        // "1234560" becomes "123456". Setting the text fires the
                                        // fee watcher, which recomputes the total.
                                        feeInput.setText(price.substring(0, price.length() - 1));
                                    }
                                });
                            } else {
                                // An empty response shows the same error toast as onError.
                                if(getActivity()!=null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            btnGetFee.setVisibility(View.VISIBLE);
                                            ToastUtils.showToast(getActivity(), "خطا در دریافت اطلاعات");
                                        }
                                    });
                            }
                        } catch (JSONException e) {
                            // Bad JSON or a missing key ends on the same error path as a failed
                            // request.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        if(getActivity()!=null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastUtils.showToast(getActivity(), "خطا در دریافت اطلاعات");
                                        progressBar.setVisibility(View.GONE);
                                        btnGetFee.setVisibility(View.VISIBLE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                    }
                });
            }
        });
        Typeface T = FontManager.getTypeface(getActivity(), FontConfig.fontFile);
        Typeface N = FontManager.getTypeface(getActivity(), FontConfig.fontFile);

        weightInput.setTypeface(T);
        weightInput.setAccentTypeface(N);
        feeInput.setTypeface(T);
        feeInput.setAccentTypeface(N);
        wageInput.setTypeface(T);
        wageInput.setAccentTypeface(N);
        profitInput.setTypeface(T);
        profitInput.setAccentTypeface(N);

        taxInput.setTypeface(T);
        taxInput.setAccentTypeface(N);

        // Profit and tax are percentages, held to 0 to 100 by RangeInputFilter.
        profitInput.setFilters(new InputFilter[]{new RangeInputFilter(0, 100)});
        taxInput.setFilters(new InputFilter[]{new RangeInputFilter(0, 100)});

        weightInput.addTextChangedListener(watcher);
        // Fee and wage use separator watchers, matching the true flag they get in parseValue.
        // super formats the text first, then updateResult reads the field.
        feeInput.addTextChangedListener(
                new ThousandsSeparatorWatcher(feeInput) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        updateResult();
                    }
                }
        );
        wageInput.addTextChangedListener(
                new ThousandsSeparatorWatcher(wageInput) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        updateResult();
                    }
                }
        );
        profitInput.addTextChangedListener(watcher);
        taxInput.addTextChangedListener(watcher);
        // Shows a result before the first edit.
        updateResult();
        return view;
    }
}
