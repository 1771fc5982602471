/*
 * Reacts to a compound button toggle by saving the checked state under the "box_mode" preference
 * and enabling or disabling the given view to match.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import com.garlalio.youtube.SettingsActivity;

public final class BoxModeSwitchListener implements CompoundButton.OnCheckedChangeListener {
  public final SettingsActivity activity;
  public final View boxModeView;
  public final SharedPreferences prefs;

  public BoxModeSwitchListener(SettingsActivity activity, SharedPreferences prefs, View boxModeView) {
    this.activity = activity;
    this.prefs = prefs;
    this.boxModeView = boxModeView;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
    // apply() commits asynchronously, so the view below updates without waiting for the write.
    prefs.edit().putBoolean("box_mode", checked).apply();
    boxModeView.setEnabled(checked);
  }
}
