package com.garlalio.internal;

import android.content.Context;
import android.os.CancellationSignal;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Grants this app WRITE_SECURE_SETTINGS through the ADB shell, so wireless debugging can be turned
 * back on without the user. Kind 6 uses a fresh connection of AutoRestoreState, kind 7 a shell probe.
 * Kind 5 is the failure listener of a GetCredentialHandler's sign-in call (owner), target its signal.
 */
public final class RecoveryAction implements OnFailureListener {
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

    @Override
    public void onFailure(Exception e) {
        GetCredentialHandler handler = (GetCredentialHandler) owner;
        if (!CancellationUtils.isCancelled((CancellationSignal) target)) {
            handler.getExecutor().execute(new TaskDispatcher(24, handler, CredentialController.failureOf(e)));
        }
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
