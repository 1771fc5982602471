/*
 * Declares no methods, so implementing it only adds this type to a class.
 */
package com.garlalio.internal;

public interface SharedMarker {
}
