package com.garlalio.internal;

import android.webkit.WebView;

import com.garlalio.youtube.MainActivity;

/**
 * Starts the auto-play that loadYoutubeUrl asked for, once the page shows that video: seeks to
 * the start position and plays it (on a results page, opens the first result). A newer
 * navigation (another generation) cancels it; while the page is still elsewhere it looks again,
 * up to 10 times.
 */
public final class SeekRestoreTask implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final WebView webView;
    public final int startMs;
    public final String url;
    public final int attempt;

    public SeekRestoreTask(MainActivity activity, int generation, WebView webView, int startMs, String url, int attempt) {
        this.activity = activity;
        this.generation = generation;
        this.webView = webView;
        this.startMs = startMs;
        this.url = url;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        if (a.navigationGeneration != generation || a.youtubeWebView != webView || a.pendingSeekTask != this) return;
        a.pendingSeekTask = null;
        if (!Preconditions2.sameUrl(webView.getUrl(), url)) {
            if (attempt < 10) {
                SeekRestoreTask next = new SeekRestoreTask(a, generation, webView, startMs, url, attempt + 1);
                a.pendingSeekTask = next;
                webView.postDelayed(next, 500L);
            }
            return;
        }
        a.pendingPlaybackUrl = null;
        if (startMs > 0) PlayerControls.seekVideo(webView, startMs);
        if (url.contains("/results?")) ControllerTask.openFirstResult(webView);
        else PlayerControls.navigateTrack(webView, true, true, Preconditions2.extractVideoId(url), 600L, 10, false);
    }
}
