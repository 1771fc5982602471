package com.garlalio.internal;

public class ProjectionUtils {
}
