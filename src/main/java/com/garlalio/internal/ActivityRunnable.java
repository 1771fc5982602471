package com.garlalio.internal;

import com.garlalio.youtube.FollowingDistanceCarActivity;

/** Kind 0 redraws the car-screen following distance; kind 1 leaves it once the mode is off. */
public final class ActivityRunnable implements Runnable {
    public final FollowingDistanceCarActivity activity;
    public final int kind;

    public ActivityRunnable(FollowingDistanceCarActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            activity.refresh();
        } else {
            FollowingDistanceCarActivity.finishIfPermissionLost(activity);
        }
    }
}
