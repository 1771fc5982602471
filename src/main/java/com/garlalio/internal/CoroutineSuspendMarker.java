package com.garlalio.internal;

/** Returned by a suspending call that did not finish yet; it resumes its continuation later. */
public abstract class CoroutineSuspendMarker {
    public static final Object COROUTINE_SUSPENDED = new Object() {
        @Override
        public String toString() {
            return "COROUTINE_SUSPENDED";
        }
    };
}
