package com.garlalio.internal;

import com.garlalio.youtube.FollowingDistanceCarActivity;

/**
 * Kind 0 redraws the car-screen following distance; kind 1 leaves it once the mode is off; kinds
 * 2 and 3 are its show and hide buttons (following distance on or off); kind 4 asks the phone to
 * open the distance setup.
 */
public final class ActivityRunnable implements Runnable {
    public final FollowingDistanceCarActivity activity;
    public final int kind;

    public ActivityRunnable(FollowingDistanceCarActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.refresh();
                return;
            case 1:
                FollowingDistanceCarActivity.finishIfPermissionLost(activity);
                return;
            case 2:
            case 3:
                DistanceTracker.setEnabled(activity, kind == 2);
                activity.refresh();
                return;
            default:
                BrowserHelper.showPhoneSetupNotification(activity);
        }
    }
}
