package com.garlalio.internal;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

/** Resets the audio settings: effects and the compatibility mode off, every gain at 0 dB. */
public final class AudioResetListener implements View.OnClickListener {
    public final SharedPreferences prefs;
    public final Switch effectsSwitch;
    public final Switch compatibilitySwitch;
    public final SeekBar boostSeek;
    public final SeekBar bassSeek;
    public final SeekBar trebleSeek;
    public final int kind;

    public AudioResetListener(SharedPreferences prefs, Switch effectsSwitch, Switch compatibilitySwitch,
                              SeekBar boostSeek, SeekBar bassSeek, SeekBar trebleSeek, int kind) {
        this.prefs = prefs;
        this.effectsSwitch = effectsSwitch;
        this.compatibilitySwitch = compatibilitySwitch;
        this.boostSeek = boostSeek;
        this.bassSeek = bassSeek;
        this.trebleSeek = trebleSeek;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        prefs.edit()
                .putBoolean("audio_effects_enabled", false)
                .putBoolean("ford_audio_compatibility", false)
                .putInt("audio_boost_db", 0)
                .putInt("audio_bass_db", 0)
                .putInt("audio_treble_db", 0)
                .apply();
        // The switch listeners disable the bars; progress set in code only relabels them. Boost
        // runs 0..12 dB from progress 0, bass and treble -6..6 dB, so 0 dB is their midpoint.
        effectsSwitch.setChecked(false);
        compatibilitySwitch.setChecked(false);
        boostSeek.setProgress(0);
        bassSeek.setProgress(bassSeek.getMax() / 2);
        trebleSeek.setProgress(trebleSeek.getMax() / 2);
    }
}
