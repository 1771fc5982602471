package com.garlalio.youtube;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.garlalio.internal.AccessoryFilter;
import com.garlalio.internal.SentinelHolder;

/**
 * Entry of a head unit's USB accessory: started by the system when one attaches (the accessory
 * filter of the manifest) or by DirectDuoActivity. Once the app may use the accessory, the USB
 * connection goes on in DirectDuoActivity, behind its licence check.
 */
public final class DirectUsbEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        UsbAccessory accessory = getIntent().getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
        if (AccessoryFilter.isSupported(accessory)) {
            UsbManager manager = getSystemService(UsbManager.class);
            if (manager.hasPermission(accessory)) {
                SentinelHolder.logJournalEvent(this, "USB_ACCESSORY_ATTACHED");
                startActivity(new Intent(this, DirectDuoActivity.class).putExtra("duo_connect_usb", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else if (!getIntent().hasExtra(UsbManager.EXTRA_PERMISSION_GRANTED)) {
                // The answer comes back here with EXTRA_PERMISSION_GRANTED added, hence mutable.
                Intent answer = new Intent(this, DirectUsbEntryActivity.class).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
                manager.requestPermission(accessory, PendingIntent.getActivity(this, 0, answer,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        finish();
    }
}
