/*
 * A BaseListener that also reports how many arguments it takes through getArity.
 */
package com.garlalio.internal;

public interface ArityFunction extends BaseListener {
    int getArity();
}
