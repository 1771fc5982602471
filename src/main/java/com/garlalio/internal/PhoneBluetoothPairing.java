package com.garlalio.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.function.Consumer;

/**
 * Pairing of the phone with the head unit of a USB session, whose Bluetooth address the engine
 * reports (deviceAddress). States: 0 no car known or Bluetooth off, 1 not paired, 2 pairing,
 * 3 paired. The monitor rechecks after getRemainingDelay() until the car is paired.
 */
public final class PhoneBluetoothPairing {
    public final AuthCallback adapter;
    public final Consumer events;
    public volatile String deviceAddress;
    public BluetoothDevice device;
    public boolean bondSeen;
    public boolean closed;
    public int state;

    public PhoneBluetoothPairing(AuthCallback adapter, Consumer events) {
        this.adapter = adapter;
        this.events = events;
    }

    /** Rereads the car's bond state; throws SecurityException without BLUETOOTH_CONNECT. */
    public void updateStatus() {
        String address = deviceAddress;
        if (closed || address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase(java.util.Locale.ROOT)) || !adapter.isBluetoothEnabled()) {
            device = null;
            state = 0;
            return;
        }
        BluetoothAdapter bluetooth = ((BluetoothStateMonitor) adapter.target).getAdapter();
        device = bluetooth.getRemoteDevice(address.toUpperCase(java.util.Locale.ROOT));
        int previous = state;
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                state = 3;
                break;
            case BluetoothDevice.BOND_BONDING:
                state = 2;
                break;
            default:
                state = 1;
                break;
        }
        if (state != previous) {
            events.accept("PHONE_BT_STATE " + state);
        }
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        return state == 3;
    }

    /** A bond is asked for at most once per session; the user may have refused it. */
    public boolean isReadyToPair() {
        return !closed && !bondSeen && state == 1 && device != null;
    }

    public void requestBond() {
        if (!device.createBond()) {
            events.accept("PHONE_BT_BOND_REQUEST_FAILED");
        }
    }

    /** Milliseconds until the next recheck, or -1 when nothing is left to watch. */
    public long getRemainingDelay() {
        if (closed || state == 3 || deviceAddress == null) {
            return -1L;
        }
        // A running bond is polled briskly; otherwise the broadcasts do most of the work.
        return state == 2 ? 1000L : 5000L;
    }
}
