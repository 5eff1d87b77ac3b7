/*
 * Draws a circular progress indicator. The constructor reads colours, sizes, max, label visibility
 * and style from XML attributes, falling back to defaults. onDraw paints a background ring, an
 * optional percentage label, and then the progress, either as a ring arc (style 0) or a filled pie
 * sector (style 1) starting from the top. setProgress stores the value and requests a redraw
 * through postInvalidate, which may be called off the UI thread.
 */
package com.calrirel.pical;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {
    private Paint paint;
    private int circleColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int max;
    private int progress;
    private boolean textVisible;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        circleColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        progressColor = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        // getDimension returns pixels, so the fallbacks 15 and 5 are raw pixels, not dp.
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        strokeWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textVisible = typedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = typedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        // recycle must come after all reads, because the array is returned for reuse.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        int center_y = getHeight() / 2;
        // The radius is inset by half the stroke so the ring stays inside the width. For example,
        // width 100 and stroke 10 give center 50 and radius 45, so the outer edge reaches 50.
        int radius = (int) (center - strokeWidth / 2);


        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center_y, radius, paint);


        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The float division avoids truncation: progress 37 of max 200 gives 0.185 × 100, which is
        // 18%, whereas integer division would give 0.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");
        // The label is drawn only in ring style and is hidden at 0%.
        if (textVisible && percent != 0 && style == 0) {
            canvas.drawText(percent + "%", center - textWidth / 2,
                    center_y + textSize / 2, paint);
        }

        //progress
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(center - radius, center_y - radius,
                center + radius, center_y + radius);

        canvas.save();
        // Rotating by -90 moves angle 0 to the top, so the sweep runs clockwise from twelve
        // o'clock.
        canvas.rotate(-90, center, center_y);
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // Multiplying before dividing keeps integer precision: progress 50 of max 100
                // sweeps 18000 / 100 = 180 degrees.
                canvas.drawArc(oval, 0, 0 + progress * 360 / max, false, paint);
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // useCenter true closes the arc to the center, drawing a pie wedge.
                    canvas.drawArc(oval, 0, progress * 360 / max, true, paint);
                }
                break;
        }
        // restore undoes the rotation so later drawing on the canvas is not rotated.
        canvas.restore();
    }


    public final synchronized void setProgress(int progress) {
        // Negative values are rejected, while values above max are clamped; for example, 150 with
        // max 100 is stored as 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
