package com.calrirel.pical;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Regroups the field's number with thousands separators as it is edited, so 1234567 becomes
 * 1,234,567.
 */
public class ThousandsSeparatorWatcher implements TextWatcher {

	private DecimalFormat decimalFormat;
	private boolean hasDecimal;
	private DecimalFormat integerFormat;
	private EditText editText;

	/**
	 * visible decimal format in this configuration is "#,###.##".
	 */
	public ThousandsSeparatorWatcher(EditText editText) {
		this.decimalFormat = new DecimalFormat("#,###.##");
		decimalFormat.setDecimalSeparatorAlwaysShown(true);
		this.integerFormat = new DecimalFormat("#,###");
		this.editText = editText;
		this.hasDecimal = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// setText would call this watcher again. It is removed for the rewrite and added back
		// afterwards, also when parsing fails.
		editText.removeTextChangedListener(this); // remove this TextWatcher

		// reformat the number with grouping separators
		try {

			int inilen, endlen;
			inilen = editText.getText().length();

			String value = s.toString();
			// Grouping separators are stripped first, and the number is reformatted from scratch.
			value = value.replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
			Number n = decimalFormat.parse(value);

			int cp = editText.getSelectionStart();
			// The decimal format always shows its separator, so "12." stays "12." while the user
			// is still typing decimals, and it shows as many of them (up to two) as were typed, so
			// "1.0" stays "1.0".
			if (hasDecimal) {
				decimalFormat.setMinimumFractionDigits(Math.min(2, value.length() - value.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) - 1));
				editText.setText(decimalFormat.format(n));
			} else {
				editText.setText(integerFormat.format(n));
			}
			endlen = editText.getText().length();
			// The cursor shifts by the change in length. Typing the fourth digit of 1234 with the
			// cursor at 4 gives 1,234, so the cursor moves to 5.
			int sel = (cp + (endlen - inilen));

			if (sel >= 0 && sel <= editText.getText().length()) {
				editText.setSelection(sel);
			} else {
				// place cursor before the last character
				editText.setSelection(editText.getText().length() - 1);
			}

		} catch (NumberFormatException nfe) {
			// leave the text unchanged
		} catch (ParseException e) {
			// leave the text unchanged
		}

		editText.addTextChangedListener(this); // add back the listener
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String value = s.toString();
		// Runs before afterTextChanged and tells it which of the two formats to use.
		hasDecimal = value.contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
	}
}
