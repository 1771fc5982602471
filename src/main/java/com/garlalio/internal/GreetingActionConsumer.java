/*
 * Serves four callbacks of a greeting MP3 panel from one class, picked by `action`. Actions 0 and
 * 2 play the received `File` through the panel's audio player. Action 1 saves the panel's
 * selection and closes its dialog. Any other value treats the argument as a `PlaybackState` and
 * refreshes the play button, the preview buttons and the status text, unless the panel is in
 * autoplay mode.
 */
package com.garlalio.internal;

import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.util.function.Consumer;

public final class GreetingActionConsumer implements Consumer {

    /**
     * Fixed at construction; 0, 1 and 2 have their own branches and every other value takes the
     * playback-state branch.
     */
    public final int action;
    public final GreetingMp3Panel holder;

    public GreetingActionConsumer(GreetingMp3Panel holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void accept(Object obj) {
        final int action = this.action;
        final var dialog = this.holder;
        switch (action) {
            case 0:
            // Plays the received file with the locale tag of the player's context and the arrival
            // clip resource; case 2 makes the identical call.
            dialog.audioPlayer.startPlayback("", CarViewPrefs.getLocaleTag(dialog.audioPlayer.appContext), false, (java.io.File) obj, com.nghien.carviewapp.duodirect.auto.R.raw.car_greeting_arrival_clip, true, new CleanupRunnable(0));
            return;
            case 1:
            final File file = (File) obj;
            // The received file is not used here; the catalog, the selected clip and the switch
            // state are persisted before the dialog is dismissed.
            GreetingMp3Store.saveSelection(dialog.context, dialog.catalog, dialog.selectedClip, dialog.enabledSwitch.isChecked());
            dialog.dialog.dismiss();
            return;
            case 2:
            dialog.audioPlayer.startPlayback("", CarViewPrefs.getLocaleTag(dialog.audioPlayer.appContext), false, (java.io.File) obj, com.nghien.carviewapp.duodirect.auto.R.raw.car_greeting_arrival_clip, true, new CleanupRunnable(0));
            return;
            default:
            PlaybackState state = (PlaybackState) obj;
            // In autoplay mode the state change leaves the panel's controls untouched.
            if (!dialog.autoplay) {
                // Every state other than IDLE counts as playing, so PREPARING already switches the
                // button to the stop label.
                var playing = state != PlaybackState.IDLE;
                dialog.finished = playing;
                var play = dialog.selectedActionButton;
                var resId2 = com.nghien.carviewapp.duodirect.auto.R.string.car_greeting_preview;
                if (playing) {
                    resId2 = com.nghien.carviewapp.duodirect.auto.R.string.car_greeting_stop;
                }
                play.setText(resId2);
                dialog.previewButtons.forEach(new PairConsumer2(dialog, 0));
                final TextView status = dialog.statusView;
                var resId = com.nghien.carviewapp.duodirect.auto.R.string.car_greeting_playing;
                // PLAYING shows the playing text and PREPARING the loading text; any other state
                // uses the player's `state` as a string resource, with 0 mapped to the offline
                // text.
                if (state != PlaybackState.PLAYING) {
                    resId = com.nghien.carviewapp.duodirect.auto.R.string.greeting_mp3_loading;
                    if (state != PlaybackState.PREPARING) {
                        var status1 = dialog.audioPlayer.state;
                        if (status1 == 0) {
                            status1 = com.nghien.carviewapp.duodirect.auto.R.string.greeting_mp3_offline;
                        }
                        resId = status1;
                    }
                }
                status.setText(resId);
            }
            return;
        }
    }
}
