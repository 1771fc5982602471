/*
 * Exposes one shared DefaultOptions, created when the interface is initialized, as an implicit
 * static constant.
 */
package com.garlalio.internal;

public interface ConstantsHolder {
    DefaultOptions defaultInstance = new DefaultOptions();
}
