/*
 * Final InsetsBuilderWrapper subclass that adds no members or behaviour of its own.
 */
package com.garlalio.internal;

public final class DefaultEventLoop extends InsetsBuilderWrapper {
}
