package com.garlalio.internal;

/** Source MapsGuidanceHelper.update keeps across a suspension (StateContinuation.source). */
public interface StateSource {
}
