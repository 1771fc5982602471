package com.garlalio.internal;

/**
 * A checked exception that carries a ServiceError and sets no message or cause.
 */
public final class WrappedException extends Exception {
	public final ServiceError details;

	public WrappedException(ServiceError details) {
		this.details = details;
	}
}
