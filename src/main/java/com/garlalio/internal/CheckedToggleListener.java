/*
 * Sends a compound button's checked change to one of five settings chosen by kind, passing the new
 * checked value straight through. Each branch does nothing while the activity's refreshing flag is
 * true, so switch states set during a UI refresh are not written back as user changes.
 */
package com.garlalio.internal;

import android.widget.CompoundButton;

import com.garlalio.youtube.LauncherSetupActivity;

public final class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final LauncherSetupActivity activity;

    public CheckedToggleListener(LauncherSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Example: kind 3 with checked true calls AppServices.setKeepOn(true), while kind 4 or any
        // unlisted value reaches DiagnosticsReporter.setEnabled.
        switch (kind) {
            case 0:
                if (!activity.refreshing) WirelessDebugController.setKeepWirelessDebuggingOn(activity, checked);
                break;
            case 1:
                if (!activity.refreshing) WirelessDebugController.setAutoRestoreEnabled(activity, checked);
                break;
            case 2:
                if (!activity.refreshing) WirelessDebugController.setStopOnCarDisconnect(activity, checked);
                break;
            case 3:
                if (!activity.refreshing) AppServices.getInstance(activity).setKeepOn(checked);
                break;
            default:
                if (!activity.refreshing) DiagnosticsReporter.getInstance(activity).setEnabled(checked);
                break;
        }
    }
}
