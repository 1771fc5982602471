package com.garlalio.internal;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.garlalio.youtube.MapsPanelView;

/**
 * A delayed or posted step that first checks the token it was created with; kind picks the owner:
 * 0 a seek (SeekBarListener2), 1 a media key's double-tap window (KeyPressState), 2 the phone
 * connection's 15 s wait (SessionStore), 6 the wireless-debugging poll, 7 the launcher's deferred
 * dashboard or pane layout (LauncherView), 8 the Maps search overlay (MapsPanelView), 10 a QR import result.
 */
public final class DismissHandler implements Runnable {
    public final Object target;
    public final int token;
    public final int kind;

    public DismissHandler(Object target, int token, int kind) {
        this.target = target;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SeekBarListener2.dispatchApplyProgress((SeekBarListener2) target, token);
                return;
            case 1:
                ((KeyPressState) target).onTapTimeout();
                return;
            case 2: {
                // Still waiting for the phone with no connection: the attempt is given up.
                SessionStore store = (SessionStore) target;
                if (store.generation == token && store.active && store.phoneConnection == null) store.close();
                return;
            }
            case 6: {
                Context context = (Context) target;
                synchronized (WirelessDebugController.class) {
                    // A newer poll task or a stop made this one stale.
                    if (token != WirelessDebugController.pollGeneration) return;
                    WirelessDebugController.pollElapsed += 2000L;
                }
                // Turned off during a session or auto-restore: it is switched back on.
                if (Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0) == 0) {
                    WirelessDebugController.restoreWirelessDebugging(context);
                }
                return;
            }
            case 7: {
                LauncherView view = (LauncherView) target;
                if (!view.destroyed && view.resumed && token == view.generation && KeyUtils.isSimpleMode(view.getContext())) {
                    view.pendingRequest = false;
                    view.showDashboard();
                } else if (!view.destroyed && view.resumed && token == view.generation) {
                    // Advanced mode: the pane layout. The request stays pending while it is built,
                    // so a refresh from its listeners starts no second one.
                    view.showPanes();
                    view.pendingRequest = false;
                }
                return;
            }
            case 8: {
                // Closing the overlay ends its hook, unless a later request replaced it.
                MapsPanelView panel = (MapsPanelView) target;
                if (token == panel.hookCounter) panel.dismissPendingHook();
                return;
            }
            default: {
                Activity activity = (Activity) target;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                Toast.makeText(activity, token, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }
}
