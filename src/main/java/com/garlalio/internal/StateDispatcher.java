package com.garlalio.internal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.IntConsumer;

/** Hands a state code to every registered listener (CleanupRunnable 11 dispatches 3). */
public final class StateDispatcher {
    public static final LinkedHashSet<IntConsumer> listeners = new LinkedHashSet<>();

    private StateDispatcher() {
    }

    public static void dispatch(int state) {
        for (IntConsumer listener : new ArrayList<>(listeners)) {
            listener.accept(state);
        }
    }
}
