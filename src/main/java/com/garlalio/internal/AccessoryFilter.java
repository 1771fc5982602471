package com.garlalio.internal;

import android.hardware.usb.UsbAccessory;

/** Whether an attached USB accessory is a head unit that asked the phone to project. */
public final class AccessoryFilter {
    private AccessoryFilter() {
    }

    /** Same strings as res/xml/duo_accessory_filter.xml, which starts DirectUsbEntryActivity. */
    public static boolean isSupported(UsbAccessory accessory) {
        return accessory != null && "Android".equals(accessory.getManufacturer())
                && "Android Auto".equals(accessory.getModel());
    }
}
