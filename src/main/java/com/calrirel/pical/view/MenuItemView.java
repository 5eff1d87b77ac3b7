/*
 * Inflates a menu entry layout into itself and lays it out as a padded, clickable vertical column
 * centered horizontally. It then fills the title, text color, text size and icon from the
 * MenuItemView XML attributes.
 */
package com.calrirel.pical.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrirel.pical.R;
import com.calrirel.util.DisplayUtils;
import com.calrirel.view.PersianTextView;

public class MenuItemView extends LinearLayout
{
	PersianTextView	titleView;
	ImageView		iconView;

	int		iconResId;
	String	title;

	int		textColor;
	int		textSize;


	public MenuItemView(Context context)
	{
		this(context, null, 0);
	}

	public MenuItemView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MenuItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.view_menu_item, this, true);
		// In the layout editor the view only inflates, and finding children, styling and reading
		// attributes are all skipped.
		if (!isInEditMode())
		{
			titleView = (PersianTextView) findViewById(R.id.txtTitle);
			iconView = (ImageView) findViewById(R.id.imgIcon);

			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// 5 dp of padding on top and bottom, converted to pixels for this screen.
			int padding = DisplayUtils.dpToPx(context, 5.0F);
			setPadding(0, padding, 0, padding);

			setBackground(context.getResources().getDrawable(R.drawable.selectable_item_bk_no_mask_semi));
			setClickable(true);

			// attrs is null when built by the one-argument constructor; the array is recycled once
			// all its values are read.
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuItemView);

			// -1 marks an unset icon or size. The text color defaults to white, which is also -1,
			// so it is always applied.
			iconResId = a.getResourceId(R.styleable.MenuItemView_icon, -1);
			title = a.getString(R.styleable.MenuItemView_text);

			textColor = a.getColor(R.styleable.MenuItemView_textColor, Color.WHITE);
			textSize = a.getDimensionPixelSize(R.styleable.MenuItemView_textSize, -1);
			a.recycle();

			titleView.setText(title);
			titleView.setTextColor(textColor);
			if (textSize != -1)
			{
				// The size was read as pixels, so it is applied in pixels to keep it from being
				// scaled a second time.
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			if (iconResId != -1)
			{
				iconView.setImageResource(iconResId);
			}
		}
	}

}
