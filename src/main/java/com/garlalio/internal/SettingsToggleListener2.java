/*
 * Reacts to one settings switch in one of two modes, chosen by which constructor was used. With id
 * 0 it saves audio_effects_enabled and enables or disables the bass, treble and volume-boost seek
 * bars to match. With id 1 it saves voice_control_enabled, enables or disables the mic and voice
 * switches, and refreshes the activity's mic permission state. It also asks for RECORD_AUDIO when
 * voice control is turned on without that permission. Both modes share the host, firstControl and
 * secondControl fields, whose real types depend on id.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.garlalio.youtube.SettingsActivity;

public final class SettingsToggleListener2 implements CompoundButton.OnCheckedChangeListener {
  public final int id;
  public final SharedPreferences prefs;
  /**
   * Holds the activity for id 1 and the bass seek bar for id 0. The casts below rely on id
   * matching the constructor that was used.
   */
  public final KeyEvent.Callback host;
  public final View firstControl;
  public final View secondControl;

  public SettingsToggleListener2(SettingsActivity settingsActivity, SharedPreferences sharedPreferences, Switch mic, Switch voice) {
    this.id = 1;
    this.host = settingsActivity;
    this.prefs = sharedPreferences;
    this.firstControl = mic;
    this.secondControl = voice;
  }

  public SettingsToggleListener2(SharedPreferences sharedPreferences, SeekBar bass, SeekBar treble, SeekBar volBoost) {
    this.id = 0;
    this.prefs = sharedPreferences;
    this.host = bass;
    this.firstControl = treble;
    this.secondControl = volBoost;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
    switch (this.id) {
      case 0: {
        View bass = (SeekBar) this.host;
        View treble = (SeekBar) this.firstControl;
        View volBoost = (SeekBar) this.secondControl;
        String[] entries = SettingsActivity.mediaActionKeys;
        // apply() writes the preference asynchronously, and the controls below are updated right
        // away either way.
        this.prefs.edit().putBoolean("audio_effects_enabled", bl).apply();
        bass.setEnabled(bl);
        treble.setEnabled(bl);
        volBoost.setEnabled(bl);
        return;
      }
      default: {
        SettingsActivity settingsActivity = (SettingsActivity) this.host;
        View mic = (Switch) this.firstControl;
        View voice = (Switch) this.secondControl;
        String[] entries = SettingsActivity.mediaActionKeys;
        this.prefs.edit().putBoolean("voice_control_enabled", bl).apply();
        mic.setEnabled(bl);
        voice.setEnabled(bl);
        settingsActivity.refreshMicPermission();
        // checkSelfPermission returns 0 when the permission is granted, so the request is made
        // only when turning voice control on without the permission. The answer comes back under
        // request code 201.
        if (bl && settingsActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0
            && settingsActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
          settingsActivity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 201);
        }
        return;
      }
    }
  }
}
