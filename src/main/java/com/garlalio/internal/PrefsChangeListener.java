/*
 * Reacts to preference changes for a dashboard view: kind 0 refreshes its state when the changed
 * key is its pref key or layout key, and any other kind updates the recent title when "last_title"
 * changes. A null key counts as a match in both branches, so a change reported without a key also
 * triggers the update.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final DashboardView owner;

    public PrefsChangeListener(DashboardView dashboardView, int i) {
        this.kind = i;
        this.owner = dashboardView;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.kind) {
            case 0:
                DashboardView dashboardView = this.owner;
                if (str == null || dashboardView.prefKey.equals(str) || dashboardView.layoutKey.equals(str)) {
                    dashboardView.refreshState();
                    return;
                }
                return;
            default:
                if (str == null || "last_title".equals(str)) {
                    this.owner.updateRecentTitle();
                    return;
                }
                return;
        }
    }
}
