/*
 * Adapts the assistant's calls to a BrowserController2 player and a Context. Playback, seeks and
 * URL loads go to the player, replies and prompts become throttled car toasts, and app searches go
 * through VoiceController.tryOpenWaze. The player's active, paused and backgrounded flags decide
 * three things: whether playback counts as running, whether the screen is in front and whether a
 * search may open. lastToastTime is the only state kept here, and every toast shares it.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.SystemClock;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;

import com.garlalio.youtube.VoiceController;

/**
 * The assistant's screen on the car's player: replies and prompts show as car toasts, playback
 * and searches go to the projected player. Only home, settings and reload of the screen commands
 * exist there.
 */
public final class VoiceTarget implements AssistantController {
    public final BrowserController2 player;
    public final Context context;
    public long lastToastTime;

    public VoiceTarget(BrowserController2 player, Context context) {
        this.player = player;
        this.context = context;
    }

    /** Live transcripts arrive many times a second; at most one toast per 1.5 s keeps the car's queue short. */
    public final void toast(String text) {
        long now = SystemClock.uptimeMillis();
        // Text is dropped unless the context is a CarContext. Example: toasts at 0 ms and 1000 ms
        // show only the first, and one at 1600 ms shows because 1600 - 0 >= 1500. A dropped toast
        // leaves lastToastTime unchanged, so the window keeps counting from the last toast that
        // was shown.
        if (context instanceof CarContext && now - lastToastTime >= 1500L) {
            lastToastTime = now;
            CarToast.makeText((CarContext) context, text, CarToast.LENGTH_SHORT).show();
        }
    }

    /** Whether the player is playing, so listening pauses it and resumes it afterwards. */
    @Override
    public boolean isYoutubeMode() {
        return player.active && !player.paused;
    }

    @Override
    public void showPanelMessage(String title, String message) {
        toast(message == null || message.isEmpty() ? title : message);
    }

    @Override
    public boolean handleCommand(CarCommand command) {
        if (command == CarCommand.HOME) {
            player.goHome();
            return true;
        }
        if (command == CarCommand.SETTINGS) {
            // Unlike home and reload, the result is whatever showSettingsMenu reports.
            return player.showSettingsMenu(false);
        }
        if (command == CarCommand.REFRESH) {
            player.refreshPlayback();
            return true;
        }
        return false;
    }

    @Override
    public boolean isForeground() {
        return player.active && !player.backgrounded;
    }

    @Override
    public void setPlaybackLocked(boolean locked) {
        if (locked) {
            player.pause();
        }
    }

    @Override
    public boolean isOnExternalDisplay() {
        return true;
    }

    @Override
    public boolean seek(int position, boolean isAbsolute) {
        BrowserController view = player.playerView;
        // Both the player view and its web view must exist, and absolute seeks are refused too
        // when either is missing.
        if (view == null || view.youtubeView == null) {
            return false;
        }
        if (isAbsolute) {
            // Position is in seconds and the player takes milliseconds, so 90 becomes 90000.
            player.seekTo(position * 1000L);
        } else {
            PlayerControls.seekRelative(view.youtubeView, position);
        }
        return true;
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void onVoiceReady() {
    }

    @Override
    public boolean openYoutube(String query, boolean autoPlay, boolean music) {
        // A search is refused while the player is inactive so the caller sees false, and the music
        // flag is not used.
        if (!player.active) {
            return false;
        }
        loadYoutube(query, autoPlay);
        return true;
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void play() {
        player.resume();
    }

    @Override
    public boolean openApp(String appName) {
        return false;
    }

    @Override
    public boolean searchInApp(String query, boolean isActionSearch, String appName) {
        return VoiceController.tryOpenWaze(context, query, isActionSearch, appName);
    }

    @Override
    public boolean skipTrack(boolean forward) {
        if (forward) {
            player.next();
        } else {
            player.previous();
        }
        return true;
    }

    @Override
    public boolean openMapsSearch(String query, boolean isActionSearch) {
        return false;
    }

    @Override
    public void showVoicePrompt(String message) {
        toast(message);
    }

    @Override
    public void loadYoutube(String query, boolean autoPlay) {
        // The query passes through normalizeUrl before loading, and autoPlay is forwarded to the
        // player.
        player.loadUrl(Preconditions2.normalizeUrl(query), autoPlay);
    }
}
