package com.garlalio.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.garlalio.youtube.MainActivity;

/** Forgets the player panel's collapse animation once it has run, unless a newer one replaced it. */
public final class HeightAnimatorEnd extends AnimatorListenerAdapter {
    public final MainActivity activity;

    public HeightAnimatorEnd(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.heightAnimator == animation) activity.heightAnimator = null;
    }
}
