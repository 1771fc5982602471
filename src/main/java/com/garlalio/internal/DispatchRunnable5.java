/*
 * Carries one target object and one boolean into a completion step chosen by kind, casting target
 * to the class that kind expects, so a mismatched pair fails with ClassCastException. The steps
 * are: forwarding desktop mode to a CarBrowserActivity, feeding a Consumer, finishing identity
 * preparation, requesting a decoder key frame, finishing launcher recovery, resetting a launcher
 * layout mode, and reporting to a ProjectionSession.
 */
package com.garlalio.internal;

import android.content.Context;
import android.widget.Toast;

import com.garlalio.youtube.DirectConnectionSettingsActivity;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

public final class DispatchRunnable5 implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DispatchRunnable5(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CarBrowserActivity.forwardApplyDesktopMode((CarBrowserActivity) target, flag);
                break;
            case 1:
                ((Consumer) target).accept(flag);
                break;
            case 2:
                DirectConnectionSettingsActivity activity = (DirectConnectionSettingsActivity) target;
                boolean ok = flag;
                // The activity may already be destroyed when this runs, so its fields and views
                // are touched only while it lives. On success the stored compatible identity alias
                // and expiry are removed before the status is refreshed.
                if (!activity.isDestroyed()) {
                    activity.preparing = false;
                    activity.importButton.setEnabled(true);
                    activity.prepareButton.setEnabled(true);
                    if (ok) {
                        activity.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().remove("compatible_identity_alias").remove("compatible_identity_expiry").apply();
                        activity.refreshIdentityStatus();
                    } else {
                        activity.statusView.setText(R.string.direct_duo_identity_failed);
                    }
                }
                break;
            case 3:
                DirectVideoDecoder decoder = (DirectVideoDecoder) target;
                boolean allowed = flag;
                // A closed decoder, or one with no codec, ignores the request. Otherwise
                // needKeyFrame is set even when flag is false, and a RuntimeException from the
                // sync-frame request goes to postFatal instead of propagating.
                if (!decoder.closed && decoder.codec != null) {
                    decoder.needKeyFrame = true;
                    if (allowed) {
                        try {
                            decoder.requestSyncFrame(true);
                            decoder.mainHandler.post(new EncoderTask(decoder, 0));
                        } catch (RuntimeException ex) {
                            decoder.postFatal(ex);
                        }
                    }
                }
                break;
            case 4:
                LauncherAdvancedSetupActivity activity2 = (LauncherAdvancedSetupActivity) target;
                boolean ok2 = flag;
                // recoveryRunning is cleared even for a destroyed activity, while the UI refresh
                // and the failure toast happen only if it still lives.
                activity2.recoveryRunning = false;
                if (!activity2.isDestroyed()) {
                    activity2.refreshUi();
                    if (!ok2) {
                        Toast.makeText(activity2, R.string.launcher_recovery_failed, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 5:
                DuoLauncherLayout layout = (DuoLauncherLayout) target;
                // With flag true the current layoutMode is passed back through the setter; with
                // false the mode is forced to 0.
                layout.setLayoutMode(flag ? layout.layoutMode : 0);
                break;
            default:
                ProjectionSession session = (ProjectionSession) target;
                boolean ok3 = flag;
                // A closed session drops the result instead of calling onFailed.
                if (!session.closed) {
                    session.onFailed.accept(ok3);
                }
                break;
        }
    }
}
