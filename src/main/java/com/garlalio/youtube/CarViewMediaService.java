/*
 * Runs a media browser service that offers the current YouTube page to media browsers as one
 * playable item and keeps a MediaSessionCompat, an ongoing notification and the "carview_browser"
 * preferences in step with what the player surfaces report. Players register through
 * registerPlayer and are held only through weak references. They report progress through
 * applyPlaybackUpdate, which stores the state and calls updateSession to publish metadata,
 * playback state, artwork from buildIcon and the notification. Media keys pass through
 * handleMediaKey and performAction to configurable actions. All delayed work is posted on one
 * main-looper handler. onCreate builds the session, receivers and preference listeners, and
 * onDestroy takes them down again.
 */
package com.garlalio.youtube;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.car.app.connection.CarConnection;
import androidx.lifecycle.LiveData;
import androidx.media.MediaBrowserServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.garlalio.internal.SpeedWidgetController;
import com.garlalio.internal.DeferredTask;
import com.garlalio.internal.DashboardController;
import com.garlalio.internal.LongPressRunnable;
import com.garlalio.internal.SetupHelper;
import com.garlalio.internal.CleanupRunnable;
import com.garlalio.internal.DismissHandler;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.PreferenceChangeListener2;
import com.garlalio.internal.MediaServiceTask;
import com.garlalio.internal.WebPlaybackController;
import com.garlalio.internal.Preconditions2;
import com.garlalio.internal.SpeedWidgetHelper;
import com.garlalio.internal.AutoSupport;
import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.KeyPressState;
import com.garlalio.internal.FutureHolder;
import com.garlalio.internal.MediaServiceBinder;
import com.garlalio.internal.DispatchRunnable4;
import com.garlalio.internal.CarViewMediaCallback;
import com.garlalio.internal.ActionListener2;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.LifecycleHook;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.CarConnectionObserver;
import com.garlalio.internal.DeviceIds;
import com.garlalio.internal.DispatchRunnable6;
import com.garlalio.internal.HlpConfig;
import com.garlalio.internal.BoxModeHelper;
import com.garlalio.internal.RouteInfo2;
import com.garlalio.internal.ThrottledHandler;
import com.garlalio.internal.SpeedReading;
import com.garlalio.internal.AppIntegrityChecker;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CarViewMediaService extends MediaBrowserServiceCompat {
    public static final int NO_FLAGS = 0;

    /**
     * Set to true in the session extras in onCreate, so session clients can read it from the
     * session.
     */
    private static final String EXTRA_PANE_MEDIA_KEYS =
            "com.garlalio.youtube.extra.PANE_MEDIA_KEYS_V1";

    /**
     * Player that commands such as seek, pause and voice search go to; it is either the playing
     * player or, when none is playing, the background player.
     */
    public WeakReference<LifecycleHook> activePlayerRef = new WeakReference<>(null);
    /**
     * Last player registered while not visible; detachPlayers pauses it and makes it the active
     * player again.
     */
    public WeakReference<LifecycleHook> backgroundPlayerRef = new WeakReference<>(null);
    /**
     * Visible player that registerPlayer last accepted; cleared by detachPlayers and onDestroy.
     */
    public WeakReference<LifecycleHook> playingPlayerRef = new WeakReference<>(null);
    /**
     * Player pushed aside by a newer visible player, or a visible player that was refused;
     * deactivated again by detachPlayers and onDestroy.
     */
    public WeakReference<LifecycleHook> previousPlayerRef = new WeakReference<>(null);
    /**
     * Visible non-primary player held back while interrupted is set; registerPlayer reads it to
     * decide whether to resume once that player registers again.
     */
    public WeakReference<LifecycleHook> pendingPlayerRef = new WeakReference<>(null);
    /**
     * Car connection type; observed forever from onCreate, so onDestroy must remove
     * connectionObserver to end the observation.
     */
    public LiveData<Integer> connectionLiveData;
    public final CarConnectionObserver connectionObserver = new CarConnectionObserver(this, 1);

    /**
     * Only cleared or tested for non-null here; that test becomes the flag passed to setBackground
     * on the background player.
     */
    public WeakReference<Object> fallbackRef = new WeakReference<>(null);

    /**
     * Every delayed task and key timer in this class is posted here, so they all run on the main
     * thread, in order with one another.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults used before the first report; onCreate overwrites both from the "last_title" and
     * "last_url" preferences.
     */
    public String title = "YouTube";
    public String url = "https://m.youtube.com/";
    /**
     * Last reported playback position in milliseconds, clamped to zero or more; seekBy also
     * updates it before the player reports back.
     */
    public long savedPosition;
    /**
     * Length in milliseconds, zero when unknown; applyPlaybackUpdate only counts a change between
     * zero and non-zero as visible.
     */
    public long duration;
    public boolean playing;
    public boolean stopped = true; // set by stopPlayback(), cleared once playback is reported again
    /**
     * When false, currentPlayer returns null, onStartCommand stops the start request and onBind
     * runs the shutdown task first.
     */
    public volatile boolean serviceActive = true;
    /**
     * Set in onDestroy before teardown, so activateSession and the keep-alive audio refuse to
     * start again.
     */
    public boolean destroyed;

    public ActionReceiver actionReceiver;
    public MediaSessionCompat mediaSession;
    public CarViewMediaCallback mediaCallback;

    /**
     * Dispatched on the main thread in onCreate and onDestroy, only when AutoSupport reports
     * support.
     */
    public final SpeedWidgetHelper speedWidget = new SpeedWidgetHelper(this, 0);

    /**
     * The listener fields are kept alongside each preference file because SharedPreferences holds
     * change listeners weakly, and an unreferenced listener could be collected; onDestroy
     * unregisters and nulls each pair.
     */
    public SharedPreferences vietmapPrefs;

    public PreferenceChangeListener2 vietmapListener;

    public SharedPreferences wazePrefs;

    public PreferenceChangeListener2 wazeListener;

    /**
     * Run once in onCreate, in onBind while inactive, and in onDestroy; onCreate and onBind
     * replace it with a new CleanupRunnable after each run.
     */
    public Runnable shutdownTask = new CleanupRunnable(2);
    /**
     * Set by detachPlayers; the next visible non-primary player that registerPlayer accepts is
     * then resumed when auto-resume is enabled.
     */
    public boolean suppressed;
    /**
     * True when a parked player should be resumed once it is accepted; computed when the player is
     * first parked.
     */
    public boolean handoffPending;
    /**
     * Set by markTransition with transitionTime; for the next 1.5 s applyPlaybackUpdate treats
     * "playing" reports as stale and pauses the player again.
     */
    public boolean transitionPending;
    public long transitionTime;
    /**
     * Inputs of the last icon drawn by buildIcon; the MIN_VALUE and empty defaults never match a
     * real call, and cachedIcon starts null, so the first call always draws.
     */
    public int cachedCurrentSpeed = Integer.MIN_VALUE;
    public int cachedSpeedLimit = Integer.MIN_VALUE;
    public String cachedCameraText = "";
    public String cachedNextCameraText = "";
    public String cachedTitle = "";
    public String cachedLanguage = "";
    public Bitmap cachedIcon;
    public boolean cachedHasCamera;
    public boolean cachedKeepBubbles;
    public boolean cachedHideSpeed;
    /**
     * App-icon bitmap drawn once and reused whenever no speed source is active.
     */
    public Bitmap defaultIcon;
    /**
     * Time on the elapsedRealtime clock when the posted refresh is due, or zero or less when none
     * is scheduled; scheduleRefresh uses it to avoid postponing a refresh that is already queued.
     */
    public long nextRefreshAt;
    public long lastRefreshTime;

    /**
     * Separate press, long-press and double-tap tracking for the previous and next keys, so the
     * two keys can be in different states at once.
     */
    public final KeyPressState prevKey = new KeyPressState(this, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    public final KeyPressState nextKey = new KeyPressState(this, KeyEvent.KEYCODE_MEDIA_NEXT);

    /**
     * These tasks are held as fields so the same instance can later be cancelled with
     * removeCallbacks: pauseTask is posted by onTaskRemoved, refreshTask by scheduleRefresh,
     * expiryTask by scheduleExpiryCheck, and stopTask is only cancelled here.
     */
    public final MediaServiceTask pauseTask = new MediaServiceTask(this, 1);

    public final MediaServiceTask stopTask = new MediaServiceTask(this, 2);

    public final MediaServiceTask refreshTask = new MediaServiceTask(this, 3);

    public final MediaServiceTask expiryTask = new MediaServiceTask(this, 4);

    /**
     * While set, registerPlayer parks visible non-primary players and updateAudioKeepAlive keeps
     * the audio track off.
     */
    public boolean interrupted;

    /**
     * Required for the keep-alive audio track; it is read here but never set.
     */
    public boolean foreground;

    /**
     * requestInFlight, requestTime and requestUrl describe the one "next" or fallback request
     * allowed every 10 s; resetRequestState clears them together.
     */
    public boolean requestInFlight;

    public long requestTime;

    public String requestUrl;

    public boolean skipPending;

    public String pendingQuery;

    /** A voice search in progress on the session, and its transcript so far (the next key submits it). */
    public boolean voiceActive;
    public String voicePartial;

    // Last state pushed to the session, used to detect position jumps.
    public boolean stateRecorded;
    /**
     * Times come from elapsedRealtime; statePosition plus the time since stateTime, added only
     * when stateWasPlaying, gives the position the session currently implies.
     */
    public long stateTime;
    public long statePosition;
    public boolean stateWasPlaying;

    /**
     * URL of the video whose end triggered the skip in onSkipRequested; cleared with the rest of
     * the request state.
     */
    public String pendingSkipUrl;
    /**
     * True once registerPlayer accepts a visible player, false again after detachPlayers.
     */
    public boolean playbackActive;

    // Non-null only while the web player is loaded.
    public WebPlaybackController webPlayback;

    public SharedPreferences appPrefs;
    public PreferenceChangeListener2 appPrefsListener;
    /**
     * Holds the keep-alive AudioTrack, its 15 s timeout task and its pending/active flags; exists
     * only between onCreate and onDestroy.
     */
    public ThrottledHandler throttle;

    /**
     * Handles a previous/next media key: single click, double click and long press
     * each map to a configurable action.
     */
    public static boolean handleMediaKey(CarViewMediaService service, KeyEvent event) {
        // A null event, or any key other than previous and next, returns false, so the caller may
        // hand it to other handling. Every event that is handled returns true.
        Handler handler = service.handler;
        if (event == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        KeyPressState state;
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            state = service.prevKey;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            state = service.nextKey;
        } else {
            state = null;
        }
        if (state == null) {
            return false;
        }

        LongPressRunnable longPressTask = state.longPressTask;
        DismissHandler doubleTapTask = state.doubleTapTask;
        int stateKeyCode = state.keyCode;

        // A cancelled event clears both timers and all press flags, so neither a long press nor a
        // late single click fires afterwards.
        if (event.isCanceled()) {
            service.cancelKeyPress(state);
            return true;
        }
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Auto-repeat ACTION_DOWN events while the key is held are ignored, so the
                // long-press timer is not restarted.
                if (state.pressed)
                    break;
                long now = SystemClock.uptimeMillis();
                // A first tap still waiting for its partner after more than 500 ms is settled as a
                // single click before the new press starts. Example: up at t=0 and down at t=700
                // runs the click action, and this press counts as a new first tap.
                if (state.awaitingSecondTap && now - state.lastTapTime > 500L) {
                    handler.removeCallbacks(doubleTapTask);
                    state.awaitingSecondTap = false;
                    service.performKeyAction(stateKeyCode);
                }
                // secondTap marks this press as the second half of a double click; its pending
                // single-click timer is cancelled so only the double action runs on release.
                state.secondTap = state.awaitingSecondTap;
                if (state.secondTap)
                    handler.removeCallbacks(doubleTapTask);
                state.pressed = true;
                state.longPressed = false;
                state.pressStart = now;
                // The long-press timer is armed for 1000 ms only when a long-press action is
                // configured; with "none" a long hold ends as an ordinary click.
                handler.removeCallbacks(longPressTask);
                if (!"none".equals(service.getKeyAction(stateKeyCode, 2)))
                    handler.postDelayed(longPressTask, 1000L);
                break;
            case KeyEvent.ACTION_UP:
                // Read before the flags are reset below; when the press was flagged long, the
                // release triggers nothing more.
                boolean wasLongPressed = state.longPressed;
                handler.removeCallbacks(longPressTask);
                state.pressStart = 0L;
                state.pressed = false;
                state.longPressed = false;
                if (wasLongPressed)
                    break;
                // Second release within the window: the double-click action runs at once and the
                // tap tracking is reset.
                if (state.secondTap) {
                    state.secondTap = false;
                    state.awaitingSecondTap = false;
                    state.lastTapTime = 0L;
                    service.performAction(service.getKeyAction(stateKeyCode, 1));
                    break;
                }
                // With no double-click action there is nothing to wait for, so the single click
                // runs on release without the 500 ms delay.
                if ("none".equals(service.getKeyAction(stateKeyCode, 1))) {
                    service.performKeyAction(stateKeyCode);
                    break;
                }
                // Otherwise the click is deferred: doubleTapTask is posted for 500 ms, and a
                // second press before then turns it into a double click.
                state.awaitingSecondTap = true;
                state.lastTapTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(doubleTapTask);
                handler.postDelayed(doubleTapTask, 500L);
                break;
            case KeyEvent.ACTION_MULTIPLE:
                // A multi-press event runs the first configured action in the order double click,
                // long press, single click, after clearing any press in progress.
                String action1 = service.getKeyAction(stateKeyCode, 1);
                if ("none".equals(action1))
                    action1 = service.getKeyAction(stateKeyCode, 2);
                if ("none".equals(action1))
                    action1 = service.getKeyAction(stateKeyCode, 0);
                service.cancelKeyPress(state);
                service.performAction(action1);
                break;
            default:
                break;
        }
        return true;
    }

    // Falls back to the media-search extras in this priority order.
    public static String resolveSearchQuery(String query, Bundle extras) {
        // A non-blank query wins and is returned trimmed; only a missing or blank query falls back
        // to the extras.
        if (query != null && !query.trim().isEmpty()) {
            return query.trim();
        }
        if (extras == null) {
            return null;
        }
        // Order of preference: title, playlist, album, artist, genre. Example: a blank query with
        // album "A" and artist "B" yields "A".
        String[] extraKeys = {
                MediaStore.EXTRA_MEDIA_TITLE,
                MediaStore.EXTRA_MEDIA_PLAYLIST,
                MediaStore.EXTRA_MEDIA_ALBUM,
                MediaStore.EXTRA_MEDIA_ARTIST,
                MediaStore.EXTRA_MEDIA_GENRE,
        };
        for (String key : extraKeys) {
            String value = extras.getString(key);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        // Nothing usable; onSearch then answers with an empty list.
        return null;
    }

    /** Draws bold centred text, shrinking it to fit maxWidth, vertically centred on centerY. */
    public static void drawFittedText(Canvas canvas, Paint paint, String text, float x, float centerY,
                                      float textSize, float maxWidth, int color) {
        // The paint is left with centre alignment, bold face, this colour and the fitted size;
        // callers that draw afterwards reset what they need.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(color);
        paint.setTextSize(textSize);
        float width = paint.measureText(text);
        if (width > maxWidth) {
            // Scales the size in proportion to the overflow. Example: size 68 measuring 130 px
            // against a 104 px limit becomes 68 × 104 / 130 = 54.4.
            paint.setTextSize(textSize * maxWidth / width);
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The bounds are relative to the baseline, with top negative, so subtracting their
        // midpoint centres the glyphs. Example: top −50 and bottom 0 put the baseline at centerY +
        // 25.
        canvas.drawText(text, x, centerY - (bounds.top + bounds.bottom) / 2.0F, paint);
    }

    /** Schedules a refresh for when the last Vietmap speed reading goes stale. */
    public final void scheduleExpiryCheck() {
        // Removing first keeps at most one expiry check queued.
        handler.removeCallbacks(expiryTask);
        long observedAt = SetupHelper.readLiveSpeed(this).updatedAt;
        // No reading has ever been stored, so nothing can go stale.
        if (observedAt <= 0L) return;
        // Clamped so a reading stamped slightly in the future counts as fresh, not older.
        long age = Math.max(0L, System.currentTimeMillis() - observedAt);
        // Already past the 30 s limit that currentSpeedInfo applies, so a refresh is requested
        // right away.
        if (30000L - age <= 0L) {
            scheduleRefresh();
            return;
        }
        // Fires 50 ms after the reading crosses 30 s, so the refresh sees it stale. Example: age
        // 12000 gives a delay of 18050 ms.
        handler.postDelayed(expiryTask, 30050L - age);
    }

    public final PendingIntent broadcastAction(int requestCode, String action) {
        // The intent is limited to this package, and each caller passes its own request code
        // (11–14) so each action keeps a separate PendingIntent; FLAG_UPDATE_CURRENT refreshes an
        // existing one in place.
        return PendingIntent.getBroadcast(this, requestCode, new Intent(action).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final void ensureWebPlayback() {
        // Idempotent: an existing controller is kept, so repeated calls do not reload the page.
        if (webPlayback != null) {
            return;
        }
        WebPlaybackController controller = new WebPlaybackController(this);
        webPlayback = controller;
        controller.userStarted = true;
        SharedPreferences statePrefs = controller.prefs;
        // Restores the last URL and position from the controller's preferences, under the same
        // keys that applyPlaybackUpdate writes, and starts loading that URL at once.
        controller.pendingUrl = Preconditions2.normalizeUrl(statePrefs.getString("last_url", "https://m.youtube.com/"));
        controller.pendingPosition = statePrefs.getLong("last_position", 0L);
        controller.webView.loadUrl(controller.pendingUrl);
    }

    /**
     * Starts or stops the audio track kept by {@link ThrottledHandler}. It only runs while the
     * "ford_audio_compatibility" preference is on, a visible player shows a YouTube page and
     * playback is active; it is released 15 s after the last refresh.
     */
    public final void updateAudioKeepAlive(boolean allow) {
        // No handler before onCreate or after onDestroy; nothing to start or stop.
        if (throttle == null) {
            return;
        }
        if (!CarViewPrefs.getCarviewPreferences(this).getBoolean("ford_audio_compatibility", false)) {
            // Preference off: the timeout is cancelled, the track is taken out of the holder
            // before release so it is released only once, and both flags are cleared, whatever
            // allow says.
            ThrottledHandler handler = throttle;
            handler.handler.removeCallbacks(handler.timeoutTask);
            FutureHolder tracker = handler.tracker;
            AudioTrack track = (AudioTrack) tracker.delegate;
            tracker.delegate = null;
            if (track != null) {
                track.release();
            }
            handler.pending = false;
            handler.active = false;
            return;
        }
        LifecycleHook player = activePlayerRef.get();
        // Accepts youtube.com, any subdomain such as m.youtube.com, and youtu.be. The suffix check
        // needs the leading dot, so "notyoutube.com" does not match.
        String host = url == null ? null : Uri.parse(url).getHost();
        boolean youtube = host != null && ("youtube.com".equalsIgnoreCase(host)
                || host.toLowerCase(Locale.ROOT).endsWith(".youtube.com")
                || "youtu.be".equalsIgnoreCase(host));
        boolean allowed = !destroyed && serviceActive && !interrupted && foreground
                && player != null && player.isVisible() && youtube;
        ThrottledHandler handler = throttle;
        // Playing counts only when not stopped and not inside a local-pause transition.
        boolean playingNow = playing && !this.stopped && !this.transitionPending;
        ActionListener2 timeoutTask = handler.timeoutTask;
        Handler looper = handler.handler;
        FutureHolder tracker = handler.tracker;
        // Any failed condition releases the track and clears both flags, so a later call can start
        // it again.
        if (!allowed || !playingNow) {
            looper.removeCallbacks(timeoutTask);
            AudioTrack track = (AudioTrack) tracker.delegate;
            tracker.delegate = null;
            if (track != null) {
                track.release();
            }
            handler.pending = false;
            handler.active = false;
            return;
        }
        // With allow false the start time is not refreshed and no track is started, but a running
        // track keeps its timeout re-armed below.
        if (allow) {
            handler.lastTime = SystemClock.elapsedRealtime();
            // Starts only when neither running nor previously failed, so a failing start is not
            // retried on every update.
            if (!handler.pending && !handler.active) {
                try {
                    tracker.startContinuityOutput();
                    handler.pending = true;
                } catch (RuntimeException e) {
                    handler.active = true;
                    AudioTrack track = (AudioTrack) tracker.delegate;
                    tracker.delegate = null;
                    if (track != null) {
                        track.release();
                    }
                }
            }
        }
        // The timeout is re-armed from the last refresh. Example: a refresh 10 s ago posts the
        // timeout for 5000 ms.
        looper.removeCallbacks(timeoutTask);
        if (handler.pending) {
            long remaining = 15000L - (SystemClock.elapsedRealtime() - handler.lastTime);
            // Already 15 s or more since the last refresh: the track is released now, and active
            // is left unchanged.
            if (remaining <= 0L) {
                handler.handler.removeCallbacks(handler.timeoutTask);
                AudioTrack track = (AudioTrack) handler.tracker.delegate;
                handler.tracker.delegate = null;
                if (track != null) {
                    track.release();
                }
                handler.pending = false;
            } else {
                looper.postDelayed(timeoutTask, remaining);
            }
        }
    }

    /**
     * Receives metadata from the player and updates the session. Updates that change
     * nothing visible are dropped.
     */
    public final void applyPlaybackUpdate(String title, String url,
                                          boolean jsPlaying, boolean audioFocusGranted,
                                          long position, long duration) {
        // Previous values are captured first so the change checks below compare against what was
        // last stored.
        String oldTitle = this.title;
        String oldUrl = this.url;
        long oldDuration = this.duration;
        boolean oldPlaying = playing;
        boolean oldStopped = stopped;
        // Example: "Song - YouTube" becomes "Song", and a null or blank title becomes "YouTube".
        this.title = title == null || title.trim().isEmpty() ? "YouTube" : title.replace(" - YouTube", "").trim();
        // A non-web URL, such as an internal page, leaves the last web URL in place.
        if (Preconditions2.isWebUrl(url)) this.url = url;
        this.savedPosition = Math.max(0L, position);
        this.duration = Math.max(0L, duration);

        // Within 1.5 s of a local pause, a "playing" report is treated as stale and paused again.
        if (transitionPending && SystemClock.elapsedRealtime() - transitionTime <= 1500L) {
            // A stale "playing" report pauses the active surface or, when there is none, the web
            // player.
            if (jsPlaying) {
                LifecycleHook surface = activePlayerRef.get();
                if (surface != null) {
                    surface.pause();
                } else if (webPlayback != null) {
                    webPlayback.pause();
                }
            }
            // Both signals are forced off, so the rest of the update treats the player as paused.
            jsPlaying = false;
            audioFocusGranted = false;
        } else if (jsPlaying) {
            transitionPending = false;
        } else if (transitionPending) {
            transitionPending = false;
        }

        // Playing if either the page reports it or audio focus is held.
        boolean nextPlaying = jsPlaying || audioFocusGranted;
        // While stopped, non-playing reports change only the flag: nothing is published, and the
        // flag is persisted only when it actually flipped.
        if (stopped && !nextPlaying) {
            playing = false;
            updateAudioKeepAlive(false);
            if (oldPlaying) {
                savePlaying();
            }
            return;
        }
        // A playing report is the only way out of the stopped state here.
        if (nextPlaying) {
            stopped = false;
        }

        this.playing = nextPlaying;
        // A navigation to another URL ends the pending skip request.
        if (requestInFlight && Preconditions2.isWebUrl(url) && !Preconditions2.isSameUrl(requestUrl, url)) {
            // Event 10 is recorded before the request fields are cleared.
            BoxModeHelper.recordEvent(this, 10);
            resetRequestState();
        }
        long now = SystemClock.elapsedRealtime();
        // Duration counts only when it moves between zero and non-zero, so normal duration updates
        // alone do not republish.
        boolean changed = !this.title.equals(oldTitle)
                || !this.url.equals(oldUrl)
                || (this.duration > 0L) != (oldDuration > 0L);
        boolean stateChanged = playing != oldPlaying
                || stopped != oldStopped;
        // Forces a republish at least every 15 s, even when nothing changed.
        boolean timerStale = !stateRecorded
                || now - stateTime >= 15000L;
        // Compares the report with the position the session implies. Example: 60000 ms recorded
        // while playing, 10 s ago, implies 70000; a report of 76000 is off by 6000 and
        // republishes, 72000 does not.
        boolean positionJumped = stateRecorded
                && Math.abs(this.savedPosition - (statePosition
                + (stateWasPlaying ? Math.max(0L, now - stateTime) : 0L)))
                >= 5000L;
        // Nothing visible changed: only the keep-alive timer is refreshed, and nothing is written
        // or published.
        if (!changed && !stateChanged && !timerStale && !positionJumped) {
            updateAudioKeepAlive(true);
            return;
        }
        // Stored with apply(), off the calling thread; onCreate and ensureWebPlayback read these
        // keys back.
        getSharedPreferences("carview_browser", MODE_PRIVATE).edit()
                .putString("last_url", this.url)
                .putLong("last_position", this.savedPosition)
                .putString("last_title", this.title)
                .putBoolean("last_playing", playing)
                .apply();

        updateSession();

        // Asks browsers to reload the root, whose single item carries the current title and URL.
        notifyChildrenChanged("carview_root");
    }

    /**
     * Ignored after destroy or while inactive; onGetRoot calls it so a connecting browser finds an
     * active session.
     */
    public final void activateSession() {
        if (!destroyed && serviceActive) {
            MediaSessionCompat session = mediaSession;
            if (session != null) {
                session.setActive(true);
            }
        }
    }

    /**
     * Returns the speed snapshot of the selected speed source, or null when the speed
     * bubble is off.
     */
    public final RouteInfo2 currentSpeedInfo() {
        // Bubble off means no speed data: notification, metadata and artwork fall back to plain
        // playback.
        if (!CarViewPrefs.isVietmapSpeedWidgetAa(this)) {
            return null;
        }
        String src = CarViewPrefs.getSpeedBubbleSource(this);
        if ("waze".equals(src)) {
            String sourceTitle = AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.waze_bubble_title);
            boolean hasCam = CarViewPrefs.isWazeCamerasEnabled(this);
            SharedPreferences wazeState = getApplicationContext().getSharedPreferences("waze_speed_reader", MODE_PRIVATE);
            // HUD state is parsed only while the reader is connected and its bubble is visible.
            if (wazeState.getBoolean("service_connected", false)
                    && wazeState.getBoolean("bubble_visible", false)) {
                try {
                    return RouteInfo2.fromHudState(
                            new HlpConfig(new JSONObject(wazeState.getString("hud_state", "{}"))), sourceTitle, hasCam);
                } catch (JSONException e) {
                    // A malformed state gives the same placeholder as a disconnected reader: −1
                    // speeds and empty camera texts, which the renderers show as "--".
                    return new RouteInfo2(sourceTitle, hasCam, -1, -1, "", "");
                }
            }
            return new RouteInfo2(sourceTitle, hasCam, -1, -1, "", "");
        }
        if ("vietmap".equals(src)) {
            SpeedReading data = SetupHelper.readLiveSpeed(this);
            long t = System.currentTimeMillis();
            long updatedAt = data.updatedAt;
            // A missing reading, one stamped in the future, or one older than 30 s is replaced by
            // an unknown reading. Example: a reading 31 s old shows "--".
            if (updatedAt <= 0L || t < updatedAt || t - updatedAt > 30000L) {
                data = new SpeedReading(-1, -1, "", "", 0L);
            }
            // For this source the road-alerts preference decides whether the camera line is shown.
            return new RouteInfo2(
                    AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.speed_source_vietmap),
                    CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(this),
                    data.currentSpeed, data.speedLimit,
                    data.cameraText, data.nextCameraText);
        }
        // Any other source value behaves as if the bubble were off.
        return null;
    }

    /**
     * Registers a player. Visible players become the playing one; others become the
     * background player.
     */
    public final void registerPlayer(LifecycleHook player) {
        boolean visible = player.isVisible();
        Handler handler = this.handler;
        if (visible) {
            LifecycleHook current = playingPlayerRef.get();
            // A visible non-primary player that is not playing does not displace a primary one: it
            // is remembered as previous and deactivated.
            if (current != null && current != player && current.isPrimarySurface()
                    && !player.isPrimarySurface() && !player.isPlaying()) {
                previousPlayerRef = new WeakReference<>(player);
                player.setActive(false);
                return;
            }
            // A primary player that is not playing does not displace a non-primary player that is
            // playing.
            if (current != null && current != player && !current.isPrimarySurface() && current.isPlaying()
                    && player.isPrimarySurface() && !player.isPlaying()) {
                player.setActive(false);
                return;
            }
            // While interrupted, a visible non-primary player is parked and deactivated. On first
            // parking it is marked for resume unless a local pause is pending, and a suppressed
            // state always marks it.
            if (interrupted && !player.isPrimarySurface()) {
                if (pendingPlayerRef.get() != player) {
                    handoffPending = !transitionPending || suppressed;
                }
                pendingPlayerRef = new WeakReference<>(player);
                player.setActive(false);
                return;
            }
            // Resume when the service was detached, or when this is the parked player marked for
            // resume; the parking state is then cleared.
            boolean resume = suppressed || (pendingPlayerRef.get() == player && handoffPending);
            suppressed = false;
            pendingPlayerRef.clear();
            handoffPending = false;
            playbackActive = true;
            // A newly accepted player cancels any queued stop.
            handler.removeCallbacks(stopTask);
            LifecycleHook replaced = playingPlayerRef.get();
            // The displaced player is remembered. It is deactivated and paused only when either
            // player is a primary surface; two non-primary players are otherwise left as they are.
            if (replaced != null && replaced != player) {
                previousPlayerRef = new WeakReference<>(replaced);
                if (player.isPrimarySurface() || replaced.isPrimarySurface()) {
                    replaced.setActive(false);
                    replaced.pause();
                    fallbackRef.clear();
                }
            }
            // The accepted player becomes both the playing and the active player.
            activePlayerRef = playingPlayerRef = new WeakReference<>(player);
            player.setActive(true);
            LifecycleHook background = backgroundPlayerRef.get();
            if (background != null) {
                background.setBackground(fallbackRef.get() != null);
            }
            // Auto-resume also clears the pending transition; otherwise the resume would be read
            // as stale and paused again within 1.5 s.
            if (resume && !player.isPrimarySurface() && CarViewPrefs.isAutoResumeOnAaStart(this)) {
                transitionPending = false;
                player.resume();
            }
            if (replaced != null && replaced != player) {
                ", replaced=".concat(replaced.getClass().getSimpleName());
            }
        } else {
            // An invisible player becomes the background player. The active player stays the
            // playing one if there is one, otherwise it is this player.
            backgroundPlayerRef = new WeakReference<>(player);
            LifecycleHook current = playingPlayerRef.get();
            activePlayerRef = new WeakReference<>(current == null ? player : current);
            player.setBackground(fallbackRef.get() != null);
        }
        // Follow-up work is posted, not run inline, so it runs after the current main-thread work.
        handler.post(new MediaServiceTask(this, 5));
    }

    /**
     * Asks the player for the next video, or loads fallbackUrl when useFallback is set.
     * Further requests are ignored for 10 s while one is in flight.
     */
    public final void requestPlayback(LifecycleHook player, boolean useFallback, String fallbackUrl) {
        if (player == null) {
            // No player: event 6 is recorded and nothing else is done.
            BoxModeHelper.recordEvent(this, 6);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Requests within 10 s of the last one are dropped. Example: at t=0 accepted, t=4 s
        // dropped, t=11 s accepted even if the first never finished.
        if (requestInFlight && now - requestTime < 10000L) {
            BoxModeHelper.recordEvent(this, 7);
            return;
        }
        requestInFlight = true;
        requestTime = now;
        // The expected URL is stored so applyPlaybackUpdate can tell when the page navigated away
        // and end the request. With no fallback URL, the current URL is used.
        requestUrl = useFallback && fallbackUrl != null ? fallbackUrl : url;
        BoxModeHelper.recordEvent(this, 8);
        if (useFallback) {
            player.loadUrl(requestUrl);
        } else {
            player.next();
        }
        DeferredTask requestTimeout =
                new DeferredTask(this, now, 2);

        handler.postDelayed(requestTimeout, 10000L);
    }

    /**
     * Builds the playback notification with transport actions and, when a speed source
     * is active, the speed summary as content text.
     */
    public final Notification buildNotification() {
        // Tapping the notification opens MainActivity on the current URL.
        PendingIntent openIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url)),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent previousIntent = broadcastAction(11, "com.nghien.carviewapp.duodirect.auto.action.PREVIOUS");
        // The middle button is chosen from playing at build time, so the notification must be
        // rebuilt after each state change, as updateSession does.
        PendingIntent playPauseIntent = broadcastAction(12, playing
                ? "com.nghien.carviewapp.duodirect.auto.action.PAUSE"
                : "com.nghien.carviewapp.duodirect.auto.action.PLAY");
        PendingIntent nextIntent = broadcastAction(13, "com.nghien.carviewapp.duodirect.auto.action.NEXT");
        PendingIntent stopIntent = broadcastAction(14, "com.nghien.carviewapp.duodirect.auto.action.STOP");
        RouteInfo2 speedView = currentSpeedInfo();
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "carview_playback");
        builder.setSmallIcon(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_carview_notification);
        Bitmap largeIcon = buildIcon(speedView);
        builder.setLargeIcon(largeIcon);
        builder.setColor(getColor(com.nghien.carviewapp.duodirect.auto.R.color.cv_primary));
        builder.setContentTitle(title);
        String contentText;
        if (speedView == null) {
            contentText = "CarView AA \u2022 YouTube";
        } else {
            int speedLimit = speedView.speedLimit;
            String nextCameraText = speedView.nextCameraText;
            int currentSpeed = speedView.currentSpeed;
            String sourceTitle = speedView.title;
            String cameraText = speedView.cameraText;
            // With a ready-made snapshot, the artwork shows the speeds and the text names only the
            // source.
            if (vietmapIcon() != null) {
                contentText = MathUtil.concatTwo("CarView AA \u2022 ", sourceTitle);
            } else if (currentSpeed < 0 && speedLimit <= 0) {
                contentText = MathUtil.concatThree("CarView AA \u2022 ", sourceTitle, " \u0111ang k\u1ebft n\u1ed1i");
            } else {
                // Example: current 45 and limit 60 fill the summary with "45" and "60"; a hidden
                // current speed leaves only "60", and a limit of 0 or less becomes "--".
                boolean hideCurrentSpeed = CarViewPrefs.getCarviewPreferences(this)
                        .getBoolean("media_widget_hide_current_speed", false);
                String summary = hideCurrentSpeed
                        ? AndroidUtil.getLocalizedFormat(this, com.nghien.carviewapp.duodirect.auto.R.string.media_speed_dashboard,
                                speedLimit > 0 ? String.valueOf(speedLimit) : "--")
                        : AndroidUtil.getLocalizedFormat(this, com.nghien.carviewapp.duodirect.auto.R.string.media_speed_summary,
                                currentSpeed >= 0 ? String.valueOf(currentSpeed) : "--",
                                speedLimit > 0 ? String.valueOf(speedLimit) : "--");
                StringBuilder text = new StringBuilder(summary);
                // The current camera text is preferred, then the next one.
                if (speedView.showCamera && (!cameraText.isEmpty() || !nextCameraText.isEmpty())) {
                    text.append(" \u2022 Camera ");
                    text.append(!cameraText.isEmpty() ? cameraText : nextCameraText);
                }
                contentText = text.toString();
            }
        }
        builder.setContentText(contentText);
        builder.setContentIntent(openIntent);
        // Swiping the notification away sends STOP.
        builder.setDeleteIntent(stopIntent);
        builder.setOnlyAlertOnce(true);
        // Ongoing only while playing, so a paused notification can be dismissed.
        builder.setOngoing(playing);
        builder.setShowWhen(false);
        builder.setPriority(1);
        builder.setCategory("transport");
        builder.setVisibility(1);
        builder.addAction(android.R.drawable.ic_media_previous,
                AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.previous), previousIntent);
        boolean isPlaying = playing;
        builder.addAction(isPlaying
                        ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play,
                AndroidUtil.getLocalizedString(this, isPlaying
                        ? com.nghien.carviewapp.duodirect.auto.R.string.pause
                        : com.nghien.carviewapp.duodirect.auto.R.string.play), playPauseIntent);
        builder.addAction(android.R.drawable.ic_media_next,
                AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.next), nextIntent);
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.stop), stopIntent);
        // The compact view shows previous, play/pause and next; stop appears only when expanded.
        // The session must exist, which holds between onCreate and onDestroy.
        builder.setStyle(new NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }

    /** Releases the web player and destroys its WebView. */
    public final void releaseWebPlayback() {
        // The field is cleared first, so currentPlayer builds a fresh controller next time instead
        // of reusing one that is being torn down.
        WebPlaybackController wp = webPlayback;
        if (wp == null) {
            return;
        }
        webPlayback = null;
        WebView webView = wp.webView;
        // The released flag keeps the WebView from being destroyed twice.
        if (!wp.released) {
            wp.released = true;
            wp.userStarted = false;
            wp.defaultPrefs.unregisterOnSharedPreferenceChangeListener(wp.listener);
            webView.stopLoading();
            // The page is replaced and the JavaScript bridge removed before destroy, so the page
            // stops running and can no longer call back into the controller.
            webView.loadUrl("about:blank");
            webView.removeJavascriptInterface("CarViewPlayback");
            webView.destroy();
        }
    }

    /**
     * Only for the "vietmap" source with the widget on and Auto supported; a non-null result
     * replaces the drawn artwork and shortens the notification and title text.
     */
    public final Bitmap vietmapIcon() {
        if (AutoSupport.isAutoSupported() && CarViewPrefs.isVietmapSpeedWidgetAa(this)
                && "vietmap".equals(CarViewPrefs.getSpeedBubbleSource(this))) {
            return SpeedWidgetController.getSnapshot();
        }
        return null;
    }

    /**
     * Returns the active player, or lazily creates the web player.
     * Returns null while the service is not active.
     */
    public final LifecycleHook currentPlayer() {
        // Null while inactive. Otherwise the active player, or the web player, created on first
        // use, which loads the last URL.
        if (!serviceActive) {
            return null;
        }
        LifecycleHook active = activePlayerRef.get();
        if (active != null) {
            return active;
        }
        ensureWebPlayback();
        return webPlayback;
    }

    /**
     * The media id "carview_current" is the one onLoadItem answers and the metadata carries.
     */
    public final MediaBrowserCompat.MediaItem buildCurrentItem() {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId("carview_current");
        String itemTitle = null;
        int length = title.length();
        // Walks code points, so characters outside the BMP are tested whole; the title is used
        // only if any code point is not whitespace, otherwise the localized placeholder is used.
        // Example: "   " gets the placeholder.
        for (int i = 0; i < length; ) {
            int codePoint = title.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                itemTitle = title;
                break;
            }
            i += Character.charCount(codePoint);
        }
        if (itemTitle == null) {
            itemTitle = AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.auto_current_title);
        }
        MediaDescriptionCompat description = builder
                .setTitle(itemTitle)
                .setSubtitle(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.auto_current_subtitle))
                .setMediaUri(Uri.parse(url))
                .build();
        return new MediaBrowserCompat.MediaItem(description,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Clears the whole request group at once; called on navigation, stop and detach.
     */
    public final void resetRequestState() {
        requestInFlight = false;
        skipPending = false;
        requestTime = 0L;
        requestUrl = null;
        pendingSkipUrl = null;
    }

    /**
     * Called when the player reports that a video ended on its own. Resets the saved
     * position and skips to the next video unless a request is already in flight.
     */
    public final void onSkipRequested(String title, String url, long position, long duration) {
        // Ignored while stopped, so an end report after stop cannot restart playback.
        if (!stopped) {
            // The transition is cleared first so the playing report below is not treated as stale.
            transitionPending = false;
            applyPlaybackUpdate(title, url, true, true, position, duration);
            // Written after applyPlaybackUpdate's own write, so the stored position ends up 0 and
            // the next restore starts at the beginning.
            getSharedPreferences("carview_browser", MODE_PRIVATE).edit()
                    .putLong("last_position", 0L)
                    .apply();
            // A request already in flight is left to finish; no second skip is started.
            if (requestInFlight) {
                return;
            }
            skipPending = true;
            pendingSkipUrl = url;
            // Skipping goes through the session's transport controls, so it takes the same path as
            // a skip from a car or a notification.
            mediaSession.getController().getTransportControls().skipToNext();
        }
    }

    /**
     * Returns the configured action of a media key; pressType 0 is a single click,
     * 1 a double click and 2 a long press.
     */
    public final String getKeyAction(int keyCode, int pressType) {
        // Defaults for previous: double click "voice_search", long press "none", click "previous".
        // Any key code other than previous uses the next-key settings, and any press type other
        // than 1 or 2 counts as a click.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (pressType == 1) return CarViewPrefs.getMediaButtonAction(this, "media_previous_double_action", "voice_search");
            if (pressType == 2) return CarViewPrefs.getMediaButtonAction(this, "media_previous_long_action", "none");
            return CarViewPrefs.getMediaButtonAction(this, "media_previous_click_action", "previous");
        }

        if (pressType == 1) {
            return CarViewPrefs.getMediaButtonAction(this, "media_next_double_action", "none");
        }
        if (pressType == 2) {
            return CarViewPrefs.getMediaButtonAction(this, "media_next_long_action", "fast_forward");
        }
        return CarViewPrefs.getMediaButtonAction(this, "media_next_click_action", "next");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // A bind while inactive first runs the pending shutdown task and installs a new one.
        if (!serviceActive) {
            shutdownTask.run();
            Handler mainHandler = DeviceIds.mainHandler;
            shutdownTask = new CleanupRunnable(5);
        }
        // Only the UI action gets the custom binder; every other bind gets the media browser
        // binder, which browsers need.
        if ("com.nghien.carviewapp.duodirect.auto.action.MEDIA_SERVICE_UI".equals(intent.getAction())) {
            return new MediaServiceBinder(this);
        }
        return super.onBind(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The integrity check runs before anything else is set up.
        AppIntegrityChecker.enforceIntegrity(this);
        destroyed = false;
        // The channel id matches the one used in buildNotification; the channel must exist before
        // the first notification is posted.
        NotificationChannel channel = new NotificationChannel(
                "carview_playback",
                AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.notification_channel),
                NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);

        // Receives the notification button broadcasts from broadcastAction and the "becoming
        // noisy" broadcast sent when audio output changes.
        actionReceiver = new ActionReceiver(this, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nghien.carviewapp.duodirect.auto.action.PREVIOUS");
        filter.addAction("com.nghien.carviewapp.duodirect.auto.action.NEXT");
        filter.addAction("com.nghien.carviewapp.duodirect.auto.action.PLAY");
        filter.addAction("com.nghien.carviewapp.duodirect.auto.action.PAUSE");
        filter.addAction("com.nghien.carviewapp.duodirect.auto.action.STOP");

        filter.addAction("android.media.AUDIO_BECOMING_NOISY");

        ContextCompat.registerReceiver(this, actionReceiver, filter, 4);

        mediaSession = new MediaSessionCompat(this, "CarViewMediaService");
        // Declares that the session handles media buttons and transport controls, which its
        // callback receives.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Bundle sessionExtras = new Bundle();
        sessionExtras.putBoolean(EXTRA_PANE_MEDIA_KEYS, true);
        mediaSession.setExtras(sessionExtras);
        // Browsers that connect receive this session's token.
        setSessionToken(mediaSession.getSessionToken());
        mediaCallback = new CarViewMediaCallback(this);
        mediaSession.setCallback(mediaCallback);
        // Request codes 21 and 20 keep these PendingIntents apart from the notification's codes 0
        // and 11–14.
        mediaSession.setMediaButtonReceiver(PendingIntent.getBroadcast(
                this,
                21,
                new Intent(Intent.ACTION_MEDIA_BUTTON, null, this, MediaButtonReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE));
        mediaSession.setSessionActivity(PendingIntent.getActivity(
                this,
                20,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE));
        // Active from the start, so media buttons reach the session before any player registers.
        mediaSession.setActive(true);

        // Restores the last page, position and title so the notification and browse item show them
        // before any player reports.
        SharedPreferences prefs = getSharedPreferences("carview_browser", MODE_PRIVATE);
        title = prefs.getString("last_title", "YouTube");
        url = prefs.getString("last_url", "https://m.youtube.com/");
        savedPosition = prefs.getLong("last_position", 0L);
        playing = prefs.getBoolean("last_playing", false);

        vietmapPrefs = getApplicationContext().getSharedPreferences("vietmap_live_speed", MODE_PRIVATE);
        vietmapListener = new PreferenceChangeListener2(this, 0);
        vietmapPrefs.registerOnSharedPreferenceChangeListener(vietmapListener);
        wazePrefs = getApplicationContext().getSharedPreferences("waze_speed_reader", MODE_PRIVATE);
        wazeListener = new PreferenceChangeListener2(this, 1);
        wazePrefs.registerOnSharedPreferenceChangeListener(wazeListener);
        // Schedules the refresh for a reading that was already stored before the service started.
        scheduleExpiryCheck();

        appPrefs = CarViewPrefs.getCarviewPreferences(this);
        // Shares the main handler, so the keep-alive timeout runs on the same thread as the other
        // tasks.
        throttle = new ThrottledHandler(handler);
        appPrefsListener = new PreferenceChangeListener2(this, 2);
        appPrefs.registerOnSharedPreferenceChangeListener(appPrefsListener);

        SpeedWidgetController.runOnMain(new MediaServiceTask(this, 7));
        if (AutoSupport.isAutoSupported()) {
            SpeedWidgetController.runOnMain(new DispatchRunnable4(9, speedWidget, this));
        }

        // The restored playing flag is overridden and saved, so a fresh start never claims to be
        // playing. stopped starts out true, so this first publish is STATE_STOPPED and removes the
        // notification.
        playing = false;
        savePlaying();
        updateSession();
        // Observed with observeForever because a service has no lifecycle owner; the observer
        // stays attached until onDestroy removes it.
        connectionLiveData = new CarConnection(this).getType();
        connectionLiveData.observeForever(connectionObserver);

        // The shutdown task runs once at startup and is then replaced with a new one.
        shutdownTask.run();
        Handler mainHandler = DeviceIds.mainHandler;
        shutdownTask = new CleanupRunnable(5);
    }

    /**
     * Cancels all callbacks, unregisters listeners and releases the session and players.
     */
    @Override
    public final void onDestroy() {
        // Shutdown runs first, and destroyed is set before the releases below, so keep-alive and
        // activateSession refuse to start again.
        shutdownTask.run();
        destroyed = true;
        // Same release sequence as updateAudioKeepAlive: cancel the timeout, take the track out
        // and release it, clear the flags.
        ThrottledHandler throttle = this.throttle;
        if (throttle != null) {
            throttle.handler.removeCallbacks(throttle.timeoutTask);
            FutureHolder tracker = throttle.tracker;
            AudioTrack track = (AudioTrack) tracker.delegate;
            tracker.delegate = null;
            if (track != null) {
                track.release();
            }
            throttle.pending = false;
            throttle.active = false;
        }
        this.throttle = null;
        pendingPlayerRef.clear();
        handoffPending = false;
        suppressed = false;
        handler.removeCallbacks(stopTask);
        if (connectionLiveData != null) {
            connectionLiveData.removeObserver(connectionObserver);
        }
        connectionLiveData = null;
        if (AutoSupport.isAutoSupported()) {
            SpeedWidgetController.runOnMain(
                    new DispatchRunnable6(speedWidget, 7));
        }
        SpeedWidgetController.runOnMain(
                new CleanupRunnable(18));
        if (vietmapPrefs != null && vietmapListener != null) {
            vietmapPrefs.unregisterOnSharedPreferenceChangeListener(vietmapListener);
        }
        if (wazePrefs != null && wazeListener != null) {
            wazePrefs.unregisterOnSharedPreferenceChangeListener(wazeListener);
        }
        wazeListener = null;
        wazePrefs = null;
        vietmapListener = null;
        vietmapPrefs = null;
        if (appPrefs != null && appPrefsListener != null) {
            appPrefs.unregisterOnSharedPreferenceChangeListener(appPrefsListener);
        }
        appPrefsListener = null;
        appPrefs = null;

        // The same task instances that were posted are cancelled, so none runs after destroy.
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(expiryTask);
        handler.removeCallbacks(pauseTask);
        cancelKeyPress(prevKey);
        cancelKeyPress(nextKey);

        releaseWebPlayback();
        getSystemService(NotificationManager.class).cancel(2001);
        // The stop goes through the callback's own flag, so it runs at most once. It must come
        // before the session is released below, because stopPlayback publishes to the session.
        CarViewMediaCallback callback = mediaCallback;
        if (callback != null) {
            CarViewMediaService service = callback.service;
            if (!callback.destroyed) {
                service.stopPlayback(false);
                callback.destroyed = true;
                MediaSessionCompat session = service.mediaSession;
                if (session != null) {
                    session.setActive(false);
                }
            }
        }
        mediaCallback = null;
        if (actionReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored.
            try {
                unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            actionReceiver = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        // The background player is told it no longer has a background host, and is deactivated
        // with the others below before every reference is dropped.
        LifecycleHook background = backgroundPlayerRef.get();
        if (background != null) {
            background.setBackground(false);
        }
        activePlayerRef.clear();
        backgroundPlayerRef.clear();

        LifecycleHook playingSurface = playingPlayerRef.get();
        if (playingSurface != null) {
            playingSurface.setActive(false);
        }
        LifecycleHook previousSurface = previousPlayerRef.get();
        if (previousSurface != null) {
            previousSurface.setActive(false);
        }
        playingPlayerRef.clear();
        previousPlayerRef.clear();
        fallbackRef.clear();

        // The superclass is torn down last, after everything that still uses the session.
        super.onDestroy();
    }

    @Override
    public final BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // A browser connecting is the point at which the session is reactivated.
        activateSession();
        Bundle extras = new Bundle();
        // These extras declare search support and content-style hints to Auto-style browsers.
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", true);

        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        return new BrowserRoot("carview_root", extras);
    }

    @Override
    public final void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Only the root has children: exactly one item, the current page.
        if (!"carview_root".equals(parentId)) {
            result.sendResult(Collections.emptyList());
            return;
        }
        result.sendResult(Collections.singletonList(buildCurrentItem()));
    }

    @Override
    public final void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        // Any id but the current item answers with null.
        result.sendResult("carview_current".equals(itemId) ? buildCurrentItem() : null);
    }

    @Override
    public final void onSearch(String query, Bundle extras,
                               Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Example: query "lofi" gives one playable item with id "carview_search:lofi" and title
        // "lofi".
        String resolvedQuery = CarViewMediaService.resolveSearchQuery(query, extras);
        if (resolvedQuery == null) {
            result.sendResult(Collections.emptyList());
            return;
        }
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("carview_search:".concat(resolvedQuery))
                .setTitle(resolvedQuery)
                .setSubtitle(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.search))
                .build();
        result.sendResult(Collections.singletonList(
                new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent ends the command with START_NOT_STICKY, so the system does not restart the
        // service with it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // STOP is handled even while inactive, and it stops the whole service.
        if ("com.nghien.carviewapp.duodirect.auto.action.STOP".equals(action)) {
            stopPlayback(true);
            return START_NOT_STICKY;
        }
        if (!serviceActive) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        // Notification buttons arrive as intents; route them through the session's
        // transport controls, other intents are treated as media button intents.
        if ("com.nghien.carviewapp.duodirect.auto.action.PREVIOUS".equals(action)) {
            mediaSession.getController().getTransportControls().skipToPrevious();
        } else if ("com.nghien.carviewapp.duodirect.auto.action.NEXT".equals(action)) {
            mediaSession.getController().getTransportControls().skipToNext();
        } else if ("com.nghien.carviewapp.duodirect.auto.action.PLAY".equals(action)) {
            mediaSession.getController().getTransportControls().play();
        } else if ("com.nghien.carviewapp.duodirect.auto.action.PAUSE".equals(action)) {
            mediaSession.getController().getTransportControls().pause();
        } else {
            // Anything else is treated as a media button intent. This branch returns without
            // stopSelfResult, so the service keeps running.
            MediaButtonReceiver.handleIntent(mediaSession, intent);
            return START_NOT_STICKY;
        }
        // stopSelfResult stops the service only if this is the most recent start request.
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Runs the pause task shortly after the task is removed.
        if (playing) {
            // Removing first keeps a single pause queued; it runs 1200 ms later on the main
            // handler.
            handler.removeCallbacks(pauseTask);
            handler.postDelayed(pauseTask,
                    1200L);
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returns the session artwork: the app icon without a speed source, otherwise a
     * speed-limit / current-speed widget (cached until its inputs change).
     */
    public final Bitmap buildIcon(RouteInfo2 speedView) {
        if (speedView == null) {
            // Drawn once at the system's large-icon size; Math.max(1, …) keeps a zero dimension
            // from failing createBitmap.
            Bitmap cached = defaultIcon;
            if (cached != null) {
                return cached;
            }
            Drawable drawable = getDrawable(com.nghien.carviewapp.duodirect.auto.R.drawable.carview_aa);
            if (drawable == null) {
                return null;
            }
            int width = Math.max(1, getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width));
            int height = Math.max(1, getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
            Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            defaultIcon = icon;
            return icon;
        }
        boolean showCamera = speedView.showCamera;
        String sourceTitle = speedView.title;
        int speedLimit = speedView.speedLimit;
        int currentSpeed = speedView.currentSpeed;
        String nextCameraText = speedView.nextCameraText;
        String cameraText = speedView.cameraText;
        // A ready-made snapshot is returned as is and is not cached here.
        Bitmap vietmap = vietmapIcon();
        if (vietmap != null) {
            return vietmap;
        }
        boolean keepBubbles = CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_keep_bubbles_visible", false);
        boolean hideCurrentSpeed = CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_hide_current_speed", false);
        String language = CarViewPrefs.getAppLanguage(this);
        // Reused only when every drawn input is unchanged; with the current speed hidden, its
        // value is ignored. Example: 50 to 52 km/h with hiding on reuses the bitmap.
        if (cachedIcon != null && (hideCurrentSpeed || cachedCurrentSpeed == currentSpeed)
                && cachedSpeedLimit == speedLimit && cachedTitle.equals(sourceTitle)
                && cachedLanguage.equals(language) && cachedHasCamera == showCamera
                && cachedKeepBubbles == keepBubbles && cachedHideSpeed == hideCurrentSpeed
                && cachedCameraText.equals(cameraText) && cachedNextCameraText.equals(nextCameraText)) {
            return cachedIcon;
        }
        // Coordinates below use a 512 × 512 layout; the 0.5 scale maps it onto the 256 px bitmap.
        Bitmap icon = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // Drawn on a 512x512 layout scaled down to the 256px bitmap.
        canvas.scale(0.5F, 0.5F);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int topColor = Color.rgb(20, 91, 137);
        int bottomColor = Color.rgb(27, 54, 78);
        Shader.TileMode clamp = Shader.TileMode.CLAMP;
        // Diagonal gradient background, then a radial glow centred slightly left of the middle.
        paint.setShader(new LinearGradient(0.0F, 0.0F, 512.0F, 512.0F, topColor, bottomColor, clamp));
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, 512.0F, 512.0F), 54.0F, 54.0F, paint);
        paint.setShader(null);
        int[] glowColors = {Color.argb(95, 43, 181, 255), Color.argb(35, 29, 128, 225), 0};
        paint.setShader(new RadialGradient(215.0F, 245.0F, 245.0F, glowColors, new float[]{0.0F, 0.58F, 1.0F}, clamp));
        canvas.drawCircle(215.0F, 245.0F, 245.0F, paint);
        paint.setShader(null);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Paint.Align left = Paint.Align.LEFT;
        paint.setTextAlign(left);
        Paint.Style fill = Paint.Style.FILL;
        paint.setStyle(fill);
        paint.setColor(Color.argb(175, 23, 38, 52));
        // Source-title pill along the top: translucent fill, thin outline, dot, then the source
        // title.
        canvas.drawRoundRect(new RectF(168.0F, 7.0F, 344.0F, 45.0F), 19.0F, 19.0F, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F);
        paint.setColor(Color.argb(110, 104, 202, 255));
        canvas.drawRoundRect(new RectF(168.0F, 7.0F, 344.0F, 45.0F), 19.0F, 19.0F, paint);
        paint.setStyle(fill);
        paint.setColor(Color.rgb(54, 204, 255));
        canvas.drawCircle(188.0F, 26.0F, 6.0F, paint);
        paint.setTextSize(17.0F);
        paint.setColor(Color.rgb(225, 241, 250));
        canvas.drawText(sourceTitle, 204.0F, 32.0F, paint);
        // Two bubbles, the limit at x 170 and the current speed at x 342, or one limit bubble
        // centred at x 256 when the current speed is hidden.
        float limitX = hideCurrentSpeed ? 256.0F : 170.0F;
        // The bubbles sit lower when they are kept visible and are shrunk there to 0.72 about
        // their own centre; otherwise they sit at y 145, leaving the lower half free for the
        // camera strip.
        float centerY = keepBubbles ? 250.0F : 145.0F;
        float outerRadius;
        if (hideCurrentSpeed) {
            outerRadius = keepBubbles ? 100.0F : 94.0F;
        } else {
            outerRadius = 72.0F;
        }
        // The white face is 10 units inside the outer ring when only the limit is drawn, and 63 of
        // 72 otherwise.
        float innerRadius = hideCurrentSpeed ? outerRadius - 10.0F : 63.0F;
        int save = canvas.save();
        if (keepBubbles) {
            canvas.scale(0.72F, 0.72F, 256.0F, centerY);
        }
        paint.setColor(Color.argb(105, 0, 0, 0));
        float shadowY = centerY + 7.0F;
        float shadowRadius = outerRadius + 3.0F;
        // Shadows are offset 4 right and 7 down, 3 units larger than the bubble.
        canvas.drawCircle(limitX + 4.0F, shadowY, shadowRadius, paint);
        if (!hideCurrentSpeed) {
            canvas.drawCircle(346.0F, shadowY, shadowRadius, paint);
        }
        paint.setColor(Color.rgb(218, 48, 62));
        canvas.drawCircle(limitX, centerY, outerRadius, paint);
        if (!hideCurrentSpeed) {
            paint.setColor(Color.rgb(42, 130, 207));
            canvas.drawCircle(342.0F, centerY, outerRadius, paint);
        }
        paint.setColor(Color.rgb(252, 253, 254));
        canvas.drawCircle(limitX, centerY, innerRadius, paint);
        if (!hideCurrentSpeed) {
            canvas.drawCircle(342.0F, centerY, innerRadius, paint);
        }
        String limitLabel = AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.media_speed_limit_label);
        drawFittedText(canvas, paint, limitLabel, limitX, centerY - (hideCurrentSpeed ? 51.0F : 36.0F),
                hideCurrentSpeed ? 22.0F : 18.0F, hideCurrentSpeed ? 120.0F : 86.0F, Color.rgb(150, 28, 40));
        if (!hideCurrentSpeed) {
            drawFittedText(canvas, paint,
                    AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.media_speed_current_label),
                    342.0F, centerY - 36.0F, 18.0F, 86.0F, Color.rgb(20, 77, 130));
        }
        String cameraLabel = "--";
        // A limit of 0 or less shows "--". Three-digit values use size 58 instead of 68 so they
        // fit the face.
        String limitText = speedLimit > 0 ? String.valueOf(speedLimit) : "--";
        float valueY = centerY + 2.0F;
        drawFittedText(canvas, paint, limitText, limitX, valueY,
                hideCurrentSpeed ? 92.0F : speedLimit >= 100 ? 58.0F : 68.0F, hideCurrentSpeed ? 142.0F : 104.0F,
                Color.rgb(13, 22, 30));
        if (!hideCurrentSpeed) {
            // The current speed shows "--" only when negative, so 0 is drawn as "0".
            drawFittedText(canvas, paint, currentSpeed >= 0 ? String.valueOf(currentSpeed) : "--", 342.0F, valueY,
                    currentSpeed >= 100 ? 58.0F : 68.0F, 104.0F, Color.rgb(13, 22, 30));
        }
        drawFittedText(canvas, paint, "km/h", limitX, centerY + (hideCurrentSpeed ? 62.0F : 44.0F),
                hideCurrentSpeed ? 21.0F : 18.0F, 76.0F, Color.rgb(48, 60, 72));
        if (!hideCurrentSpeed) {
            drawFittedText(canvas, paint, "km/h", 342.0F, centerY + 44.0F, 18.0F, 76.0F, Color.rgb(48, 60, 72));
        }
        // Restores from before the bubble scaling, so the camera strip is not shrunk with the
        // bubbles.
        canvas.restoreToCount(save);
        if (showCamera) {
            int cameraSave = canvas.save();
            // The strip spans y 232–275 in the layout; it moves up 160 above the kept bubbles, or
            // down 24 under a single large bubble.
            if (keepBubbles) {
                canvas.translate(0.0F, -160.0F);
            } else if (hideCurrentSpeed) {
                canvas.translate(0.0F, 24.0F);
            }
            // The current camera text is preferred over the next one, and "--" is shown when both
            // are empty.
            if (!cameraText.isEmpty()) {
                cameraLabel = cameraText;
            } else if (!nextCameraText.isEmpty()) {
                cameraLabel = nextCameraText;
            }
            paint.setColor(Color.argb(215, 15, 27, 38));
            canvas.drawRoundRect(new RectF(128.0F, 232.0F, 384.0F, 275.0F), 22.0F, 22.0F, paint);
            paint.setColor(Color.rgb(255, 190, 58));
            canvas.drawRoundRect(new RectF(148.0F, 243.0F, 181.0F, 267.0F), 6.0F, 6.0F, paint);
            canvas.drawRoundRect(new RectF(155.0F, 237.0F, 168.0F, 246.0F), 4.0F, 4.0F, paint);
            paint.setColor(Color.rgb(24, 38, 49));
            canvas.drawCircle(165.0F, 255.0F, 7.0F, paint);
            paint.setTextAlign(left);
            paint.setTextSize(18.0F);
            paint.setColor(Color.rgb(255, 199, 84));
            canvas.drawText("CAMERA", 196.0F, 261.0F, paint);
            paint.setTextSize(20.0F);
            paint.setColor(Color.WHITE);
            canvas.drawText(cameraLabel, 278.0F, 261.0F, paint);
            // "+1" shows that a further camera follows the one displayed.
            if (!cameraText.isEmpty() && !nextCameraText.isEmpty()) {
                paint.setTextSize(16.0F);
                paint.setColor(Color.rgb(255, 199, 84));
                canvas.drawText("+1", 348.0F, 261.0F, paint);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.restoreToCount(cameraSave);
        }
        // Every input is stored with the bitmap so the next call can reuse it.
        cachedIcon = icon;
        cachedCurrentSpeed = currentSpeed;
        cachedSpeedLimit = speedLimit;
        cachedCameraText = cameraText;
        cachedNextCameraText = nextCameraText;
        cachedTitle = sourceTitle;
        cachedLanguage = language;
        cachedHasCamera = showCamera;
        cachedKeepBubbles = keepBubbles;
        cachedHideSpeed = hideCurrentSpeed;
        return icon;
    }

    /**
     * Detaches all players: pauses the background player, releases the web player
     * and publishes the paused state.
     */
    public final void detachPlayers() {
        // The transition is marked first, because markTransition clears suppressed; setting
        // suppressed after it keeps it true, so the next accepted player is resumed.
        markTransition();
        suppressed = true;
        pendingPlayerRef.clear();
        handler.removeCallbacks(stopTask);
        cancelKeyPress(prevKey);
        cancelKeyPress(nextKey);
        playbackActive = false;
        LifecycleHook current = playingPlayerRef.get();
        LifecycleHook previous = previousPlayerRef.get();
        if (current != null) current.setActive(false);
        if (previous != null && previous != current) previous.setActive(false);
        playingPlayerRef.clear();
        previousPlayerRef.clear();
        fallbackRef.clear();
        LifecycleHook background = backgroundPlayerRef.get();
        if (background != null) {
            background.pause();
            background.setBackground(false);
        }
        // The background player, possibly null, becomes the active one again.
        activePlayerRef = new WeakReference<>(background);
        releaseWebPlayback();
        playing = false;
        pendingQuery = null;
        resetRequestState();
        savePlaying();
        updateSession();
    }

    /** Ends a voice search; with submit, a non-blank transcript is played as a search on the player. */
    public final void finishVoiceSearch(LifecycleHook player, boolean submit, String transcript) {
        // Only a non-blank transcript, with a player present, is passed on trimmed to the
        // callback's search playback.
        if (submit && player != null && transcript != null && !transcript.trim().isEmpty()) {
            mediaCallback.playSearchResult(transcript.trim());
        }
    }

    /**
     * Runs the single-click action of the key.
     */
    public final void performKeyAction(int keyCode) {
        performAction(getKeyAction(keyCode, 0));
    }

    /**
     * Runs a configured media-key action; "none" does nothing.
     */
    public final void performAction(String action) {
        if ("none".equals(action)) {
            return;
        }
        if ("voice_search".equals(action)) {
            // With voice control off, the voice action does nothing.
            if (!CarViewPrefs.isVoiceControlEnabled(this)) {
                return;
            }
            boolean assistant = CarViewPrefs.isVoiceAssistantEnabled(this);
            // With the assistant enabled, the dashboard's visible voice button is tried first,
            // then the launcher's floating button; either one handles the request and returns.
            if (assistant) {
                if (DashboardController.isAvailable()) {
                    DashboardController dashboard = (DashboardController) DashboardController.instance.get();
                    dashboard.prepareInput();
                    View voiceButton = dashboard.voiceButton;
                    if (voiceButton != null && voiceButton.getVisibility() == View.VISIBLE) {
                        dashboard.voiceButton.performClick();
                        return;
                    }
                }
                DuoLauncherLayout launcher = DuoLauncherLayout.currentInstance.get();
                if (DuoLauncherLayout.isLauncherVisible()
                        && CarViewPrefs.isVoiceAssistantEnabled(launcher.getContext())
                        && CarViewPrefs.isVoiceControlEnabled(launcher.getContext())) {
                    launcher.updateCarTools();
                    View button = launcher.floatingButton;
                    if (button != null) {
                        button.performClick();
                        return;
                    }
                }
            }
            // When there is no active player, or it is not ready for the chosen voice mode,
            // MainActivity is started with the voice action. A failure to start it is swallowed,
            // so a key press never throws here.
            LifecycleHook target = activePlayerRef.get();
            if (target == null || (assistant
                    ? !target.isVoiceReady()
                    : !target.isVoiceSearchAvailable())) {
                try {
                    getApplicationContext().startActivity(new Intent(this, MainActivity.class)
                            .setAction("com.garlalio.youtube.START_VOICE")
                            .putExtra("carview_assistant", assistant)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } catch (RuntimeException ignored) {
                }
            }
            return;
        }
        // This may create the web player on first use.
        LifecycleHook player = currentPlayer();
        // "next" goes through requestPlayback even with a null player, so that case is recorded
        // and the 10 s guard applies.
        if ("next".equals(action)) {
            requestPlayback(player, false, null);
            return;
        }
        if (player == null) {
            return;
        }
        switch (action) {
            case "previous":
                player.previous();
                return;
            // Rewind and fast forward move 20 s from the last known position.
            case "rewind":
                seekBy(-20000L);
                return;
            case "fast_forward":
                seekBy(20000L);
                return;
            case "voice_search":
                player.isVoiceSearchAvailable();
                return;
            default:
                break;
        }
    }

    public final void seekBy(long deltaMs) {
        LifecycleHook player = currentPlayer();
        if (player == null) return;
        // The target is capped 1 s before the end, with no cap when the duration is unknown or 1 s
        // or less. Example: at 290000 of 300000, +20000 lands on 299000; at 5000, −20000 lands on
        // 0.
        long max = duration > 1000L ? duration - 1000L : Long.MAX_VALUE;
        long target = Math.max(0L, Math.min(savedPosition + deltaMs, max));
        player.seekTo(target);
        // Stored at once, before the player reports, so the published position follows the seek
        // straight away.
        savedPosition = target;
        updateSession();
    }

    /**
     * Stops playback: pauses the player, releases the web player, marks the session
     * stopped and removes the notification.
     */
    public final void stopPlayback(boolean stopService) {
        // stopped is set first so later calls, including the keep-alive check, already see the
        // stop.
        stopped = true;
        markTransition();
        handler.removeCallbacks(pauseTask);
        LifecycleHook player = activePlayerRef.get();
        if (player != null) player.pause();
        releaseWebPlayback();

        playing = false;
        pendingQuery = null;
        resetRequestState();
        savePlaying();
        // STOPPED is published directly at position 0, without updateSession, so no metadata or
        // notification is rebuilt.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(85879L)
                .setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0f,
                        SystemClock.elapsedRealtime())
                .build());
        updateAudioKeepAlive(false);
        mediaSession.setActive(false);
        // The foreground state ends and notification 2001 is removed as well, in case it was
        // posted without foreground.
        stopForeground(STOP_FOREGROUND_REMOVE);
        getSystemService(NotificationManager.class).cancel(2001);
        if (stopService) {
            stopSelf();
        }
    }

    /**
     * Persists the current playing state.
     */
    public final void savePlaying() {
        // Written asynchronously with apply(); onCreate reads this key back.
        getSharedPreferences("carview_browser", MODE_PRIVATE).edit()
                .putBoolean("last_playing", playing).apply();
    }

    /**
     * Publishes metadata, playback state and the notification to the media session.
     */
    public final void updateSession() {
        // Keep-alive audio is refreshed on every publish (and released unless playing), because
        // playing, stopped and transition state may have changed.
        updateAudioKeepAlive(true);

        // Stopped: only the STOPPED state is published, the notification is removed, and the
        // snapshot is recorded so applyPlaybackUpdate has a baseline for its change checks.
        if (stopped) {
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setActions(85879L)
                    .setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0f,
                            SystemClock.elapsedRealtime())
                    .build());
            stateRecorded = true;
            stateTime = SystemClock.elapsedRealtime();
            statePosition = savedPosition;
            stateWasPlaying = playing;
            stopForeground(STOP_FOREGROUND_REMOVE);
            getSystemService(NotificationManager.class).cancel(2001);
            return;
        }

        mediaSession.setActive(true);
        RouteInfo2 speedView = currentSpeedInfo();
        Bitmap customArt = buildIcon(speedView);
        // With a speed source the title shows the speed; the video title moves to the
        // artist line unless the user hides it.
        String headline;
        // The snapshot case shows only the source title, because the artwork already shows the
        // speeds.
        if (speedView != null) {
            if (vietmapIcon() != null) {
                headline = speedView.title;
            } else {
                int speedLimit = speedView.speedLimit;
                headline = AndroidUtil.getLocalizedFormat(this, com.nghien.carviewapp.duodirect.auto.R.string.media_speed_dashboard,
                        speedLimit > 0 ? String.valueOf(speedLimit) : "--");
            }
        } else {
            headline = title;
        }
        // The video title is dropped only when a speed source is active and the user hides it.
        boolean suppressTrackTitle = speedView != null
                && CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_hide_song_title", false);
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, headline)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "carview_current")
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        if (!suppressTrackTitle) {
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                    speedView != null ? title : "CarView AA \u2022 YouTube");
        }
        if (customArt != null) {
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, customArt)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, customArt);
        }
        mediaSession.setMetadata(metadata.build());
        // The position comes with elapsedRealtime as update time and speed 1 or 0, so clients can
        // extrapolate the position while playing.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(85879L)
                .setState(playing
                                ? PlaybackStateCompat.STATE_PLAYING
                                : PlaybackStateCompat.STATE_PAUSED,
                        savedPosition,
                        playing ? 1f : 0f,
                        SystemClock.elapsedRealtime())
                .build());
        // While playing, the service is foreground with the notification. When paused the
        // notification is posted normally and detached, so it stays visible while the service
        // leaves foreground.
        if (playing) {
            startForeground(2001, buildNotification());
        } else {
            getSystemService(NotificationManager.class).notify(2001, buildNotification());
            stopForeground(STOP_FOREGROUND_DETACH);
        }

        // Records what was just published, for the 15 s and 5 s checks in applyPlaybackUpdate.
        stateRecorded = true;
        stateTime = SystemClock.elapsedRealtime();
        statePosition = savedPosition;
        stateWasPlaying = playing;
    }

    /**
     * Opens the 1.5 s window that applyPlaybackUpdate uses, clears the resume flags, and cancels a
     * queued pause, which the caller is now doing itself.
     */
    public final void markTransition() {
        suppressed = false;
        handoffPending = false;
        transitionPending = true;
        transitionTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(pauseTask);
    }

    /**
     * Clears both the long-press and the double-tap timers with all flags, so no queued key action
     * fires later.
     */
    public final void cancelKeyPress(KeyPressState state) {
        LongPressRunnable longPressTask = state.longPressTask;
        Handler handler = this.handler;
        handler.removeCallbacks(longPressTask);
        state.pressStart = 0L;
        state.pressed = false;
        state.longPressed = false;
        handler.removeCallbacks(state.doubleTapTask);
        state.awaitingSecondTap = false;
        state.secondTap = false;
        state.lastTapTime = 0L;
    }

    /** Schedules a refresh at least 150 ms from now and 2 s after the last one. */
    public final void scheduleRefresh() {
        long now = SystemClock.elapsedRealtime();
        // Example: last refresh 500 ms ago gives due = now + 1500; 3 s ago gives now + 150, the
        // minimum.
        long due = Math.max(150L, Math.max(0L, 2000L - (now - lastRefreshTime))) + now;
        // A refresh already due no later than this one is kept; a later one is replaced by this
        // earlier time.
        if (nextRefreshAt > 0L && nextRefreshAt <= due) return;
        handler.removeCallbacks(refreshTask);
        nextRefreshAt = due;
        handler.postDelayed(refreshTask, due - now);
    }
}
