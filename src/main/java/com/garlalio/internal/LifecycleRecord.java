/*
 * Holds mutable lifecycle bookkeeping for a HostComponent, keyed by an int token, with public
 * fields that callers read and write directly. Both parameterised constructors start targetState
 * and currentState at RESUMED and leave every counter at zero; they differ only in setting
 * pendingResult to false or true.
 */
package com.garlalio.internal;

public final class LifecycleRecord {
    public int attempts;
    public int flags;
    public HostComponent owner;
    public int priority;
    public boolean pendingResult;
    public LifecycleState targetState;
    public int retryCount;
    public LifecycleState currentState;
    public int token;

    public LifecycleRecord() {
    }

    public LifecycleRecord(int token, HostComponent owner) {
        this.token = token;
        this.owner = owner;
        this.pendingResult = false;
        this.targetState = LifecycleState.RESUMED;
        this.currentState = LifecycleState.RESUMED;
    }

    public LifecycleRecord(int token, HostComponent owner, int marker) {
        this.token = token;
        this.owner = owner;
        this.pendingResult = true;
        this.targetState = LifecycleState.RESUMED;
        this.currentState = LifecycleState.RESUMED;
    }
}
