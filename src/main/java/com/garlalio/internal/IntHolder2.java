package com.garlalio.internal;

/** State ContinuationHelper.continueWith keeps across a suspension (ContinuationWrapper.state). */
public interface IntHolder2 {
}
