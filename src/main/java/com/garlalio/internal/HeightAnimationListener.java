/*
 * Applies each animation frame's integer value as the player panel's height, and fades the panel
 * in step with that height.
 */
package com.garlalio.internal;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.garlalio.youtube.MainActivity;

public final class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	public final MainActivity activity;

	public HeightAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		// The animator must produce Integer values, or this cast throws ClassCastException.
		int animatedValue = (Integer) valueAnimator.getAnimatedValue();

		ViewGroup.LayoutParams layoutParams = activity.playerPanel.getLayoutParams();
		layoutParams.height = animatedValue;

		float alpha;
		// With panelHeight 400, a value of 100 gives alpha 0.25, and values of 400 or more are
		// capped at 1. A zero panelHeight skips the division and uses full opacity.
		if (activity.panelHeight != 0) {
			alpha = Math.min(1f, (float) animatedValue / activity.panelHeight);
		} else {
			alpha = 1f;
		}

		activity.playerPanel.setAlpha(alpha);
		// Setting layoutParams.height alone does not resize the view; the layout pass requested
		// here applies it.
		activity.playerPanel.requestLayout();
	}
}
