package com.garlalio.internal;

/** The owner a CleanupRunnable may be built for; that constructor only needs the type. */
public interface TaskOwner {
}
