/*
 * Job handler whose reaction depends on mode. Mode 0 disposes a handle, mode 1 invokes a
 * Dispatcher2 with the cause, and any mode other than 0, 1 or 2 resumes a continuation with the
 * job's final state. isDisposable returns false in every mode.
 */
package com.garlalio.internal;

public final class SwitchingHandler extends JobChildNode {
    public final int mode;
    public final java.lang.Object target;

    public SwitchingHandler(java.lang.Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    public SwitchingHandler(AbstractFuture jobBase) {
        this.mode = 2;
        this.target = jobBase;
    }

    @Override
    public final boolean isDisposable() {
        switch (this.mode) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onJobFailed(Throwable th) {
        switch (this.mode) {
            case 0:
                ((DisposableHandle) this.target).dispose();
                return;
            case 1:
                ((Dispatcher2) this.target).invoke(th);
                return;
            case 2:
                AbstractFuture jobBase = (AbstractFuture) this.target;
                jobBase.getClass();
                AbstractFuture.stateUpdater.get(jobBase);
                throw null;
            default:
                AbstractFuture state = getJob();
                java.lang.Object obj = AbstractFuture.stateUpdater.get(state);
                // A failed job resumes the continuation with a failure that carries the stored
                // cause.
                if (obj instanceof CompletedExceptionally) {
                    Continuation2 resumable = (Continuation2) this.target;
                    Throwable th2 = ((CompletedExceptionally) obj).cause;
                    resumable.resumeWith(ObjectEquality.createFailure(th2));
                    return;
                } else {
                    ((Continuation2) this.target).resumeWith(CompletionStates.unboxState(obj));
                    return;
                }
        }
    }
}
