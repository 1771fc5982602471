/*
 * A click listener that acts on a target according to its kind code. Kind 0 stores a new layout
 * mode on a DashboardView, saves it to preferences, hides the overlay and relayouts. Kind 1
 * removes a maps panel's scroll overlay and searches one of six fixed nearby-place queries. Any
 * other kind treats the argument as a string resource holding a URL and opens it in a browsable
 * activity, showing a short toast if no activity can handle it.
 */
package com.garlalio.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback target;
    public final int argument;

    /**
     * Parameters arrive as (target, argument, kind): the second parameter is the argument and the
     * third is the kind.
     */
    public ChoiceClickListener(KeyEvent.Callback callback, int i, int i2) {
        this.kind = i2;
        this.target = callback;
        this.argument = i;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        int i2 = this.argument;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                DashboardView dashboardView = (DashboardView) callback;
                dashboardView.layoutMode = i2;
                // The mode is written to preferences before the overlay is hidden and layout is
                // requested, so the stored value already matches what the next layout pass uses.
                dashboardView.prefs.edit().putInt(dashboardView.layoutKey, dashboardView.layoutMode).apply();
                dashboardView.hideOverlay();
                dashboardView.requestLayout();
                return;
            case 1:
                com.garlalio.youtube.MapsPanelView searchPanel = (com.garlalio.youtube.MapsPanelView) callback;
                String[] strArr = new String[]{"gas station near me", "parking near me", "EV charging station near me", "restaurant near me", "coffee near me", "hospital near me"};
                searchPanel.removeScrollOverlay();
                // The argument indexes the six queries, so it must be 0 to 5; the false flag is
                // passed through to navigateTo unchanged.
                searchPanel.navigateTo(strArr[i2], false);
                return;
            default:
                Context settingsActivity = (SettingsActivity) callback;
                String[] strArr2 = SettingsActivity.mediaActionKeys;
                try {
                    // Here the argument is a string resource id whose text is parsed as the URI to
                    // view.
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(settingsActivity.getString(i2))).addCategory("android.intent.category.BROWSABLE"));
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(settingsActivity, R.string.support_open_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
