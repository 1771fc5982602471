/*
 * Declares a final IOException subtype that adds no fields or constructors.
 */
package com.garlalio.internal;

import java.io.IOException;

public final class CarviewIoException extends IOException {
}
