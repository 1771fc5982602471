package com.garlalio.internal;

public class BluetoothAddressProbe {
}
