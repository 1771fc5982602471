package com.garlalio.internal;

import android.app.Activity;
import android.content.DialogInterface;

/** Closing the dialog of a picker activity: kind 0 finishes the activity. */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int kind;

    public ActivityDismissListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (!activity.isFinishing()) activity.finish();
    }
}
