package com.garlalio.internal;

/** The component whose lifecycle a {@link LifecycleRecord} follows; it declares no members. */
public interface HostComponent {
}
