/*
 * Extends BaseListener without adding any methods.
 */
package com.garlalio.internal;

public interface Listener extends BaseListener {}
