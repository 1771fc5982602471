package com.garlalio.internal;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.garlalio.youtube.DirectDuoActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Answer to a head unit waiting for approval (unit is its certificate fingerprint). Kind 0
 * approves and connects at once, 1 approves, 2 refuses. Either way the unit no longer waits, and
 * lastApprovalUnit keeps the dialog from coming back for it.
 */
public final class ApprovalDialogListener implements DialogInterface.OnClickListener {
    public final DirectDuoActivity activity;
    public final String unit;
    public final int kind;

    public ApprovalDialogListener(DirectDuoActivity activity, String unit, int kind) {
        this.activity = activity;
        this.unit = unit;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = activity.getPrefs();
        SharedPreferences.Editor editor = prefs.edit().remove("pending_head_unit");
        if (kind != 2) {
            // The stored set must not be changed in place, so a copy is written back.
            Set<String> approved = new HashSet<>(prefs.getStringSet("approved_head_units", new HashSet<>()));
            approved.add(unit);
            editor.putStringSet("approved_head_units", approved);
        }
        editor.apply();
        SentinelHolder.logJournalEvent(activity, kind == 2 ? "HEAD_UNIT_REFUSED" : "HEAD_UNIT_APPROVED");
        activity.lastApprovalUnit = unit;
        if (kind == 0) {
            activity.connectUsb();
        } else {
            activity.updateUi();
        }
    }
}
