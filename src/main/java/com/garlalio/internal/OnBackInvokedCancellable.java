package com.garlalio.internal;

import android.os.Build;

import androidx.activity.OnBackPressedDispatcher;

public final class OnBackInvokedCancellable implements CancelHandle {
    public final OnBackPressedDispatcher owner;

    public final BackHandler callback;

    public OnBackInvokedCancellable(OnBackPressedDispatcher owner, BackHandler callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        OnBackPressedDispatcher owner = this.owner;
        DequeList stack = owner.onBackPressedCallbacks;
        BackHandler callback = this.callback;
        stack.remove(callback);
        callback.cancellables.remove(this);
        if (Build.VERSION.SDK_INT >= 33) {
            callback.enabledChangedCallback = null;
            owner.updateEnabledCallbacks();
        }
    }
}
