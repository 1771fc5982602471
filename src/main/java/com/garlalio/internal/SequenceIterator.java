package com.garlalio.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over a sequence builder: asking for the next element resumes the block (nextStep)
 * until it yields a value or completes.
 */
public final class SequenceIterator implements Iterator, Continuation2 {
    public Continuation2 nextStep;
    /** 0: nothing computed yet, 1: nextValue is ready, 2: the block completed. */
    private int state;
    private Object nextValue;

    @Override
    public boolean hasNext() {
        while (this.state == 0) {
            Continuation2 step = this.nextStep;
            if (step == null) {
                throw new IllegalStateException("The sequence block is still running");
            }
            this.nextStep = null;
            step.resumeWith(UnitResult.INSTANCE);
        }
        return this.state == 1;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object value = this.nextValue;
        this.nextValue = null;
        this.state = 0;
        return value;
    }

    /** Hands value to the iterator and suspends the block until the next element is asked for. */
    public Object yield(Object value, Continuation2 continuation) {
        this.nextValue = value;
        this.state = 1;
        this.nextStep = continuation;
        return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
    }

    @Override
    public CoroutineContext getContext() {
        return DispatcherHolder.INSTANCE;
    }

    /** The block completed: a failure goes to the caller of hasNext. */
    @Override
    public void resumeWith(Object result) {
        ObjectEquality.throwOnFailure(result);
        this.state = 2;
    }
}
