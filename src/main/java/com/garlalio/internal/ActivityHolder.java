/*
 * Wraps an Activity in an immutable holder, rejecting null through NullChecks at construction.
 */
package com.garlalio.internal;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        NullChecks.checkNotNull(activity, "Activity must not be null");
        this.activity = activity;
    }
}
