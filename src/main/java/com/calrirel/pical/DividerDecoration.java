/*
 * Draws a horizontal divider drawable under each visible RecyclerView child, inset from both
 * sides. Because onDrawOver runs after the children are drawn, the divider is painted on top of
 * item content and no space is reserved for it.
 */
package com.calrirel.pical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private int inset;

	public DividerDecoration(Context context, Drawable divider, int inset) {
		this.divider = divider;
		this.inset = inset;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Left and right edges are the same for every row: the parent's padding plus the inset on
		// each side.
		int dividerLeft = parent.getPaddingLeft() + this.inset;
		int dividerRight = parent.getWidth() - parent.getPaddingRight() - this.inset;

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// The divider starts just below the child's bottom margin and is as tall as the
			// drawable's intrinsic height; a drawable with no intrinsic height (-1) gets a bottom
			// above its top.
			int dividerTop = child.getBottom() + params.bottomMargin;
			int dividerBottom = dividerTop + divider.getIntrinsicHeight();

			divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
			divider.draw(c);
		}
	}
}
