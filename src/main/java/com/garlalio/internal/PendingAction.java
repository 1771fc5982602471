/*
 * Runnable that carries one of many actions for a PlayerScreen, chosen by an integer code, so the
 * screen can post them to handlers or pass them as callbacks. Most actions first check the
 * screen's destroyed flag and read the top screen of the car ScreenManager to decide what to push,
 * pop or run. Codes 2 and 5 share the lastTitle and autoOpenEnabled fields with maybeOpenPlayer,
 * and code 1 can queue itself again through popPlaylistThen.
 */
package com.garlalio.internal;

import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;

import java.util.Objects;

public final class PendingAction implements Runnable {
    public final int code;
    public final PlayerScreen screen;

    public PendingAction(PlayerScreen playerScreen, int i) {
        this.code = i;
        this.screen = playerScreen;
    }

    @Override
    public final void run() {
        PlayerScreen presentation = this.screen;
        switch (this.code) {
            case 0:
                presentation.pushVoicePermission(true);
                return;
            case 1:
                // When a playlist on top is popped first, this same code-1 action is handed over to run
                // again later, and nothing else happens now.
                if (!presentation.destroyed && !presentation.popPlaylistThen(new PendingAction(presentation, 1))) {
                    // When the voice assistant setting is off, the tap goes to handleVoiceTap.
                    // Otherwise listening starts only when voice control is on and record
                    // permission is held; if not, the permission screen is pushed with false.
                    if (!CarViewPrefs.isVoiceAssistantEnabled(presentation.getCarContext())) {
                        presentation.handleVoiceTap();
                        return;
                    } else {
                        if (CarViewPrefs.isVoiceControlEnabled(presentation.getCarContext()) && presentation.hasRecordPermission()) {
                            presentation.voiceController.beginListening(true);
                            return;
                        }
                        presentation.pushVoicePermission(false);
                        return;
                    }
                }
                return;
            case 2:
                BrowserController2 browser = presentation.projected;
                if (!presentation.destroyed) {
                    presentation.updateBackCallback();
                    // If a playlist is on top and its query accepts the current playable URL, the
                    // pass ends without opening the player.
                    Screen topScreen = presentation.getCarContext().getCarService(ScreenManager.class).getTop();
                    if (topScreen instanceof PlaylistScreen) {
                        if (((PlaylistScreen) topScreen).query(browser.getCurrentPlayableUrl())) {
                            return;
                        }
                    }
                    // lastTitle holds the last YouTube URL seen, so needsRefresh is set only once
                    // for each new URL.
                    if (browser.isYoutubeUrl() && !Objects.equals(presentation.lastTitle, browser.getCurrentPlayableUrl())) {
                        presentation.lastTitle = browser.getCurrentPlayableUrl();
                        presentation.autoOpenEnabled = true;
                    }
                    // Runs on every pass where the screen is alive and the playlist did not take
                    // the URL, whether or not the URL changed.
                    presentation.maybeOpenPlayer();
                    return;
                }
                return;
            case 3:
                presentation.maybeOpenPlayer();
                return;
            case 4:
                // The stored return action runs only when the screen is alive, at least STARTED
                // and on top of the stack. The field is cleared before the action runs, so it runs
                // once even if it posts this action again.
                if (!presentation.destroyed && presentation.pendingReturn != null && presentation.getLifecycle().getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0 && presentation.getCarContext().getCarService(ScreenManager.class).getTop() == presentation) {
                    Runnable submissionHandler = presentation.pendingReturn;
                    presentation.pendingReturn = null;
                    submissionHandler.run();
                    return;
                }
                return;
            case 5:
                // Auto-open follows the d-pad mode setting; when that leaves it false, a playlist
                // on top is popped.
                presentation.autoOpenEnabled = CarViewPrefs.isCarDpadMode(presentation.getCarContext());
                // Clearing lastTitle makes the next code-2 pass treat the current URL as new.
                presentation.lastTitle = null;
                presentation.updateBackCallback();
                if (!presentation.autoOpenEnabled && (presentation.getCarContext().getCarService(ScreenManager.class).getTop() instanceof PlaylistScreen)) {
                    presentation.getCarContext().getCarService(ScreenManager.class).pop();
                }
                // Redraws before maybeOpenPlayer runs with the reset state.
                presentation.invalidate();
                presentation.maybeOpenPlayer();
                return;
            case 6:
                presentation.invalidate();
                return;
            case 7:
                if (!presentation.destroyed) {
                    ScreenManager manager = presentation.getCarContext().getCarService(ScreenManager.class);
                    // Avoids stacking a second SettingsScreen when one is already on top.
                    if (!(manager.getTop() instanceof SettingsScreen)) {
                        manager.push(new SettingsScreen(presentation, presentation.getCarContext()));
                        return;
                    }
                    return;
                }
                return;
            case 8:
                BrowserController2 player = presentation.projected;
                BrowserController playerView = player.playerView;
                // Clears the active helper's ready flag before either the menu or the search
                // screen is shown.
                if (playerView != null && playerView.getActiveHelper() != null) {
                    playerView.getActiveHelper().ready = false;
                }
                // For app language "th", the car search screen is skipped when showSettingsMenu returns true.
                if ("th".equals(CarViewPrefs.getAppLanguage(presentation.getCarContext())) && player.showSettingsMenu(false)) {
                    return;
                }
                presentation.getScreenManager().push(new CarSearchScreen(presentation, presentation.getCarContext()));
                return;
            case 9:
                presentation.projected.setActive(false);
                return;
            case 10:
                presentation.handleVoiceTap();
                return;
            case 11:
                // Unlike code 8, the menu flag here is whether the player view has an active
                // helper, and the helper's ready flag is left as it is.
                if ("th".equals(CarViewPrefs.getAppLanguage(presentation.getCarContext()))) {
                    BrowserController2 activePlayer = presentation.projected;
                    BrowserController activeView = activePlayer.playerView;
                    if (activePlayer.showSettingsMenu(activeView != null && activeView.isHelperActive())) {
                        return;
                    }
                }
                presentation.getScreenManager().push(new CarSearchScreen(presentation, presentation.getCarContext()));
                return;
            default:
                // Any other code releases the voice session, sets the player view's web mode to
                // the opposite of carMode and redraws, all only while the screen is alive.
                if (!presentation.destroyed) {
                    presentation.voiceController.releaseSession();
                    BrowserController2 currentPlayer = presentation.projected;
                    BrowserController currentView = currentPlayer.playerView;
                    if (currentView != null) {
                        currentView.setWebMode(!currentPlayer.carMode, true);
                    }
                    presentation.invalidate();
                    return;
                }
                return;
        }
    }
}
