package com.garlalio.internal;

public class KeyEventConsumer {
}
