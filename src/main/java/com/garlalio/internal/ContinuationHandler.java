/*
 * Job-child callback whose reaction to a job failure depends on kind. Kind 0 is disposable and,
 * while the token is pending, tries to hand the failure to the intercepted continuation's atomic
 * state slot before completing the token exceptionally. Any other kind is not disposable and only
 * resumes the continuation with the unit result.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ContinuationHandler extends JobChildNode {
    public final int kind;
    public final ResumeToken continuation;

    public ContinuationHandler(ResumeToken continuation, int kind) {
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public final boolean isDisposable() {
        switch (this.kind) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onJobFailed(Throwable cause) {
        switch (this.kind) {
            case 0: {
                ParentJob job = getJob();
                ResumeToken token = this.continuation;
                Throwable failure = token.resolveFailure(job);
                // Only a pending token goes through the slot; otherwise the failure goes straight
                // to completeExceptionally.
                if (token.isPending()) {
                    // Try to hand the failure to the intercepted continuation's state slot first.
                    ContinuationImpl intercepted = (ContinuationImpl) token.delegate;
                    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = ContinuationImpl.reusableUpdater;
                    retry:
                    while (true) {
                        Object obj = atomicReferenceFieldUpdater.get(intercepted);
                        OutputPrefixType closed = ClosedStates.CLAIMED;
                        // When the slot holds the CLAIMED marker, swap in the failure and return;
                        // if another thread changes the slot first, reread it from the top.
                        if (ObjectEquality.areEqual(obj, closed)) {
                            do {
                                if (atomicReferenceFieldUpdater.compareAndSet(intercepted, closed, failure)) {
                                    return;
                                }
                            } while (atomicReferenceFieldUpdater.get(intercepted) == closed);
                            continue;
                        }
                        // A Throwable already in the slot means a failure was delivered, so
                        // nothing more is done.
                        if (obj instanceof Throwable) {
                            return;
                        }
                        // Any other value is cleared to null, and only after that succeeds is the
                        // token completed below; a lost race rereads the slot.
                        do {
                            if (atomicReferenceFieldUpdater.compareAndSet(intercepted, obj, null)) {
                                break retry;
                            }
                        } while (atomicReferenceFieldUpdater.get(intercepted) == obj);
                    }
                }
                token.completeExceptionally(failure);
                // Release happens only after completion has left the token no longer pending.
                if (!token.isPending()) {
                    token.release();
                }
                return;
            }
            default:
                this.continuation.resumeWith(UnitResult.INSTANCE);
                return;
        }
    }
}
