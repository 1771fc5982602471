/*
 * Handles a checkbox toggle on the direct-connection settings screen by action code: 0 turns
 * diagnostics reporting on or off, any other code sets the keep-wireless-debugging option.
 */
package com.garlalio.internal;

import android.widget.CompoundButton;

import com.garlalio.youtube.DirectConnectionSettingsActivity;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final DirectConnectionSettingsActivity activity;

    public SettingsCheckListener(DirectConnectionSettingsActivity aasSettingsActivity, int action) {
        this.action = action;
        this.activity = aasSettingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.action) {
            case 0: {
                int initialState = DirectConnectionSettingsActivity.INITIAL_STATE;
                // Reporting is enabled or disabled first, then the identity status is refreshed so
                // the screen reflects the new setting.
                DiagnosticsReporter.getInstance(this.activity).setEnabled(z);
                this.activity.refreshIdentityStatus();
                return;
            }
            // Every code other than 0 lands here; the checked state is passed straight to the
            // wireless-debugging setting.
            default: {
                int initialState = DirectConnectionSettingsActivity.INITIAL_STATE;
                WirelessDebugController.setKeepWirelessDebuggingOn(this.activity, z);
                return;
            }
        }
    }
}
