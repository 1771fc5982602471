/*
 * Plays stored local media items through a MediaPlayer inside a foreground service, and mirrors
 * its state into a MediaSessionCompat, a media-style notification and a set of listener Runnables.
 * A play request never starts a player directly: startPlayback sends a "play" intent back to this
 * service, and onStartCommand releases any old player, takes audio focus and prepares a new one
 * asynchronously. The flags playbackPending and playerPrepared decide whether the player may be
 * queried or controlled. notifyStateChanged is the single point that publishes state after each
 * change. The current item and its position are saved to the "offline_media" preferences so that
 * resumePlayback can restart it later.
 */
package com.garlalio.youtube;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Surface;

import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat;

import com.garlalio.internal.AudioFocusHandler;
import com.garlalio.internal.CarViewMediaPanel;
import com.garlalio.internal.FilterPredicate;
import com.garlalio.internal.MediaItem;
import com.garlalio.internal.MediaPreparedListener;
import com.garlalio.internal.MediaSessionCallback;
import com.garlalio.internal.OfflineMediaBinder;
import com.garlalio.internal.OfflineMediaStore;
import com.garlalio.internal.PlaybackCompletionListener;
import com.garlalio.internal.PlaybackErrorListener;
import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.LauncherState;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.ServiceFeature;
import com.garlalio.internal.VideoSizeListener;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class OfflineMediaService extends Service {
    static final String ACTION_PLAY = "play";
    public static final int NOTIFICATION_ID = 4109;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so a
     * newer service's reference is not wiped by an older one being destroyed.
     */
    public static WeakReference instance = new WeakReference(null);
    /**
     * Runnables called at the end of every notifyStateChanged; they are iterated over a copy, so a
     * listener may add or remove itself while it runs.
     */
    public final HashSet listeners = new HashSet();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final OfflineMediaBinder binder = new OfflineMediaBinder(this);
    public final AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(3).build();
    public final ActionReceiver noisyReceiver = new ActionReceiver(this, 4);
    public final ScheduledTask stateUpdater = new ScheduledTask(this, 16);
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    public MediaSessionCompat session;
    public CarViewMediaPanel mediaHelper;
    public MediaPlayer player;
    public MediaItem currentItem;
    public Surface surface;
    /**
     * Taken from each play intent (kept when the extra is absent) and passed again by
     * resumePlayback and skipTrack, so later starts reuse the last value.
     */
    public int filterType;
    /**
     * String resource of the current error, 0 for none; while non-zero, notifyStateChanged reports
     * the error state ahead of every other state.
     */
    public int errorResId;
    public boolean hasAudioFocus;
    public boolean userPaused;
    /**
     * Set only after startForeground succeeds; notifyStateChanged reposts the notification only
     * while this is true.
     */
    public boolean foreground;
    /**
     * True from a play request until preparation is done or fails; pausePlayback releases the
     * player during this window instead of pausing it.
     */
    public boolean playbackPending;
    /**
     * Guards every player query, so getDuration, getCurrentPosition and isPlaying return 0 or
     * false until the player is prepared.
     */
    public boolean playerPrepared;

    /**
     * Abandons focus only while it is held, so repeated calls from stop, pause and destroy abandon
     * it only once.
     */
    public final void releaseAudioFocus() {
        if (hasAudioFocus) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            hasAudioFocus = false;
        }
    }

    /**
     * Builds a PendingIntent that sends the given action back to onStartCommand of this service;
     * each notification button uses its own request code, 1 to 4.
     */
    public final PendingIntent createActionIntent(int requestCode, String action) {
        return PendingIntent.getService(this, requestCode, new Intent(this, OfflineMediaService.class).setAction(action), 201326592);
    }

    public final int getDuration() {
        // Clamped at 0 because MediaPlayer can report -1 when no duration is known.
        return playerPrepared && player != null ? Math.max(0, player.getDuration()) : 0;
    }

    /**
     * Builds the playback notification, titled with the current item or with the local-media name
     * when there is none, and tapping it opens OfflineMediaActivity.
     */
    public final Notification buildNotification() {
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, OfflineMediaActivity.class), 201326592);
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, "offline_playback");
        notificationBuilder.setSmallIcon(R.drawable.ic_carview_notification);
        notificationBuilder.setContentTitle(currentItem == null ? getString(R.string.local_media_name) : currentItem.title);
        notificationBuilder.setContentText(getString(R.string.local_media_name));
        notificationBuilder.setContentIntent(activity);
        notificationBuilder.setOnlyAlertOnce(true);
        // Ongoing while playing or while preparation is pending, so the notification cannot be
        // dismissed during active playback.
        notificationBuilder.setOngoing(isPlaying() || playbackPending);
        String string = getString(R.string.previous);
        notificationBuilder.addAction(android.R.drawable.ic_media_previous, string, createActionIntent(1, "previous"));
        // A single button toggles: while playing it shows pause and sends "pause", otherwise it
        // shows play and sends "play".
        int i = isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        String string2 = getString(isPlaying() ? R.string.pause : R.string.play);
        notificationBuilder.addAction(i, string2, createActionIntent(2, isPlaying() ? "pause" : "play"));
        String string3 = getString(R.string.next);
        notificationBuilder.addAction(android.R.drawable.ic_media_next, string3, createActionIntent(3, "next"));
        String string4 = getString(R.string.stop);
        notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, string4, createActionIntent(4, "stop"));
        // The compact view shows actions 0, 1 and 2 (previous, play/pause and next); stop appears
        // only in the expanded view.
        notificationBuilder.setStyle(new NotificationCompat.MediaStyle().setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0, 1, 2));
        return notificationBuilder.build();
    }

    /**
     * A player that is still preparing is released outright rather than paused; a prepared player
     * is paused and its position saved. In both cases focus is given up and state is published.
     */
    public final void pausePlayback() {
        userPaused = false;
        if (playbackPending) {
            releasePlayer();
        } else if (playerPrepared && player != null) {
            player.pause();
            savePlaybackState();
        }
        releaseAudioFocus();
        notifyStateChanged();
    }

    public final boolean isPlaying() {
        return playerPrepared && player != null && player.isPlaying();
    }

    public final int getCurrentPosition() {
        return playerPrepared && player != null ? player.getCurrentPosition() : 0;
    }

    public final void notifyStateChanged() {
        // States are chosen in priority order: an error wins even during a pending start, a
        // pending start wins over playing, and with no item and nothing playing the no-item state
        // is used.
        int state = errorResId != 0 ? 7 : playbackPending ? 6 : isPlaying() ? 3 : currentItem == null ? 1 : 2;
        // The speed is 1 only while playing, so session clients stop advancing the reported
        // position while playback is paused or pending.
        session.setPlaybackState(new PlaybackStateCompat.Builder().setActions(823L).setState(state, getCurrentPosition(), isPlaying() ? 1f : 0f).build());
        MediaSessionCompat session = this.session;
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        String str = "android.media.metadata.TITLE";
        MediaItem mediaItem = currentItem;
        // The duration stays 0 until the player is prepared, because getDuration checks
        // playerPrepared.
        session.setMetadata(builder.putString(str, mediaItem == null ? getString(R.string.local_media_name) : mediaItem.title).putLong("android.media.metadata.DURATION", getDuration()).build());
        if (foreground) {
            getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
        }
        Iterator it = new HashSet(listeners).iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }

    /**
     * Stops the periodic state updater and clears both flags before releasing the player. The
     * error and prepared listeners are detached first, so the discarded player's callbacks no
     * longer reach this service. Audio focus and currentItem are left to callers.
     */
    public final void releasePlayer() {
        handler.removeCallbacks(stateUpdater);
        playerPrepared = false;
        playbackPending = false;
        if (player != null) {
            player.setOnErrorListener(null);
            player.setOnPreparedListener(null);
            player.release();
            player = null;
        }
    }

    /**
     * Sends the item's uri and the filter value to onStartCommand as a play intent; if the system
     * refuses to start the service, it records a play error instead.
     */
    public final void startPlayback(MediaItem mediaItem, int i) {
        try {
            startForegroundService(new Intent(this, OfflineMediaService.class).setAction(ACTION_PLAY).putExtra("uri", mediaItem.uri.toString()).putExtra("filter", i));
        } catch (RuntimeException unused) {
            errorResId = R.string.local_media_play_error;
            notifyStateChanged();
        }
    }

    /**
     * Resumes in three ways: with no current item, it starts a stored one; with an unprepared
     * item, it restarts that item; with a prepared player, it starts the player in place.
     */
    public final void resumePlayback() {
        MediaItem mediaItem = currentItem;
        if (mediaItem == null) {
            ArrayList items = OfflineMediaStore.loadItems(this);
            // The saved last_uri is preferred, and the first stored item is the fallback; when the
            // store is empty, nothing happens.
            MediaItem findItem = OfflineMediaStore.findItem(this, getSharedPreferences("offline_media", Context.MODE_PRIVATE).getString("last_uri", null));
            if (findItem != null) {
                startPlayback(findItem, filterType);
            } else if (!items.isEmpty()) {
                startPlayback((MediaItem) items.get(0), filterType);
            }
        } else if (!playerPrepared) {
            startPlayback(mediaItem, filterType);
        } else {
            try {
                // The service must be in the foreground before playback starts; if that fails, the
                // method returns before asking for focus.
                startForeground(NOTIFICATION_ID, buildNotification());
                foreground = true;
            } catch (RuntimeException unused) {
                errorResId = R.string.local_media_play_error;
                notifyStateChanged();
                return;
            }
            // Focus is requested only when not already held, and the request counts only when the
            // call returns 1.
            boolean z = hasAudioFocus;
            if (!z) {
                z = audioManager.requestAudioFocus(focusRequest) == 1;
                hasAudioFocus = z;
            }
            if (z) {
                errorResId = 0;
                player.start();
                session.setActive(true);
                notifyStateChanged();
            } else {
                errorResId = R.string.local_media_focus_error;
                notifyStateChanged();
            }
        }
    }

    /**
     * Writes last_uri, last_position and a per-item key "position_" plus a name-based UUID of the
     * uri's UTF-8 bytes. The method runs only when prepared, so an unprepared player's 0 never
     * overwrites a saved position. apply() writes the values in the background.
     */
    public final void savePlaybackState() {
        if (currentItem != null && playerPrepared) {
            SharedPreferences.Editor edit = getSharedPreferences("offline_media", Context.MODE_PRIVATE).edit();
            String mediaItem = currentItem.uri.toString();
            SharedPreferences.Editor editor = edit.putString("last_uri", mediaItem).putInt("last_position", getCurrentPosition());
            MediaItem mediaItem2 = currentItem;
            ExecutorService executorService = OfflineMediaStore.ioExecutor;
            editor.putInt("position_" + UUID.nameUUIDFromBytes(mediaItem2.uri.toString().getBytes(StandardCharsets.UTF_8)), getCurrentPosition()).apply();
        }
    }

    public final void seekTo(int i) {
        if (playerPrepared && player != null) {
            // The target is clamped to the duration: with a 60000 ms track, 75000 becomes 60000
            // and -500 becomes 0.
            player.seekTo(Math.max(0, Math.min(getDuration(), i)));
            savePlaybackState();
            notifyStateChanged();
        }
    }

    /**
     * Moves i items from the current one through a filtered list of stored items. When z is set
     * and the current item is last, it pauses and rewinds instead of wrapping.
     */
    public final void skipTrack(int i, boolean z) {
        ArrayList items = OfflineMediaStore.loadItems(this);
        // Drops the items matched by FilterPredicate; if nothing is left, playback stops.
        items.removeIf(new FilterPredicate(this, 4));
        if (items.isEmpty()) {
            stopPlayback();
            return;
        }
        // A "previous" request more than 3000 ms into the item rewinds it: at 5000 ms it seeks to
        // 0, while at 2000 ms it moves to the previous item.
        if (!z && i < 0 && getCurrentPosition() > 3000) {
            seekTo(0);
            return;
        }
        int i2 = -1;
        // The index stays -1 when there is no current item or it is not in the filtered list.
        for (int i3 = 0; i3 < items.size(); i3++) {
            MediaItem mediaItem = currentItem;
            if (mediaItem != null && ((MediaItem) items.get(i3)).uri.equals(mediaItem.uri)) {
                i2 = i3;
                break;
            }
        }
        // The check is true only when the current item is at the last index, because -1 is never
        // at least size - 1 for a non-empty list.
        if (z && i2 >= items.size() - 1) {
            pausePlayback();
            seekTo(0);
            return;
        }
        // Wraps in both directions: with 5 items, previous from index 0 gives floorMod(-1, 5) = 4
        // and next from index 4 gives 0; an item that was not found starts the first one.
        int floorMod = i2 >= 0 ? Math.floorMod(i2 + i, items.size()) : 0;
        startPlayback((MediaItem) items.get(floorMod), filterType);
    }

    public final void stopPlayback() {
        // Saving must come before releasePlayer, because it needs playerPrepared and the player's
        // position.
        savePlaybackState();
        releasePlayer();
        currentItem = null;
        releaseAudioFocus();
        session.setActive(false);
        // Publishing happens after currentItem is cleared, so the session shows the no-item state
        // before the service leaves the foreground.
        notifyStateChanged();
        stopForeground(1);
        foreground = false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = new WeakReference(this);
        audioManager = getSystemService(AudioManager.class);
        // Focus changes are delivered on the main-looper handler, and the request asks to be
        // paused rather than ducked.
        focusRequest = new AudioFocusRequest.Builder(1).setAudioAttributes(audioAttributes).setOnAudioFocusChangeListener(new AudioFocusHandler(this), handler).setWillPauseWhenDucked(true).build();
        this.session = new MediaSessionCompat(this, "CVA Offline");
        this.session.setCallback(new MediaSessionCallback(this));
        // The "offline_playback" channel must exist before buildNotification's notification is
        // posted by startForeground.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("offline_playback", getString(R.string.local_media_name), 2));
        IntentFilter intentFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        // Registers for the audio-becoming-noisy broadcast, handled by noisyReceiver, for the
        // whole life of the service.
        ContextCompat.registerReceiver(this, noisyReceiver, intentFilter, 4);
    }

    @Override
    public final void onDestroy() {
        if (instance.get() == this) {
            instance.clear();
        }
        // As in stopPlayback, the position is saved while the player is still prepared, then
        // everything is released.
        savePlaybackState();
        releasePlayer();
        releaseAudioFocus();
        unregisterReceiver(noisyReceiver);
        session.release();
        listeners.clear();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        // When the offline mode is disabled, the service stops and ignores the intent.
        if (!LauncherState.isModeEnabled(this, ServiceFeature.OFFLINE)) {
            stopSelf();
            return 2;
        }
        // A null intent gives a null action, which matches no branch and only returns.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            filterType = intent.getIntExtra("filter", filterType);
            MediaItem findItem = OfflineMediaStore.findItem(this, intent.getStringExtra("uri"));
            if (findItem == null) {
                // With no uri extra and a loaded item, a bare play request resumes it; a uri that
                // is not found, or nothing loaded, stops playback and the service.
                if (!intent.hasExtra("uri") && currentItem != null) {
                    resumePlayback();
                } else {
                    stopPlayback();
                    stopSelf();
                }
                return 2;
            }
            // The old item's position is saved before its player is released and the new item
            // replaces it.
            savePlaybackState();
            releasePlayer();
            currentItem = findItem;
            errorResId = 0;
            // Set before startForeground so that the first notification is already built as
            // ongoing.
            playbackPending = true;
            try {
                startForeground(NOTIFICATION_ID, buildNotification());
                foreground = true;
            } catch (RuntimeException unused) {
                errorResId = R.string.local_media_play_error;
                playbackPending = false;
                notifyStateChanged();
                return 2;
            }
            boolean z2 = hasAudioFocus;
            if (!z2) {
                z2 = audioManager.requestAudioFocus(focusRequest) == 1;
                hasAudioFocus = z2;
            }
            if (!z2) {
                playbackPending = false;
                errorResId = R.string.local_media_focus_error;
                notifyStateChanged();
            } else {
                // Each play request gets a fresh player wired to this service's prepared,
                // video-size, completion and error listeners.
                MediaPlayer mediaPlayer = new MediaPlayer();
                player = mediaPlayer;
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.setWakeMode(this, 1);
                mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this, findItem));
                mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
                mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this, 1));
                try {
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setDataSource(this, findItem.uri);
                    // prepareAsync returns at once; preparation finishes later through the
                    // MediaPreparedListener, and until then playbackPending stays true.
                    mediaPlayer.prepareAsync();
                    notifyStateChanged();
                } catch (IOException | RuntimeException unused2) {
                    // Any failure while setting up the source undoes the start: the player is
                    // released, the error is recorded and focus is given back.
                    releasePlayer();
                    errorResId = R.string.local_media_play_error;
                    releaseAudioFocus();
                    notifyStateChanged();
                }
            }
        } else if ("pause".equals(action)) {
            pausePlayback();
        } else if ("next".equals(action)) {
            skipTrack(1, false);
        } else if ("previous".equals(action)) {
            skipTrack(-1, false);
        } else if ("stop".equals(action)) {
            // Unlike a notification pause, stop also ends the service itself.
            stopPlayback();
            stopSelf();
        }
        return 2;
    }
}
