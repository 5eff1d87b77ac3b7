/*
 * Draws a pulse: a radial-gradient disc grows from nothing to half the shorter side of the bounds
 * while fading, with a solid disc of the given color at 60% of that radius on top. An AnimatorSet
 * started in the constructor writes scale and alpha and calls invalidateSelf. draw then rebuilds
 * the radius and gradient from the current bounds and those two fields. setVisible cancels the
 * animation when hidden and starts it again when shown.
 */
package com.calrirel.pical;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

public class PulseDrawable extends Drawable {
	private final int color;

	private Paint colorPaint;

	private float radius;
	/**
	 * Share of radius covered by the gradient disc, from 0 to 1.
	 */
	private float scale = 0f;
	/**
	 * Alpha of the gradient's edge color, animated from 255 down to 0.
	 */
	private int alpha = 255;
	private Paint gradientPaint;
	private AnimatorSet set;

	public PulseDrawable(int color) {
		this.color = color;
		initialize();
	}

	private void initialize() {
		createPaints();
		startAnimation();
	}

	/**
	 * RadialGradient takes the center color first, so the center is fully transparent and the
	 * current alpha is reached only at the full radius. Because the disc is drawn at radius ×
	 * scale, only the inner part of the gradient shows.
	 */
	private void updateGradient() {
		Rect bounds = getBounds();
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		// This is integer division, so a 101-pixel side gives 50 here while updateRadius gives
		// 50.5.
		float radius = Math.min(bounds.width(), bounds.height()) / 2;

		if (radius > 0) {
			int centerColor = currentAlphaColor();
			int outerColor = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
			gradientPaint.setShader(new RadialGradient(cx, cy, radius, outerColor, centerColor, Shader.TileMode.CLAMP));
		} else {
			gradientPaint.setShader(null);
		}
	}

	private int currentAlphaColor() {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();

		// Radius and shader are rebuilt on every frame so bounds changes take effect. The gradient
		// is drawn first so the solid disc covers its middle.
		updateRadius();
		updateGradient();

		drawGradientCircle(canvas, cx, cy);
		drawSolidCircle(canvas, cx, cy);
	}

	private void updateRadius() {
		Rect bounds = getBounds();
		radius = Math.min(bounds.width(), bounds.height()) / 2.0f;
	}

	private void drawSolidCircle(Canvas canvas, float cx, float cy) {
		float r = radius * 0.6f;
		if (r > 0) {
			canvas.save();
			canvas.clipRect(cx - r, cy - r, cx + r, cy + r);
			canvas.drawCircle(cx, cy, r, colorPaint);
			canvas.restore();
		}
	}

	private void drawGradientCircle(Canvas canvas, float cx, float cy) {
		float r = radius * scale;
		if (r > 0) {
			canvas.drawCircle(cx, cy, r, gradientPaint);
		}
	}

	@Override
	public void setAlpha(int i) {
		// Applies only to the gradient paint; the solid disc keeps the color's own alpha.
		gradientPaint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * The view hides its background when it leaves the window; the pulse stops then and starts
	 * again when it is shown.
	 */
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		// The isStarted check keeps a repeated show from restarting a pulse that is already
		// running.
		if (!visible)
			set.cancel();
		else if (!set.isStarted())
			set.start();
		return super.setVisible(visible, restart);
	}

	private void createPaints() {
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setStyle(Paint.Style.FILL);

		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setColor(color);

	}

	/**
	 * Started from the constructor and repeats indefinitely, until setVisible hides the drawable.
	 */
	private void startAnimation() {
		ValueAnimator radius = ValueAnimator.ofFloat(0.0f, 1.0f);
		radius.setRepeatCount(ValueAnimator.INFINITE);
		radius.setRepeatMode(ValueAnimator.RESTART);
		radius.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scale = (float) animation.getAnimatedValue();
				// When a new scale cycle starts, alpha goes back to full so each pulse starts
				// opaque.
				if (scale == 0) {
					alpha = 255;
				}
				invalidateSelf();
			}
		});
		ValueAnimator alpha = ValueAnimator.ofInt(255, 0);
		// The fade begins 375 ms after the growth starts.
		alpha.setStartDelay(375);
		alpha.setRepeatCount(ValueAnimator.INFINITE);
		alpha.setRepeatMode(ValueAnimator.RESTART);
		alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// There is no invalidateSelf here because the scale listener already redraws on
				// every frame.
				PulseDrawable.this.alpha = (int) animation.getAnimatedValue();
			}
		});

		set = new AnimatorSet();
		set.playTogether(radius, alpha);
		// The set's duration and interpolator apply to both animators, so each cycle lasts 1500 ms
		// and slows toward its end.
		set.setDuration(1500);
		set.setInterpolator(new DecelerateInterpolator());
		set.start();
	}
}
