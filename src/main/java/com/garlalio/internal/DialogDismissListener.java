/*
 * Dismiss listener that tears down or resets a GreetingMp3Panel, depending on mode. Mode 0 sets
 * autoplay, bumps the request generation, stops listening to preference changes, closes any
 * secondary dialog and releases the audio player. Other modes bump the generation, stop playback
 * and clear the busy state unless autoplay is set.
 */
package com.garlalio.internal;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final GreetingMp3Panel panel;

    public DialogDismissListener(GreetingMp3Panel greetingMp3Panel, int i) {
        this.mode = i;
        this.panel = greetingMp3Panel;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                GreetingMp3Panel greetingMp3Panel = this.panel;
                // Setting autoplay here means a later dismiss in the other mode leaves the busy
                // state alone.
                greetingMp3Panel.autoplay = true;
                greetingMp3Panel.requestGeneration++;
                greetingMp3Panel.prefs.unregisterOnSharedPreferenceChangeListener(greetingMp3Panel.prefsListener);
                Dialog dialog = greetingMp3Panel.secondaryDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                greetingMp3Panel.audioPlayer.release();
                return;
            default:
                GreetingMp3Panel greetingMp3Panel2 = this.panel;
                greetingMp3Panel2.requestGeneration++;
                greetingMp3Panel2.audioPlayer.stopPlayback();
                if (!greetingMp3Panel2.autoplay) {
                    greetingMp3Panel2.setBusy(false);
                    return;
                }
                return;
        }
    }
}
