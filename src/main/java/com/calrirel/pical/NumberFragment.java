/*
 * Abstract base fragment whose subclasses implement refresh and read numeric text through
 * parseValue.
 */
package com.calrirel.pical;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.text.DecimalFormat;
import java.text.ParseException;

public abstract class NumberFragment extends Fragment {

	private DecimalFormat numberFormat;

	protected abstract void refresh();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numberFormat = new DecimalFormat("#,###");
	}

	/**
	 * With parseWithFormat true, text such as "1,250" is read with the grouped pattern from
	 * onCreate, giving 1250; text that cannot be parsed returns 0.
	 */
	protected float parseValue(String numberStr, boolean parseWithFormat) {
		float number = 0;
		try {
			if (parseWithFormat) {
				number = numberFormat.parse(numberStr).floatValue();
			} else {
				number = Float.parseFloat(numberStr);
			}
		} catch (ParseException | NumberFormatException ignored) {
		}
		return number;
	}

}
