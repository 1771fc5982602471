package com.garlalio.internal;

public class PairingRunnable {
}
