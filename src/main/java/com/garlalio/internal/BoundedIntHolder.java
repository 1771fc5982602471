package com.garlalio.internal;

public final class BoundedIntHolder extends SecondaryDisplay {
  public BoundedIntHolder(int n) {
    super(n);
  }
}
