/*
 * Draws nine bead bitmaps along a circular arc and lets a horizontal swipe slide them, counting
 * swipes on the hosting ActivityTasbih. onSizeChanged sets the arc heights and setBeadBitmap sets
 * the bead size. The first onDraw then calls init to build the path, and afterwards fixes maxDrag
 * and the two scales from where the beads land. Touch moves set dragOffset, which onDraw turns
 * into extra length along the path. On release the offset either counts at once or animateDrag
 * runs it to the edge, and then it returns to zero. The context is cast to ActivityTasbih for the
 * size, the count and the tick sound.
 */
package com.calrirel.pical.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.calrirel.pical.ActivityTasbih;
import com.calrirel.pical.R;
import com.calrirel.util.DisplayUtils;

public class TasbihView extends View implements View.OnTouchListener
{
	private Path			path;
	private PathMeasure		pathMeasure;
	private float			pathLength;
	private Paint			paint;
	private float[][]		beadPositions;
	private Bitmap			beadBitmap;
	private float			baseY;
	private float			arcY;
	private float			maxDrag;
	private float			dragOffset;
	private float			beadSpacing;
	private float			touchDownX;
	private ValueAnimator	animator;
	private float			beadRadius;
	private float			centerScale;
	private float			outerScale;

	public TasbihView(final Context context)
	{
		super(context);
	}


	public TasbihView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TasbihView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TasbihView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Straight-line distance, e.g. (0,0) to (3,4) gives 5.
	 */
	public static double distance(final Point p1, final Point p2)
	{
		return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}

	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.mycolorPrimaryLight));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.2f * ActivityTasbih.density);

		path = new Path();
		final Point pointA = new Point(0, (int) baseY);
		final Point pointB = new Point(2 * ActivityTasbih.screenWidth, (int) baseY);
		final Point pointC = new Point(ActivityTasbih.screenWidth, (int) arcY);
		// The arc lies on the circle through A, C and the mirror point B, with the circumradius
		// abc/(4·area). The triangle's area is b·(baseY−arcY)/2, so 4·area equals b·k.
		final double a = TasbihView.distance(pointC, pointA);
		final double b = TasbihView.distance(pointA, pointB);
		final double c = TasbihView.distance(pointB, pointC);
		final float k = 2 * (baseY - arcY);
		final float radius = (float) (a * b * c / (b * k));
		// The circle's center lies one radius below C, and angle is the tilt of A seen from it.
		// Starting at 180 + angle and sweeping 90 − angle therefore ends at 270, the top of the
		// oval, which is C.
		final float angle = (float) Math.toDegrees(Math.atan2(pointC.y + radius - pointA.y, pointC.x - pointA.x));
		final RectF oval = new RectF(pointC.x - radius, pointC.y, pointC.x + radius, pointC.y + 2 * radius);

		path.arcTo(oval, 180 + angle, 90 - angle, true);

		// Each row holds one bead's x and y; pathMeasure reads points by their length along the
		// arc from A.
		beadPositions = new float[9][2];
		pathMeasure = new PathMeasure(path, false);
		pathLength = pathMeasure.getLength();

		setOnTouchListener(this);
	}

	/**
	 * Past the end, a bead continues the line through the two beads before it, and its y is set
	 * only while still zero, so it keeps its first value. Before the start, both coordinates use
	 * 3p[i+1] − 3p[i+2] + p[i+3], the quadratic through the next three beads, so x values 10, 20,
	 * 30 give 0. Bead 0 is first in the draw loop, so it reads those beads from the previous
	 * frame.
	 */
	private void extrapolateBead(final int position, final boolean pastEnd)
	{
		if (pastEnd)
		{
			if (beadPositions[position][1] == 0)
			{
				beadPositions[position][1] = 2 * beadPositions[position - 1][1] - beadPositions[position - 2][1];
			}
			beadPositions[position][0] = 2 * beadPositions[position - 1][0] - beadPositions[position - 2][0];
		}
		else
		{
			beadPositions[position][1] = (beadPositions[position + 1][1] - beadPositions[position + 2][1]) * 2 - (beadPositions[position + 2][1] - beadPositions[position + 3][1]) + beadPositions[position + 1][1];
			beadPositions[position][0] = beadPositions[position + 3][0] - beadPositions[position + 2][0] + beadPositions[position + 1][0] - (beadPositions[position + 2][0] - beadPositions[position + 1][0]) * 2;
		}
	}

	/**
	 * Runs dragOffset to ±maxDrag in a time scaled by the distance left, e.g. maxDrag 100 and
	 * offset 40 forward gives 250·60/100 = 150 ms. When the offset already sits at 0 or at the
	 * target, the tick plays at the start rather than at the end.
	 */
	private void animateDrag(final boolean forward)
	{
		final float duration;
		final float target;
		if (forward)
		{
			duration = 250f * (maxDrag - dragOffset) / maxDrag;
			target = maxDrag;
		}
		else
		{
			duration = 250f * (maxDrag + dragOffset) / maxDrag;
			target = -maxDrag;
		}
		final boolean atEdge = dragOffset == 0 || dragOffset == target;

		// Ending the running animator first runs its end listener, which resets dragOffset and may
		// play a tick.
		if (animator != null && animator.isRunning())
		{
			animator.end();
		}
		animator = ValueAnimator.ofFloat(dragOffset, target);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration((int) duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(final ValueAnimator animation)
			{
				dragOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationCancel(final Animator animation)
			{
				dragOffset = 0;
				invalidate();
				if (!atEdge)
				{
					((ActivityTasbih) getContext()).playTick(forward);
				}
			}

			@Override
			public void onAnimationEnd(final Animator animation)
			{
				dragOffset = 0;
				invalidate();
				if (!atEdge)
				{
					((ActivityTasbih) getContext()).playTick(forward);
				}
			}

			@Override
			public void onAnimationRepeat(final Animator animation)
			{
			}

			@Override
			public void onAnimationStart(final Animator animation)
			{
				// Each animation increments the count when it starts, whichever the direction.
				if (forward)
				{
					((ActivityTasbih) getContext()).increment();
				}
				else
				{
					((ActivityTasbih) getContext()).increment();
				}
				if (atEdge)
				{
					((ActivityTasbih) getContext()).playTick(forward);
				}
			}
		});
		animator.start();
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		if (beadPositions == null)
		{
			init();
		}
		canvas.drawPath(path, paint);


		for (int i = 0; i < beadPositions.length; i++)
		{
			float len = 0f;

			// Beads 0 to 4 sit at half spacings from A (−0.5s to 3.5s) and beads 5 to 8 sit back
			// from the end (L−2.5s to L+0.5s). Beads 0 and 8 therefore lie off the arc, and a gap
			// of L−6s separates beads 4 and 5.
			if (i <= 4)
			{
				len = beadSpacing * (i - 0.5f);
			}
			else
			{
				len = pathLength + beadSpacing * (i - 7.5f);
			}

			if (dragOffset != 0f)
			{
				// The one bead moving into the gap, 4 forward or 5 backward, is scaled to cross
				// it, so at full drag it moves L−6s while every other bead moves one spacing.
				if (i == 4 && !(dragOffset <= 0) || i == 5 && !(dragOffset >= 0))
				{
					len += dragOffset * centerScale; // bead crossing the center gap
				}
				else
				{
					len += dragOffset * outerScale;
				}
			}

			if (len < 0)
			{
				extrapolateBead(i, false);
			}
			else if (len > pathLength)
			{
				extrapolateBead(i, true);
			}
			else
			{
				pathMeasure.getPosTan(len, beadPositions[i], null);
			}

			// Shifting by half the bitmap size centers the bead on its point.
			canvas.drawBitmap(beadBitmap, beadPositions[i][0] - beadRadius, beadPositions[i][1] - beadRadius, null);
		}

		// maxDrag is fixed on the first draw, with the beads at rest, as the x gap between beads 4
		// and 5. Until then it is 0, so touch moves clamp the offset to 0.
		if (maxDrag == 0)
		{
			maxDrag = beadPositions[5][0] - beadPositions[4][0];
			centerScale = (pathLength - 6 * beadSpacing) / maxDrag;
			outerScale = beadSpacing / maxDrag;
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: h 900 px with a 96 px margin gives baseY 804 and arcY 504. They take effect
		// only when init first runs, because init runs only while beadPositions is null.
		final int bottomMarginPx = DisplayUtils.dpToPx(getContext(), 48.0F);
		baseY = h - bottomMarginPx;
		arcY = h * 2f / 3f - bottomMarginPx;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		boolean result = false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				dragOffset = event.getX() - touchDownX;
				if (dragOffset < -maxDrag)
				{
					dragOffset = -maxDrag;
				}
				else if (dragOffset > maxDrag)
				{
					dragOffset = maxDrag;
				}
				invalidate();
				result = true;
				break;
			case MotionEvent.ACTION_UP:
				dragOffset = event.getX() - touchDownX;
				if (dragOffset < -maxDrag)
				{
					dragOffset = -maxDrag;
				}
				else if (dragOffset > maxDrag)
				{
					dragOffset = maxDrag;
				}
				// A release at exactly ±maxDrag counts at once without animating. Any other
				// offset, including 0, animates to the edge on its side, e.g. 30 with maxDrag 100
				// runs forward for 175 ms.
				if (dragOffset < 0 && dragOffset >= -maxDrag)
				{
					if (dragOffset == -maxDrag)
					{
						((ActivityTasbih) getContext()).increment();
						((ActivityTasbih) getContext()).playTick(true);
						dragOffset = 0;
						invalidate();
					}
					else
					{
						animateDrag(false);
					}
				}
				else if (!(dragOffset < 0) && !(dragOffset > maxDrag))
				{
					if (dragOffset == maxDrag)
					{
						((ActivityTasbih) getContext()).increment();
						((ActivityTasbih) getContext()).playTick(true);
						dragOffset = 0;
						invalidate();
					}
					else
					{
						animateDrag(true);
					}
				}
				result = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				// The beads go back to rest, as the drag counts nothing.
				dragOffset = 0;
				invalidate();
				result = true;
				break;
		}
		return result;
	}

	public void setBeadBitmap(final Bitmap bitmap)
	{
		// onDraw draws beadBitmap and spaces the beads by beadSpacing, so this is expected before
		// the first draw. The bitmap is scaled to a square of that size.
		beadSpacing = ((ActivityTasbih) getContext()).getDefaultSize();
		beadBitmap = Bitmap.createScaledBitmap(bitmap, (int) beadSpacing, (int) beadSpacing, true);
		beadRadius = beadSpacing / 2f;
	}
}
