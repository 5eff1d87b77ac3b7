/*
 * Draws a filled circular bullet in the leading margin of a paragraph and reserves horizontal room
 * for it, as a LeadingMarginSpan attached to Spanned text. Android asks getLeadingMargin how far
 * to indent each line and calls drawLeadingMargin per line; the bullet appears only on the line
 * where the span begins. The Paint it receives is shared with text drawing, so its color and style
 * are changed for the bullet and put back afterwards.
 */
package com.calrirel.pical;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpan implements LeadingMarginSpan {
    /**
     * Built on the first hardware-accelerated draw and kept for the span's lifetime; radius is set
     * only in the constructor, so the cached path stays valid.
     */
    private Path circlePath = null;
    private int gapWidth;
    private int radius;
    private int bulletColor;

    private boolean useColor;
    private int textColor;

    public BulletSpan(int bulletRadius, int gapWidth, int bulletColor, int textColor) {
        this.gapWidth = gapWidth;
        this.radius = bulletRadius;
        this.useColor = true;
        this.bulletColor = bulletColor;
        this.textColor = textColor;
    }

    @Override
    @SuppressLint("NewApi")
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // Every line of the paragraph gets this call, and comparing the span start with the line
        // start limits the bullet to the first line. text must be a Spanned, or the cast throws
        // ClassCastException.
        if (((Spanned) text).getSpanStart(this) == start) {
            // Style, and color when useColor is set, are saved here and restored below so the
            // following text draws with the caller's settings.
            Paint.Style oldStyle = p.getStyle();
            int oldColor = 0;

            if (useColor) {
                oldColor = p.getColor();
                p.setColor(bulletColor);
            }

            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);

            // On hardware canvases a circle path of this span's radius is built once, cached in
            // the span, centered at the origin and translated into place.
            if (c.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0f, 0.0f, 1.2f * radius, Path.Direction.CW);
                }

                c.save();
                // dir is +1 or -1 for the paragraph direction, so the bullet sits just inside the
                // margin on the proper side; e.g. radius 4, x 0 and dir -1 give a center at -5.8.
                // Vertically it is centered on the line.
                c.translate(x + dir * (radius * 1.2f + 1.0f), (top + bottom) / 2.0f);
                c.drawPath(circlePath, p);
                p.setColor(textColor);
                c.restore();
            } else {
                // Software canvases draw the circle directly; radius 4 and dir 1 put its center at
                // x + 5.
                c.drawCircle(x + dir * (radius + 1), (top + bottom) / 2.0f, radius, p);
            }

            if (useColor) {
                p.setColor(oldColor);
            }

            p.setStyle(oldStyle);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The indent covers the bullet's diameter plus the gap on every line, first or not; e.g.
        // radius 4 and gap 8 give 16 pixels.
        return 2 * radius + gapWidth;
    }
}
