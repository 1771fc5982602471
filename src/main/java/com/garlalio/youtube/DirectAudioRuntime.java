package com.garlalio.youtube;

public class DirectAudioRuntime {
}
