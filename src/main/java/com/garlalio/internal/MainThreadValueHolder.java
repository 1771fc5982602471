/*
 * Keeps one observable value and notifies the registered consumers on the main thread whenever the
 * value changes.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public final class MainThreadValueHolder {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArraySet<Consumer<? super ValueObserver>> listeners = new CopyOnWriteArraySet<>();
    public volatile boolean ready;
    public volatile ValueObserver value;

    public final void setValue(ValueObserver value) {
        // Off the main thread, the update is handed to the main-looper handler as an ActionTask
        // carrying this holder and the value, and the method returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new ActionTask(24, this, value));
            return;
        }
        // An equal value, including null replaced by null, notifies no one.
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            // CopyOnWriteArraySet lets listeners be added or removed during this loop without a
            // ConcurrentModificationException.
            for (Consumer<? super ValueObserver> listener : listeners) {
                listener.accept(value);
            }
        }
    }
}
