/*
 * Forwards each assistant action to the owning VoiceSearchController's state. Its media controller
 * carries playback, searches, seeks and skips, and its context, container and overlayView carry
 * replies. Every playback path first reads owner.mediaController and does nothing, or returns
 * false, while it is null, so calls made before the media service connects are harmless.
 * showPanelMessage builds the overlay panel lazily and dismissDialog removes it. Both read and
 * write the same owner.overlayView field, so a second panel is only made after the first is
 * dismissed.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.VoiceController;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * The assistant's screen on the Duo launcher: replies show in a Cavi panel over the container, and
 * playback goes to the media session of the app's media service. Screen commands and app launches
 * are not available here.
 */
public final class VoiceSearchListener implements AssistantController {
    public final VoiceSearchController owner;

    public VoiceSearchListener(VoiceSearchController owner) {
        this.owner = owner;
    }

    /**
     * Null while the owner has no media controller yet, so callers check it before using the
     * controls.
     */
    public final MediaControllerCompat.TransportControls controls() {
        MediaControllerCompat controller = owner.mediaController;
        return controller == null ? null : controller.getTransportControls();
    }

    /** Whether the media session is playing, so listening pauses it and resumes it afterwards. */
    @Override
    public boolean isYoutubeMode() {
        MediaControllerCompat controller = owner.mediaController;
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        // A missing playback state counts as not playing, so listening starts without pausing
        // anything.
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    @Override
    public void showPanelMessage(String title, String message) {
        // Once the owner is closed no panel is built or updated, so a late reply adds nothing to
        // the container.
        if (owner.closed) {
            return;
        }
        if (owner.overlayView == null) {
            // The panel gets a VoiceSearchRunnable of kind 1, the kind that stops listening.
            owner.overlayView = new CaviPanelView(owner.context, new VoiceSearchRunnable(owner, 1));
            owner.container.addView(owner.overlayView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        owner.overlayView.showMessage(title, message);
    }

    @Override
    public boolean handleCommand(CarCommand command) {
        return false;
    }

    @Override
    public boolean isForeground() {
        // View.isShown also needs every ancestor to be visible, so a hidden parent makes this
        // false.
        return !owner.closed && owner.container.isShown();
    }

    @Override
    public void setPlaybackLocked(boolean locked) {
        if (locked) {
            pause();
        }
    }

    @Override
    public boolean isOnExternalDisplay() {
        return DuoLauncherLayout.isLauncherVisible();
    }

    @Override
    public boolean seek(int position, boolean isAbsolute) {
        MediaControllerCompat controller = owner.mediaController;
        if (controller == null) {
            return false;
        }
        PlaybackStateCompat state = controller.getPlaybackState();
        // Absolute seeks, and relative seeks with no known state, start from 0, and position is in
        // seconds. Example: relative -15 at a state position of 10000 ms gives max(0, 10000 -
        // 15000) = 0, so a rewind past the start is clamped.
        long base = isAbsolute || state == null ? 0L : state.getPosition();
        controller.getTransportControls().seekTo(Math.max(0L, base + position * 1000L));
        return true;
    }

    @Override
    public void dismissDialog() {
        if (owner.overlayView != null) {
            // Clearing the field together with removing the view lets the next showPanelMessage
            // build a fresh panel.
            owner.container.removeView(owner.overlayView);
            owner.overlayView = null;
        }
    }

    @Override
    public void onVoiceReady() {
    }

    @Override
    public boolean openYoutube(String query, boolean isFullscreen, boolean isHideParam) {
        MediaControllerCompat.TransportControls controls = controls();
        if (controls == null) {
            return false;
        }
        // The media service receives the query as a search to play, and isFullscreen and
        // isHideParam are not passed on.
        controls.playFromSearch(query, Bundle.EMPTY);
        return true;
    }

    @Override
    public void pause() {
        MediaControllerCompat.TransportControls controls = controls();
        if (controls != null) {
            controls.pause();
        }
    }

    @Override
    public void play() {
        MediaControllerCompat.TransportControls controls = controls();
        if (controls != null) {
            controls.play();
        }
    }

    @Override
    public boolean openApp(String appName) {
        return false;
    }

    @Override
    public boolean searchInApp(String query, boolean isActionSearch, String appName) {
        return VoiceController.tryOpenWaze(owner.context, query, isActionSearch, appName);
    }

    @Override
    public boolean skipTrack(boolean forward) {
        MediaControllerCompat.TransportControls controls = controls();
        if (controls == null) {
            return false;
        }
        if (forward) {
            controls.skipToNext();
        } else {
            controls.skipToPrevious();
        }
        return true;
    }

    @Override
    public boolean openMapsSearch(String query, boolean isActionSearch) {
        return false;
    }

    @Override
    public void showVoicePrompt(String message) {
        // Prompts reuse the reply panel, headed by the localized voice-search title.
        showPanelMessage(AndroidUtil.getLocalizedString(owner.context, R.string.voice_search), message);
    }

    @Override
    public void loadYoutube(String query, boolean isFullscreen) {
        // The boolean result is dropped, so without a media controller the load is silently
        // skipped.
        openYoutube(query, isFullscreen, false);
    }
}
