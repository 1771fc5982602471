/*
 * Final subclass of FeatureBase that adds no members of its own.
 */
package com.garlalio.internal;

public final class ExtendedFeatureBase extends FeatureBase {
}
