package com.garlalio.youtube;

public class DirectSteeringRuntime {
}
