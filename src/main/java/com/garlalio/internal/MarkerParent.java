package com.garlalio.internal;

public interface MarkerParent {}
