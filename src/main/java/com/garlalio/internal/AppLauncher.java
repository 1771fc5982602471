/*
 * Shows a single-button dialog with the assistant's help and command hint from string resources,
 * then hands the shown dialog to Preconditions.styleDialog.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.AlertDialog;

import com.nghien.carviewapp.duodirect.auto.R;

/** The settings' Cavi commands entry: a dialog with what the assistant understands. */
public final class AppLauncher {
    /**
     * Not instantiable; launch is used statically.
     */
    private AppLauncher() {
    }

    public static void launch(Activity activity) {
        AlertDialog dialog = Preconditions.createDialogBuilder(activity)
                .setTitle(R.string.cavi_commands_title)
                .setMessage(activity.getString(R.string.assistant_help) + "\n\n"
                        + activity.getString(R.string.assistant_command_hint))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        Preconditions.styleDialog(dialog);
    }
}
