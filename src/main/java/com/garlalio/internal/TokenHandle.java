package com.garlalio.internal;

/** Token a SuspendableOwner call keeps across a suspension (SuspendResumeState.token). */
public interface TokenHandle {
}
