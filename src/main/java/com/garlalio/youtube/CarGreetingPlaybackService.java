package com.garlalio.youtube;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.GreetingAudioPlayer;
import com.garlalio.internal.Occasion;
import com.garlalio.internal.PlaybackRequest;
import com.garlalio.internal.PrefsChangeRouter;
import com.garlalio.internal.TaskDispatcher;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays car greetings one at a time: spoken texts queued in requests (by id) and the arrival or
 * departure greeting that play() asks for. current is the request playing; finishing it records
 * lastPlaybackTime and moves on, and the service stops when nothing is left.
 */
public final class CarGreetingPlaybackService extends Service {
    public static final String EXTRA_OCCASION = "occasion";
    public static final String ACTION_STOP = "com.garlalio.youtube.action.STOP_GREETING";
    public static final HashMap<Long, PlaybackRequest> requests = new HashMap<>();
    public static long lastId;
    public static long lastPlaybackTime;
    public static PlaybackRequest current;
    public GreetingAudioPlayer player;
    public PrefsChangeRouter prefsListener;

    /** Starts the greeting of the occasion, or stops the one playing. */
    public static void play(Context context, Occasion occasion) {
        Intent intent = new Intent(context, CarGreetingPlaybackService.class);
        if (isPlaying()) {
            intent.setAction(ACTION_STOP);
        } else {
            intent.putExtra(EXTRA_OCCASION, occasion.name());
        }
        context.startService(intent);
    }

    public static boolean isPlaying() {
        return current != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new GreetingAudioPlayer(this);
        prefsListener = new PrefsChangeRouter(this, 1);
        CarViewPrefs.getCarviewPreferences(this).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            shutDown();
            return START_NOT_STICKY;
        }
        String occasion = intent == null ? null : intent.getStringExtra(EXTRA_OCCASION);
        if (occasion != null) {
            // A greeting asked for by hand replaces whatever plays.
            PlaybackRequest previous = current;
            current = null;
            player.stopPlayback();
            if (previous != null) previous.finish();
            PlaybackRequest request = new PlaybackRequest(occasion, null, null);
            request.played = true;
            current = request;
            player.playGreeting(Occasion.valueOf(occasion), new TaskDispatcher(5, this, request));
        } else {
            playNext();
        }
        return START_NOT_STICKY;
    }

    /** Plays the oldest queued text that has not played yet, or stops the service. */
    public final void playNext() {
        if (current != null) return;
        PlaybackRequest next = null;
        for (PlaybackRequest request : requests.values()) {
            if (!request.played && !request.finished && (next == null || request.id < next.id)) next = request;
        }
        if (next == null) {
            stopSelf();
            return;
        }
        next.played = true;
        current = next;
        player.startPlayback(next.label, next.message, true, null, R.raw.car_greeting_welcome, false,
                new TaskDispatcher(5, this, next));
    }

    public final void finishPlayback() {
        PlaybackRequest request = current;
        lastPlaybackTime = SystemClock.elapsedRealtime();
        current = null;
        if (request != null) request.finish();
        playNext();
    }

    /** Stops the playing greeting, ends every queued request and stops the service. */
    public final void shutDown() {
        player.stopPlayback();
        for (PlaybackRequest request : new ArrayList<>(requests.values())) request.finish();
        if (current != null) current.finish();
        current = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        CarViewPrefs.getCarviewPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsListener);
        player.release();
        for (PlaybackRequest request : new ArrayList<>(requests.values())) request.finish();
        current = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
