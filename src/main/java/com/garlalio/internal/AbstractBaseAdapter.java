/*
 * Abstract subclass of SetupHelper that adds no members of its own.
 */
package com.garlalio.internal;

public abstract class AbstractBaseAdapter extends SetupHelper {
}
