package com.garlalio.internal;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** The byte link of a head unit attached as a USB accessory: one file descriptor, both ways. */
public final class UsbAccessoryTransport implements Closeable {
    public final ParcelFileDescriptor descriptor;
    public final FileInputStream input;
    public final FileOutputStream output;

    public UsbAccessoryTransport(UsbManager manager, UsbAccessory accessory) throws IOException {
        // openAccessory answers null without permission or once the accessory is gone.
        ParcelFileDescriptor fd = manager.openAccessory(accessory);
        if (fd == null) {
            throw new IOException("USB accessory could not be opened");
        }
        this.descriptor = fd;
        this.input = new FileInputStream(fd.getFileDescriptor());
        this.output = new FileOutputStream(fd.getFileDescriptor());
    }

    /** Closing the descriptor ends reads blocked on the accessory. */
    @Override
    public void close() {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
