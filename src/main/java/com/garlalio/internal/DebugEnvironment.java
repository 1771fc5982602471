package com.garlalio.internal;

public class DebugEnvironment {
}
