package com.garlalio.internal;

/** A credential bundle that does not hold the fields its type needs. */
public final class InvalidCredentialException extends Exception {
}
