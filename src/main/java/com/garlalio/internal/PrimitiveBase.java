/*
 * Abstract subtype of KeyTemplateBase that adds no members of its own.
 */
package com.garlalio.internal;

public abstract class PrimitiveBase extends KeyTemplateBase {}
