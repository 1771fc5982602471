package com.garlalio.internal;

/**
 * Thrown when a state matches none of the known kinds.
 */
public final class UnexpectedStateException extends RuntimeException {
}
