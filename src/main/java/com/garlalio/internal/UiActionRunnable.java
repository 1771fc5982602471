/*
 * A Runnable that performs one DuoLauncherLayout action picked by an integer code, so that one
 * class serves many buttons and callbacks. Codes 0 to 16 each map to pane calls, and any other
 * code only closes the overlay.
 */
package com.garlalio.internal;

import com.nghien.carviewapp.duodirect.auto.R;

public final class UiActionRunnable implements Runnable {
    public final int action;

    public final com.garlalio.youtube.DuoLauncherLayout pane;

    public UiActionRunnable(com.garlalio.youtube.DuoLauncherLayout pane, int action) {
        this.action = action;
        this.pane = pane;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                pane.showLayoutSettings();
                break;
            case 1:
                pane.setLayoutMode(6);
                break;
            case 2:
                // Resets the split ratios, to 1/3 and 2/3 for alternate layout modes and to 0.5
                // and 0.5 otherwise, then saves them, relayouts the grid and reopens the layout
                // settings.
                pane.ratioFirst = Futures.isAlternateLayout(pane.layoutMode) ? 1f / 3f : 0.5f;
                pane.ratioSecond = Futures.isAlternateLayout(pane.layoutMode) ? 2f / 3f : 0.5f;
                pane.saveRatios();
                pane.paneGrid.requestLayout();
                pane.showLayoutSettings();
                break;
            case 3:
                pane.showSetup();
                break;
            case 4:
                pane.refreshPaneState();
                break;
            case 5:
                // The voice controller is created once and reused; its callback is action 0, which
                // reopens the layout settings.
                if (pane.hintBubble == null) {
                    pane.hintBubble = new VoiceSearchController(pane.hostContext, pane.contentFrame, new UiActionRunnable(pane, 0));
                }
                pane.hintBubble.startVoice();
                break;
            case 6:
                pane.endDragging();
                break;
            case 7:
                pane.hideMoveHint();
                break;
            case 8:
                pane.removeMoveHint();
                break;
            case 9:
                pane.setQuickVisible(false);
                break;
            case 10:
                // Marks setup as complete with an asynchronous apply, closes the overlay and
                // refreshes state when not connected.
                pane.prefs.edit().putBoolean("setup_complete", true).apply();
                pane.closeOverlay();
                if (!pane.connected) pane.refreshState();
                break;
            case 11:
                pane.closeOverlay();
                pane.setQuickVisible(true);
                break;
            case 12:
                // Does nothing after destroy. When a speed pane is open it is rebuilt, and its
                // scroll position is restored by a runnable posted on the scroll view.
                if (!pane.destroyed) {
                    pane.updateSpeedBubbles();
                    pane.updateCarTools();
                    if (pane.speedPane != null) {
                        final int scroll = pane.overlayScroll.getScrollY();
                        pane.showSpeedSettings(pane.speedPane);
                        pane.overlayScroll.post(new com.garlalio.internal.DispatchRunnable2(pane, pane.overlayScroll, scroll, 5));
                    }
                }
                break;
            case 13:
                pane.showQuickGroups();
                break;
            case 14:
                pane.setQuickVisible(false);
                pane.dashboard.enable();
                break;
            case 15:
                com.garlalio.internal.AppServices displayState = pane.displayState;
                boolean overlayVisible = displayState.isPanelShown();
                boolean dashVisible = !overlayVisible;
                com.garlalio.internal.ProjectionSession session = displayState.session;
                // The session is told the inverse of the panel state only when the feature is
                // enabled and connected and a session exists; the overlay closes in every case.
                if (displayState.isEnabled() && displayState.isConnected() && session != null) {
                    if (!overlayVisible) displayState.setPanelVisible(false);
                    session.onPanelStateChanged(dashVisible);
                }
                pane.closeOverlay();
                break;
            case 16:
                // Opens the app picker under the quick-pin title, with ResultHandler kind 1
                // receiving the choice.
                pane.showAppPicker(pane.getContext().getString(R.string.launcher_quick_pin), new com.garlalio.internal.ResultHandler(pane, 1));
                break;
            default:
                pane.closeOverlay();
                break;
        }
    }
}
