package com.garlalio.internal;

/**
 * Per-holder state created alongside a {@link PrimaryDelegate}.
 */
public final class DelegateState {
}
