package com.garlalio.internal;

import android.hardware.usb.UsbAccessory;

import java.util.Objects;

public final class UsbAccessoryUtils {
    private UsbAccessoryUtils() {
    }

    /** A detach broadcast carries a fresh object: the accessory is compared by what it reports. */
    public static boolean isSameAccessory(UsbAccessory current, UsbAccessory other) {
        return other != null && Objects.equals(current.getManufacturer(), other.getManufacturer())
                && Objects.equals(current.getModel(), other.getModel())
                && Objects.equals(current.getVersion(), other.getVersion())
                && Objects.equals(current.getSerial(), other.getSerial());
    }
}
