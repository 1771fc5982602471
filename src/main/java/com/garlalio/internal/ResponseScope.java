package com.garlalio.internal;

/** Response a SuspendableOwner call keeps across a suspension (SuspendResumeState.response). */
public interface ResponseScope {
}
