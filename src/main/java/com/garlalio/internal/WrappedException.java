package com.garlalio.internal;

/**
 * A checked exception that carries ErrorInfo and sets no message or cause.
 */
public final class WrappedException extends Exception {
	public final ErrorInfo details;

	public WrappedException(ErrorInfo details) {
		this.details = details;
	}
}
