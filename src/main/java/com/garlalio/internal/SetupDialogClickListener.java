/*
 * Handles both buttons of a launcher setup dialog with one class, using the code fixed at
 * construction. Code 0 opens the system accessibility settings; any other code starts
 * MainActivity.
 */
package com.garlalio.internal;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.garlalio.youtube.LauncherSetupActivity;
import com.garlalio.youtube.MainActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class SetupDialogClickListener implements DialogInterface.OnClickListener {
  public final LauncherSetupActivity activity;
  public final int which;

  public SetupDialogClickListener(LauncherSetupActivity activity, int which) {
    this.which = which;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Switches on the field, not on the click's which argument, so the dialog's button id has no
    // effect.
    switch (this.which) {
      case 0: {
        int default_value = LauncherSetupActivity.DEFAULT_VALUE;
        try {
          activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (ActivityNotFoundException ignored) {
          // Devices without an accessibility settings screen get a toast instead of a crash.
          Toast.makeText(activity, R.string.duo_settings_missing, Toast.LENGTH_LONG).show();
        }
        break;
      }
      default: {
        int default_value = LauncherSetupActivity.DEFAULT_VALUE;
        activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        break;
      }
      
    }
  }
}
