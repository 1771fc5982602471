/*
 * Sends each click to one CarBrowserActivity action, chosen by a kind fixed at construction, so
 * each listener serves one button. Most kinds call a static relay on CarBrowserActivity, and pass
 * the clicked view when that handler takes one. Two pairs of kinds reach the speed-bubble
 * controller instead, and kind 26 calls previous() directly. Several kinds share a handler, such
 * as 1 and 15 or 8 and 21, so that buttons on different bars behave the same.
 */
package com.garlalio.internal;

import android.view.View;

/**
 * Click of a CarBrowserActivity button; kind picks the handler: the control bars (home, refresh,
 * video scale, speed bubble, browser, voice, settings, back, previous, the desktop-mode bar), the
 * search button, the error retry, the fullscreen exit, the settings panel and its menus.
 */
public final class ButtonClickListener2 implements View.OnClickListener {
    public final int kind;
    public final CarBrowserActivity owner;

    public ButtonClickListener2(CarBrowserActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CarBrowserActivity a = owner;
        switch (kind) {
            case 0 -> CarBrowserActivity.forwardHideOverlay(a, view);
            case 1, 15 -> CarBrowserActivity.invokeGoHome(a);
            case 3 -> CarBrowserActivity.forwardFocusClicked(a, view);
            case 4 -> CarBrowserActivity.invokeResetClick(a, view);
            case 5, 10 -> {
                // accessBubbleController can return null, and the click then does nothing.
                LayoutOwner bubble = CarBrowserActivity.accessBubbleController(a);
                if (bubble != null) bubble.resetAndRefresh();
            }
            case 6, 12 -> {
                LayoutOwner bubble = CarBrowserActivity.accessBubbleController(a);
                if (bubble != null) bubble.onTap();
            }
            case 7 -> CarBrowserActivity.forwardEnterWebMode(a);
            case 8, 21 -> CarBrowserActivity.forwardBeginVoiceSearch(a);
            case 9, 19 -> CarBrowserActivity.forwardSettingsClick(a, view);
            case 11 -> CarBrowserActivity.invokeOverlayClick2(a, view);
            case 13, 20 -> CarBrowserActivity.invokeHandleBackPressed(a);
            case 14 -> CarBrowserActivity.invokeRefreshPanels(a);
            case 2, 16 -> CarBrowserActivity.forwardRefreshClicked(a, view);
            case 17 -> CarBrowserActivity.relayDesktopModeClick(a, view);
            case 18 -> CarBrowserActivity.invokeExitWebMode(a);
            case 22 -> CarBrowserActivity.forwardOverlayClose(a, view);
            case 23 -> CarBrowserActivity.relaySearchOpened(a);
            case 24 -> CarBrowserActivity.forwardClearOverlay(a);
            case 25 -> CarBrowserActivity.forwardStartYoutubePlayer(a);
            case 26 -> a.previous();
            case 27 -> CarBrowserActivity.forwardErrorRetry(a, view);
            // Every kind from 0 to 27 has its own case, so only a value outside that range reaches
            // the fullscreen exit.
            default -> CarBrowserActivity.relayExitFullscreen(a);
        }
    }
}
