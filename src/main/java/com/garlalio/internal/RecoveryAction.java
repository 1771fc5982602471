package com.garlalio.internal;

import android.content.Context;

/**
 * Grants this app WRITE_SECURE_SETTINGS through the ADB shell, so wireless debugging can be turned
 * back on without the user. Kind 6 uses a fresh connection of AutoRestoreState, kind 7 a shell probe.
 */
public final class RecoveryAction {
    public final int kind;
    public final Object owner;
    public final Object target;

    public RecoveryAction(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    public static String grantCommand(Context context) {
        return "pm grant " + context.getPackageName() + " android.permission.WRITE_SECURE_SETTINGS";
    }

    public void run() throws Exception {
        if (kind == 6) {
            AutoRestoreState state = (AutoRestoreState) owner;
            AutoRestoreState.executeShell((AdbConnection) target, grantCommand(state.context), 10);
        } else {
            ((BluetoothAddressProbe) owner).execute(grantCommand((Context) target), 10);
        }
    }
}
