/*
 * Drives playback in a WebView for CarViewMediaService. The constructor enables scripts, storage
 * and playback without a user gesture, and accepts cookies, including third-party ones. It also
 * exposes PlayerControls to pages as CarViewPlayback and listens for preference changes. Transport
 * methods set userStarted and call PlayerControls helpers on the WebView. onTransfer and onSummary
 * receive page state and forward updates to the service only while this controller is its current
 * player. Once released is true, incoming page state is ignored.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlalio.youtube.CarViewMediaService;

public final class WebPlaybackController implements LifecycleHook, StatsListener {
  public final CarViewMediaService service;
  public final SharedPreferences prefs;
  public final SharedPreferences defaultPrefs;
  public final WebView webView;
  public final PrefChangeListener listener;
  public boolean userStarted;
  public String pendingUrl;
  /**
   * -1 means no pending position. Every navigation method clears this together with pendingUrl, so
   * an old target is not reused.
   */
  public long pendingPosition = -1L;
  public boolean released;

  public WebPlaybackController(CarViewMediaService service) {
    this.service = service;
    prefs = service.getSharedPreferences("carview_browser", Context.MODE_PRIVATE);
    defaultPrefs = CarViewPrefs.getCarviewPreferences(service);
    webView = new WebView(service.getApplicationContext());
    listener = new PrefChangeListener(1, service, this);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    // Without this, playback started by script through PlayerControls calls could be refused
    // because no user gesture occurred.
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    BrowserHelper.setYoutubeCookiePref(service);
    webView.addJavascriptInterface(new PlayerControls(this, webView.getContext()), "CarViewPlayback");
    webView.setWebViewClient(new ForwardingWebClient(this, 1));
    // Only defaultPrefs is observed; changes to the carview_browser preferences do not reach the
    // listener.
    defaultPrefs.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override
  public final void onTransfer(String source, String url, boolean playing, boolean forcePlay, long position, long duration) {
    if (released) {
      return;
    }
    // userStarted stays set once set. For example, after resume, a report with playing and
    // forcePlay both false still gives media true, until pause clears it.
    if (playing || forcePlay) {
      userStarted = true;
    }
    boolean media = playing || userStarted;
    // Saved before the current-player check, so the last URL and position are stored even when the
    // update is not forwarded.
    prefs.edit()
      .putString("last_url", url)
      .putLong("last_position", position)
      .apply();
    // State is pushed only while this is the service's current player (no other player active).
    if (service.currentPlayer() == this) {
      service.applyPlaybackUpdate(source, url, media, media, position, duration);
    }
  }

  @Override
  public final void onSummary(String source, String title, long position, long duration) {
    if (released) {
      return;
    }
    // A summary always marks playback as user-started and reports both media flags as true.
    userStarted = true;
    if (service.currentPlayer() == this) {
      service.applyPlaybackUpdate(source, title, true, true, position, duration);
    }
  }

  @Override
  public final void resume() {
    userStarted = true;
    PlayerControls.playVideo(webView);
  }

  @Override
  public final void pause() {
    // pause is the only method here that clears userStarted, so the next onTransfer with playing
    // false reports media as false.
    userStarted = false;
    PlayerControls.pauseVideo(webView);
  }

  @Override
  public final void previous() {
    userStarted = true;
    pendingUrl = null;
    pendingPosition = -1L;
    // previous and next differ only in the direction flag. playVideo also passes a videoId, a true
    // second flag and 650 instead of 600.
    PlayerControls.navigateTrack(webView, false, false, null, 600L, 10, false);
  }

  @Override
  public final void next() {
    userStarted = true;
    pendingUrl = null;
    pendingPosition = -1L;
    PlayerControls.navigateTrack(webView, true, false, null, 600L, 10, false);
  }

  public final void playVideo(String videoId) {
    userStarted = true;
    pendingUrl = null;
    pendingPosition = -1L;
    PlayerControls.navigateTrack(webView, true, true, videoId, 650L, 10, false);
  }

  @Override
  public final void seekTo(long position) {
    // Seeking leaves userStarted and the pending values unchanged.
    PlayerControls.seekVideo(webView, position);
  }

  @Override
  public final void loadUrl(String source) {
    userStarted = true;
    pendingUrl = null;
    pendingPosition = -1L;
    // The source goes through Preconditions2.toLoadableUrl before loading.
    webView.loadUrl(Preconditions2.toLoadableUrl(source));
  }
}
