package com.garlalio.internal;

/** Store MapsGuidanceHelper.update keeps across a suspension (StateContinuation.store). */
public interface StateStore {
}
