package com.garlalio.internal;

import android.webkit.WebView;

import com.garlalio.youtube.VoiceController;

/**
 * The assistant's screen on the projected car browser (CarBrowserActivity): replies and prompts
 * show in its message bar, playback, seeks and searches go to its player page. As on the car
 * player (VoiceTarget), only home, settings and reload of the screen commands exist there.
 */
public final class VoiceCallback implements AssistantController {
    public final CarBrowserActivity activity;

    public VoiceCallback(CarBrowserActivity activity) {
        this.activity = activity;
    }

    /** Whether the player is playing, so listening pauses it and resumes it afterwards. */
    @Override
    public boolean isYoutubeMode() {
        return CarBrowserActivity.isPlaying(activity);
    }

    @Override
    public void showPanelMessage(String title, String message) {
        CarBrowserActivity.forwardShowMessage(activity, message == null || message.isEmpty() ? title : message);
    }

    @Override
    public boolean handleCommand(CarCommand command) {
        if (command == CarCommand.HOME) {
            CarBrowserActivity.invokeGoHome(activity);
            return true;
        }
        if (command == CarCommand.SETTINGS) {
            CarBrowserActivity.relaySettingsClick(activity, null);
            return true;
        }
        if (command == CarCommand.REFRESH) {
            CarBrowserActivity.forwardRefreshClicked(activity, null);
            return true;
        }
        return false;
    }

    @Override
    public boolean isForeground() {
        return activity.isVisible();
    }

    @Override
    public void setPlaybackLocked(boolean locked) {
        if (locked) {
            activity.pause();
        }
    }

    @Override
    public boolean isOnExternalDisplay() {
        return true;
    }

    @Override
    public boolean seek(int position, boolean isAbsolute) {
        WebView view = CarBrowserActivity.getWebView(activity);
        if (view == null) {
            return false;
        }
        if (isAbsolute) {
            activity.seekTo(position * 1000L);
        } else {
            PlayerControls.seekRelative(view, position);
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
        loadYoutube(query, autoPlay);
        return true;
    }

    @Override
    public void pause() {
        activity.pause();
    }

    @Override
    public void play() {
        activity.resume();
    }

    @Override
    public boolean openApp(String appName) {
        return false;
    }

    @Override
    public boolean searchInApp(String query, boolean isActionSearch, String appName) {
        return VoiceController.tryOpenWaze(activity, query, isActionSearch, appName);
    }

    @Override
    public boolean skipTrack(boolean forward) {
        if (forward) {
            activity.next();
        } else {
            activity.previous();
        }
        return true;
    }

    @Override
    public boolean openMapsSearch(String query, boolean isActionSearch) {
        return false;
    }

    @Override
    public void showVoicePrompt(String message) {
        CarBrowserActivity.forwardShowMessage(activity, message);
    }

    /** With autoPlay the first result of the results page is opened once the page is ready. */
    @Override
    public void loadYoutube(String query, boolean autoPlay) {
        CarBrowserActivity.setOpenFirstResultPending(activity, autoPlay);
        activity.loadUrl(Preconditions2.normalizeUrl(query));
    }
}
