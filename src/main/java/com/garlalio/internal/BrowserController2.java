/*
 * Holds playback and navigation state for a web-based video player on a car projection surface,
 * and relays media commands (play, pause, seek, next, previous, load) to the attached
 * BrowserController's web view through PlayerControls. The constructor picks a starting URL from
 * the "carview_browser" preferences and registers for changes on both that store and the settings
 * store. Settings changes are turned into PlayerRunnable tasks, and a changed sync key into an
 * ActionTask, all posted on the main looper. Most methods read playerView afresh and do nothing
 * when it or its web view is null. In carMode several commands first switch the view out of web
 * mode or return early.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.VirtualDisplay;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.car.app.CarContext;
import androidx.car.app.SurfaceContainer;

import com.garlalio.youtube.CarViewWebView;
import com.garlalio.youtube.QrSplitLayout;

public final class BrowserController2 implements LifecycleHook, SharedPreferences.OnSharedPreferenceChangeListener {
    public final Context context;
    public final PlayerListener fullscreenCallback;
    public final PendingAction retryAction;
    public final PendingAction stopAction;
    public final PendingAction releaseAction;
    public final PendingAction resetAction;
    public final android.content.SharedPreferences browserPrefs;
    public final android.content.SharedPreferences settingsPrefs;
    public final Handler mainHandler;
    public final SurfaceAreas mutex;
    /**
     * Written by setActive and read in preference callbacks; volatile so a write on one thread is
     * visible to the others.
     */
    public volatile boolean active;
    /**
     * When true, load and navigation commands call setWebMode(false, false) first, seek and pause
     * steps return early, and getCurrentPlayableUrl returns null.
     */
    public boolean carMode;
    public BrowserController playerView;
    public SpeechActionTask2 connectionState;
    public SessionStore projectionSession;
    public boolean projectionActive;
    public int displayMode;
    public boolean paused;
    public String pendingUrl;
    public boolean pendingLoad;
    public String pendingCarUrl;
    public String currentUrl;
    public String playableUrl;
    /**
     * Cleared by markResumed and by applyPendingSync, and set again in refreshPlayback when
     * playableUrl is accepted by Preconditions2.validUrlOrNull.
     */
    public boolean hasPlayableUrl;
    public boolean keepUrl;
    /**
     * The sync state's endTime, stored by applyPendingSync and reset to 0 when the controller is
     * deactivated.
     */
    public long pendingPosition;
    public boolean pendingVideoFlag;
    /**
     * startTime of the last sync state applied; applyPendingSync ignores any state whose startTime
     * is not greater, so each generation is applied at most once.
     */
    public long lastSyncGeneration;
    public CarViewMediaCallback sessionCallback;
    public VirtualDisplay virtualDisplay;
    public SurfaceContainer surfaceContainer;
    public boolean isRecovering;
    public int resumeCount;
    public boolean backgrounded;
    public String pendingTag;
    public String lastSavedUrl;
    public boolean fullscreenActive;
    public long lastUpdateTime;
    public PendingAction pendingAction;
    public PendingAction deferredAction;

    public BrowserController2(CarContext context, PlayerListener fullscreenCallback, PendingAction retryAction, PendingAction stopAction, PendingAction releaseAction, PendingAction resetAction) {
        // Bound to the main looper, so every posted action, retry and preference task runs on the
        // UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mutex = new SurfaceAreas();
        this.pendingCarUrl = "";
        this.currentUrl = "";
        this.lastSavedUrl = "";
        this.context = context;
        this.fullscreenCallback = fullscreenCallback;
        this.retryAction = retryAction;
        this.stopAction = stopAction;
        this.releaseAction = releaseAction;
        this.resetAction = resetAction;
        this.browserPrefs = context.getSharedPreferences("carview_browser", Context.MODE_PRIVATE);
        this.settingsPrefs = CarViewPrefs.getCarviewPreferences(context);
        this.displayMode = CarViewPrefs.getYoutubeVideoFitMode(context);
        android.content.SharedPreferences sharedPreferences = this.browserPrefs;
        boolean isAutoResumeOnAaStart = CarViewPrefs.isAutoResumeOnAaStart(context);
        // Falls back to the mobile YouTube home page when no URL has been saved.
        String url = sharedPreferences.getString("last_url", "https://m.youtube.com/");
        String lastProjectedPlayableUrl = sharedPreferences.getString("last_projected_playable_url", url);
        // One-time copy: if no projected URL key exists yet and last_url is accepted, last_url and
        // last_position are stored under the projected keys so later starts can read them.
        if (!sharedPreferences.contains("last_projected_playable_url") && Preconditions2.validUrlOrNull(url) != null) {
            sharedPreferences.edit()
                    .putString("last_projected_playable_url", url)
                    .putLong("last_projected_playable_position", sharedPreferences.getLong("last_position", 0L))
                    .apply();
        }
        // Example: with auto-resume on and an accepted stored URL, that URL is used; with
        // auto-resume off, or a rejected URL, the mobile home page is used.
        String initialUrl = isAutoResumeOnAaStart && Preconditions2.validUrlOrNull(lastProjectedPlayableUrl) != null ? lastProjectedPlayableUrl : "https://m.youtube.com/";
        this.playableUrl = initialUrl;
        // True only when auto-resume is on and the chosen URL is accepted by validUrlOrNull, so
        // the home-page fallback normally leaves it false.
        this.hasPlayableUrl = isAutoResumeOnAaStart && Preconditions2.validUrlOrNull(initialUrl) != null;
        this.browserPrefs.registerOnSharedPreferenceChangeListener(this);
        this.settingsPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Clears the pending-playable flag and counts the call; pause, deactivation and
     * refreshPlayback all go through here.
     */
    public final void markResumed() {
        this.hasPlayableUrl = false;
        this.resumeCount++;
    }

    /**
     * The session callback may change active, so active is sampled before notifying it and
     * compared after; sync state is read only on a false-to-true change.
     */
    public final void resumeLastSession() {
        boolean wasActive = this.active;
        CarViewMediaCallback callback = this.sessionCallback;
        if (callback != null) {
            callback.onPlayerReady(this);
        }
        if (!wasActive && this.active) {
            ExpiringToken syncState = BookmarkStore.readSyncState(this.browserPrefs);
            if (syncState == null) {
                return;
            }
            if (CarViewPrefs.isAutoResumeOnAaStart(this.context)) {
                applyPendingSync(syncState);
                return;
            }
            // With auto-resume off, the stored state is not loaded; its startTime is only written
            // back as the sync generation.
            BookmarkStore.writeSyncGeneration(this.browserPrefs, syncState.startTime);
        }
    }

    /**
     * In car mode it only loads the search home page; otherwise it stops playback, clears
     * fullscreen on the view's state, reports not playing, then loads the mobile home without
     * auto-play.
     */
    public final void goHome() {
        BrowserController playerView;
        if (this.carMode && (playerView = this.playerView) != null) {
            playerView.loadWebPage("https://www.google.com/");
            return;
        }
        BrowserController playerView2 = this.playerView;
        if (playerView2 != null) {
            CarViewWebView webView = playerView2.youtubeView;
            if (webView != null) {
                PlayerControls.stopPlayback(webView);
            }
            BrowserController2 playerState = playerView2.state;
            playerState.fullscreenActive = false;
            playerState.fullscreenCallback.setPlaying(false);
        }
        loadUrl("https://m.youtube.com/", false);
    }

    /**
     * True only when a playable URL exists, keepUrl is false, validUrlOrNull rejects the URL and
     * the host is youtube.com or a subdomain; "m.youtube.com" passes, "notyoutube.com" fails
     * because the suffix check needs the leading dot.
     */
    public final boolean isYoutubeUrl() {
        String url = getCurrentPlayableUrl();
        if (url != null && !this.keepUrl && Preconditions2.validUrlOrNull(url) == null) {
            String host = Uri.parse(url).getHost();
            return host != null && (host.equals("youtube.com") || host.endsWith(".youtube.com"));
        }
        return false;
    }

    public final void refreshPlayback() {
        BrowserController playerView;
        // Runs only while active, in the foreground and outside car mode.
        if (this.active && !this.backgrounded && !this.carMode) {
            markResumed();
            // Recomputed right after markResumed cleared it, so the flag reflects the current
            // playableUrl.
            this.hasPlayableUrl = Preconditions2.validUrlOrNull(this.playableUrl) != null;
            // Plays in place only when both the view's pending URL and the web view's loaded URL
            // match playableUrl; the flag is then cleared because nothing is left to load,
            // otherwise it stays set.
            if (this.hasPlayableUrl && (playerView = this.playerView) != null && playerView.youtubeView != null && Preconditions2.sameUrl(playerView.pendingUrl, this.playableUrl)) {
                if (Preconditions2.sameUrl(this.playerView.youtubeView.getUrl(), this.playableUrl)) {
                    this.hasPlayableUrl = false;
                    CarViewWebView webView2 = this.playerView.youtubeView;
                    if (webView2 != null) {
                        PlayerControls.playVideo(webView2);
                    }
                }
            }
        }
    }

    /**
     * Order matters: leave web mode, mark the active helper not ready, drop any pending sync load,
     * then normalize and hand the URL to the view; a null url becomes an empty string before
     * normalizing.
     */
    public final void loadUrl(String url, boolean autoPlay) {
        BrowserController playerView;
        if (this.carMode && (playerView = this.playerView) != null) {
            playerView.setWebMode(false, false);
        }
        BrowserController playerView2 = this.playerView;
        if (playerView2 != null && playerView2.getActiveHelper() != null) {
            playerView2.getActiveHelper().ready = false;
        }
        // Clearing these stops applyPendingSync's earlier request from being treated as pending
        // once this explicit load starts.
        this.pendingLoad = false;
        this.pendingUrl = null;
        this.currentUrl = url == null ? "" : url.trim();
        // Stores the autoPlay argument; while it is true, isYoutubeUrl returns false.
        this.keepUrl = autoPlay;
        this.playableUrl = Preconditions2.normalizeUrl(this.currentUrl);
        BrowserController playerView3 = this.playerView;
        if (playerView3 != null) {
            playerView3.loadYoutubeUrl(this.playableUrl);
        }
    }

    @Override
    public final boolean isVoiceReady() {
        // Posts the stored pendingAction if there is one, otherwise falls back to
        // isVoiceSearchAvailable, which posts retryAction; the result is true either way.
        PendingAction pendingAction = this.pendingAction;
        if (pendingAction == null) {
            isVoiceSearchAvailable();
            return true;
        }
        this.mainHandler.post(pendingAction);
        return true;
    }

    @Override
    public final void setActive(boolean newActive) {
        // Activation only stores the flag; deactivation also drops the pending sync load and
        // position, marks both states resumed, pauses the video, zeroes progress and ends
        // fullscreen.
        this.active = newActive;
        if (newActive) {
            return;
        }
        this.pendingLoad = false;
        this.pendingUrl = null;
        this.pendingPosition = 0L;
        markResumed();
        BrowserController playerView = this.playerView;
        if (playerView != null) {
            playerView.state.markResumed();
            CarViewWebView webView = playerView.youtubeView;
            if (webView != null) {
                PlayerControls.pauseVideo(webView);
            }
            this.playerView.updateProgress(0L, 0L);
        }
        this.fullscreenActive = false;
        this.fullscreenCallback.setPlaying(false);
    }

    @Override
    public final boolean isVoiceSearchAvailable() {
        this.mainHandler.post(this.retryAction);
        return true;
    }

    @Override
    public final boolean isVisible() {
        return this.projectionActive;
    }

    /**
     * Ignored in car mode or without a web view; passes the caller's script template with both
     * flags true, where previous passes false, false and no template.
     */
    public final void seekByScript(String scriptTemplate) {
        if (this.carMode) {
            return;
        }
        BrowserController playerView = this.playerView;
        if (playerView == null || playerView.youtubeView == null) {
            return;
        }
        playerView.resetAutoFullscreen();
        PlayerControls.navigateTrack(playerView.youtubeView, true, true, scriptTemplate, 650L, 10, false);
        playerView.scheduleRefresh();
    }

    public final void applyPendingSync(ExpiringToken syncState) {
        BrowserController playerView3;
        // Example: with lastSyncGeneration 5, a state with startTime 5 is ignored and one with
        // startTime 6 is applied, raising the generation to 6.
        if (!this.active || syncState == null) {
            return;
        }
        long currentGeneration = this.lastSyncGeneration;
        long startTime = syncState.startTime;
        if (startTime <= currentGeneration) {
            return;
        }
        if (this.carMode && (playerView3 = this.playerView) != null) {
            playerView3.setWebMode(false, false);
        }
        this.pendingLoad = true;
        this.pendingUrl = syncState.token;
        this.pendingPosition = syncState.endTime;
        this.pendingVideoFlag = syncState.active;
        this.lastSyncGeneration = startTime;
        this.playableUrl = syncState.token;
        // Cleared so refreshPlayback does not try to play the synced URL before the view has
        // loaded it.
        this.hasPlayableUrl = false;
        BrowserController playerView4 = this.playerView;
        if (playerView4 != null) {
            BrowserController2 playerState = playerView4.state;
            // Reads pendingLoad from the view's own state object rather than from this instance.
            if (playerView4.youtubeView != null && playerState.pendingLoad) {
                if (playerView4.customView != null) {
                    playerView4.exitCustomView();
                }
                String currentUrl = playerView4.youtubeView.getUrl();
                // If the web view already shows the synced URL and the view expects it, the load
                // is completed in place; if the web view shows another URL it is reloaded; if only
                // the view's pending URL differs, nothing is done.
                if (Preconditions2.sameUrl(currentUrl, playerState.pendingUrl) && Preconditions2.sameUrl(playerView4.pendingUrl, playerState.pendingUrl)) {
                    playerView4.handlePendingLoad(playerView4.youtubeView, currentUrl);
                } else if (!Preconditions2.sameUrl(currentUrl, playerState.pendingUrl)) {
                    playerView4.loadYoutubeUrl(playerState.pendingUrl);
                }
            }
        }
    }

    @Override
    public final boolean isPrimarySurface() {
        return true;
    }

    @Override
    public final void next() {
        BrowserController playerView;
        // Leaves web mode, then delegates to the view's own refreshPlayback, not the method of
        // this class.
        if (this.carMode && (playerView = this.playerView) != null) {
            playerView.setWebMode(false, false);
        }
        BrowserController playerView2 = this.playerView;
        if (playerView2 != null) {
            playerView2.refreshPlayback();
        }
    }

    @Override
    public final void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
        // Settings keys map to PlayerRunnable kinds that are run on the main handler. These branches
        // are tested before the sync key.
        if (sharedPreferences == this.settingsPrefs && "app_language".equals(key)) {
            this.mainHandler.post(new PlayerRunnable(this, 0));
        } else if (sharedPreferences == this.settingsPrefs && ("youtube_auto_fullscreen_car".equals(key) || "fullscreen_recovery_car".equals(key))) {
            this.mainHandler.post(new PlayerRunnable(this, 2));
        } else if (sharedPreferences == this.settingsPrefs && ("playback_watchdog_enabled".equals(key) || String.valueOf(key).startsWith("audio_"))) {
            this.mainHandler.post(new PlayerRunnable(this, 3));
        } else if (sharedPreferences == this.settingsPrefs && "youtube_video_quality".equals(key)) {
            this.mainHandler.post(new PlayerRunnable(this, 4));
        } else if (sharedPreferences == this.settingsPrefs && "youtube_video_fit_mode".equals(key)) {
            this.mainHandler.post(new PlayerRunnable(this, 5));
        } else if (sharedPreferences == this.settingsPrefs && "left_menu_scale_percent".equals(key)) {
            this.mainHandler.post(new PlayerRunnable(this, 6));
        } else if (sharedPreferences == this.settingsPrefs && "control_menu_position".equals(key)) {
            this.mainHandler.post(new PlayerRunnable(this, 7));
        } else if (sharedPreferences == this.settingsPrefs && "speed_bubble_move_button_enabled".equals(key)) {
            this.mainHandler.post(new PlayerRunnable(this, 8));
        } else if (sharedPreferences == this.settingsPrefs && ("voice_control_enabled".equals(key) || "browser_button_enabled".equals(key)
                || "playlist_scroll_button_enabled".equals(key) || "vietmap_speed_widget_aa".equals(key)
                || "speed_bubble_reload_button_enabled".equals(key) || CarViewPrefs.isLeftControlKey(key))) {
            this.mainHandler.post(new PlayerRunnable(this, 9));
        } else if (this.active && "phone_sync_generation".equals(key)) {
            ExpiringToken syncState = BookmarkStore.readSyncState(sharedPreferences);
            this.mainHandler.post(new ActionTask(26, this, syncState));
        }
    }

    @Override
    public final void loadUrl(String url) {
        // Auto-play for a bare load comes from the voice auto-play setting.
        loadUrl(url, CarViewPrefs.isVoiceAutoPlayFirstResult(this.context));
    }

    @Override
    public final void pause() {
        BrowserController playerView = this.playerView;
        if (playerView != null) {
            AdController webNavigator = playerView.webNavigator;
            if (webNavigator != null) {
                // In the background an enabled navigator is marked voice-active and runs its
                // script; in the foreground paused is cleared and the navigator is told to resume.
                if (this.backgrounded) {
                    if (webNavigator.enabled) {
                        webNavigator.voiceActive = true;
                        webNavigator.resumed = false;
                        webNavigator.runScript();
                    }
                } else {
                    this.paused = false;
                    webNavigator.notifyResume();
                }
            }
        }
        // In car mode only the navigator step above runs; the video is not paused.
        if (this.carMode) {
            return;
        }
        markResumed();
        BrowserController playerView2 = this.playerView;
        if (playerView2 != null) {
            playerView2.state.markResumed();
            CarViewWebView webView2 = playerView2.youtubeView;
            if (webView2 != null) {
                PlayerControls.pauseVideo(webView2);
            }
        }
    }

    @Override
    public final void resume() {
        BrowserController playerView2;
        if (this.carMode && (playerView2 = this.playerView) != null) {
            playerView2.setWebMode(false, false);
        }
        // While backgrounded, resume never plays: it marks the view's state resumed and pauses the
        // video instead.
        if (this.backgrounded) {
            BrowserController playerView = this.playerView;
            if (playerView != null) {
                playerView.state.markResumed();
                CarViewWebView webView = playerView.youtubeView;
                if (webView != null) {
                    PlayerControls.pauseVideo(webView);
                    return;
                }
            }
            return;
        }
        CarViewMediaCallback callback = this.sessionCallback;
        // An inactive controller first notifies the session callback, which may activate it,
        // before playback starts.
        if (!this.active && callback != null) {
            callback.onPlayerReady(this);
        }
        BrowserController playerView3 = this.playerView;
        if (playerView3 != null) {
            CarViewWebView webView2 = playerView3.youtubeView;
            if (webView2 != null) {
                PlayerControls.playVideo(webView2);
            }
        }
    }

    @Override
    public final void previous() {
        // Uses 600 ms and a null template, where seekByScript uses 650 ms and the caller's
        // template.
        if (this.carMode && this.playerView != null) {
            this.playerView.setWebMode(false, false);
        }
        BrowserController playerView = this.playerView;
        if (playerView == null || playerView.youtubeView == null) {
            return;
        }
        playerView.resetAutoFullscreen();
        PlayerControls.navigateTrack(playerView.youtubeView, false, false, null, 600L, 10, false);
        playerView.scheduleRefresh();
    }

    public final void setProjectionState(boolean on) {
        this.projectionActive = on;
        if (!on) {
            // Turning projection off closes the projection session; turning it on opens nothing
            // here.
            SessionStore session = this.projectionSession;
            if (session != null) {
                session.close();
            }
        }
        BrowserController playerView = this.playerView;
        if (playerView != null) {
            QrSplitLayout splitLayout = playerView.youtubeController;
            if (splitLayout != null) {
                // The split layout auto-plays only when projection is on and a surface container
                // has been set.
                boolean autoPlay = on && this.surfaceContainer != null;
                splitLayout.autoPlay = autoPlay;
                CaviBubbleView playerLayout = splitLayout.playerView;
                if (playerLayout != null) {
                    playerLayout.setEnabledState(autoPlay);
                }
            }
        }
        BrowserController playerView2 = this.playerView;
        if (playerView2 != null) {
            if (!on) {
                // Touch state is reset only when projection turns off.
                playerView2.resetTouchState();
            }
            CarViewWebView webView = playerView2.youtubeView;
            if (webView != null) {
                // The web view is hidden whenever projection is off, and fullscreen recovery is
                // resynced only when a web view exists.
                PlayerControls.setHidden(webView, !on);
                playerView2.syncFullscreenRecovery();
            }
            LayoutOwner overlay = playerView2.nativeOverlay;
            if (overlay != null) {
                overlay.setMonitoring(on);
            }
        }
    }

    public final void setSessionCallback(CarViewMediaCallback callback) {
        CarViewMediaCallback previousCallback = this.sessionCallback;
        // Setting the same callback again only re-sends onPlayerReady while projection is active.
        if (previousCallback == callback) {
            if (callback != null && this.projectionActive) {
                callback.onPlayerReady(this);
                return;
            }
            return;
        }
        this.sessionCallback = callback;
        // The previous callback is released before the new one is told the player is ready.
        if (previousCallback != null) {
            previousCallback.onPlayerReleased(this);
        }
        if (callback != null && this.projectionActive) {
            callback.onPlayerReady(this);
        }
    }

    public final boolean showSettingsMenu(boolean focusTextEditor) {
        BrowserController playerView = this.playerView;
        // Returns false without changes when there is no view or root layout, or a transition is
        // running.
        if (playerView == null || playerView.rootLayout == null || playerView.transitioning) {
            return false;
        }
        // Editor mode also needs an active helper with input in progress.
        if (focusTextEditor && (playerView.getActiveHelper() == null || !playerView.getActiveHelper().isInputActive())) {
            return false;
        }
        // Example: in editor mode the helper's lastText is used; otherwise pendingCarUrl in car
        // mode or currentUrl out of it, and null becomes an empty string below.
        String currentText = focusTextEditor ? playerView.getActiveHelper().lastText : playerView.state.carMode ? playerView.state.pendingCarUrl : playerView.state.currentUrl;
        // Any existing overlay is dismissed before the new one replaces extraOverlay.
        playerView.dismissExtraOverlay(false);
        MessageSink amlSettingsMenu = new MessageSink(playerView.getContext(), new KeyboardPromptListener(playerView, focusTextEditor));
        playerView.extraOverlay = amlSettingsMenu;
        boolean showYoutubeSearch = !focusTextEditor;
        amlSettingsMenu.text = currentText == null ? "" : currentText;
        amlSettingsMenu.searchMode = showYoutubeSearch;
        amlSettingsMenu.thaiMode = true;
        amlSettingsMenu.shifted = false;
        amlSettingsMenu.updateDisplay();
        amlSettingsMenu.rebuildKeys();
        // Full width, height fitted to its content, pinned to the bottom of the root layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        playerView.rootLayout.addView(playerView.extraOverlay, layoutParams);
        // Raised above the web view and other children so the keyboard is on top.
        playerView.extraOverlay.bringToFront();
        return true;
    }

    @Override
    public final void seekTo(long positionMs) {
        BrowserController playerView = this.playerView;
        if (playerView != null) {
            CarViewWebView webView = playerView.youtubeView;
            if (webView != null) {
                PlayerControls.seekVideo(webView, positionMs);
            }
        }
    }

    public final String getCurrentPlayableUrl() {
        BrowserController playerView = this.playerView;
        // Returns null when there is no view, during a transition or in car mode, which makes
        // isYoutubeUrl false in those cases.
        if (playerView == null || playerView.transitioning || this.carMode) {
            return null;
        }
        return this.playableUrl;
    }

}
