/*
 * Draws a vertical wheel. The item height is twice the adapter's text size in pixels, measuring
 * asks for three items of width and five of height, and drawing places each item by its distance
 * from the current one plus scrollingOffset. Touch Y and vertical fling velocity feed the base
 * class.
 */
package com.calrirel.pical.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calrirel.pical.R;

/**
 * A wheel that turns up and down: five items, the current one in the middle between two lines.
 */
public class WheelVerticalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(getResources().getColor(R.color.colorPrimary));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getItemDimension() {
        // At 24 sp and a scaled density of 2, the text is 48 px, so each item is 96 px tall.
        return viewAdapter == null ? 0 : (int) (viewAdapter.getTextSizePx() * 2);
    }

    @Override
    protected float getAxisPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getAxisVelocity(float velocityX, float velocityY) {
        return velocityY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = getItemDimension();
        // With 96 px items and no padding, the view asks for 288 px by 480 px; resolveSize lets
        // the parent's spec cap or replace these.
        setMeasuredDimension(resolveSize(itemHeight * 3 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int itemHeight = getItemDimension();
        if (count == 0 || itemHeight == 0) return;
        textPaint.setTextSize(viewAdapter.getTextSizePx());
        textPaint.setTypeface(viewAdapter.getTextTypeface());
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // ascent is negative, so this shift puts the middle of the glyphs on the given Y rather
        // than the baseline.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Gives the items drawn each side of the centre, plus one so an item scrolling in at the
        // edge is drawn. With a height of 480 and items of 96: 480 / 96 = 5, 5 / 2 = 2, and adding
        // 1 gives 3, so i runs from -3 to 3.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // A cyclic wheel wraps the neighbours round, while a wheel that is not cyclic skips
            // indexes past its ends and leaves those places blank.
            if (cyclic) index = ((index % count) + count) % count;
            else if (index < 0 || index >= count) continue;
            // Only the current item is black, even while the offset shifts it off centre.
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(viewAdapter.getItemText(index).toString(), centerX, centerY + i * itemHeight + scrollingOffset + baseline, textPaint);
        }
        // The two lines bound a band one item tall around the centre, where the current item
        // rests.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
