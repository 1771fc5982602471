/*
 * accept casts target to GreetingMp3Panel whatever kind holds.
 */
package com.garlalio.internal;

import android.widget.Button;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.BiConsumer;

/** Kind 0: labels a greeting panel's preview button (clip id, button) "stop" while that clip plays. */
public final class PairConsumer2 implements BiConsumer<Object, Object>, PairConsumer {
    public final Object target;
    public final int kind;

    public PairConsumer2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object first, Object second) {
        GreetingMp3Panel panel = (GreetingMp3Panel) target;
        // A button reads stop only when the panel's finished flag is set and its loadingClipId
        // equals this clip id. Any other button reads preview, and a null clip id throws.
        boolean playing = panel.finished && first.equals(panel.loadingClipId);
        ((Button) second).setText(playing ? R.string.car_greeting_stop : R.string.car_greeting_preview);
    }
}
