package com.garlalio.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Synthesizes a greeting sentence into targetFile ("car_greeting.audio"). Each request bumps
 * generation; the engine is created per request and its steps run on handler. The callback gets
 * the file, or null on any failure or after the 30 s timeout.
 */
public final class GreetingTts {
    public final Context appContext;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Bundle params = new Bundle();
    public final File targetFile;
    public final Runnable timeoutRunnable = () -> fail(null);
    public TextToSpeech engine;
    public Consumer<File> callback;
    public File tempFile;
    public String pendingText;
    public String language;
    public long generation;
    public boolean released;
    public boolean finished;

    public GreetingTts(Context context) {
        this.appContext = context.getApplicationContext();
        this.targetFile = new File(appContext.getFilesDir(), "car_greeting.audio");
    }

    public final void synthesize(String text, String language, Consumer<File> callback) {
        cancel();
        if (released) {
            handler.post(() -> callback.accept(null));
            return;
        }
        long token = generation;
        this.callback = callback;
        this.pendingText = text;
        this.language = language;
        this.finished = false;
        handler.postDelayed(timeoutRunnable, 30000L);
        try {
            tempFile = File.createTempFile("greeting-", ".wav", appContext.getCacheDir());
            engine = new TextToSpeech(appContext, status -> handler.post(status == TextToSpeech.SUCCESS
                    ? new DeferredTask(this, token, 1) : () -> { if (token == generation) fail(null); }));
        } catch (IOException | RuntimeException e) {
            fail(null);
        }
    }

    /** The engine is ready: the voice is set up and text is written to tempFile. */
    public final void speak(String text) {
        this.pendingText = text;
        handler.post(new DelayedSpeechOrWebTask(this, generation, language, 0, tempFile.getPath()));
    }

    public final void fail(File ignored) {
        complete(null);
    }

    /** Delivers the result once per request and drops the engine and any temp file. */
    public final void complete(File result) {
        if (finished) return;
        finished = true;
        Consumer<File> done = callback;
        cancel();
        if (done != null) done.accept(result);
    }

    public final void cancel() {
        generation++;
        callback = null;
        handler.removeCallbacks(timeoutRunnable);
        if (engine != null) {
            try {
                engine.shutdown();
            } catch (RuntimeException ignored) {
            }
            engine = null;
        }
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    public final void close() {
        released = true;
        cancel();
    }

    /** A file counts when it holds more than a bare WAV header. */
    public static boolean hasContent(File file) {
        return file != null && file.isFile() && file.length() > 44;
    }

    /** Keeps the current voice if it speaks the locale; else the best offline voice of that language. */
    public static Voice selectVoice(Set<Voice> voices, Voice current, Locale locale) {
        if (current != null && current.getLocale().getLanguage().equals(locale.getLanguage())
                && !current.isNetworkConnectionRequired()) {
            return current;
        }
        Voice best = null;
        if (voices == null) return null;
        for (Voice voice : voices) {
            if (!voice.getLocale().getLanguage().equals(locale.getLanguage()) || voice.isNetworkConnectionRequired()) continue;
            boolean sameCountry = voice.getLocale().getCountry().equals(locale.getCountry());
            if (best == null || (sameCountry && !best.getLocale().getCountry().equals(locale.getCountry()))
                    || (sameCountry == best.getLocale().getCountry().equals(locale.getCountry())
                    && voice.getQuality() > best.getQuality())) {
                best = voice;
            }
        }
        return best;
    }
}
