package com.garlalio.youtube;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;

/**
 * Runs in the privileged display helper (DisplayController calls it by reflection): connects the
 * phone's Bluetooth profiles to the car of a USB session. Answers a BluetoothStatusCodes value.
 */
public final class DirectBluetoothRuntime {
    private DirectBluetoothRuntime() {
    }

    public static int connect(Context context, String address) {
        if (Build.VERSION.SDK_INT < 33) {
            return BluetoothStatusCodes.ERROR_UNKNOWN;
        }
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return BluetoothStatusCodes.ERROR_BLUETOOTH_NOT_ENABLED;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return BluetoothStatusCodes.ERROR_UNKNOWN;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return BluetoothStatusCodes.ERROR_DEVICE_NOT_BONDED;
        }
        try {
            // The system API that connects every profile the car offers (audio, calls).
            return (Integer) BluetoothDevice.class.getMethod("connect").invoke(device);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return BluetoothStatusCodes.ERROR_BLUETOOTH_NOT_ALLOWED;
        }
    }
}
