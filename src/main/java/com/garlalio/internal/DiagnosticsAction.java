/*
 * Runs one of three diagnostics-screen actions chosen by the integer given at construction:
 * copying the support ID to the clipboard, scheduling an upload, or closing the activity.
 */
package com.garlalio.internal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.Toast;

import com.garlalio.youtube.DiagnosticsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class DiagnosticsAction implements Runnable {
    /**
     * 0 copies the support ID, 1 schedules an upload and refreshes status, any other value closes
     * the activity.
     */
    public final int action;
    public final DiagnosticsActivity activity;

    public DiagnosticsAction(DiagnosticsActivity aasDiagnosticsActivity, int i) {
        this.action = i;
        this.activity = aasDiagnosticsActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        DiagnosticsActivity aasDiagnosticsActivity = this.activity;
        switch (i) {
            case 0:
                // Replaces the clipboard's primary clip with the support ID as plain text under a
                // fixed label.
                aasDiagnosticsActivity.getSystemService(ClipboardManager.class)
                        .setPrimaryClip(ClipData.newPlainText("CVA Duoscreen", aasDiagnosticsActivity.settings.getSupportId()));
                Toast.makeText(aasDiagnosticsActivity, R.string.diagnostics_copied, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                aasDiagnosticsActivity.settings.scheduleUpload();
                // Uses a long toast, then refreshes the status so the screen shows the newly
                // scheduled upload.
                Toast.makeText(aasDiagnosticsActivity, R.string.diagnostics_scheduled, Toast.LENGTH_LONG).show();
                aasDiagnosticsActivity.refreshStatus();
                return;
            // Every value other than 0 and 1, negatives included, finishes the activity.
            default:
                aasDiagnosticsActivity.finish();
                return;
        }
    }
}
