package com.garlalio.internal;

public final class CompletionRunnable implements Runnable {
    public final int kind;
    public final Runnable delegate;
    public final ActivityCommandHandler result;

    public CompletionRunnable(Runnable runnable, ActivityCommandHandler commandHandler, int i) {
        this.kind = i;
        this.delegate = runnable;
        this.result = commandHandler;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Runnable command = this.delegate;
                try {
                    command.run();
                    return;
                } catch (Exception e) {
                    this.result.reportError(e);
                    throw e;
                }
            }
            case 1: {
                Runnable command = this.delegate;
                try {
                    command.run();
                } catch (Exception e) {
                    this.result.reportError(e);
                }
                return;
            }
            default: {
                Runnable command = this.delegate;
                ActivityCommandHandler commandHandler = this.result;
                try {
                    command.run();
                    // Complete the pending future with the null marker if it is still unset.
                    SettableResult future = (SettableResult) commandHandler.future;
                    Object nullValue = FutureState.NULL_VALUE;
                    if (FutureState.ATOMIC_HELPER.casValue(future, null, nullValue)) {
                        FutureState.complete(future);
                    }
                } catch (Exception e) {
                    commandHandler.reportError(e);
                }
                return;
            }
        }
    }
}
