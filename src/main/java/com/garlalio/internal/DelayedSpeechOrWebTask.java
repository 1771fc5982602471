/*
 * A single Runnable with two delayed behaviours, chosen by the kind each constructor sets. The
 * fields are reused per kind: stamp holds a generation for speech but a playback position for the
 * web view, and index holds an attempt for speech but a resume count for the web view. The speech
 * branch configures the engine's language, voice, rate and progress listener, then writes
 * pendingText to the file. Every failure in that branch goes to tts.fail(null).
 */
package com.garlalio.internal;

import android.speech.tts.Voice;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Kind 0 synthesizes a greeting to a file if the TTS request is still current;
 * kind 1 seeks and pauses a web view if the browser state has not changed since
 * the task was posted.
 */
public final class DelayedSpeechOrWebTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int index;
  public final Object payload;
  public final String text;
  public final long stamp;

  /**
   * Web-view kind: generation is later compared with the browser's resumeCount, and currentMs is
   * the position to seek to.
   */
  public DelayedSpeechOrWebTask(CarViewWebClient client, int generation, WebView view, String url, long currentMs) {
    this.kind = 1;
    this.target = client;
    this.index = generation;
    this.payload = view;
    this.text = url;
    this.stamp = currentMs;
  }

  /**
   * Speech kind: caption is read back as a language tag, and gain as an attempt number that must
   * be 0.
   */
  public DelayedSpeechOrWebTask(GreetingTts tts, long generation, String caption, int gain, String sessionId) {
    this.kind = 0;
    this.target = tts;
    this.stamp = generation;
    this.text = caption;
    this.index = gain;
    this.payload = sessionId;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        GreetingTts tts = (GreetingTts) this.target;
        long generation = this.stamp;
        String language = this.text;
        int attempt = this.index;
        String path = (String) this.payload;
        // A newer request changes tts.generation, so a stale task returns without touching the
        // engine.
        if (generation != tts.generation || tts.released || tts.callback == null) {
          return;
        }
        try {
          Locale locale = Locale.forLanguageTag(language);
          // Any attempt other than 0, or a negative setLanguage result (language missing or
          // unsupported), fails.
          if (attempt != 0 || tts.engine.setLanguage(locale) < 0) {
            tts.fail(null);
            return;
          }
          Voice voice = GreetingTts.selectVoice(tts.engine.getVoices(), tts.engine.getVoice(), locale);
          // Only voices that need no network connection are accepted.
          if (voice == null || voice.isNetworkConnectionRequired()) {
            tts.fail(null);
            return;
          }
          if (tts.engine.setVoice(voice) != 0) {
            tts.fail(null);
            return;
          }
          // Vietnamese is spoken at rate 0.98 and every other language at 0.92.
          tts.engine.setSpeechRate("vi".equals(locale.getLanguage()) ? 0.98f : 0.92f);
          tts.engine.setOnUtteranceProgressListener(new SpeechProgressListener(tts, generation));
          // The generation string is the utterance id, and synthesizeToFile returns -1 on error.
          if (tts.engine.synthesizeToFile(tts.pendingText, tts.params, new java.io.File(path), Long.toString(generation)) == -1) {
            tts.fail(null);
          }
          return;
        } catch (RuntimeException ignored) {
          tts.fail(null);
          return;
        }
      }
    }
    // Any kind other than 0 falls through to here.
    CarViewWebClient client = (CarViewWebClient) this.target;
    int generation = this.index;
    WebView view = (WebView) this.payload;
    String url = this.text;
    long currentMs = this.stamp;
    BrowserController2 state = client.browser.state;
    // A resume, car mode or backgrounding after posting makes the task stale, so nothing happens.
    if (!state.carMode && generation == state.resumeCount
      && !state.backgrounded && state.active) {
      BrowserController playback = client.browser;
      if (!playback.transitioning
        && playback.youtubeView == view
        && Preconditions2.sameUrl(view.getUrl(), url)) {
        // A position of 0 or less skips the seek and only pauses.
        if (currentMs > 0) PlayerControls.seekVideo(view, currentMs);
        PlayerControls.pauseVideo(view);
      }
    }
  }
}
