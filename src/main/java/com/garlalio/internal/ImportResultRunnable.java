package com.garlalio.internal;

import android.widget.Toast;

import com.garlalio.youtube.OfflineMediaPickerActivity;

/**
 * Ends an import in the picker: shows the result message and closes the picker. Kind 0 follows a
 * folder import, kind 1 a file import.
 */
public final class ImportResultRunnable implements Runnable {
    public final OfflineMediaPickerActivity activity;
    public final int messageResId;
    public final int kind;

    public ImportResultRunnable(OfflineMediaPickerActivity activity, int messageResId, int kind) {
        this.activity = activity;
        this.messageResId = messageResId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Toast.makeText(activity, messageResId, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
