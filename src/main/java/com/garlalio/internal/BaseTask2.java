/*
 * Empty abstract base type with no fields or methods; subclasses supply all behavior.
 */
package com.garlalio.internal;

public abstract class BaseTask2 {
}
