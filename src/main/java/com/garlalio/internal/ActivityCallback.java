package com.garlalio.internal;

import com.garlalio.youtube.DirectFeaturesActivity;
import com.garlalio.youtube.LauncherPairingService;
import com.garlalio.youtube.MapsPanelView;
import com.garlalio.youtube.QrSplitLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

/** Consumer whose kind picks what target does with each value it is handed. */
public final class ActivityCallback implements Consumer<Object> {
    public final Object target;
    public final int kind;

    public ActivityCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 3:
                // Bluetooth pairing events go to the monitor's journal.
                ((BluetoothStateMonitor) target).reportError((String) value);
                return;
            case 6: {
                // The model download that followed the permission request has ended.
                DirectFeaturesActivity activity = (DirectFeaturesActivity) target;
                activity.modelDownloading = false;
                activity.refreshStatus();
                return;
            }
            case 7: {
                AppGridLayout grid = (AppGridLayout) target;
                grid.showPage(grid.currentPage);
                return;
            }
            case 8: {
                // Result of an ADB pairing attempt.
                LauncherPairingService service = (LauncherPairingService) target;
                service.busy = false;
                if (!service.destroyed) {
                    service.finishPairing(Boolean.TRUE.equals(value) ? R.string.launcher_pair_success : R.string.launcher_pair_failed);
                }
                return;
            }
            case 12: {
                PlaybackOverlayView view = (PlaybackOverlayView) target;
                view.overlay.showGuidance(view.prefs.getBoolean("maps_guidance_enabled", false) ? (ValueObserver) value : null);
                return;
            }
            case 13: {
                // A shared guidance value ends a pending start; its absence shows the unlock hint.
                MapsPanelView panel = (MapsPanelView) target;
                if (value != null) {
                    if (panel.guidanceActive) {
                        panel.resetGuidance();
                    }
                } else {
                    panel.showUnlockHint();
                }
                return;
            }
            default:
                ((QrSplitLayout) target).updateToolbar();
                return;
        }
    }
}
