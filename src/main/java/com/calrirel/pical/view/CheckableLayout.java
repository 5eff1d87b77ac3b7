/*
 * A LinearLayout that keeps a checked flag, adds state_checked to its drawable state while
 * checked, and passes each change down to its Checkable direct children.
 */
package com.calrirel.pical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLayout extends LinearLayout implements Checkable
{
	private boolean							checked			= false;

	private final static int[]				checkedState	= new int[] { android.R.attr.state_checked };

	public CheckableLayout(final Context context)
	{
		super(context, null);
	}

	public CheckableLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs, 0);
	}

	public CheckableLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public boolean isChecked()
	{
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(final int extraSpace)
	{
		// One extra slot is reserved so mergeDrawableStates has room to append state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (isChecked())
		{
			mergeDrawableStates(drawableState, CheckableLayout.checkedState);
		}

		return drawableState;
	}

	public void setChecked(final boolean checked)
	{
		// Only a real change refreshes the drawable state and reaches the children, so setting the
		// same value again does nothing.
		if (this.checked != checked)
		{
			this.checked = checked;
			refreshDrawableState();

			for (int i = 0; i < getChildCount(); ++i)
			{
				final View v = getChildAt(i);

				if (v instanceof Checkable)
				{
					((Checkable) v).setChecked(checked);
				}
			}
		}
	}

	public void toggle()
	{
		setChecked(!checked);
	}

}
