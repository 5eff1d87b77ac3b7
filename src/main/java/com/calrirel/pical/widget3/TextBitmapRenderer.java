/*
 * Each public form builds its paint through createPaint and passes an array of lines to drawLines.
 * The forms differ only in the lines they pass and the box size. drawLines sizes an ARGB_8888
 * bitmap, or takes a given box, centres the block of lines in it vertically and centres each line
 * horizontally.
 */
package com.calrirel.pical.widget3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;

import com.calrirel.util.FontManager;

/**
 * Draws text in an asset font into a bitmap, because RemoteViews cannot give a TextView a custom
 * typeface. Sizes are in sp; the lines are centred.
 */
public class TextBitmapRenderer {

    public static Bitmap renderText(Context context, String text, String fontName, int size, int color) {
        return renderText(context, text, fontName, size, color, false, false, false);
    }

    /**
     * One line of text, in fake bold, with a shadow and underlined as the flags say.
     */
    public static Bitmap renderText(Context context, String text, String fontName, int size, int color,
                                    boolean bold, boolean shadow, boolean underline) {
        TextPaint paint = createPaint(context, fontName, size, color, bold);
        if (shadow)
            paint.setShadowLayer(2, 1, 1, 0x80000000);
        paint.setUnderlineText(underline);
        // Width and height 0 make drawLines size the bitmap to the text.
        return drawLines(paint, new String[]{text}, 0, 0);
    }

    /**
     * The lines of text ("\n" apart) in a box of the given size in pixels.
     */
    public static Bitmap renderText(Context context, String text, String fontName, int size, int color,
                                    boolean bold, int width, int height) {
        // split drops empty strings at the end, so text ending in "\n" adds no blank line, while
        // "a\n\nb" gives three lines.
        return drawLines(createPaint(context, fontName, size, color, bold), text.split("\n"), width, height);
    }

    /**
     * A label over its value, for example a prayer's name over its time.
     */
    public static Bitmap createTextBitmap(Context context, String label, String value, String fontName, int size, int color) {
        return drawLines(createPaint(context, fontName, size, color, false), new String[]{label, value}, 0, 0);
    }

    private static TextPaint createPaint(Context context, String fontName, int size, int color, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(FontManager.getTypeface(context, fontName));
        // Converts sp to pixels: 18 sp at a scaled density of 2.0 gives a text size of 36 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics()));
        paint.setColor(color);
        paint.setFakeBoldText(bold);
        // With CENTER, the x given to drawText is the middle of the line, which is why drawLines
        // passes width / 2.
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * A width or height of 0 is measured from the lines.
     */
    private static Bitmap drawLines(TextPaint paint, String[] lines, int width, int height) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this is the full height from top to bottom of a line; leading is
        // not added.
        float lineHeight = fm.descent - fm.ascent;
        if (width <= 0) {
            for (String line : lines)
                width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        if (height <= 0)
            height = (int) Math.ceil(lineHeight * lines.length);
        // createBitmap rejects a size of 0, so empty text still gives a 1 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline of the first line. Example: box 100, line height 40, two lines gives (100 −
        // 80) / 2 = 10, plus −ascent. A box shorter than the lines gives a negative start, so the
        // top and bottom lines are cut evenly.
        float y = (height - lineHeight * lines.length) / 2 - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, width / 2f, y, paint);
            y += lineHeight;
        }
        return bitmap;
    }
}
