/*
 * A LinearLayout whose dispatchSetPressed is empty, so its pressed state is never passed on to its
 * children.
 */
package com.calrirel.pical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnPressableLinearLayout extends LinearLayout
{

	public UnPressableLinearLayout(Context context)
	{
		this(context, null);
	}

	public UnPressableLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	@Override
	protected void dispatchSetPressed(boolean pressed)
	{
	}
}
