/*
 * Unchecked exception that adds no fields, constructors or messages of its own.
 */
package com.garlalio.internal;

public final class InternalRuntimeException extends RuntimeException {
}
