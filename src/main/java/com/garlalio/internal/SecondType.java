package com.garlalio.internal;

public interface SecondType {}
