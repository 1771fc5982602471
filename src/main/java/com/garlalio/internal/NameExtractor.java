/*
 * Function keyed by kind: 0 maps a File to its name, any other kind maps a BluetoothDevice to its
 * name, or its address when the name is null.
 */
package com.garlalio.internal;

import android.bluetooth.BluetoothDevice;

import java.io.File;
import java.util.function.Function;

public final class NameExtractor implements Function {
  public final int kind;

  public NameExtractor(int kind) {
    this.kind = kind;
  }

  @Override
  public Object apply(Object obj) {
    switch (kind) {
      case 0:
        return ((File) obj).getName();
      default:
        BluetoothDevice device = (BluetoothDevice) obj;
        String name;
        if (device.getName() == null) {
          name = device.getAddress();
        } else {
          name = device.getName();
        }
        return name;
    }
  }
}
