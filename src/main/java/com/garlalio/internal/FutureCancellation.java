package com.garlalio.internal;

import java.util.concurrent.Future;

/** Cancel handler that cancels a scheduled future (without interrupting it) when its continuation is cancelled. */
public final class FutureCancellation implements ErrorListener {
    public final Future future;
    public final int kind;

    public FutureCancellation(Future future, int kind) {
        this.future = future;
        this.kind = kind;
    }

    @Override
    public void onError(Throwable cause) {
        this.future.cancel(false);
    }

    @Override
    public String toString() {
        return "CancelFutureOnCancel[" + this.future + ']';
    }
}
