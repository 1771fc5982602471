/*
 * Marker object whose only behaviour is printing as "Failed".
 */
package com.garlalio.internal;

public class FailureMarker {
    @Override
    public String toString() {
        return "Failed";
    }
}
