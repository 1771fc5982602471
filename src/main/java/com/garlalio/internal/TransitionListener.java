/*
 * Two abstract callbacks, for entering and leaving a transition, each given the next BaseListener.
 */
package com.garlalio.internal;

public abstract class TransitionListener {
    public abstract void onEnter(BaseListener nextListener);

    public abstract void onExit(BaseListener nextListener);
}
