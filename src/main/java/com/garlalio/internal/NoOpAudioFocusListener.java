/*
 * An audio focus listener whose callback ignores every focus change.
 */
package com.garlalio.internal;

import android.media.AudioManager;

public final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  @Override
  public final void onAudioFocusChange(int n) {
  }
}
