/*
 * Error listener that disposes each handle in its array when an error is reported.
 */
package com.garlalio.internal;

public final class DisposeHandlersOnCancel implements ErrorListener {
    public final DisposableEntry[] handlers;

    public DisposeHandlersOnCancel(DisposableEntry[] handlers) {
        this.handlers = handlers;
    }

    @Override
    public final void onError(Throwable th) {
        disposeAll();
    }

    public final void disposeAll() {
        for (DisposableEntry disposableEntry : this.handlers) {
            DisposableHandle disposable = disposableEntry.disposable;
            // Entries are disposed in order. An entry without a handle stops the loop by throwing,
            // so later entries stay undisposed.
            if (disposable != null) {
                disposable.dispose();
            } else {
                ObjectEquality.throwUninitialized("handle");
                // throw null raises NullPointerException if the helper above returns normally.
                throw null;
            }
        }
    }

    @Override
    public final String toString() {
        return "DisposeHandlersOnCancel[" + this.handlers + ']';
    }
}
