/*
 * Draws a horizontal timeline of one day's prayer times: a baseline with six state icons, a dashed
 * arc from the second to the fifth position with a sun on it, a fill under the arc up to the
 * current time, and a corner circle shaded according to the hijri day. onSizeChanged creates an
 * offscreen buffer at the view's size and calls init once; init loads PrayerTimes, computes
 * positions and builds paints and bitmaps. startAnimation then sets the date, recomputes
 * positions, picks each icon and starts a ValueAnimator. On each frame, its PathUpdateListener
 * updates progressPath, sunPosition and resultRegion and invalidates. onDraw paints into the
 * buffer and copies it to the screen; it draws nothing until both init and startAnimation have
 * run.
 */
package com.calrirel.pical.azan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.crashlytics.android.Crashlytics;
import com.calrirel.util.DisplayUtils;
import com.calrirel.pical.ActivityOwqat;
import com.calrirel.pical.PrayerTimes;
import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;

import java.sql.Date;
import java.util.Calendar;

public class PrayerTimeOverlayView extends View {

    private float initialOffset = 0;
    /**
     * One icon per slot of prayerXs, chosen in startAnimation; onDraw skips drawing while this is
     * null.
     */
    private Bitmap[] stateIcons;
    private Bitmap checkGrayBitmap;
    private Bitmap checkWhiteBitmap;
    private Bitmap sunBitmap;
    /**
     * A copy of the white check tinted with the accent colour, built in init and used to mark the
     * current prayer.
     */
    private Bitmap currentBitmap;

    /**
     * Horizontal pixels per minute, chosen so that Fajr to Isha spans the width minus six side
     * paddings.
     */
    private float minutePixels;

    private float circleRadius;
    private Paint progressPaint;
    private Paint strokePaint;

    /**
     * Only the first animation started on this view gets the 500 ms start delay.
     */
    private boolean firstAnimation = true;

    /**
     * Makes init and the buffer setup in onSizeChanged run only once.
     */
    private boolean initialized = false;

    private Paint linePaint;
    private float iconHalfSize;

    private Path progressPath;
    private Path arcPath;
    private Path circlePath;
    private PrayerTimes prayerTimes;
    /**
     * Offscreen canvas over bufferBitmap, created in onSizeChanged at the view's size; most
     * drawing goes here and the bitmap is then drawn onto the view canvas.
     */
    private Canvas bufferCanvas;
    private Bitmap bufferBitmap;
    /**
     * When true, the arc fill and the sun are built and drawn; startAnimation decides it for each
     * requested date.
     */
    private boolean isCurrentDay = true;

    private float circleCenterX, circleCenterY;
    private float circleTop, circleBottom;
    private float rightArcX, leftArcX;
    /**
     * Six x positions: prayer indices 0 to 4 from PrayerTimes in slots 0 to 4, and prayer index 6
     * in slot 5.
     */
    private float[] prayerXs;
    private float sidePadding;
    private float topPadding;
    private float baselineY;

    /**
     * Set by the animator listeners; onDraw moves STARTED to ANIMATING on the first frame it sees.
     */
    private enum AnimationState {
        NONE,
        STARTED,
        ANIMATING,
        ENDED
    }

    /**
     * Starts as ENDED, so a draw before any animation uses the resting-state rules.
     */
    private AnimationState animationState = AnimationState.ENDED;
    /**
     * Sun centre as {x, y}; it starts at the second position on the baseline and the update
     * listener moves it along the arc.
     */
    private float[] sunPosition;
    private String label;
    private float nowX;
    /**
     * Epoch milliseconds of Fajr, the zero point of timeToX.
     */
    private long fajrTime;
    private ValueAnimator animator;
    /**
     * Bounding square of the corner circle; it clips both paths when they are turned into regions.
     */
    private Region clipRegion;
    private Region overlayRegion;
    /**
     * Circle region combined with the overlay by regionOp on each frame; onDraw fills its
     * boundary.
     */
    private Region resultRegion;
    private Path overlayPath;
    private float arcStartAngle;
    private float ellipseRadius;
    private RectF ellipseRect;
    /**
     * DIFFERENCE or INTERSECT, chosen per frame by which half of the day range the scaled value is
     * in.
     */
    private Region.Op regionOp;

    public PrayerTimeOverlayView(Context context) {
        super(context);

    }

    public PrayerTimeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrayerTimeOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrayerTimeOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private double distance(Point startPoint, Point endPoint) {
        return Math.sqrt(Math.pow((startPoint.x - endPoint.x), 2) + Math.pow(startPoint.y - endPoint.y, 2));
    }

    /**
     * Returns a new Calendar one day later in the default time zone; source is not changed.
     */
    private Calendar nextDay(Calendar source) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(source.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar;
    }

    /**
     * Compares only the year, month and day-of-month fields, so the time of day is ignored.
     */
    private boolean isSameDay(Calendar original, Calendar target) {
        return (original.get(Calendar.YEAR) == target.get(Calendar.YEAR)) && (original.get(Calendar.MONTH) == target.get(Calendar.MONTH)) && (original.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Maps epoch ms to x with Fajr at sidePadding plus topPadding, which is three side paddings.
     * Example: sidePadding 20 px, width 1080 and 960 minutes from Fajr to Isha give minutePixels
     * 1; 90 minutes after Fajr then lands at 90 + 60 = 150, and Isha lands at 1020, three paddings
     * from the right edge.
     */
    private float timeToX(long time) {
        return (time - fajrTime) / 60000f * minutePixels + sidePadding + topPadding;
    }

    /**
     * Needs sidePadding, topPadding, a laid-out width and height, and times already computed on
     * prayerTimes for the wanted date.
     */
    private void computePositions() {
        fajrTime = prayerTimes.getFajrTime().getTime();
        minutePixels = (getWidth() - 6 * sidePadding) / ((prayerTimes.getIshaTime().getTime() - fajrTime) / 60000f);

        // Icons and arc ends sit on a baseline topPadding above the bottom edge.
        baselineY = getHeight() - topPadding;
        prayerXs = new float[6];
        for (int i = 0; i < 5; i++) {
            prayerXs[i] = timeToX(prayerTimes.getPrayerTime(i).getTime());
        }
        // Prayer index 5 gets no slot; the sixth slot shows prayer index 6.
        prayerXs[5] = timeToX(prayerTimes.getPrayerTime(6).getTime());


        // The arc, fill path and sun exist only for the current day. Otherwise they keep whatever
        // an earlier call built.
        if (isCurrentDay) {
            sunPosition = new float[2];
            sunPosition[0] = prayerXs[1];
            sunPosition[1] = baselineY;

            // Uses the wall-clock time, not the date set on prayerTimes.
            nowX = timeToX(System.currentTimeMillis());
            progressPath = new Path();
            arcPath = new Path();
            // The arc runs from the second slot to the fifth on the baseline, with its apex at
            // topPadding halfway between them.
            Point offsetPoint = new Point((int) prayerXs[1], (int) baselineY);
            Point endPoint = new Point((int) prayerXs[4], (int) baselineY);
            Point centerPoint = new Point(offsetPoint.x + (endPoint.x - offsetPoint.x) / 2, (int) (topPadding));
            double r1 = distance(centerPoint, offsetPoint);
            double r2 = distance(offsetPoint, endPoint);
            double r3 = distance(endPoint, centerPoint);
            // circumradius of the triangle formed by the two baseline points and the apex
            float arcRadius = (float) (r1 * r2 * r3 / (r2 * ((baselineY - topPadding) * 2f)));
            // The circle's centre lies arcRadius below the apex, and this is the angle from the
            // start point to that centre. Adding 180 gives the start point's own angle as seen
            // from the centre.
            float offsetSlope = (float) Math.toDegrees(Math.atan2(centerPoint.y + arcRadius - offsetPoint.y, centerPoint.x - offsetPoint.x));
            RectF arcRect = new RectF(centerPoint.x - arcRadius, centerPoint.y, centerPoint.x + arcRadius, centerPoint.y + arcRadius * 2);
            // The sweep is symmetric about 270 degrees, the top, and so ends at endPoint. Example:
            // with half-base equal to the height h, arcRadius is h, the centre is on the baseline,
            // offsetSlope is 0, and the arc is a half circle from 180 sweeping 180.
            arcPath.arcTo(arcRect, 180 + offsetSlope, (90 - offsetSlope) * 2);
        }
    }

    /**
     * MULTIPLY scales each pixel by the colour, so white parts take the colour and transparent
     * parts stay transparent.
     */
    public ColorFilter tintFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Runs once, from onSizeChanged after the buffer exists, because it reads getWidth and
     * getHeight for all geometry. Calls after the first return at once.
     */
    public void init() {
        if (initialized) {
            return;
        }
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        prayerTimes = PrayerTimes.getInstance(getContext());
        // Times must be computed before computePositions reads them.
        prayerTimes.computeTimes();

        sidePadding = DisplayUtils.dpToPx(getContext(), 10f);
        topPadding = sidePadding * 2;

        computePositions();

        // Example with sidePadding 20 px: radius 30 and centre y 50, so the circle spans y 20 to
        // 80 and its centre sits 50 px in from the right edge.
        circleRadius = sidePadding * 1.5f;
        circleCenterY = sidePadding + circleRadius;
        circleCenterX = getWidth() - circleCenterY;
        circleTop = circleCenterY - circleRadius;
        circleBottom = circleCenterY + circleRadius;
        leftArcX = circleCenterX - circleRadius;
        rightArcX = circleCenterX + circleRadius;

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(ActivityOwqat.strokeWidth);
        strokePaint.setTextSize(circleRadius);
        // Dashes and gaps are each a quarter of the side padding, drawn half that wide; 20 px
        // padding gives 5 px dashes 2.5 px thick.
        float sidePaddingQuad = sidePadding / 4;

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.white));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(sidePaddingQuad / 2);
        linePaint.setPathEffect(new DashPathEffect(new float[]{sidePaddingQuad, sidePaddingQuad}, 0));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.BUTT);

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.myAccent));
        progressPaint.setAlpha(120);
        progressPaint.setAntiAlias(true);

        checkGrayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_gray);
        checkWhiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_white);
        sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun);

        // The tinted check is drawn into a new mutable ARGB bitmap of the same size, leaving
        // checkWhiteBitmap itself untinted.
        Bitmap mutableBitmap = Bitmap.createBitmap(checkWhiteBitmap.getWidth(), checkWhiteBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(tintFilter(getResources().getColor(R.color.myAccent)));
        canvas.drawBitmap(checkWhiteBitmap, 0, 0, paint);
        currentBitmap = mutableBitmap;

        // Half the gray icon's width (integer division), used to centre every icon both
        // horizontally and vertically.
        iconHalfSize = checkGrayBitmap.getWidth() / 2;

        overlayPath = new Path();
        circlePath = new Path();
        clipRegion = new Region((int) (circleCenterX - circleRadius), (int) (circleTop), (int) (circleCenterX + circleRadius), (int) (circleBottom));
        resultRegion = new Region();
        overlayRegion = new Region();

        initialized = true;
        invalidate();
    }

    /**
     * Shows the day that contains time: it recomputes prayer positions for it, picks the icons and
     * starts the fill, sun and circle animation. Any running animator is cancelled first, which
     * fires its cancel listener and sets the state to NONE.
     */
    public void startAnimation(long time) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Covers calls made before init has loaded PrayerTimes.
        if (null == prayerTimes) {
            prayerTimes = PrayerTimes.getInstance(getContext());
            prayerTimes.computeTimes();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(prayerTimes.getDate().getTime());

        // Compares the requested day with the date PrayerTimes held before this call, not with the
        // system date.
        isCurrentDay = isSameDay(calendar, calendar1);

        // computePositions then runs with the new times and the isCurrentDay just decided.
        prayerTimes.setDate(new Date(time));
        prayerTimes.computeTimes();
        computePositions();
        // If the current time is before the arc's start, the day is drawn as not current: no fill
        // or sun, and icons follow the plain rule.
        if (nowX < prayerXs[1]) {
            isCurrentDay = false;
        }
        PathMeasure pathMeasure = new PathMeasure(arcPath, false);

        if (isCurrentDay) {
            float target;
            // Past the fifth slot the fill covers the whole arc, and nowX is clamped to that slot.
            if (nowX > prayerXs[4]) {
                target = (int) pathMeasure.getLength();
                nowX = prayerXs[4];
            } else {
                // first distance along the arc that reaches the current time
                float[] pointOnPath = new float[2];
                target = 0;
                int i = 0;
                // Steps in whole units of length; if no point reaches nowX, target stays 0.
                while (i < pathMeasure.getLength()) {
                    pathMeasure.getPosTan(i, pointOnPath, null);
                    if (pointOnPath[0] >= nowX) {
                        target = i;
                        break;
                    }
                    i++;
                }
            }

            stateIcons = new Bitmap[6];
            int todayPrayerIndex = prayerTimes.getCurrentPrayerIndex();
            // Prayer index 6 is shown in slot 5, so it is folded to 5 to line up with prayerXs.
            todayPrayerIndex = (todayPrayerIndex == 6) ? 5 : todayPrayerIndex;
            for (int i = 0; i < stateIcons.length; i++) {
                // When PersianCalendarUtils.isSameInstant holds for the two calendars, the icons
                // follow time against calendar1 alone. A later time makes every icon gray.
                // Otherwise every icon is white, except that slot 0 gets the tinted icon when the
                // requested day is not the day after calendar1 and getCurrentPrayerIndex returns
                // -1.
                if (PersianCalendarUtils.isSameInstant(calendar, calendar1)) {
                    if (time > calendar1.getTimeInMillis()) {
                        stateIcons[i] = checkGrayBitmap;
                    } else {
                        if (isSameDay(calendar, nextDay(calendar1)) || i != 0 || prayerTimes.getCurrentPrayerIndex() != -1) {
                            stateIcons[i] = checkWhiteBitmap;
                        } else {
                            stateIcons[i] = currentBitmap;
                        }
                    }
                } else if (i == todayPrayerIndex) {
                    stateIcons[i] = currentBitmap;
                } else if (i < todayPrayerIndex) {
                    stateIcons[i] = checkGrayBitmap;
                } else if (i > todayPrayerIndex) {
                    stateIcons[i] = checkWhiteBitmap;
                }
            }


            int hijriDay = prayerTimes.getHijriDay(prayerTimes.getDate().getTime());
            // The animated value is arc length, and a full arc takes 3000 ms. Example: target at
            // half the length gives 1500 ms, and a target of 0 gives zero duration.
            animator = ValueAnimator.ofFloat(0f, target);
            animator.setDuration((long) (3000 * target / pathMeasure.getLength()));

            // A non-zero target makes the listener treat the value as length and derive the day
            // value from it.
            animator.addUpdateListener(new PathUpdateListener(hijriDay, target));

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animationState = AnimationState.STARTED;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationState = AnimationState.ENDED;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animationState = AnimationState.NONE;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            if (firstAnimation) {
                firstAnimation = false;
                animator.setStartDelay(500);
            }
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        } else {
            // Same icon rule as the current-day branch, without the isSameInstant case.
            stateIcons = new Bitmap[6];
            int todayPrayerIndex = prayerTimes.getCurrentPrayerIndex();
            todayPrayerIndex = (todayPrayerIndex == 6) ? 5 : todayPrayerIndex;
            for (int i = 0; i < stateIcons.length; i++) {
                if (i == todayPrayerIndex) {
                    stateIcons[i] = currentBitmap;
                } else if (i < todayPrayerIndex) {
                    stateIcons[i] = checkGrayBitmap;
                } else if (i > todayPrayerIndex) {
                    stateIcons[i] = checkWhiteBitmap;
                }
            }

            // A target of 0 makes the listener treat the animated value as the day value and leave
            // the arc fill unchanged.
            float target = 0;
            int hijriDay = prayerTimes.getHijriDay(time);
            // A non-positive day animates 0 to 0 with a duration of 0.
            if (hijriDay <= 0) {
                animator = ValueAnimator.ofFloat(0f, target);
                animator.setDuration((long) (3000 * target / pathMeasure.getLength()));
            } else {
                animator = ValueAnimator.ofFloat(0f, hijriDay);
                // Scaled so that day 29 takes 5000 ms. Example: day 15 gives 75000 / 29 = 2586 ms
                // after integer division.
                animator.setDuration((long) (hijriDay * 5000f) / 29);
            }

            animator.addUpdateListener(new PathUpdateListener(hijriDay, target));

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animationState = AnimationState.STARTED;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animationState = AnimationState.ENDED;
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animationState = AnimationState.NONE;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            if (firstAnimation) {
                firstAnimation = false;
                animator.setStartDelay(500);
            }
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized || stateIcons == null || prayerXs == null) {
            return;
        }
        switch (animationState) {
            case STARTED:
                animationState = AnimationState.ANIMATING;
                break;
            case ANIMATING:
                bufferBitmap.eraseColor(Color.TRANSPARENT);
                if (isCurrentDay) {
                    bufferCanvas.drawPath(progressPath, progressPaint);
                }
                break;
            case ENDED:
                bufferBitmap.eraseColor(Color.TRANSPARENT);
                if (isCurrentDay) {
                    bufferCanvas.drawPath(progressPath, progressPaint);
                }
                break;
        }
        // The solid baseline runs between the side paddings, and the dashed arc is drawn over it.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAlpha(255);
        bufferCanvas.drawLine(sidePadding, baselineY, getWidth() - sidePadding, baselineY, strokePaint);
        bufferCanvas.drawPath(arcPath, linePaint);

        for (int i = 0; i < prayerXs.length; i++) {
            // Each icon is centred on its slot's x on the baseline.
            bufferCanvas.drawBitmap(stateIcons[i], prayerXs[i] - iconHalfSize, baselineY - iconHalfSize, strokePaint);
        }

        if (isCurrentDay) {
            // While animating, the sun follows sunPosition. Once ENDED, it stays only while the
            // current time is still before the fifth slot.
            if (!animationState.equals(AnimationState.ENDED)) {
                bufferCanvas.drawBitmap(sunBitmap, sunPosition[0] - sunBitmap.getWidth() / 2, sunPosition[1] - sunBitmap.getHeight() / 2, strokePaint);
            } else {
                if (timeToX(System.currentTimeMillis()) <= prayerXs[4]) {
                    bufferCanvas.drawBitmap(sunBitmap, sunPosition[0] - sunBitmap.getWidth() / 2, sunPosition[1] - sunBitmap.getHeight() / 2, strokePaint);
                }
            }
        }

        circlePath.addCircle(circleCenterX, circleCenterY, circleRadius, Path.Direction.CW);
        strokePaint.setAlpha(200);
        bufferCanvas.drawPath(circlePath, strokePaint);
        // Switching to FILL makes the shaded region below a filled shape rather than an outline.
        strokePaint.setStyle(Paint.Style.FILL);

        // The shaded region and the label go straight to the view canvas, and the buffer bitmap is
        // drawn over them afterwards.
        canvas.drawPath(resultRegion.getBoundaryPath(), strokePaint);

        if (label != null) {
            canvas.drawText(label, sidePadding, circleCenterY, strokePaint);
        }

        canvas.drawBitmap(bufferBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (initialized) {
            return;
        }
        if (w > 0 && h > 0) {
            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferBitmap.eraseColor(Color.TRANSPARENT);
            bufferCanvas = new Canvas(bufferBitmap);
            init();
        }
    }

    /**
     * Runs on every animation frame: advances the arc fill and the sun, and rebuilds the shaded
     * part of the circle. hijriDay is the day value and targetLength is the arc length to
     * reach.
     */
    class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        final int hijriDay;
        final float targetLength;
        PathMeasure pathMeasure;
        /**
         * Always 0, so each frame's segment starts at the arc's beginning.
         */
        float segmentStart;
        /**
         * Day value for this frame, driving the circle shading.
         */
        float scaledValue;
        /**
         * Arc length filled on this frame.
         */
        float drawnLength;

        PathUpdateListener(int hijriDay, float targetLength) {
            this.hijriDay = hijriDay;
            this.targetLength = targetLength;
            pathMeasure = new PathMeasure();
            segmentStart = 0.0f;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                // Off the current day targetLength is 0 and the animated value is the day value,
                // so drawnLength stays 0 while scaledValue runs up to the day. Otherwise the
                // animated value is the arc length and the day value is scaled from it.
                if (targetLength == 0) {
                    scaledValue = (float) animation.getAnimatedValue();
                    drawnLength = (scaledValue / hijriDay) * targetLength;

                } else {
                    drawnLength = (float) animation.getAnimatedValue();
                    // Example: hijriDay 20, targetLength 300 and an animated value of 150 give
                    // scaledValue 10.
                    scaledValue = (drawnLength / targetLength) * hijriDay;
                }

                if (isCurrentDay && pathMeasure != null) {
                    // The segment from the arc start to drawnLength is added to progressPath, and
                    // the sun moves to the arc point at that length. The path then drops to the
                    // baseline under the sun and closes, giving the area under the arc.
                    pathMeasure.setPath(arcPath, false);
                    pathMeasure.getSegment(segmentStart, drawnLength, progressPath, true);
                    pathMeasure.getPosTan(drawnLength, sunPosition, null);
                    progressPath.lineTo(sunPosition[0], baselineY);
                    progressPath.close();
                }

                // Once scaledValue passes hijriDay, the shaded shape is left as it was.
                if (scaledValue <= hijriDay) {
                    if (overlayPath != null) {
                        overlayPath.reset();
                    } else {
                        overlayPath = new Path();
                    }

                    // the overlay inside the circle is bounded by a half ellipse whose width follows the scaled value
                    if (scaledValue <= 15) {
                        // With circle radius r, value 0 gives 2r, then r after subtracting: an
                        // ellipse as wide as the circle, combined by DIFFERENCE. At 7.5 it is
                        // exactly r, so the rect is null and a straight line through the centre is
                        // used. Value 15 gives r by the second rule, combined by INTERSECT. In
                        // this equal case arcStartAngle and regionOp keep their previous frame's
                        // values.
                        ellipseRadius = 2 * circleRadius * (15 - scaledValue) / 15f;
                        if (ellipseRadius > circleRadius) {
                            ellipseRadius = ellipseRadius - circleRadius;
                            ellipseRect = new RectF(circleCenterX - ellipseRadius, circleTop, circleCenterX + ellipseRadius, circleBottom);
                            arcStartAngle = 270f;
                            regionOp = Region.Op.DIFFERENCE;
                        } else if (ellipseRadius < circleRadius) {
                            ellipseRadius = circleRadius - ellipseRadius;
                            ellipseRect = new RectF((circleCenterX - ellipseRadius), (circleTop), (circleCenterX + ellipseRadius), (circleBottom));
                            arcStartAngle = 90f;
                            regionOp = Region.Op.INTERSECT;
                        } else {
                            ellipseRect = null;
                        }
                    } else {
                        // Mirrors the first half. Example: 15 gives r with INTERSECT, 22.5 gives a
                        // straight centre line, and 30 gives r with DIFFERENCE.
                        ellipseRadius = 2 * circleRadius * (30 - scaledValue) / 15f;
                        if (ellipseRadius > circleRadius) {
                            ellipseRadius = ellipseRadius - circleRadius;
                            ellipseRect = new RectF(circleCenterX - ellipseRadius, circleTop, circleCenterX + ellipseRadius, circleBottom);
                            arcStartAngle = 270f;
                            regionOp = Region.Op.INTERSECT;
                        } else if (ellipseRadius < circleRadius) {
                            ellipseRadius = circleRadius - ellipseRadius;
                            ellipseRect = new RectF((circleCenterX - ellipseRadius), (circleTop), (circleCenterX + ellipseRadius), (circleBottom));
                            arcStartAngle = 90f;
                            regionOp = Region.Op.DIFFERENCE;
                        } else {
                            ellipseRect = null;
                        }
                    }
                    // At 270 the shape covers the circle's left side, bulging right by a half
                    // ellipse from the top through 0 degrees to the bottom. At 90 it covers the
                    // right side, bulging left from the bottom through 180 to the top.
                    if (arcStartAngle == 270) {
                        overlayPath.moveTo(leftArcX, circleTop);
                        overlayPath.lineTo(circleCenterX, circleTop);
                        if (ellipseRect != null) {
                            overlayPath.arcTo(ellipseRect, arcStartAngle, 180f);
                        } else {
                            overlayPath.lineTo((circleCenterX), (circleBottom));
                        }
                        overlayPath.lineTo(leftArcX, circleBottom);
                    } else {
                        overlayPath.moveTo(rightArcX, circleBottom);
                        overlayPath.lineTo(circleCenterX, circleBottom);
                        if (ellipseRect != null) {
                            overlayPath.arcTo(ellipseRect, arcStartAngle, 180f);
                        } else {
                            overlayPath.lineTo((circleCenterX), (circleTop));
                        }
                        overlayPath.lineTo(rightArcX, circleTop);
                    }

                    if (resultRegion != null) {
                        // Both paths are clipped to the circle's square. INTERSECT then keeps the
                        // part of the circle inside the shape, and DIFFERENCE keeps the part
                        // outside it.
                        resultRegion.setPath(circlePath, clipRegion);
                    }
                    if (overlayRegion != null) {
                        overlayRegion.setPath(overlayPath, clipRegion);
                    }
                    if (resultRegion != null && overlayRegion != null) {
                        resultRegion.op(overlayRegion, regionOp);
                    }
                }

                // Each frame asks for a redraw so onDraw shows the new fill, sun and shading.
                invalidate();

            } catch (Exception e) {
                // A failing frame is logged to Crashlytics and skips that frame's invalidate,
                // while the animation keeps running.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

    }

}
