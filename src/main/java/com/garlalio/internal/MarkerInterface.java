package com.garlalio.internal;

public interface MarkerInterface {
}
