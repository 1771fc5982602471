/*
 * Routes a click on a dashboard control to one BrowserController action, chosen by the action code
 * fixed at construction. Most codes call a method on the host, on its shared state object or on
 * its native overlay. Several codes share a behaviour, and any code outside 0 to 28 falls to the
 * default branch. Preferences changed here are written with apply(), so the write happens
 * asynchronously.
 */
package com.garlalio.internal;

import android.view.View;

/**
 * Click listener for the dashboard controls; {@code action} selects which control was clicked.
 */
public final class ControlClickListener implements View.OnClickListener {
    public final int action;
    public final BrowserController host;

    public ControlClickListener(BrowserController host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> host.openYoutubePlayer();
            case 1 -> {
                BrowserController d = host;
                // The flag is flipped before the button is updated, so the button shows the new
                // state.
                d.playlistScrollEnabled = !d.playlistScrollEnabled;
                d.updatePlaylistScrollButton();
            }
            case 2 -> host.state.stopAction.run();
            // The overlay field can be null, in which case the click does nothing.
            case 3 -> { LayoutOwner w = host.nativeOverlay; if (w != null) w.resetAndRefresh(); }
            case 4 -> { LayoutOwner w = host.nativeOverlay; if (w != null) w.onTap(); }
            case 5 -> host.state.releaseAction.run();
            case 6 -> host.state.resetAction.run();
            case 7 -> { LayoutOwner w = host.nativeOverlay; if (w != null) w.resetAndRefresh(); }
            case 8 -> { LayoutOwner w = host.nativeOverlay; if (w != null) w.onTap(); }
            case 9 -> host.navigateBack();
            case 10 -> host.openWebPlayer();
            case 11 -> host.navigateBack();
            case 12 -> host.state.retryAction.run();
            // It moves forward only when the web view has forward history, and otherwise the click
            // is ignored.
            case 13 -> { BrowserController d = host; if (d.webView.canGoForward()) d.webView.goForward(); }
            case 14 -> host.loadWebPage("https://www.google.com/");
            case 15 -> {
                BrowserController d = host;
                // The extra overlay is dismissed before the active view is reloaded, and the
                // reload is skipped when that view is null.
                d.dismissExtraOverlay(true);
                if (d.getActiveWebView() != null) d.getActiveWebView().reload();
            }
            case 16 -> host.setWebMode(false, true);
            case 17 -> host.state.resetAction.run();
            case 18 -> host.state.retryAction.run();
            case 19 -> {
                BrowserController d = host;
                // This acts only when a YouTube view exists: auto fullscreen is reset before the
                // track change, and a refresh is scheduled after it.
                if (d.youtubeView != null) {
                    d.resetAutoFullscreen();
                    PlayerControls.navigateTrack(d.youtubeView, false, false, null, 600L, 10, false);
                    d.scheduleRefresh();
                }
            }
            case 20 -> {
                BrowserController2 s = host.state;
                // The code works as a toggle, pausing while fullscreen is active and resuming
                // otherwise.
                if (s.fullscreenActive) s.pause(); else s.resume();
            }
            case 21 -> host.dismissCustomView();
            case 22 -> host.dismissCustomView();
            case 23 -> {
                BrowserController d = host;
                if (d.qualityMenu != null) {
                    // Visibility 0 is View.VISIBLE. A shown menu is hidden with a 4000 ms
                    // auto-hide, and a hidden one is shown, brought to the front and given 10000
                    // ms.
                    boolean isVisible = d.qualityMenu.getVisibility() == 0;
                    d.qualityMenu.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                    if (!isVisible) d.qualityMenu.bringToFront();
                    d.scheduleAutoHide(isVisible ? 4000L : 10000L);
                }
            }
            case 24 -> {
                SpeechActionTask2 a = host.state.connectionState;
                if (a != null) a.run();
            }
            case 25 -> host.refreshPlayback();
            case 26 -> host.state.goHome();
            case 27 -> {
                BrowserController d = host;
                d.dismissExtraOverlay(true);
                if (d.getActiveWebView() != null) d.getActiveWebView().reload();
            }
            case 28 -> {
                BrowserController2 s = host.state;
                // The mode cycles through 0, 1 and 2 and wraps, e.g. 2 becomes (2+1)%3 = 0. The
                // new mode is saved, then applied to the player view when one is set.
                s.displayMode = (s.displayMode + 1) % 3;
                s.settingsPrefs.edit().putInt("youtube_video_fit_mode", s.displayMode).apply();
                BrowserController page = s.playerView;
                if (page != null) KeyUtils.setVideoFit(page.youtubeView, page.state.displayMode);
            }
            default -> {
                BrowserController2 s = host.state;
                // Reads the current preference and stores its inverse, which toggles the speed
                // widget setting.
                boolean next = !CarViewPrefs.isVietmapSpeedWidgetAa(s.context);
                CarViewPrefs.getCarviewPreferences(s.context).edit()
                        .putBoolean("vietmap_speed_widget_aa", next).apply();
            }
        }
    }
}
