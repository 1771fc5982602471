/*
 * One click listener that dispatches on kind and casts the untyped first, second and third slots
 * to what each case needs. Kind 0 closes a dialog and requests greeting setup, kind 1 opens an app
 * search, kind 2 handles the maps location button, and any other kind, including the 3 set by the
 * second constructor, stores terms acceptance.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nghien.carviewapp.duodirect.auto.R;

// Parent: OnClickListener
public final class ClickAction implements android.view.View.OnClickListener {
    public final int kind;

    public final KeyEvent.Callback first;
    public final Object second;
    public final Object third;

    public ClickAction(KeyEvent.Callback first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The dialog goes in first and the activity in second, matching the casts in the default case.
     */
    public ClickAction(com.garlalio.youtube.MainActivity activity, android.app.AlertDialog dialog, com.garlalio.internal.MainActivityStartup action) {
        this.kind = 3;
        this.second = activity;
        this.first = dialog;
        this.third = action;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                android.app.AlertDialog dialog = (android.app.AlertDialog) first;
                Context context = (Context) second;
                com.garlalio.internal.Occasion source = (com.garlalio.internal.Occasion) third;
                dialog.dismiss();
                // The dialog is dismissed first; second must be an Activity for this cast.
                CryptoTables.requestGreetingSetup((android.app.Activity) context, source);
                break;
            case 1:
                com.garlalio.youtube.DuoLauncherLayout pane = (com.garlalio.youtube.DuoLauncherLayout) first;
                String[] names = (String[]) second;
                com.garlalio.internal.AppSearchFilter result = (com.garlalio.internal.AppSearchFilter) third;
                // Only the first name in the array is searched.
                pane.showAppSearch(names[0], result);
                break;
            case 2:
                com.garlalio.youtube.MapsPanelView panel = (com.garlalio.youtube.MapsPanelView) first;
                TextView phoneText = (TextView) second;
                Button button = (Button) third;
                // The grant is remembered before the permission check, whichever branch follows.
                panel.rememberLocationGrant();
                Context panelContext = panel.context;
                if (com.garlalio.youtube.MapsPanelView.hasLocationPermission(panelContext)) {
                    panel.refreshLocation();
                } else {
                    // geoPending is set before startFollowing and reset when it returns false, so
                    // it stays true only when following started.
                    panel.geoPending = true;
                    if (com.garlalio.youtube.MapsLocationActivity.startFollowing(panelContext, false)) {
                        phoneText.setText(AndroidUtil.getLocalizedString(panelContext, R.string.maps_location_phone));
                        button.setEnabled(false);
                    } else {
                        panel.geoPending = false;
                    }
                }
                break;
            default:
                com.garlalio.youtube.MainActivity activity = (com.garlalio.youtube.MainActivity) second;
                android.app.AlertDialog d = (android.app.AlertDialog) first;
                com.garlalio.internal.MainActivityStartup action = (com.garlalio.internal.MainActivityStartup) third;
                // commit writes synchronously and reports failure, so the dialog closes only once
                // acceptance is stored; on failure a toast shows and the dialog stays open.
                boolean saved = CarViewPrefs.getCarviewPreferences(activity)
                        .edit().putBoolean("terms_accepted", true).commit();
                if (!saved) {
                    Toast.makeText(activity, R.string.terms_storage_error, Toast.LENGTH_SHORT).show();
                } else {
                    d.dismiss();
                    // The startup action is skipped when the activity is finishing or destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed()) action.run();
                }
                break;
        }
    }
}
