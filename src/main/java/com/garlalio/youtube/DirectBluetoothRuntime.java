package com.garlalio.youtube;

public class DirectBluetoothRuntime {
}
