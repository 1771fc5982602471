/*
 * Updates a greeting preview's button and status text each time a PlaybackState arrives. The
 * one-element boolean arrays are shared with whoever built this consumer: disposed stops all
 * updates, and running is written here for any holder of the same array.
 */
package com.garlalio.internal;

import android.widget.Button;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

public final class PreviewStateConsumer implements Consumer {
    public final boolean[] disposed;
    public final boolean[] running;
    public final Button button;
    public final TextView statusView;
    public final GreetingAudioPlayer controller;
    public PreviewStateConsumer(final boolean[] disposed, final boolean[] running, final Button button, final TextView statusView, final GreetingAudioPlayer controller) {
        this.disposed = disposed;
        this.running = running;
        this.button = button;
        this.statusView = statusView;
        this.controller = controller;
    }

    @Override
    public final void accept(final Object o) {
        final PlaybackState state = (PlaybackState) o;
        if (this.disposed[0]) {
            return;
        }
        // Any state other than IDLE counts as running, and the button then offers stop instead of
        // preview.
        this.running[0] = (state != PlaybackState.IDLE);
        this.button.setText(this.running[0] ? R.string.car_greeting_stop : R.string.car_greeting_preview);
        int statusText;
        // A nonzero controller.state is used directly as the status string resource and overrides
        // the playback wording; only 0 falls back to preparing, playing or ready.
        if ((statusText = this.controller.state) == 0) {
            if (state == PlaybackState.PREPARING) {
                statusText = R.string.car_greeting_preparing;
            }
            else if (state == PlaybackState.PLAYING) {
                statusText = R.string.car_greeting_playing;
            }
            else {
                statusText = R.string.car_greeting_ready;
            }
        }
        this.statusView.setText(statusText);
    }
}
