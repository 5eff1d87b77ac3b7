// Stand-in for SublimePicker's CheckableDrawable (com.appeaser.sublimepickerlibrary 2.1.2, not served by Maven
// Central): a dot of the given colour, filled when checked and a ring when not.
package com.appeaser.sublimepickerlibrary.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a circle inset 2 px inside the smaller side of its bounds, with a 2 px stroke when
 * unchecked; setChecked redraws at once, and both intrinsic sides are the given size.
 */
public class CheckableDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private boolean checked;

    public CheckableDrawable(int color, boolean checked, int expandedWidthHeight) {
        paint.setColor(color);
        paint.setStrokeWidth(2);
        this.checked = checked;
        size = expandedWidthHeight;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f - 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
