/*
 * Final holder for one AuthAppHandle given at construction.
 */
package com.garlalio.internal;

public final class TargetHolder {

    public TargetHolder(final AuthAppHandle handle) {
      this.target = handle;
    }

    public final AuthAppHandle target;
  }
