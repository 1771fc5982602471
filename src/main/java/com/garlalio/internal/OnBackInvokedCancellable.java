package com.garlalio.internal;

import androidx.activity.Cancellable;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

public final class OnBackInvokedCancellable implements Cancellable {
    public final OnBackPressedDispatcher owner;

    public final OnBackPressedCallback callback;

    public OnBackInvokedCancellable(OnBackPressedDispatcher owner, OnBackPressedCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        // The dispatcher's callback list and enabled-state update are private; remove() takes the
        // callback out of the dispatcher through its own registration and updates them.
        callback.remove();
    }
}
