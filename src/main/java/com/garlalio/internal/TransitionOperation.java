package com.garlalio.internal;

/** A view transition operation; AnimationCompletionListener takes it but keeps nothing of it. */
public interface TransitionOperation {
}
