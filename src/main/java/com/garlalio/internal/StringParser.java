/*
 * Turns a string into a parsed result, throwing ApiException on failure.
 */
package com.garlalio.internal;

public interface StringParser {
    StringParser parse(String str) throws ApiException;
}
