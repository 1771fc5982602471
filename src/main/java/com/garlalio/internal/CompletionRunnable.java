/*
 * Wraps a Runnable and reports its failure to a FutureHolder, with kind choosing what happens
 * next. Kind 0 records the failure and rethrows it, kind 1 records it and swallows it, and any
 * other kind also resolves the holder's ResolvableFuture with null when the command succeeds.
 */
package com.garlalio.internal;

import androidx.concurrent.futures.ResolvableFuture;

public final class CompletionRunnable implements Runnable {
    /**
     * Picks the branch in run; every value other than 0 and 1 takes the default path.
     */
    public final int kind;
    public final Runnable delegate;
    public final FutureHolder result;

    public CompletionRunnable(Runnable runnable, FutureHolder commandHandler, int i) {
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
                    this.result.setException(e);
                    throw e;
                }
            }
            case 1: {
                Runnable command = this.delegate;
                try {
                    command.run();
                } catch (Exception e) {
                    this.result.setException(e);
                }
                return;
            }
            default: {
                Runnable command = this.delegate;
                FutureHolder commandHandler = this.result;
                try {
                    command.run();
                    // Complete the pending future with null if it is still unset.
                    ((ResolvableFuture) commandHandler.delegate).set(null);
                } catch (Exception e) {
                    // A failure goes to setException instead, and set(null) is skipped.
                    commandHandler.setException(e);
                }
                return;
            }
        }
    }
}
