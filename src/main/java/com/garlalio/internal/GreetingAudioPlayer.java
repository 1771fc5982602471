/*
 * Plays a greeting for an occasion, either as synthesized speech or as an audio clip, using a
 * MediaPlayer, a TTS helper, a cache and audio focus. playGreeting reads preferences to pick
 * speech text or a chosen MP3 entry and passes it to startPlayback. startPlayback stops earlier
 * playback, claims the static current-instance slot, then either synthesizes text or registers a
 * playback task. prepareAndPlay builds the MediaPlayer. Each stopPlayback increments a generation
 * counter, and asynchronous steps carry the token they captured, so prepareAndPlay returns early
 * on a mismatch. Status goes out through stateListener and the state resource id, and release
 * leaves the instance unable to start again.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.garlalio.youtube.VoiceController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class GreetingAudioPlayer {
    /**
     * Weak reference to the instance that last started playback. startPlayback stops a different
     * previous instance so a new start silences the other, and stopPlayback clears the reference
     * only when it points at this instance.
     */
    public static WeakReference<GreetingAudioPlayer> currentInstance = new WeakReference<>(null);
    public final Context appContext;
    public Runnable completionCallback;
    public final GreetingCache greetingCache;
    /**
     * Raw resource id used as the fallback clip; startPlayback overwrites it. Only the welcome
     * clip value lets the cached greeting file on disk be used.
     */
    public int greetingRes;
    public final AudioManager audioManager;
    /**
     * Set on each startPlayback call: the MP3 path passes true and the speech path passes false.
     */
    public boolean interruptible;
    public MediaPlayer mediaPlayer;
    public final Handler mainHandler;
    /**
     * Increments on every stopPlayback. Async work captures it as a token and is ignored once the
     * token no longer matches.
     */
    public long generation;
    public VolumeFadeTask pendingTimeout;
    public AudioFocusRequest focusRequest;
    public MediaPlayer secondaryPlayer;
    public Consumer stateListener;
    /**
     * String resource id of the last status or failure message; startPlayback resets it to 0.
     */
    public int state;
    public final GreetingTts ttsHelper;
    /**
     * True while this instance is registered with WakeRegistry, so stopPlayback unregisters it
     * only once.
     */
    public boolean playbackPending;
    public boolean released;
    public final LongPressRunnable stopTask;

    public GreetingAudioPlayer(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.greetingRes = R.raw.car_greeting_welcome;
        this.stateListener = new RefreshListener(0);
        this.appContext = context.getApplicationContext();
        this.ttsHelper = new GreetingTts(context);
        this.greetingCache = new GreetingCache(context);
        // Kept as one instance so stopPlayback can remove it from mainHandler by identity.
        this.stopTask = new LongPressRunnable(this, 10);
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The released flag is set before stopPlayback, so startPlayback and prepareAndPlay return
     * early from then on; the cache and TTS helper are torn down afterwards.
     */
    public final void release() {
        this.released = true;
        stopPlayback();
        this.greetingCache.release();
        this.ttsHelper.close();
    }

    /**
     * Records a status message and then ends playback. Because stopPlayback posts the saved
     * completion callback, callers set completionCallback just before this call so the callback
     * still runs on a failure.
     */
    public final void setState(int resId) {
        this.state = resId;
        stopPlayback();
    }

    public final void playGreeting(Occasion occasion, Runnable onComplete) {
        String sanitizedCustomGreeting;

        ExecutorService executor = GreetingMp3Store.executor;

        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(this.appContext);
        // The key is "greeting_mode_" plus key. It defaults to true only for DEPARTURE, so
        // other occasions default to MP3 mode.
        boolean isDefaultMode = prefs.getBoolean("greeting_mode_".concat(occasion.key), occasion == Occasion.DEPARTURE);

        if (isDefaultMode) {
            // Logic for Default (TTS) Mode
            if (occasion == Occasion.ARRIVAL) {
                sanitizedCustomGreeting = GreetingController.buildGreeting(this.appContext);
            } else {
                SharedPreferences appSettings = CarViewPrefs.getCarviewPreferences(this.appContext);
                // If the saved text sanitizes to empty, the fallback is the cached record's brand
                // field, and if there is no cached record, the occasion's localized title.
                sanitizedCustomGreeting = GreetingController.sanitize(appSettings.getString(occasion.prefKey, ""));

                if (sanitizedCustomGreeting.isEmpty()) {
                    SessionRecord cache = GreetingUtils.loadCachedGreeting(this.appContext, occasion);
                    if (cache != null) {
                        sanitizedCustomGreeting = cache.brand;
                    } else {
                        sanitizedCustomGreeting = AndroidUtil.getLocalizedString(this.appContext, occasion.titleResId);
                    }
                }
            }
            // Speech path: no file, the welcome clip as fallback resource, and not interruptible.
            startPlayback(sanitizedCustomGreeting, CarViewPrefs.getLocaleTag(this.appContext), true, null, R.raw.car_greeting_welcome, false, onComplete);
        } else {
            // Logic for MP3 Mode
            GreetingEntry entry = GreetingMp3Store.selectedEntry(this.appContext, occasion);
            // With no selected entry, the callback is stored after stopPlayback and before
            // setState. setState's own stopPlayback then posts it, and the state shows the
            // choose-first message.
            if (entry == null) {
                this.stopPlayback();
                this.completionCallback = onComplete;
                this.setState(R.string.greeting_mp3_choose_first);
                return;
            }

            File entryFile = null;
            // Only entries without a bundled resource id are looked for on disk. The file is used
            // only if its length equals the recorded byte count, so an entry recorded at 120000
            // bytes with a 119000-byte file gives a null file.
            if (entry.resource == 0) {
                File file = GreetingMp3Store.fileFor(this.appContext, entry);
                if (entry.resource == 0) {
                    boolean isValidFile = file.isFile() && file.length() == entry.bytes;
                    if (isValidFile) {
                        entryFile = GreetingMp3Store.fileFor(this.appContext, entry);
                    }
                }
            }

            // Pre-departure checks
            if (occasion == Occasion.DEPARTURE && entryFile == null) {
                // Reset states for MP3 failure
                this.stopPlayback();
                // DEPARTURE needs a valid file and fails here. Other occasions go on with a null
                // file and fall back to the arrival clip.
                this.completionCallback = onComplete;
                this.setState(R.string.greeting_mp3_choose_first);
                return;
            }

            // Start MP3 playback
            startPlayback(
                    "",
                    CarViewPrefs.getLocaleTag(this.appContext),
                    false,
                    entryFile,
                    R.raw.car_greeting_arrival_clip,
                    true,
                    onComplete
            );
        }
    }

    /**
     * Does nothing if a newer playback started or the player was released. Otherwise it prepares a
     * player from the file, or from the fallback raw resource opened through a localized context,
     * and the prepared, completion and error listeners all get the same token and callback.
     */
    public final void prepareAndPlay(File file, int fallbackResId, long expectedGeneration, Runnable onComplete) {
        if (expectedGeneration != this.generation) return;
        if (this.released) return;

        // Initialize MediaPlayer
        MediaPlayer player = new MediaPlayer();
        // Stored before setup so stopPlayback can release it while it is still preparing, and so
        // the catch block can release it.
        this.mediaPlayer = player;

        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            player.setAudioAttributes(audioAttributes);

            if (file != null) {
                player.setDataSource(file.getAbsolutePath());
            } else {
                Context localizedContext = AndroidUtil.localizedContext(this.appContext);
                // The descriptor is closed on both success and failure. A close error during a
                // failure is added as suppressed, so the original error is not hidden.
                AssetFileDescriptor afd = localizedContext.getResources().openRawResourceFd(fallbackResId);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } catch (Throwable throwable) {
                    try {
                        afd.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                afd.close();
            }

            player.setOnPreparedListener(new PreparedListener(this, expectedGeneration, onComplete));
            player.setOnCompletionListener(new CompletionListener2(this, expectedGeneration, onComplete));
            player.setOnErrorListener(new MediaPlayerErrorListener(this, expectedGeneration, onComplete));
            player.prepareAsync();
        } catch (Exception exception) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.setState(R.string.car_greeting_play_failed);
        }
    }

    public final void releaseSecondary() {
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
    }

    /**
     * brand is the text to speak (empty on the MP3 path), language is a locale tag, and file is a
     * chosen clip or null. The opening stopPlayback increments the generation, so genToken
     * captured below identifies this request alone.
     */
    public final void startPlayback(String brand, String language, boolean isDefaultTts, File file, int fallbackResId, boolean isInterruptible, Runnable onComplete) {
        this.stopPlayback();
        if (this.released) return;

        this.interruptible = isInterruptible;

        this.greetingRes = fallbackResId;

        GreetingAudioPlayer previous = currentInstance.get();
        if (previous != null) {
            if (previous != this) {
                previous.stopPlayback();
            }
        }

        currentInstance = new WeakReference<>(this);
        this.completionCallback = onComplete;
        // Clears any earlier status before PREPARING is announced.
        this.state = 0;
        this.stateListener.accept(PlaybackState.PREPARING);

        // Check Audio Manager State
        AudioManager am = this.audioManager;
        // Playback goes ahead only when an audio manager exists, it is in normal mode rather than
        // a call or ringtone mode, and no active, undestroyed voice controller is listening. Every
        // other case ends in the busy state.
        if (am != null) {
            if (am.getMode() == AudioManager.MODE_NORMAL) {
                VoiceController voiceController = (VoiceController) VoiceController.activeInstance.get();
                if (voiceController != null) {
                    if (voiceController.listening) {
                        if (!voiceController.destroyed) {
                            this.setState(R.string.car_greeting_audio_busy);
                            return;
                        }
                    }
                }

                long genToken = this.generation;

                // Three routes: an explicit file goes to a registered playback task, speech text
                // goes to the TTS helper with a callback, and anything else registers a task with
                // the cached greeting file or null.
                if (file != null) {
                    this.playbackPending = true;
                    WakeRegistry.register(new GreetingPlaybackTask(this, genToken, brand, language, file, onComplete), this);
                } else if (isDefaultTts) {
                    TtsCallback ttsCallback = new TtsCallback(this, genToken, brand, language, onComplete);
                    this.ttsHelper.synthesize(brand, language, ttsCallback);
                } else {
                    File cachedGreetingFile = null;
                    // The cached file in the app files directory is used only for the welcome
                    // fallback, and only when it exists and is not empty.
                    if (this.greetingRes == R.raw.car_greeting_welcome) {
                        Context ctx = this.appContext;
                        File cache = new File(ctx.getApplicationContext().getFilesDir(), "car_greeting.audio");
                        if (cache.isFile() && cache.length() > 0) {
                            cachedGreetingFile = new File(ctx.getApplicationContext().getFilesDir(), "car_greeting.audio");
                        }
                    }

                    this.playbackPending = true;
                    WakeRegistry.register(new GreetingPlaybackTask(this, genToken, brand, language, cachedGreetingFile, onComplete), this);
                }
                return;
            }
        }
        this.setState(R.string.car_greeting_audio_busy);
    }

    /**
     * Shared teardown for the start, failure and release paths. It takes the completion callback
     * first so this path cannot run it twice, and it increments both generations to cancel pending
     * async work. It then cancels handler tasks, shuts down TTS and deletes its temp file,
     * releases both players and audio focus, clears the current slot and the WakeRegistry
     * registration, and reports IDLE.
     */
    public final void stopPlayback() {
        Runnable callback = this.completionCallback;
        this.completionCallback = null;
        this.generation++;

        VolumeFadeTask timeout = this.pendingTimeout;
        if (timeout != null) {
            this.mainHandler.removeCallbacks(timeout);
        }
        this.pendingTimeout = null;
        this.mainHandler.removeCallbacks(this.stopTask);

        // Cancels the TTS helper's pending synthesis and its timeout, separately from this class's
        // generation.
        this.ttsHelper.generation++;
        this.ttsHelper.callback = null;
        this.ttsHelper.handler.removeCallbacks(this.ttsHelper.timeoutRunnable);

        TextToSpeech tts = this.ttsHelper.engine;
        if (tts != null) {
            try {
                // Shutdown errors are swallowed so the rest of the teardown still runs.
                tts.shutdown();
            } catch (RuntimeException ignored) {
            }
            this.ttsHelper.engine = null;
        }
        File ttsFile = this.ttsHelper.tempFile;
        if (ttsFile != null) {
            ttsFile.delete();
            this.ttsHelper.tempFile = null;
        }

        this.greetingCache.cancel();
        this.releaseSecondary();

        MediaPlayer mp = this.mediaPlayer;
        if (mp != null) {
            mp.release();
            this.mediaPlayer = null;
        }

        AudioFocusRequest req = this.focusRequest;
        if (req != null) {
            try {
                AudioManager am = this.audioManager;
                if (am != null) {
                    am.abandonAudioFocusRequest(req);
                }
            } catch (RuntimeException ignored) {
            }
            this.focusRequest = null;
        }

        GreetingAudioPlayer current = currentInstance.get();
        if (current == this) {
            currentInstance.clear();
        }

        if (this.playbackPending) {
            this.playbackPending = false;
            WakeRegistry.unregister(this);
        }

        this.stateListener.accept(PlaybackState.IDLE);
        if (callback != null) {
            // Posted rather than called, so the callback runs after this method returns, on the
            // main looper.
            this.mainHandler.post(callback);
        }
    }
}
