package com.garlalio.internal;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Kind 1: media key events of the head unit, handed to the phone's active media session through
 * the audio manager. Kind 0: the outcome of a probed restore; the restore state's owner token is
 * released before the result reaches the callback.
 */
public final class KeyEventConsumer implements Consumer<Object> {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public KeyEventConsumer(AutoRestoreState restoreState, Object token, ResultCallback callback, int kind) {
        this.first = restoreState;
        this.second = token;
        this.third = callback;
        this.kind = kind;
    }

    public KeyEventConsumer(Map lastEvents, Context context, AudioManager audioManager, int kind) {
        this.first = lastEvents;
        this.second = context;
        this.third = audioManager;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 0) {
            ((AutoRestoreState) first).release(second);
            ((ResultCallback) third).accept(value);
            return;
        }
        KeyEvent event = (KeyEvent) value;
        // The last event per key code, which the journal's key lines are read against.
        ((Map) first).put(event.getKeyCode(), event);
        ((AudioManager) third).dispatchMediaKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            SentinelHolder.logJournalEvent((Context) second, "MEDIA_KEY_" + event.getKeyCode());
        }
    }
}
