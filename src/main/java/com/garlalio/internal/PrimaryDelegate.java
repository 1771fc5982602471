package com.garlalio.internal;

/**
 * The delegate of a kind-1 {@link ComponentHolder}.
 */
public final class PrimaryDelegate implements HolderDelegate {
}
