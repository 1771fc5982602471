package com.garlalio.internal;

import android.content.DialogInterface;

import com.garlalio.youtube.DirectDuoActivity;

/** The approval dialog is gone (kind 1): updateUi may show the next one. */
public final class DuoDismissListener implements DialogInterface.OnDismissListener {
    public final DirectDuoActivity activity;
    public final int kind;

    public DuoDismissListener(DirectDuoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.approvalShown = false;
        activity.updateUi();
    }
}
