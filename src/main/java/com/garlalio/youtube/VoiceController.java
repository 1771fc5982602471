/*
 * Runs voice-command sessions on Android's SpeechRecognizer and routes the recognized text to app
 * actions. beginListening resets per-session state, pauses media and defers recognizer work to the
 * main handler; recognizer callbacks then feed partial text and input levels into speechStats,
 * which checkEndOfSpeech uses to stop listening before the recognizer's own silence detection.
 * Final text goes through handleRecognizedText to a VoiceCommandTask, and dispatchIntent sends
 * each parsed command to executeCommand, retryPrompt or speak. resetSession bumps requestId, and
 * executeCommand compares an id it captured earlier with the current one, so a reset while its
 * supplier runs drops its reply. A static weak reference lets only one controller at a time create
 * a platform recognizer, and onError may retry, use a partial transcript, switch to an on-device
 * Vietnamese model or report a message.
 */
package com.garlalio.youtube;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.garlalio.internal.ActiveGuard;
import com.garlalio.internal.AssistantController;
import com.garlalio.internal.WakeRegistry;
import com.garlalio.internal.BackgroundTask;
import com.garlalio.internal.BookmarkStore;
import com.garlalio.internal.CarCommand;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.DelayedRunnable;
import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.GreetingAudioPlayer;
import com.garlalio.internal.GreetingCache;
import com.garlalio.internal.ExecutorHolder;
import com.garlalio.internal.LongPressRunnable;
import com.garlalio.internal.PlaybackActionSupplier;
import com.garlalio.internal.PrefsChangeRouter;
import com.garlalio.internal.RepostableRunnable;
import com.garlalio.internal.RequestBoundTask;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.CleanupRunnable;
import com.garlalio.internal.SpeechActionTask2;
import com.garlalio.internal.SpeechProviders;
import com.garlalio.internal.SpeechResultConsumer;
import com.garlalio.internal.StatusInfo;
import com.garlalio.internal.SupportCheckCallback;
import com.garlalio.internal.WakeSupport;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Every recognizer callback that does work first returns when idle is true, so events that arrive
 * after a result, failure or reset are dropped. All posted work runs on the main looper handler,
 * which resetSession and destroy empty completely.
 */
public final class VoiceController implements RecognitionListener {
    /**
     * The controller that last claimed recognizer creation. startRecognizer refuses to build a
     * recognizer while a different live controller is held here, and releaseSession and destroy
     * clear it only when it still points at themselves. The weak reference does not keep the
     * controller alive, so once it is collected get() returns null and another controller can
     * claim it.
     */
    public static WeakReference activeInstance = new WeakReference<>(null);
    public final Context context;
    public final AssistantController ui;
    public final Runnable onDone;
    public final boolean enabled;
    /**
     * resetSession calls removeCallbacksAndMessages(null) on this handler, so every task posted
     * before a reset, including timeouts, end checks and the tone stopper, is discarded.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * scheduleTimeout reposts this 10 seconds ahead each time speech activity is seen.
     */
    public final Runnable timeoutRunnable = new SpeechActionTask2(this, 18);
    /**
     * Posted 700 ms after onEndOfSpeech stops the recognizer. cancelRecognizer removes it.
     */
    public final Runnable endOfSpeechRunnable = new SpeechActionTask2(this, 19);
    /**
     * Shared end-of-speech state. label is the trimmed latest partial text and creationTime is
     * when that text first appeared. lastUpdateTime is the time of the last finite level reading,
     * and progress is the lowest level before speech began (NaN if none). volume is the loudest
     * level after it began. muted turns true once a level passes the voice baseline, and
     * expiryTime marks when the level first fell back below it, or -1 while voice is present.
     */
    public final StatusInfo speechStats = new StatusInfo();

    /**
     * Incremented by each resetSession. Tasks and speech completions are built with the value
     * current at posting time.
     */
    public long requestId;
    /**
     * Set only by destroy. Nothing in this class clears it.
     */
    public boolean destroyed;
    public SpeechRecognizer recognizer;
    /**
     * Holds a recognizer created by startRecognizer, or one cancelRecognizer kept after it
     * delivered results. While non-null, startRecognizer creates nothing.
     */
    public SpeechRecognizer spareRecognizer;
    /**
     * Non-null while the on-device Vietnamese model is in use. It blocks startRecognizer and makes
     * onPartialResults skip end-of-speech tracking.
     */
    public ActiveGuard localRecognizer;
    /**
     * Set by onResults before handleRecognizedText runs, and cleared by onError and resetSession.
     * It decides whether cancelRecognizer keeps the recognizer as the spare or destroys it.
     */
    public boolean gotResults;
    public VoiceCommandHandler session;
    /**
     * True from beginListening until resetSession, runAfterSpeech or a non-assistant
     * reportFailure. Calling beginListening while it is true restarts instead of starting a second
     * session.
     */
    public boolean listening;
    /**
     * A snapshot taken in beginListening. isAssistantActive rechecks the preference and foreground
     * state on every call.
     */
    public boolean assistantReady;
    /**
     * True when isYoutubeMode held at beginListening and playback was paused. resumeMedia plays
     * once and clears it.
     */
    public boolean resumeMusic;
    /**
     * The kind a follow-up answer should fill after an incomplete command. While it is set,
     * onResults skips alternative selection and the listening hint asks for music or an address.
     */
    public CarCommand targetType;
    public GreetingCache tts;
    /**
     * Starts true, so no callback is handled before the first beginListening. handleRecognizedText
     * and reportFailure set it before doing anything else, so reportFailure reports at most once
     * per listen.
     */
    public boolean idle = true;
    /**
     * Set once per listen by onEndOfSpeech. It blocks that method from running twice and stops
     * later partial, level and beginning-of-speech events.
     */
    public boolean speechEnded;
    public String lastPartial;
    public String languageTag;
    /**
     * listenStartTime is taken in resetState. speechStartTime is 0 until onReadyForSpeech, and
     * onError uses that 0 to tell errors raised before the recognizer became ready.
     */
    public long listenStartTime;
    public long lastEventTime;
    public long speechStartTime;
    public ToneGenerator tone;
    /**
     * checkEndOfSpeech posts this again every 100 ms while speech is still in progress.
     */
    public final Runnable endCheck = new SpeechActionTask2(this, 14);
    /**
     * Posted 250 ms after the ready tone starts. stopTone removes it.
     */
    public final Runnable toneStopper = new SpeechActionTask2(this, 17);
    public final Runnable idleRunnable = new SpeechActionTask2(this, 20);
    /**
     * Registered in the constructor and unregistered in destroy. Without destroy it stays
     * registered on the preferences.
     */
    public final PrefsChangeRouter prefListener = new PrefsChangeRouter(this, 9);
    /**
     * Default app name. An incomplete command's app overwrites it in dispatchIntent.
     */
    public String appTarget = "google maps";
    /**
     * True only while executeCommand's supplier runs. restartListening is ignored meanwhile, so
     * the session cannot be reset from inside that supplier.
     */
    public boolean supplying;
    /**
     * Counts follow-up prompts. retryPrompt speaks the given prompt twice, then the generic
     * fallback. resetSession zeroes it.
     */
    public int retryCount;
    /**
     * Set by checkEndOfSpeech just before it calls onEndOfSpeech. Partial, level and
     * beginning-of-speech callbacks then return early.
     */
    public boolean endingSpeech;
    /**
     * resetState zeroes it, so onError retries a busy or client error at most once per listen.
     */
    public int errorRetries;
    public boolean endPending;
    public boolean resultPending;

    /**
     * Times start at -1 to mean unset. progress starts at NaN so the first pre-speech reading
     * becomes the floor, and volume starts at negative infinity so the first Math.max takes the
     * first reading. enabled is fixed to true here, so every enabled check in this class passes.
     */
    public VoiceController(Context context, AssistantController ui, Runnable onDone) {
        StatusInfo stats = speechStats;
        stats.creationTime = -1L;
        stats.lastUpdateTime = -1L;
        stats.expiryTime = -1L;
        stats.progress = Float.NaN;
        stats.volume = Float.NEGATIVE_INFINITY;
        stats.label = "";
        this.context = context;
        this.ui = ui;
        this.onDone = onDone;
        this.tts = null;
        this.enabled = true;
        CarViewPrefs.getCarviewPreferences(context).registerOnSharedPreferenceChangeListener(prefListener);
        // Posted rather than run inline, so it runs after the constructor returns and the caller
        // has finished setup.
        handler.post(new SpeechActionTask2(this, 4));
    }

    /**
     * Creates the spare platform recognizer, but only when the controller is live and enabled,
     * holds no local, active or spare recognizer, voice control is enabled in preferences, an
     * enabled recognition service exists, and no other controller holds activeInstance. Each
     * failed condition returns quietly.
     */
    public static void startRecognizer(VoiceController owner) {
        Context context = owner.context;
        if (owner.destroyed
                || !owner.enabled
                || owner.localRecognizer != null
                || owner.recognizer != null
                || owner.spareRecognizer != null
                || !CarViewPrefs.isVoiceControlEnabled(context)
                || SpeechProviders.findEnabledService(context) == null) {
            return;
        }
        VoiceController active = (VoiceController) activeInstance.get();
        if (active != null && active != owner) {
            return;
        }
        // The claim is taken before creation, so a second controller calling in meanwhile is
        // turned away by the check above.
        activeInstance = new WeakReference<>(owner);
        try {
            // Looked up again inside the try so that a missing service becomes an exception and
            // goes through the same cleanup as a failed creation.
            ComponentName service = SpeechProviders.findEnabledService(context);
            if (service == null) {
                throw new IllegalStateException("No enabled speech recognition provider");
            }
            SpeechRecognizer spare = SpeechRecognizer.createSpeechRecognizer(context, service);
            owner.spareRecognizer = spare;
            // checkRecognitionSupport exists only from API 33. The intent is built without biasing
            // phrases, using the locale currently stored in preferences.
            if (Build.VERSION.SDK_INT >= 33) {
                spare.checkRecognitionSupport(
                        buildRecognizeIntent(CarViewPrefs.getLocaleTag(context), false),
                        context.getMainExecutor(),
                        new SupportCheckCallback());
            }
        } catch (RuntimeException ignored) {
            owner.destroySpare();
        }
    }

    /**
     * Returns the first element, in list order, that is non-null and not whitespace-only, without
     * trimming it. For example, ["", "  ", "play"] gives "play". A null list, or one with no such
     * element, gives null.
     */
    public static String firstNonBlank(ArrayList values) {
        if (values != null) {
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                String value = (String) iterator.next();
                if (value != null && !value.trim().isEmpty()) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns false without doing anything unless actionType is exactly "waze", so other action
     * types can be tried next. Any runtime failure to start the activity also returns false, for
     * example ActivityNotFoundException when the package is absent.
     */
    public static boolean tryOpenWaze(Context context, String query, boolean fallback, String actionType) {
        if (!actionType.equals("waze")) {
            return false;
        }
        try {
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the
            // context is not an Activity. setPackage keeps the view intent from resolving to any
            // other app.
            Intent intent = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(BookmarkStore.buildWazeUri(query, fallback))).setPackage("com.waze").addFlags(268435456);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Builds the free-form recognition intent used here. Partial results are requested because
     * onPartialResults drives early end-of-speech, and up to five alternatives are requested
     * because onResults looks at indices 1 to 4 for a better match.
     */
    public static Intent buildRecognizeIntent(String languageTag, boolean biasing) {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", languageTag);
        intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
        intent.putExtra("android.speech.extra.MAX_RESULTS", 5);
        // The biasing-strings extra is added only from API 33 and only when biasing is true. Below
        // that level the phrase list is skipped entirely.
        if (biasing && Build.VERSION.SDK_INT >= 33) {
            List<String> phrases = Collections.unmodifiableList(Arrays.asList(
                    "CarView", "Car View", "ca viu", "kaviu", "DuoScreen", "Duo", "Duo Screen", "m\u1edf Duo",
                    "m\u1edf Duoscreen", "m\u1edf hai m\u00e0n h\u00ecnh", "Vietmap Live", "Vi\u1ec7t Map Live",
                    "Vietmap", "Waze", "Waze Mod", "Google Maps", "AEON Mall"));
            intent.putStringArrayListExtra(
                    "android.speech.extra.BIASING_STRINGS",
                    new ArrayList<>(phrases));
        }
        return intent;
    }

    /**
     * A null or blank transcript is reported as no match. reportFailure does nothing if the
     * session is already idle.
     */
    public final void handleRecognizedText(String text) {
        String spoken = text == null ? "" : text.trim();
        if (spoken.isEmpty()) {
            reportFailure(AndroidUtil.getLocalizedString(context, R.string.voice_no_match), false);
            return;
        }
        int logLevel = ExecutorHolder.INITIAL_STATE;
        // Idle is set before the recognizer is cancelled, so any callback the cancel triggers is
        // ignored. gotResults from onResults lets cancelRecognizer keep the recognizer as the
        // spare.
        idle = true;
        handler.removeCallbacks(timeoutRunnable);
        cancelRecognizer();
        if (enabled) {
            handler.post(new SpeechActionTask2(this, 4));
        }
        if (isAssistantActive()) {
            ui.showPanelMessage(AndroidUtil.getLocalizedString(context, R.string.assistant_processing), spoken);
        } else {
            ui.showVoicePrompt(spoken);
        }
        // The command task carries the requestId current now, and is posted with zero delay so it
        // runs after this recognizer callback has returned.
        long expectedRequestId = requestId;
        handler.postDelayed(new VoiceCommandTask(this, expectedRequestId, spoken, 0), 0L);
    }

    /**
     * Does nothing after destroy. Otherwise it ends the session with media restored, drops the
     * spare, and gives up the activeInstance claim only if it is this controller's.
     */
    public final void releaseSession() {
        if (destroyed) {
            return;
        }
        resetSession(true);
        destroySpare();
        ui.dismissDialog();
        if (activeInstance.get() == this) {
            activeInstance.clear();
        }
    }

    /**
     * Uses languageTag captured in beginListening, not the current preference. For example,
     * "vi-VN" gives language "vi" and true, and null before the first listen gives false.
     */
    public final boolean isVietnamese() {
        if (languageTag == null) {
            return false;
        }
        return "vi".equals(Locale.forLanguageTag(languageTag).getLanguage());
    }

    /**
     * The requestId is captured before anything runs. The supplier performs the action and returns
     * a reply, where null or a thrown runtime exception means failure. restoreMedia chooses
     * between resuming paused playback and calling onVoiceReady with resumeMusic dropped.
     */
    public final void executeCommand(boolean restoreMedia, boolean showReply, Supplier supplier) {
        long expectedRequestId = requestId;
        ui.setPlaybackLocked(false);
        if (!showReply) {
            ui.dismissDialog();
        }
        if (restoreMedia) {
            resumeMedia();
        } else {
            resumeMusic = false;
            ui.onVoiceReady();
        }
        String safeReply;
        // The flag is cleared in finally, so a failing supplier cannot leave restartListening
        // blocked.
        supplying = true;
        try {
            safeReply = (String) supplier.get();
        } catch (RuntimeException ignored) {
            safeReply = null;
        } finally {
            supplying = false;
        }
        // The supplier may have reset, destroyed or left the session. In each of those cases, or
        // when the assistant is no longer active, nothing is shown or spoken.
        if (destroyed || !listening || expectedRequestId != requestId || !isAssistantActive()) {
            return;
        }
        // A silent command that succeeded ends here without a reply. For example, MUSIC and SEARCH
        // dispatch with showReply false, so a non-null reply is never spoken.
        if (!showReply && safeReply != null) {
            runAfterSpeech(new CleanupRunnable(3), false);
            return;
        }
        // The quick-response preference defaults to true. In that mode the session ends right away
        // and a reply is shown only when it must be seen (showReply or a failure), then cleared by
        // a request-bound task after 1200 ms.
        boolean quickResponse = CarViewPrefs.getCarviewPreferences(context)
                .getBoolean("cavi_quick_response", true);
        if (quickResponse) {
            String reply = safeReply == null
                    ? AndroidUtil.getLocalizedString(context, R.string.assistant_control_unavailable)
                    : safeReply;
            runAfterSpeech(new CleanupRunnable(3), true);
            if (showReply || safeReply == null) {
                ui.showPanelMessage(AndroidUtil.getLocalizedString(context, R.string.assistant_title), reply);
                handler.postDelayed(new RequestBoundTask(this, expectedRequestId, 3), 1200L);
            }
            return;
        }
        String reply = safeReply == null
                ? AndroidUtil.getLocalizedString(context, R.string.assistant_control_unavailable)
                : safeReply;
        // Without quick response, the reply or the unavailable message is spoken. It is shown as
        // text under the same showReply-or-failure rule.
        speak(new SpeechActionTask2(this, 12), reply, showReply || safeReply == null);
    }

    /**
     * Counts every follow-up prompt in the session. For example, the count goes 0→1 and 1→2 with
     * the given prompt spoken, and 2→3 with the try-again fallback spoken instead.
     */
    public final void retryPrompt(String prompt) {
        retryCount++;
        if (retryCount <= 2) {
            speak(new SpeechActionTask2(this, 15), prompt, true);
            return;
        }
        String fallback = AndroidUtil.getLocalizedString(context, R.string.assistant_try_again);
        speak(new SpeechActionTask2(this, 13), fallback, true);
    }

    /**
     * Recomputed on each call, so turning the preference off or leaving the foreground mid-session
     * moves callbacks to the plain voice-prompt UI.
     */
    public final boolean isAssistantActive() {
        return assistantReady
                && CarViewPrefs.isVoiceAssistantEnabled(context)
                && ui.isForeground();
    }

    /**
     * Ignored after destroy and while executeCommand's supplier runs. Otherwise it resets with
     * media restored and posts the same deferred task as the constructor.
     */
    public final void restartListening() {
        if (destroyed || supplying) {
            return;
        }
        resetSession(true);
        ui.dismissDialog();
        if (enabled) {
            handler.post(new SpeechActionTask2(this, 4));
        }
    }

    /**
     * Ends the current listen and invalidates it. Anything holding the old requestId can now
     * compare it against the new one.
     */
    public final void resetSession(boolean restoreMediaPlayback) {
        requestId++;
        resultPending = false;
        endPending = false;
        if (session != null) {
            session.requestId += 1L;
        }
        targetType = null;
        retryCount = 0;
        if (tts != null) {
            tts.stop();
        }
        idle = true;
        listening = false;
        // gotResults is cleared before cancelRecognizer below, so a reset destroys the active
        // recognizer instead of keeping it as the spare.
        gotResults = false;
        // Drops every pending task on the handler, including ones posted by other methods. Tasks
        // posted after this call survive.
        handler.removeCallbacksAndMessages(null);
        stopTone();
        cancelRecognizer();
        ui.setPlaybackLocked(false);
        if (restoreMediaPlayback) {
            resumeMedia();
        }
        WakeRegistry.unregister(this);
    }

    // Ends listening early once the partial transcript has settled and the input level has dropped.
    public final void checkEndOfSpeech() {
        if (destroyed || idle || speechEnded || endingSpeech) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis();
        StatusInfo stats = speechStats;
        // Nothing is decided until some partial text exists. While voice has been heard and level
        // readings are fresh (within 400 ms), listening ends after 800 ms below the voice
        // baseline, provided the text has been stable for 350 ms. For example, text set at 1000,
        // quiet from 1500 and a check at 2300 give 800 and 1300, so it ends.
        if (!stats.label.isEmpty() && stats.creationTime >= 0L) {
            if (stats.muted && stats.lastUpdateTime >= 0L && elapsed - stats.lastUpdateTime <= 400L) {
                if (stats.muted && stats.expiryTime >= 0L
                        && elapsed - stats.expiryTime >= 800L
                        && elapsed - stats.creationTime >= 350L) {
                    endingSpeech = true;
                    onEndOfSpeech();
                    return;
                }
            } else if (elapsed - stats.creationTime >= 900L) {
                endingSpeech = true;
                onEndOfSpeech();
                return;
            }
        }
        // Voice present but not yet quiet long enough, or too little time passed, so polling
        // continues.
        handler.postDelayed(endCheck, 100L);
    }

    /**
     * destroyed is set first, so cancelRecognizer inside resetSession destroys the recognizer
     * instead of keeping it as a spare. resetSession(false) leaves paused media paused.
     */
    public final void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        resetSession(false);
        destroySpare();
        if (activeInstance.get() == this) {
            activeInstance.clear();
        }
        if (tts != null) {
            tts.release();
        }
        if (session != null) {
            session.close();
        }
        CarViewPrefs.getCarviewPreferences(context).unregisterOnSharedPreferenceChangeListener(prefListener);
        ui.dismissDialog();
    }

    /**
     * Removes both end-of-speech tasks so none fire for a cancelled listen. A local recognizer's
     * guard is flagged cancelled and handed to WakeRegistry.post, then dropped from this
     * controller.
     */
    public final void cancelRecognizer() {
        handler.removeCallbacks(endCheck);
        handler.removeCallbacks(endOfSpeechRunnable);
        ActiveGuard guard = localRecognizer;
        if (guard != null) {
            guard.cancelled = true;
            WakeRegistry.post(
                    new LongPressRunnable(guard, 21));
            localRecognizer = null;
        }
        SpeechRecognizer active = recognizer;
        if (active != null) {
            recognizer = null;
            // A recognizer that already delivered results is kept as the spare when there is no
            // spare and the controller is live. It is then neither cancelled nor destroyed.
            if (gotResults && !destroyed && spareRecognizer == null) {
                spareRecognizer = active;
                return;
            }
            // cancel and destroy are wrapped separately, so a failing cancel still lets destroy
            // run.
            try {
                active.cancel();
            } catch (RuntimeException ignored) {
            }
            try {
                active.destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Ends listening without bumping requestId, so request-bound tasks posted earlier stay valid.
     */
    public final void runAfterSpeech(Runnable action, boolean restoreMedia) {
        idle = true;
        listening = false;
        targetType = null;
        handler.removeCallbacks(timeoutRunnable);
        ui.setPlaybackLocked(false);
        ui.dismissDialog();
        if (restoreMedia) {
            resumeMedia();
        } else {
            resumeMusic = false;
            ui.onVoiceReady();
        }
        try {
            action.run();
        } finally {
            // Unregistered in finally, so the WakeRegistry entry is dropped even when the action
            // throws.
            WakeRegistry.unregister(this);
        }
    }

    /**
     * Routes by the CarCommand ordinal, so reordering that enum changes which branch each command
     * takes. Most branches go through executeCommand with a flag pair and a supplier, and the rest
     * prompt or speak directly.
     */
    public final void dispatchIntent(VoiceCommand command, String originalSpeech) {
        CarCommand kind = command.status;
        String text = command.text;
        String app = command.app;
        kind.name();
        int logLevel = ExecutorHolder.INITIAL_STATE;
        switch (kind.ordinal()) {
            case 0:
            case 1: {
                // Ordinal 0 uses the whole original speech as the search query, and MUSIC uses
                // only the parsed text. Both run silently (showReply false) with the auto-play
                // preference.
                String query = kind == CarCommand.MUSIC ? text : originalSpeech;
                boolean autoPlay = CarViewPrefs.isVoiceAutoPlayFirstResult(context);
                executeCommand(false, false, new SearchStatusSupplier(this, query, autoPlay, command));
                return;
            }
            case 2:
            case 3: {
                // For maps and route commands, "vietmap live" is handed to AssistantReply mode 6.
                if (app.equals("vietmap live")) {
                    executeCommand(true, true, new AssistantReply(this, command, 6));
                    return;
                }
                String failureReply;
                if (app.equals("vietmap live")) {
                    failureReply = AndroidUtil.getLocalizedString(context, R.string.cavi_vietmap_navigation_unavailable);
                } else {
                    failureReply = AndroidUtil.getLocalizedString(context,
                            app.equals("waze") ? R.string.cavi_waze_unavailable : R.string.assistant_maps_unavailable);
                }
                // Waze gets its own started and unavailable messages. Every other app uses the
                // maps messages.
                String startedReply = AndroidUtil.getLocalizedString(context,
                        app.equals("waze") ? R.string.cavi_waze_started : R.string.cavi_maps_started);
                // When the Duo launcher is visible the route goes through RouteResultSupplier.
                // Otherwise it goes through ConditionalStringSupplier, with the same two messages.
                if (DuoLauncherLayout.isLauncherVisible()) {
                    executeCommand(true, true, new RouteResultSupplier(command, startedReply, failureReply));
                    return;
                }
                executeCommand(true, true, new ConditionalStringSupplier(this, command, startedReply, failureReply));
                return;
            }
            case 4: {
                // An incomplete command stores the missing kind and app, so the next recognition
                // is parsed as its answer. A matching question is then asked through retryPrompt,
                // which counts toward the two-prompt limit.
                CarCommand pending = command.kind;
                targetType = pending;
                appTarget = app;
                int promptRes;
                // Also keyed on ordinals of the incomplete command's kind.
                switch (pending.ordinal()) {
                    case 1:
                        promptRes = R.string.assistant_ask_music;
                        break;
                    case 2:
                    case 3:
                        promptRes = R.string.assistant_ask_address;
                        break;
                    case 21:
                        promptRes = R.string.cavi_ask_duo_or_maps;
                        break;
                    case 11:
                    case 12:
                    case 13:
                        promptRes = R.string.assistant_ask_duration;
                        break;
                    default:
                        promptRes = R.string.assistant_command_hint;
                        break;
                }
                retryPrompt(AndroidUtil.getLocalizedString(context, promptRes));
                return;
            }
            case 5:
            case 6:
                executeCommand(false, true, new AssistantReply(this, command, 0));
                return;
            case 7:
                executeCommand(false, true, new PlaybackActionSupplier(this, 2));
                return;
            case 8:
                executeCommand(false, true, new PlaybackActionSupplier(this, 3));
                return;
            case 9:
                retryPrompt(AndroidUtil.getLocalizedString(context, R.string.assistant_help));
                return;
            case 10:
                restartListening();
                return;
            case 11:
            case 12:
            case 13:
                executeCommand(true, true, new AssistantReply(this, command, 1));
                return;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 25:
            case 26:
            case 31:
            case 32:
            case 33:
            case 36:
                // These commands show their reply. Only HOME skips restoring paused media.
                executeCommand(kind != CarCommand.HOME, true, new AssistantReply(this, command, 2));
                return;
            case 19:
            case 20:
            case 22:
            case 23:
            case 28:
            case 29:
                executeCommand(true, true, new AssistantReply(this, command, 3));
                return;
            case 21:
                // Both sides are lowered, diacritics are stripped and whitespace collapsed. For
                // example, "Mở CarView trên Duo" becomes "mo carview tren duo" and matches the
                // on/in Duo pattern, so it goes to AssistantReply mode 4. Without such a phrase,
                // on an external display "carview" runs PlaybackActionSupplier action 0.
                if (text.equals("carview")
                        && ui.isOnExternalDisplay()
                        && !Normalizer.normalize(originalSpeech, Normalizer.Form.NFD)
                        .replaceAll("\\p{M}+", "")
                        .toLowerCase(Locale.ROOT)
                        .replaceAll("[\\s\\p{Z}]+", " ")
                        .trim()
                        .matches(".* (?:tren|trong|on|in) (?:duoscreen|duo screen|duo)(?:[ .,!?:].*)?")) {
                    executeCommand(true, true, new PlaybackActionSupplier(this, 0));
                    return;
                }
                executeCommand(true, true, new AssistantReply(this, command, 4));
                return;
            case 24: {
                // A null reply from the Duo layout means the launcher could not take the command,
                // so the duo-required message is spoken instead.
                String reply = DuoLauncherLayout.handleAssistantCommand(command);
                String reply2 = reply == null
                        ? AndroidUtil.getLocalizedString(context, R.string.assistant_duo_required)
                        : reply;
                speak(new SpeechActionTask2(this, 8), reply2, true);
                return;
            }
            case 27:
                speak(new SpeechActionTask2(this, 7), text, true);
                return;
            case 30: {
                String reply3 = AndroidUtil.getLocalizedString(context, R.string.assistant_about_carview);
                speak(new SpeechActionTask2(this, 9), reply3, true);
                return;
            }
            case 34:
            case 35:
                executeCommand(true, true, new AssistantReply(this, command, 5));
                return;
            case 37:
                executeCommand(true, true, new PlaybackActionSupplier(this, 1));
                return;
            default:
                return;
        }
    }

    /**
     * Runs once per listen because of the idle guard. In assistant mode the recognizer is
     * cancelled and the message is spoken, and finish is passed to the completion.
     */
    public final void reportFailure(String message, boolean finish) {
        if (idle) {
            return;
        }
        idle = true;
        handler.removeCallbacks(timeoutRunnable);
        if (isAssistantActive()) {
            cancelRecognizer();
            // In assistant mode, listening and the WakeRegistry entry are left for the spoken
            // completion to handle.
            speak(new RepostableRunnable(this, finish, 0), message, true);
            return;
        }
        listening = false;
        cancelRecognizer();
        WakeRegistry.unregister(this);
        ui.setPlaybackLocked(false);
        resumeMedia();
        ui.showVoicePrompt(message);
        // Without the assistant, the message stays for 1400 ms before the follow-up task. A
        // finishing failure, such as missing permission, also runs onDone after 250 ms.
        handler.postDelayed(new SpeechActionTask2(this, 1), 1400L);
        if (finish) {
            handler.postDelayed(onDone, 250L);
        }
    }

    /**
     * Whitespace-only partials count as no text.
     */
    public final boolean hasPartialText() {
        return lastPartial != null && !lastPartial.trim().isEmpty();
    }

    /**
     * Ignored once end-of-speech has begun.
     */
    @Override
    public final void onBeginningOfSpeech() {
        if (idle || endingSpeech || speechEnded) {
            return;
        }
        // Speech activity pushes the 10-second timeout forward. Marking the stats active switches
        // onRmsChanged from measuring the noise floor to tracking the peak, and clearing
        // expiryTime restarts the quiet clock.
        scheduleTimeout();
        speechEnded = false;
        StatusInfo stats = speechStats;
        stats.active = true;
        stats.expiryTime = -1L;
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    /**
     * Runs once per listen. It is reached from the recognizer, or early from checkEndOfSpeech.
     */
    @Override
    public final void onEndOfSpeech() {
        if (idle || speechEnded) {
            return;
        }
        speechEnded = true;
        handler.removeCallbacks(endCheck);
        handler.removeCallbacks(timeoutRunnable);
        if (recognizer != null) {
            // stopListening asks the recognizer to finish and deliver results. Errors are
            // swallowed, since endOfSpeechRunnable is posted 700 ms later either way.
            try {
                recognizer.stopListening();
            } catch (RuntimeException ignored) {
            }
        }
        handler.removeCallbacks(endOfSpeechRunnable);
        // Removed before posting, so exactly one copy is pending.
        handler.postDelayed(endOfSpeechRunnable, 700L);
        if (isAssistantActive()) {
            String processing = AndroidUtil.getLocalizedString(context, R.string.assistant_processing);
            String transcript = lastPartial == null ? "" : lastPartial;
            ui.showPanelMessage(processing, transcript);
        } else {
            ui.showVoicePrompt(AndroidUtil.getLocalizedString(context, R.string.voice_processing));
        }
    }

    /**
     * Codes are SpeechRecognizer error constants: 5 client, 6 speech timeout, 7 no match, 8 busy,
     * 9 insufficient permissions, 12 language not supported, 13 language unavailable. They are
     * checked in order: an early retry, then the partial transcript, then the local model, then a
     * message.
     */
    @Override
    public final void onError(int error) {
        if (idle) {
            return;
        }
        Integer.toString(error);
        int logLevel = ExecutorHolder.INITIAL_STATE;
        boolean permissionDenied = false;
        gotResults = false;
        // An early failure is one before onReadyForSpeech and with no text heard.
        if (listening && !speechEnded && !hasPartialText() && speechStartTime == 0L) {
            // Busy or client errors before the recognizer got ready are retried once.
            if (errorRetries == 0 && (error == 5 || error == 8)) {
                errorRetries++;
                gotResults = false;
                cancelRecognizer();
                destroySpare();
                long expectedRequestId = requestId;
                // The retry is bound to the current requestId and delayed 250 ms, after the
                // recognizer and spare are torn down.
                handler.postDelayed(new RequestBoundTask(this, expectedRequestId, 0), 250L);
                return;
            }
        }
        // Any error except missing permission is treated as the end of speech when partial text
        // exists. For example, a no-match error after the partial "mở nhạc" still runs that text.
        if (hasPartialText() && error != 9) {
            handleRecognizedText(lastPartial);
            return;
        }
        // With no speech heard and the error not permission, no-match or timeout, or with a
        // language error, the on-device model is tried next. For example, error 13 for "vi-VN"
        // switches to it when the model is installed and shows the download hint when it is not.
        if (!speechEnded && (!hasPartialText() && speechStartTime == 0L && error != 9 && error != 7 && error != 6
                || error == 12 || error == 13)) {
            if (tryLocalRecognizer()) {
                return;
            }
            if (isVietnamese() && !WakeSupport.isModelInstalled(context)) {
                reportUnavailable();
                return;
            }
        }
        ui.isOnExternalDisplay();
        SystemClock.uptimeMillis();
        // Only a permission error finishes the whole flow. Language errors replace the no-match
        // text with their own messages.
        if (error == 9) {
            permissionDenied = true;
        }
        int messageRes = permissionDenied ? R.string.voice_permission_required : R.string.voice_no_match;
        if (error == 12) {
            messageRes = R.string.voice_language_not_supported;
        } else if (error == 13) {
            messageRes = R.string.voice_language_unavailable;
        }
        reportFailure(AndroidUtil.getLocalizedString(context, messageRes), permissionDenied);
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    /**
     * Drives the live transcript. Partials are ignored once end-of-speech has started, and blank
     * ones are ignored too.
     */
    @Override
    public final void onPartialResults(Bundle partialResults) {
        if (idle || endingSpeech || speechEnded || partialResults == null) {
            return;
        }
        ArrayList<String> matches = partialResults.getStringArrayList("results_recognition");
        if (matches == null || matches.isEmpty()) {
            return;
        }
        String primary = firstNonBlank(matches);
        if (primary == null || primary.trim().isEmpty()) {
            return;
        }
        // Only a changed transcript pushes the timeout forward, so repeated identical partials
        // cannot hold listening open past 10 seconds of no new text.
        boolean changed = !primary.equals(lastPartial);
        if (changed) {
            scheduleTimeout();
            int logLevel = ExecutorHolder.INITIAL_STATE;
        }
        lastPartial = primary;
        // Skipped for the local model. creationTime moves only when the trimmed text changes, so
        // it measures how long the transcript has been stable.
        if (localRecognizer == null) {
            String text = primary.trim();
            long elapsed = SystemClock.uptimeMillis();
            StatusInfo stats = speechStats;
            if (!text.equals(stats.label)) {
                stats.label = text;
                stats.creationTime = elapsed;
            }
            stats.active = true;
            handler.removeCallbacks(endCheck);
            // The pending poll is removed first, so the direct call below starts the only polling
            // chain.
            checkEndOfSpeech();
        }
        if (isAssistantActive()) {
            ui.showPanelMessage(AndroidUtil.getLocalizedString(context, R.string.assistant_listening), primary);
        } else {
            ui.showVoicePrompt(primary);
        }
    }

    /**
     * Recording speechStartTime marks the recognizer as ready, which ends onError's early-retry
     * window.
     */
    @Override
    public final void onReadyForSpeech(Bundle params) {
        if (idle || destroyed || speechEnded) {
            return;
        }
        scheduleTimeout();
        speechStartTime = SystemClock.uptimeMillis();
        long delay = speechStartTime - listenStartTime;
        int logLevel = ExecutorHolder.INITIAL_STATE;
        stopTone();
        try {
            // Plays a 120 ms tone on the music stream at volume 80. toneStopper releases it 250 ms
            // later, and a failure releases it at once.
            tone = new ToneGenerator(3, 80);
            tone.startTone(24, 120);
            handler.postDelayed(toneStopper, 250L);
        } catch (RuntimeException ignored) {
            stopTone();
        }
        showListeningPrompt();
    }

    /**
     * Outside assistant mode, or while a follow-up answer is awaited, the first non-blank
     * alternative is taken.
     */
    @Override
    public final void onResults(Bundle results) {
        if (idle) {
            return;
        }
        gotResults = true;
        ArrayList<String> matches = results == null ? null : results.getStringArrayList("results_recognition");
        String selected = null;
        if (isAssistantActive() && targetType == null) {
            Pattern commandPattern = VoiceCommand.THAI_PLAY;
            if (matches != null && !matches.isEmpty()) {
                String first = null;
                // Takes the first candidate containing a non-whitespace code point. It walks code
                // points, so characters outside the Basic Multilingual Plane and Unicode
                // whitespace are judged per code point.
                for (int position = 0; position < matches.size() && first == null; position++) {
                    String candidate = matches.get(position);
                    if (candidate == null) {
                        continue;
                    }
                    int offset = 0;
                    while (offset < candidate.length()) {
                        int codePoint = candidate.codePointAt(offset);
                        if (!Character.isWhitespace(codePoint)) {
                            first = candidate;
                            break;
                        }
                        offset += Character.charCount(codePoint);
                    }
                }
                // When the top result is a generic open phrase, the remaining alternatives may be
                // better. The test strips diacritics, an optional "hey/hi carview" wake phrase,
                // and politeness words, then needs "mo", "bat" or "open" followed by more text.
                if (first != null) {
                    selected = first;
                    VoiceCommand command = VoiceCommand.parse(first);
                    CarCommand kind = command.status;
                    // For a generic "open ..." phrase, prefer an alternative that names a known app or the Duo screen.
                    if ((kind == CarCommand.SEARCH
                            || kind == CarCommand.INCOMPLETE && command.kind == CarCommand.OPEN_APP)
                            && Normalizer.normalize(first, Normalizer.Form.NFD)
                            .replaceAll("\\p{M}+", "")
                            .toLowerCase(Locale.ROOT)
                            .replaceAll("[\\s\\p{Z}]+", " ")
                            .trim()
                            .replaceFirst("^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?(?:(?:hay|vui long|lam on|giup toi|cho toi) )?", "")
                            .replaceFirst("^(?:hay|vui long|lam on|giup toi|cho toi) ", "")
                            .matches("(?:mo|bat|open) .+")) {
                        // Alternatives 1 to 4 are parsed in order. The first that targets Duo, or
                        // that names carview, waze or vietmap live as an open, pane or fullscreen
                        // app command, replaces the top result. If none qualifies, the top result
                        // stands.
                        for (int index = 1; index < Math.min(matches.size(), 5); index++) {
                            VoiceCommand alternative = VoiceCommand.parse(matches.get(index));
                            if (alternative.kind == CarCommand.DUO) {
                                selected = matches.get(index);
                                break;
                            }
                            if (Collections.unmodifiableSet(new HashSet<>(Arrays.asList("carview", "waze", "vietmap live")))
                                    .contains(alternative.text)) {
                                CarCommand alternativeKind = alternative.kind;
                                if (alternativeKind == CarCommand.OPEN_APP
                                        || alternativeKind == CarCommand.PANE_APP
                                        || alternativeKind == CarCommand.APP_FULLSCREEN) {
                                    selected = matches.get(index);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            selected = firstNonBlank(matches);
        }
        int logLevel = ExecutorHolder.INITIAL_STATE;
        // A blank selection falls back to the last partial. If both are blank,
        // handleRecognizedText reports no match.
        String text = selected == null || selected.trim().isEmpty() ? lastPartial : selected;
        handleRecognizedText(text);
    }

    /**
     * Level readings adjust the voice baseline used by checkEndOfSpeech.
     */
    @Override
    public final void onRmsChanged(float rmsdB) {
        if (idle || endingSpeech || speechEnded) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis();
        StatusInfo stats = speechStats;
        // Non-finite readings return before lastUpdateTime is refreshed, so a run of them looks
        // stale to the 400 ms freshness rule.
        if (!Float.isFinite(rmsdB)) {
            return;
        }
        stats.lastUpdateTime = elapsed;
        if (!stats.active) {
            // Before speech is active, the lowest reading becomes the noise floor.
            stats.progress = Float.isNaN(stats.progress)
                    ? rmsdB
                    : Math.min(stats.progress, rmsdB);
            return;
        }
        // For example, a floor of 2.0 and a peak of 9.0 give a baseline of max(4.5, 6.0) = 6.0. A
        // reading of 7 counts as voice and clears the quiet clock, and a later 5 starts it. With
        // no floor, 1.0 is assumed, giving 3.5.
        stats.volume = Math.max(stats.volume, rmsdB);
        // Voice counts as present above the noise floor or near the loudest level heard so far.
        float baseline = Math.max((Float.isNaN(stats.progress) ? 1.0F : stats.progress) + 2.5F, stats.volume - 3.0F);
        if (rmsdB > baseline) {
            stats.muted = true;
            stats.expiryTime = -1L;
        } else if (stats.muted && stats.expiryTime < 0L) {
            stats.expiryTime = elapsed;
        }
    }

    /**
     * For Vietnamese without the installed model it gives the download hint. Otherwise it gives
     * the general unavailable message, without finishing the flow.
     */
    public final void reportUnavailable() {
        String message;
        if (isVietnamese() && !WakeSupport.isModelInstalled(context)) {
            message = AndroidUtil.getLocalizedString(context, R.string.cavi_download_recognition_hint);
        } else {
            message = AndroidUtil.getLocalizedString(context, R.string.voice_unavailable);
        }
        reportFailure(message, false);
    }

    /**
     * Removing first keeps a single pending timeout. Each call sets the deadline 10 seconds from
     * now.
     */
    public final void scheduleTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000L);
    }

    /**
     * The field is cleared before destroy, so it ends up null even when destroy throws.
     */
    public final void destroySpare() {
        SpeechRecognizer spare = spareRecognizer;
        spareRecognizer = null;
        if (spare != null) {
            try {
                spare.destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Removes the pending stopper before releasing, so a released generator is not released twice.
     */
    public final void stopTone() {
        handler.removeCallbacks(toneStopper);
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

    /**
     * The speech engine is created lazily and reused. The locale is read from preferences at call
     * time, and the completion is wrapped with the requestId captured here.
     */
    public final void speak(Runnable completion, String text, boolean showText) {
        if (showText) {
            String speaking = AndroidUtil.getLocalizedString(context, R.string.assistant_speaking);
            ui.showPanelMessage(speaking, text);
        }
        if (tts == null) {
            tts = new GreetingCache(context);
        }
        long expectedRequestId = requestId;
        tts.speak(text, CarViewPrefs.getLocaleTag(context), new DelayedRunnable(this, expectedRequestId, completion, 1));
    }

    /**
     * Resets per-listen detection state to its initial values and marks the session non-idle.
     * Timing starts here, and the 10-second timeout is armed.
     */
    public final void resetState() {
        idle = false;
        speechEnded = false;
        lastPartial = null;
        StatusInfo stats = speechStats;
        stats.expiryTime = -1L;
        stats.lastUpdateTime = -1L;
        stats.creationTime = -1L;
        stats.progress = Float.NaN;
        stats.volume = Float.NEGATIVE_INFINITY;
        stats.muted = false;
        stats.active = false;
        stats.label = "";
        endingSpeech = false;
        handler.removeCallbacks(endCheck);
        listenStartTime = SystemClock.uptimeMillis();
        speechStartTime = 0L;
        errorRetries = 0;
        scheduleTimeout();
        long expectedRequestId = requestId;
        // The registration is bound to this listen's requestId. resetSession, runAfterSpeech and a
        // non-assistant reportFailure unregister it.
        WakeRegistry.register(new RequestBoundTask(this, expectedRequestId, 1), this);
    }

    public final void resumeMedia() {
        if (resumeMusic) {
            ui.play();
        }
        resumeMusic = false;
    }

    public final void showListeningPrompt() {
        String prompt;
        String hint;
        if (isAssistantActive()) {
            prompt = AndroidUtil.getLocalizedString(context, R.string.assistant_listening);
            if (targetType == CarCommand.MUSIC) {
                hint = AndroidUtil.getLocalizedString(context, R.string.assistant_ask_music);
            } else if (targetType != CarCommand.MAPS && targetType != CarCommand.ROUTE) {
                hint = AndroidUtil.getLocalizedString(context, R.string.assistant_command_hint);
            } else {
                hint = AndroidUtil.getLocalizedString(context, R.string.assistant_ask_address);
            }
            ui.showPanelMessage(prompt, hint);
        } else {
            String legacyVoicePrompt = AndroidUtil.getLocalizedString(context, R.string.voice_listening);
            ui.showVoicePrompt(legacyVoicePrompt);
        }
    }

    /**
     * Greeting playback is stopped even when the controller has been destroyed.
     */
    public final void beginListening(boolean enableAssistant) {
        GreetingAudioPlayer player = GreetingAudioPlayer.currentInstance.get();
        if (player != null) {
            player.stopPlayback();
        }
        if (destroyed) {
            return;
        }
        // A second call during a listen restarts instead of stacking a session.
        if (listening) {
            restartListening();
            return;
        }
        resetSession(true);
        boolean assistant = enableAssistant
                && CarViewPrefs.isVoiceAssistantEnabled(context)
                && ui.isForeground();
        // The assistant is used only if it is requested, enabled, in the foreground and
        // authorized. When it is not authorized, the message is shown and no listening begins.
        if (assistant && !QrNativeBridge.checkAssistantAuthorized(context)) {
            String message = AndroidUtil.getLocalizedString(context, R.string.assistant_control_unavailable);
            ui.showVoicePrompt(message);
            handler.postDelayed(new SpeechActionTask2(this, 2), 1400L);
            return;
        }
        idle = false;
        listening = true;
        assistantReady = assistant;
        lastPartial = null;
        speechEnded = false;
        languageTag = CarViewPrefs.getLocaleTag(context);
        // Playback is paused only in YouTube mode, and resumeMusic remembers to restart it when
        // the session ends.
        resumeMusic = ui.isYoutubeMode();
        ui.setPlaybackLocked(true);
        if (resumeMusic) {
            ui.pause();
        }
        // Posted after resetSession has emptied the handler, so this delayed task survives.
        // resetState then re-opens the session for callbacks.
        handler.postDelayed(new SpeechActionTask2(this, 10), 180L);
        showListeningPrompt();
        resetState();
    }

    /**
     * Returns true only when the language is Vietnamese and the model is installed. Otherwise
     * nothing changes and the caller reports an error.
     */
    public final boolean tryLocalRecognizer() {
        boolean supportAvailable = enabled;
        if (supportAvailable && isVietnamese()) {
            Context appContext = context;
            boolean modelInstalled = WakeSupport.isModelInstalled(appContext);
            if (modelInstalled) {
                // The platform recognizer and spare are torn down before the guard is set. The
                // guard then blocks startRecognizer, and cancelRecognizer can later flag it
                // cancelled.
                cancelRecognizer();
                destroySpare();
                localRecognizer = new ActiveGuard();
                DiagnosticsReporter.addBreadcrumb("speech_provider", "LOCAL_VI");
                int logLevel = ExecutorHolder.INITIAL_STATE;
                ActiveGuard guard = localRecognizer;
                SpeechActionTask2 partialConsumer = new SpeechActionTask2(this, 3);
                SpeechResultConsumer resultHandler = new SpeechResultConsumer(this, 0);
                SpeechResultConsumer errorHandler = new SpeechResultConsumer(this, 1);
                SpeechActionTask2 finishedAction = new SpeechActionTask2(this, 5);
                Objects.requireNonNull(guard);
                // The model is loaded from the no-backup files directory. The guard, result,
                // error, finish and partial callbacks go to a background task posted through
                // WakeRegistry.
                String modelPath = new File(
                        appContext.getNoBackupFilesDir(),
                        "cavi-wake/vosk-model-small-vn-0.4").getAbsolutePath();
                WakeRegistry.post(
                        new BackgroundTask(guard, modelPath, resultHandler, errorHandler, finishedAction, partialConsumer, 1));
                return true;
            }
        }
        return false;
    }
}
