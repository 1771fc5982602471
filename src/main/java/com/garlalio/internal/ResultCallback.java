package com.garlalio.internal;

import android.widget.Toast;

import com.garlalio.youtube.DirectDuoActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

/**
 * DirectDuoActivity's result of a phone preparation step, on the main thread: kind 0 the Android
 * Auto switch over the ADB shell, kind 1 the compatible identity.
 */
public final class ResultCallback implements Consumer<Object> {
    public final DirectDuoActivity activity;
    public final int kind;

    public ResultCallback(DirectDuoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        boolean ok = Boolean.TRUE.equals(result);
        if (kind == 0) {
            activity.preparing = false;
            if (!ok && !activity.isDestroyed()) {
                Toast.makeText(activity, R.string.direct_duo_error, Toast.LENGTH_LONG).show();
            }
        } else {
            activity.identityChecking = false;
            if (ok) {
                activity.completeGuide();
            } else if (!activity.isDestroyed()) {
                Toast.makeText(activity, R.string.direct_duo_identity_failed, Toast.LENGTH_LONG).show();
            }
        }
        if (!activity.isDestroyed()) activity.updateUi();
    }
}
