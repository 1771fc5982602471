package com.garlalio.internal;

/** Value ContinuationHelper.runSuspending keeps across a suspension (SuspendStateMachine.savedValue). */
public interface SuspendedValue {
}
