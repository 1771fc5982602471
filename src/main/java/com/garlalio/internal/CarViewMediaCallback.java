/*
 * Receives media-session commands (play, pause, skip, seek, search, custom key actions) and player
 * lifecycle events, and turns them into changes to the shared CarViewMediaService state and calls
 * on its players. Most handlers first check the destroyed flag and service.serviceActive, and do
 * nothing if either check fails. The service tracks players through several weak-reference slots:
 * pending, fallback, playing, previous, background and active. onPlayerReleased removes a released
 * player from each slot and recomputes the active one. Metadata updates, refreshes and delayed
 * stops are posted to the service handler rather than run inline.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.garlalio.youtube.CarViewCarActivity;
import com.garlalio.youtube.CarViewMediaService;

import java.lang.ref.WeakReference;

public final class CarViewMediaCallback extends MediaSessionCompat.Callback {
    public final CarViewMediaService service;
    /**
     * Nothing in this class sets this flag. Once it is true, the handlers skip their service work,
     * and next-key presses are reported with code 4 instead of 5.
     */
    public boolean destroyed;

    public CarViewMediaCallback(CarViewMediaService service) {
        super();
        this.service = service;
    }

    /**
     * Activates the media session before handing the player to the service.
     */
    public final void onPlayerReady(LifecycleHook player) {
        if (!destroyed) {
            int token = CarViewMediaService.NO_FLAGS;
            this.service.activateSession();
            this.service.registerPlayer(player);
        }
    }

    /**
     * Removes a released player from every service slot it occupies, then works out which player
     * is active and whether a delayed stop is needed.
     */
    public final void onPlayerReleased(LifecycleHook player) {
        if (!destroyed) {
            CarViewMediaService svc = this.service;
            Handler handler = svc.handler;
            MediaServiceTask clearTask = svc.stopTask;
            // A released player must not stay as the pending handoff target, so the handoff flag
            // is cleared along with the reference.
            if (svc.pendingPlayerRef.get() == player) {
                svc.pendingPlayerRef.clear();
                svc.handoffPending = false;
            }

            if (svc.fallbackRef.get() == player) {
                svc.fallbackRef.clear();
            }

            // The playing slot is the one a player is activated in (CarViewMediaService.registerPlayer)
            boolean wasActive = svc.playingPlayerRef.get() == player;
            LifecycleHook primary;
            // If the released player was the playing one, the previously playing player moves into
            // the playing slot and the previous slot is emptied.
            if (svc.playingPlayerRef.get() == player) {
                primary = svc.previousPlayerRef.get();
                svc.previousPlayerRef.clear();

                // The same player can sit in both slots, so it is never promoted in place of
                // itself.
                primary = primary == player ? null : primary;
                svc.playingPlayerRef = new WeakReference<>(primary);

                // Hand the active state over to the remaining player.
                if (player.isVisible() && primary != null && primary != player) {
                    primary.setActive(true);
                }
            } else if (svc.previousPlayerRef.get() == player) {
                svc.previousPlayerRef.clear();
            }

            if (svc.backgroundPlayerRef.get() == player) {
                svc.backgroundPlayerRef.clear();
            }

            primary = svc.playingPlayerRef.get();
            LifecycleHook background = svc.backgroundPlayerRef.get();
            // The active player is the playing player, or else the background player. Example: the
            // playing player is released, there is no previous player and a background player is
            // alive, so the background player becomes active.
            svc.activePlayerRef = new WeakReference<>(primary != null ? primary : background);
            // The released player is deactivated only after the slots are reassigned, so it no
            // longer holds any role when it is told.
            if (wasActive) {
                player.setActive(false);
            }

            if (background != null) {
                // The background player is told whether a fallback player still exists.
                background.setBackground(svc.fallbackRef.get() != null);
            }

            // With no playing player left, stopTask is scheduled 1200 ms later. Removing it first
            // keeps one queued run and restarts the delay on each release. When the service is not
            // interrupted, this only happens if it was playing and the background slot is also
            // empty.
            if (svc.interrupted && primary == null) {
                handler.removeCallbacks(clearTask);
                handler.postDelayed(clearTask, 1200L);
            } else if (svc.playing && primary == null && background == null) {
                MediaServiceTask idleTask = svc.stopTask;
                handler.removeCallbacks(idleTask);
                handler.postDelayed(idleTask, 1200L);
            }
            svc.updateSession();
        }
    }

    /**
     * Activates the session while the callback is live. The session is returned only if the
     * callback is not destroyed; otherwise the result is null.
     */
    public final MediaSessionCompat getMediaSession() {
        if (!destroyed) {
            int token = CarViewMediaService.NO_FLAGS;
            this.service.activateSession();
        }

        return destroyed ? null : this.service.mediaSession;
    }

    /**
     * Clears suppression and any pending handoff, then sends the query to the current player.
     * playing is set to true even when there is no player.
     */
    public final void playSearchResult(String query) {
        if (!destroyed && this.service.serviceActive) {
            this.service.suppressed = false;
            this.service.handoffPending = false;
            LifecycleHook player = this.service.currentPlayer();

            if (player instanceof CarViewCarActivity) {
                CarBrowserActivity carActivity = (CarViewCarActivity) player;
                // A car activity first tries submitSearch. If that returns false, the query is
                // loaded as a URL instead.
                if (!carActivity.submitSearch(query)) {
                    carActivity.loadUrl(query);
                }
            } else if (player != null) {
                player.loadUrl(query);
            }

            this.service.playing = true;
            this.service.updateSession();
        }
    }

    public final void refreshMetadata() {
        if (!destroyed) {
            int token = CarViewMediaService.NO_FLAGS;
            // The refresh runs later on the service handler, not on the caller's thread.
            this.service.handler.post(new MediaServiceTask(this.service, 0));
        }
    }

    public final void onMetadataUpdated(LifecycleHook player, String title, String artist, boolean isPlaying, boolean ready, long duration, long position) {
        // Updates are taken only from the active player; calls from any other player are dropped.
        if (!destroyed && this.service.activePlayerRef.get() == player) {
            CarViewMediaService svc = this.service;
            svc.handler.post(new MetadataTask(svc, player, isPlaying, title, artist, ready, duration, position));
        }
    }

    public final void onPositionUpdated(LifecycleHook player, String title, String artist, long duration, long position) {
        if (!destroyed && this.service.activePlayerRef.get() == player) {
            CarViewMediaService svc = this.service;
            // Position updates reuse MetadataTask, with isPlaying and ready forced to true.
            svc.handler.post(new MetadataTask(svc, player, true, title, artist, true, duration, position));
        }
    }

    /**
     * Resumes only if the auto-resume preference is on, the service is in the foreground, playback
     * was suppressed and a current player exists. The session is activated whenever the preference
     * is on.
     */
    public final void resumeIfPossible() {
        if (!destroyed && this.service.serviceActive) {
            if (CarViewPrefs.isAutoResumeOnAaStart(this.service)) {
                this.service.activateSession();
                if (this.service.suppressed && this.service.foreground) {
                    LifecycleHook player = this.service.currentPlayer();
                    if (player != null) {
                        this.service.suppressed = false;
                        this.service.handoffPending = false;
                        player.resume();
                        this.service.playing = true;
                        this.service.updateSession();
                    }

                }
            }
        }
    }

    /**
     * Xử lý custom action PANE_MEDIA_KEY_V1 mang theo một media key event.
     */
    @Override
    public void onCustomAction(String action, Bundle extras) {
        if ("com.garlalio.youtube.action.PANE_MEDIA_KEY_V1".equals(action)) {
            // Xử lý media key events gửi qua custom action
            KeyEvent event = null;
            // Without extras there is no key event to read.
            if (extras == null) {
                return;
            }
            try {
                // Any RuntimeException while reading the extra drops the action.
                Parcelable parcelable = extras.getParcelable("com.garlalio.youtube.extra.PANE_MEDIA_KEY_EVENT");
                if (parcelable instanceof KeyEvent) {
                    event = (KeyEvent) parcelable;
                }
            } catch (RuntimeException ignored) {
                return;
            }

            // Only next and previous keys with a down or up action get through; everything else is
            // ignored.
            if (event == null ||
                    (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_NEXT
                            && event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                    || (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP)) {
                return;
            }

            boolean isNext = event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT;
            if (isNext) {
                // Every accepted next key is reported with code 1 before the liveness check, so
                // presses are recorded even when the service cannot act on them.
                BoxModeHelper.reportNextKey(service, 1);
            }

            if (!this.destroyed && this.service.serviceActive) {
                CarViewMediaService.handleMediaKey(this.service, event);
            } else if (isNext) {
                // Code 4 means destroyed and code 5 means the service is inactive.
                BoxModeHelper.reportNextKey(service, destroyed ? 4 : 5);
            }
        } else {
            // Delegate các action khác cho parent class xử lý
            super.onCustomAction(action, extras);
        }
    }

    /**
     * Routes media button events to the service; next-key presses are reported as well.
     */
    @Override
    public boolean onMediaButtonEvent(Intent intent) {

        KeyEvent event = null;
        try {
            // A null intent, or an extra that is not a KeyEvent, leaves event as null.
            Object extra = intent == null ? null : intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (extra instanceof KeyEvent) {
                event = (KeyEvent) extra;
            }
        } catch (RuntimeException ignored) {
            return false;
        }
        boolean isNext = event != null && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT;
        if (isNext) {
            // Next-key reports use code 2 for down, 3 for up and 1 for any other action.
            BoxModeHelper.reportNextKey(service,
                    event.getAction() == KeyEvent.ACTION_DOWN ? 2
                            : event.getAction() == KeyEvent.ACTION_UP ? 3 : 1);
        }
        if (!this.destroyed && this.service.serviceActive) {
            // Fall back to the default handling only when the service did not consume the key.
            if (!CarViewMediaService.handleMediaKey(this.service, event)) {
                // The default handling runs only if handleMediaKey returns false.
                return super.onMediaButtonEvent(intent);
            }
        } else if (isNext) {
            BoxModeHelper.reportNextKey(service, destroyed ? 4 : 5);
        }
        // When the service cannot act, the event is still reported as handled, so the default
        // handling is skipped.
        return true;
    }

    @Override
    public void onPlay() {
        if (!this.destroyed && this.service.serviceActive) {
            this.service.activateSession();
            this.service.suppressed = false;
            this.service.handoffPending = false;

            // Handle pending search query before starting playback
            String pendingQuery = this.service.pendingQuery;
            // The query saved by onPrepareFromSearch is cleared before use, so it is played at
            // most once. It takes priority over simply resuming the player.
            this.service.pendingQuery = null;

            if (pendingQuery != null) {
                playSearchResult(pendingQuery);
                return;
            }

            LifecycleHook player = this.service.currentPlayer();
            if (player != null) {
                player.resume();
            }

            this.service.playing = true;
            this.service.updateSession();
        }
    }

    @Override
    public void onPause() {
        if (!this.destroyed && this.service.serviceActive) {
            // While playback is suppressed, a pause changes nothing, including the playing flag.
            if (!this.service.suppressed) {
                this.service.resetRequestState();
                // Drop any pending search query.
                this.service.pendingQuery = null;

                // The active player is paused if there is one; otherwise the web playback
                // controller is paused.
                LifecycleHook player = this.service.activePlayerRef.get();
                if (player != null) {
                    player.pause();
                } else {
                    WebPlaybackController webPlayer = this.service.webPlayback;
                    if (webPlayer != null) {
                        webPlayer.pause();
                    }
                }

                this.service.playing = false;
                this.service.markTransition();
                this.service.updateSession();
            }
        }
    }

    @Override
    public void onSkipToNext() {
        // The press is reported before any checks, so it is recorded even after destruction.
        BoxModeHelper.reportNextKey(service, 1);
        if (!this.destroyed && this.service.serviceActive) {
            // If a voice search is in progress, next finishes it with the partial text instead of
            // skipping. Both fields are cleared first, so the next press skips normally.
            boolean wasVoiceActive = service.voiceActive;
            String partial = service.voicePartial;
            service.voiceActive = false;
            service.voicePartial = null;

            if (wasVoiceActive) {
                service.finishVoiceSearch(service.currentPlayer(), true, partial);
            } else {
                service.performKeyAction(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
            return;
        }
        BoxModeHelper.reportNextKey(service, destroyed ? 4 : 5);
    }

    @Override
    public void onSkipToPrevious() {
        if (!this.destroyed && this.service.serviceActive) {
            // When voice control is on and the previous-button action is not "none" (the default
            // is "voice_search"), a synthetic down/up pair goes through handleMediaKey, the same
            // path as a hardware key.
            if (CarViewPrefs.isVoiceControlEnabled(service)
                    && !"none".equals(CarViewPrefs.getMediaButtonAction(service,
                    "media_previous_double_action", "voice_search"))) {
                long now = SystemClock.uptimeMillis();
                CarViewMediaService.handleMediaKey(service, new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
                CarViewMediaService.handleMediaKey(service, new KeyEvent(now, now, KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
            } else {
                this.service.performKeyAction(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
        }
    }

    @Override
    public void onFastForward() {
        if (!this.destroyed && this.service.serviceActive) {
            // Skips 20000 ms, that is 20 s, forward.
            this.service.seekBy(20000L);
        }
    }

    @Override
    public void onPrepare() {
        if (!this.destroyed) {
            int token = CarViewMediaService.NO_FLAGS;
            // Unlike most handlers, this activates the session even when the service is not
            // active.
            this.service.activateSession();

            // Clear any pending search query.
            this.service.pendingQuery = null;
        }
    }

    @Override
    public void onStop() {
        if (!this.destroyed && this.service.serviceActive) {
            this.service.stopPlayback(true);
        }
    }

    @Override
    public void onSeekTo(long position) {
        if (!this.destroyed && this.service.serviceActive) {
            LifecycleHook player = this.service.currentPlayer();
            if (player != null) {
                // position is passed to the player unchanged.
                player.seekTo(position);
            }
        }
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        if (!this.destroyed && this.service.serviceActive) {
            this.service.pendingQuery = null;
            // If resolveSearchQuery yields null, this falls back to a plain play.
            query = CarViewMediaService.resolveSearchQuery(query, extras);
            if (query == null) {
                onPlay();
            } else {
                playSearchResult(query);
            }
        }
    }

    @Override
    public void onPrepareFromSearch(String query, Bundle extras) {
        if (!this.destroyed && this.service.serviceActive) {
            this.service.activateSession();
            // The resolved query is stored and played by the next onPlay.
            this.service.pendingQuery = CarViewMediaService.resolveSearchQuery(query, extras);
        }
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        if (!this.destroyed && this.service.serviceActive) {
            // Ids with the search prefix carry a query. For example, "carview_search:lofi" plays a
            // search for "lofi"; any other id means a plain play.
            if (mediaId != null && mediaId.startsWith("carview_search:")) {
                onPlayFromSearch(mediaId.substring("carview_search:".length()), extras);
            } else {
                onPlay();
            }
        }
    }

}
