/*
 * Dialog cancel listener that stores the URL it was built with as the activity's lastApprovalUnit,
 * so the activity keeps that URL once the dialog is cancelled.
 */
package com.garlalio.internal;

import android.content.DialogInterface;

import com.garlalio.youtube.DirectDuoActivity;

public final class DuoCancelListener implements DialogInterface.OnCancelListener {
    public final DirectDuoActivity activity;
    public final String url;

    public DuoCancelListener(DirectDuoActivity directDuoActivity, String str) {
        this.activity = directDuoActivity;
        this.url = str;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.lastApprovalUnit = this.url;
    }
}
