package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * The wake-word engine shared by every Cavi bubble: one offline model listening on the "cavi-wake"
 * thread for the first ready detector, paused while any holder (a voice session, a greeting) has
 * the audio. detectors, holders and active belong to the main thread; model, recognizer and
 * listenService to the wake thread. generation moves on at every change, so stale loads give up.
 */
public final class WakeRegistry {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    public static final ArrayList<WakeWordDetector> detectors = new ArrayList<>();
    public static final Set<Object> holders = new LinkedHashSet<>();
    public static final Pattern pattern = Pattern.compile("\\b(?:hey |hi )?(?:cavi|ca vi|carview|car view)\\b", Pattern.CASE_INSENSITIVE);
    public static final Runnable refreshTask = WakeRegistry::refresh;
    public static volatile long generation;
    public static volatile boolean loading;
    public static Model model;
    public static Recognizer recognizer;
    public static MicrophoneRecorder listenService;
    public static WakeWordDetector active;

    private WakeRegistry() {
    }

    /** Drops a refresh still queued from an earlier change, so the new detector's refresh decides alone. */
    public static void prepare() {
        mainHandler.removeCallbacks(refreshTask);
    }

    public static void notifyChanged() {
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.post(refreshTask);
    }

    /** Listens for the first ready detector while nothing holds the audio; otherwise stops listening. */
    public static void refresh() {
        WakeWordDetector target = null;
        if (holders.isEmpty()) {
            for (WakeWordDetector detector : detectors) {
                if (detector.isWakeReady()) {
                    target = detector;
                    break;
                }
            }
        }
        if (target == active) {
            return;
        }
        active = target;
        long current = ++generation;
        // With no target the model stays loaded while detectors remain (forceLoad).
        executor.execute(new ModelLoadTask(target, target != null || !detectors.isEmpty(), current));
    }

    /** Stops the listening thread and frees the recognizer; runs on the wake thread. */
    public static void syncState() {
        MicrophoneRecorder service = listenService;
        listenService = null;
        if (service != null) {
            ErrorHandler thread = service.callback;
            service.callback = null;
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            service.recorder.release();
        }
        if (recognizer != null) {
            recognizer.close();
            recognizer = null;
        }
    }

    /** Takes the audio for owner; task runs on the main thread once wake listening has let go of the microphone. */
    public static void register(Runnable task, Object owner) {
        holders.add(owner);
        refresh();
        executor.execute(() -> mainHandler.post(task));
    }

    public static void unregister(Object owner) {
        if (holders.remove(owner)) {
            refresh();
        }
    }

    public static void post(Runnable task) {
        executor.execute(task);
    }

    /** A model load or the microphone failed: the detector waits for the next change before trying again. */
    public static void onFailure(long failedGeneration) {
        if (failedGeneration == generation) {
            active = null;
        }
    }

    /** The wake sensitivity chosen in the Cavi settings: 0 normal, 1 high, 2 highest, 3 low. */
    public static int modeFor(Context context) {
        int mode = CarViewPrefs.getCarviewPreferences(context).getInt("cavi_wake_sensitivity", 0);
        return mode < 0 || mode > 3 ? 0 : mode;
    }
}
