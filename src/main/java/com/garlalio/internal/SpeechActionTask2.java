/*
 * Dispatches deferred voice-recognition steps for a VoiceController, each posted as a Runnable.
 * Most codes call one controller method. Several codes check the destroyed, listening and idle
 * flags first, so a stale post does nothing after teardown or a change of state. Code 15 re-posts
 * code 16 after 300 ms. The default code picks a recognition service, prepares a recognizer with a
 * fresh listener generation and posts the start through a DialogTask.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.garlalio.youtube.VoiceController;

/**
 * One Runnable type handles many VoiceController steps. The action code chooses which step
 * runs.
 */
public final class SpeechActionTask2 implements Runnable {
    /**
     * Codes 0 to 19 select fixed steps. Any other value runs the default branch, which starts
     * recognition.
     */
    public final int action;
    public final VoiceController target;

    public SpeechActionTask2(VoiceController target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        VoiceController controller = this.target;
        switch (i) {
            case 0:
                controller.restartListening();
                break;
            case 1:
                // Codes 1 and 2 behave the same: they dismiss the dialog unless the controller is
                // destroyed.
                if (!controller.destroyed) {
                    controller.ui.dismissDialog();
                    break;
                }
                break;
            case 2:
                if (!controller.destroyed) {
                    controller.ui.dismissDialog();
                    break;
                }
                break;
            case 3:
                // Calls onReadyForSpeech with an empty Bundle, as the recognizer callback would.
                controller.onReadyForSpeech(Bundle.EMPTY);
                break;
            case 4:
                VoiceController.startRecognizer(controller);
                break;
            case 5:
                controller.reportUnavailable();
                break;
            case 6:
                Context context = controller.context;
                // Everything in this case is skipped once the controller is destroyed; the inner
                // destroyed check repeats this one.
                if (!controller.destroyed) {
                    // Listening restarts only while listening with the assistant ready, and only
                    // if the assistant is inactive or voice control is off.
                    if (!controller.destroyed && controller.listening && controller.assistantReady && (!controller.isAssistantActive() || !CarViewPrefs.isVoiceControlEnabled(context))) {
                        controller.restartListening();
                    }
                    // With the assistant off, TTS is shut down and the reference cleared, so no
                    // later step uses a closed engine.
                    if (!CarViewPrefs.isVoiceAssistantEnabled(context)) {
                        GreetingCache tts = controller.tts;
                        if (tts != null) {
                            tts.release();
                            controller.tts = null;
                        }
                    }
                }
                break;
            case 7:
                // Codes 7, 8, 9, 11, 12 and 13 are identical: each hands a CleanupRunnable with
                // code 3 to runAfterSpeech with true.
                controller.runAfterSpeech(new CleanupRunnable(3), true);
                break;
            case 8:
                controller.runAfterSpeech(new CleanupRunnable(3), true);
                break;
            case 9:
                controller.runAfterSpeech(new CleanupRunnable(3), true);
                break;
            case 10:
                // Pausing happens only while the controller is alive and not idle.
                if (!controller.destroyed && !controller.idle) {
                    controller.ui.pause();
                    break;
                }
                break;
            case 11:
                controller.runAfterSpeech(new CleanupRunnable(3), true);
                break;
            case 12:
                controller.runAfterSpeech(new CleanupRunnable(3), true);
                break;
            case 13:
                controller.runAfterSpeech(new CleanupRunnable(3), true);
                break;
            case 14:
                controller.checkEndOfSpeech();
                break;
            case 15:
                // Only schedules code 16 on the controller's handler. Its checks run when 16
                // fires, against the state at that moment.
                controller.handler.postDelayed(new SpeechActionTask2(controller, 16), 300L);
                break;
            case 16:
                // While listening with the assistant active, the prompt is shown and the state
                // reset. In every other case, including after destruction, listening restarts.
                if (!controller.destroyed && controller.listening && controller.isAssistantActive()) {
                    controller.showListeningPrompt();
                    controller.resetState();
                    break;
                } else {
                    controller.restartListening();
                    break;
                }
            case 17:
                controller.stopTone();
                break;
            case 18:
                // Codes 18 and 19 submit the last partial text when there is one and otherwise
                // restart. Code 19 also requires speechEnded.
                if (!controller.destroyed && controller.listening && !controller.idle) {
                    if (controller.hasPartialText()) {
                        controller.handleRecognizedText(controller.lastPartial);
                        break;
                    } else {
                        controller.restartListening();
                        break;
                    }
                }
                break;
            case 19:
                if (!controller.destroyed && controller.listening && !controller.idle && controller.speechEnded) {
                    if (controller.hasPartialText()) {
                        controller.handleRecognizedText(controller.lastPartial);
                        break;
                    } else {
                        controller.restartListening();
                        break;
                    }
                }
                break;
            default:
                Context context2 = controller.context;
                // With no enabled service, the local recognizer is tried, and unavailability is
                // reported only if that attempt fails too.
                ComponentName provider = SpeechProviders.findEnabledService(context2);
                if (provider == null) {
                    if (!controller.tryLocalRecognizer()) {
                        controller.reportUnavailable();
                        break;
                    }
                } else {
                    // The breadcrumb records one of two labels, chosen by the provider's package
                    // name.
                    DiagnosticsReporter.addBreadcrumb("speech_provider", (provider.getPackageName().equals("com.google.android.tts") || provider.getPackageName().equals("com.google.android.googlequicksearchbox")) ? "GOOGLE" : "SYSTEM");
                    try {
                        // Reuse a prepared recognizer when one is waiting
                        SpeechRecognizer speechRecognizer = controller.spareRecognizer;
                        // The spare is cleared before use, so it is handed out at most once.
                        controller.spareRecognizer = null;
                        if (speechRecognizer == null) {
                            // The service is looked up again here. If none is found, the
                            // IllegalStateException falls into the RuntimeException handler below.
                            ComponentName recognizerComponent = SpeechProviders.findEnabledService(context2);
                            if (recognizerComponent == null) {
                                throw new IllegalStateException("No enabled speech recognition provider");
                            }
                            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context2, recognizerComponent);
                        }
                        controller.recognizer = speechRecognizer;
                        controller.gotResults = false;
                        // Each attempt increments lastEventTime, for example 41 becomes 42, and
                        // the new listener receives the new value.
                        long j = controller.lastEventTime + 1;
                        controller.lastEventTime = j;
                        speechRecognizer.setRecognitionListener(new SpeechListener(controller, speechRecognizer, j));
                        Intent recognizeIntent = VoiceController.buildRecognizeIntent(controller.languageTag, controller.isAssistantActive());
                        // The start is delayed by 100 ms when resumeMusic is set and is posted
                        // with no delay otherwise.
                        long j2 = controller.resumeMusic ? 100L : 0L;
                        controller.handler.postDelayed(new DialogTask(controller, speechRecognizer, recognizeIntent, 3), j2);
                        break;
                    } catch (RuntimeException e) {
                        if (!controller.tryLocalRecognizer()) {
                            controller.reportUnavailable();
                            break;
                        }
                    }
                }
                break;
        }
    }
}
