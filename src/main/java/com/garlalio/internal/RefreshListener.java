package com.garlalio.internal;

import java.util.function.Consumer;

/** The player's state listener until a screen attaches its own: kind 0 drops the state. */
public final class RefreshListener implements Consumer<Object> {
    public final int kind;

    public RefreshListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object state) {
    }
}
