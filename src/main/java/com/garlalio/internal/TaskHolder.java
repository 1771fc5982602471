package com.garlalio.internal;

/** The source of the task a sign-in operation completes. */
public interface TaskHolder {
}
