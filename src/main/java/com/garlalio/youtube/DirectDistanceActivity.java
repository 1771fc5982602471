package com.garlalio.youtube;

public class DirectDistanceActivity {
}
