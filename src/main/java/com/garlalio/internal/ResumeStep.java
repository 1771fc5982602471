package com.garlalio.internal;

/** Step a SuspendableOwner call keeps across a suspension (SuspendResumeState.step). */
public interface ResumeStep {
}
