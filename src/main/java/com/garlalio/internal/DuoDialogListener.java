package com.garlalio.internal;

import android.content.DialogInterface;

import com.garlalio.youtube.DirectDuoActivity;

/**
 * Buttons of DirectDuoActivity's Bluetooth prompts. Kind 0 asks for BLUETOOTH_CONNECT (request 8),
 * 1 opens the Bluetooth settings, 4 leaves Bluetooth for later and goes on with USB.
 */
public final class DuoDialogListener implements DialogInterface.OnClickListener {
    public final DirectDuoActivity activity;
    public final int kind;

    public DuoDialogListener(DirectDuoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            activity.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 8);
        } else if (kind == 1) {
            new DuoActionRunnable(activity, 6).run();
        } else {
            activity.continueUsbConnection();
        }
    }
}
