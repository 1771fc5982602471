/*
 * Contract for objects that give a text label.
 */
package com.garlalio.internal;

public interface Labeled {
    String getLabel();
}
