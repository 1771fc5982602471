package com.garlalio.internal;

import java.util.function.Consumer;

/**
 * Outcome of a SessionStore's phone connection, for the generation it was started in. Kind 0: the
 * connection failed, so the session closes with a message. Kind 1: the connection is up; the store
 * is no longer starting and the start timeout is dropped.
 */
public final class PhoneConnectionCallback implements Consumer<Object> {
    public final SessionStore store;
    public final int generation;
    public final int kind;

    public PhoneConnectionCallback(SessionStore store, int generation, int kind) {
        this.store = store;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        // onFailed reports every power state with a fallback flag: only a fallback ends the session.
        if (kind == 0 && !Boolean.TRUE.equals(value)) {
            return;
        }
        store.mainHandler.post(() -> {
            if (generation != store.generation) {
                return;
            }
            if (kind == 0) {
                store.showMessage(com.nghien.carviewapp.duodirect.auto.R.string.car_phone_panel_unavailable);
            } else {
                store.active = false;
                store.mainHandler.removeCallbacksAndMessages(null);
            }
        });
    }
}
