/*
 * Maps the item ids of the extras popup menu to the screens and actions they start from the duo
 * activity. Ids 2 and 5 open the connection settings and account activities, 6 and 7 run a
 * DuoActionRunnable of kinds 11 and 0 directly on the calling thread, and ids 1, 3, 8 and 9 open
 * the settings activity.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.garlalio.youtube.DirectAccountActivity;
import com.garlalio.youtube.DirectConnectionSettingsActivity;
import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.SettingsActivity;

/** DirectDuoActivity's extras menu; the item ids are those ActionClickListener adds. */
public final class DuoMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final DirectDuoActivity activity;
    public final int kind;

    public DuoMenuListener(DirectDuoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // True reports the click as handled; an id outside the listed ones returns false, leaving
        // the click unhandled.
        switch (item.getItemId()) {
            case 2:
                activity.startActivity(new Intent(activity, DirectConnectionSettingsActivity.class));
                return true;
            case 5:
                activity.startActivity(new Intent(activity, DirectAccountActivity.class));
                return true;
            case 6:
                new DuoActionRunnable(activity, 11).run();
                return true;
            case 7:
                new DuoActionRunnable(activity, 0).run();
                return true;
            case 1:
            case 3:
            case 8:
            case 9:
                // Settings, language, greetings and updates all live in the app's settings.
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return true;
            default:
                return false;
        }
    }
}
