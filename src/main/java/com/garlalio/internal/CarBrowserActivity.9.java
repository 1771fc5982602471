package com.garlalio.internal;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.PlaybackCallbacks;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.YoutubePlayer;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.SearchController;

import java.lang.ref.WeakReference;

/**
 * Car-screen browser that hosts a main WebView and a secondary WebView, a media holder link and
 * settings listeners. Preference changes are handled by posting work to the main handler rather
 * than running it inline.
 */
public class CarBrowserActivity extends CarActivity implements
        CarSettingsCallbacks, PreferenceOwner, LifecycleHook,
        StatsListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LAST_PROJECTED_POSITION_KEY =
            "last_projected_playable_position";
    /**
     * A weak reference, so this static slot never keeps a finished activity alive. It is cleared
     * only by the instance it still points to.
     */
    private static WeakReference<CarBrowserActivity> activityRef = new WeakReference<>(null);

    private WebView webView;
    private WebView secondaryWebView;
    private PlayerDelegate customPlayerDelegate;
    private PlaybackCallbacks customPlayerCallbacks;
    private AdSession adSession;
    private AdController adController;
    private DataStore dataStore;
    private MediaHelper mediaHelper;
    private QrSplitLayout playbackController;
    private YoutubePlayer youtubePlayer;
    private BubbleController bubbleController;
    private MediaHolder mediaHolder;
    private PageScriptHook mainPageHook;
    private PageScriptHook secondaryPageHook;
    private SearchController searchController;
    private volatile boolean playbackAttached;
    private SharedPreferences prefs;
    private SharedPreferences settingsPrefs;
    private SharedPreferences browserPrefs;
    private boolean desktopMode;
    private boolean pageReady;
    private String homeUrl = "https://m.youtube.com/";
    private String pendingUrl;
    private boolean pendingPlaybackStart;
    private boolean autoPaused;
    private boolean resumePending;
    private boolean adPlaybackActive;
    private boolean fullscreenPending;
    private boolean fullscreenTransitioning;
    private int activeRequestId;
    private int onPlayerAction;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private TextView loadingLabel;
    private Button qualityButton;

    private FrameLayout fullscreenContainer;
    private FrameLayout rootLayout;
    private boolean destroyed;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideControlsTask = new SwitchRunnable(this, 27);
    private final Runnable hideButtonsRunnable = new SwitchRunnable(this, 28);

    @Override
    public void onDestroy() {
        if (mediaHelper != null) mediaHelper.close();
        if (dataStore != null) {
            dataStore.close();
            dataStore = null;
        }
        if (playbackController != null) playbackController.setPaused(true);
        if (playbackController != null) playbackController.release();
        stopBackgroundTasks();
        // This is set before the web views are torn down. onResume checks it and returns before
        // touching webView.
        destroyed = true;
        closeSearchBox(true);
        removeWebViewContainer();
        if (youtubePlayer != null) {
            youtubePlayer.destroy();
            youtubePlayer = null;
        }
        if (customView != null) hideCustomView();
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.removeCallbacks(hideButtonsRunnable);
        if (bubbleController != null) {
            bubbleController.close();
            bubbleController = null;
        }
        // The field is cleared before the callback runs, so anything that re-enters this activity
        // during onPlayerReleased finds no holder and cannot release it a second time.
        MediaHolder owner = mediaHolder;
        mediaHolder = null;
        if (owner != null) owner.onPlayerReleased(this);
        // Another instance may already have replaced the reference. Clearing it only when it still
        // points here keeps that newer registration.
        if (activityRef.get() == this) activityRef.clear();
        if (prefs != null) { prefs.unregisterOnSharedPreferenceChangeListener(this); prefs = null; }
        if (settingsPrefs != null) { settingsPrefs.unregisterOnSharedPreferenceChangeListener(this); settingsPrefs = null; }
        if (browserPrefs != null) { browserPrefs.unregisterOnSharedPreferenceChangeListener(this); browserPrefs = null; }
        if (searchController != null) {
            // Each call is guarded on its own, so a failure in stopSearch still lets hideSearchBox
            // run, and the controller is dropped either way.
            try { searchController.stopSearch(); } catch (RuntimeException ignored) {}
            try { searchController.hideSearchBox(); } catch (RuntimeException ignored) {}
            searchController = null;
        }
        if (webView != null) {
            webView.stopLoading();
            if (mainPageHook != null) {
                mainPageHook.dispose();
                mainPageHook = null;
            }
            // The touch listener, JS interface and clients are detached before destroy(), so no
            // callback reaches this activity from a WebView that is being destroyed.
            webView.setOnTouchListener(null);
            webView.removeJavascriptInterface("CarViewPlayback");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        if (secondaryWebView != null) {
            adController.close();
            adSession.close();
            secondaryWebView.stopLoading();
            if (secondaryPageHook != null) {
                secondaryPageHook.dispose();
                secondaryPageHook = null;
            }
            secondaryWebView.setOnTouchListener(null);
            secondaryWebView.setWebChromeClient(null);
            secondaryWebView.setWebViewClient(null);
            secondaryWebView.destroy();
            secondaryWebView = null;
        }
        // The superclass is called last, after every resource above has been released.
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This makes later getIntent() calls return this intent instead of the launch intent.
        setIntent(intent);
        bindSharedSession();
        // A VIEW intent with data is handled only as a deep link, and search-query handling is
        // skipped.
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getData() != null) {
            openDeepLink(intent.getData().toString());
            return;
        }
        String query = extractSearchQuery(intent);
        if (query != null) {
            // While paused, the query is held in pendingUrl for onResume. Only the latest query is
            // kept.
            if (pageReady) {
                loadUrl(query);
            } else {
                pendingUrl = query;
            }
        }
    }

    @Override
    public void onPause() {
        if (mediaHelper != null) mediaHelper.close();
        if (playbackController != null) playbackController.setPaused(true);
        // This stays false until onResume. Meanwhile onNewIntent queues URLs instead of loading
        // them, and showCustomView refuses unless the car screen is active.
        pageReady = false;
        if (youtubePlayer != null) youtubePlayer.releaseSession();
        if (webView != null) WebViewScripts.setBackgrounded(webView, true);
        if (bubbleController != null) bubbleController.setMonitoring(false);
        updateFullscreenRecovery();
        closeSearchBox(true);
        exitVoiceSearch();
        // A fullscreen custom view is dismissed on pause. resumePending tells onResume to resume
        // the WebView and post the follow-up task.
        if (customView != null) {
            resumePending = true;
            hideCustomView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageReady = true;
        if (bubbleController != null) bubbleController.setMonitoring(true);
        // After onDestroy the web views are null, so nothing below runs. pageReady and bubble
        // monitoring have already been switched on by this point.
        if (destroyed || webView == null) return;
        AppPrefs.applySettings(this, getPrefsName());
        WebViewScripts.setBackgrounded(webView, false);
        updateFullscreenRecovery();
        bindSharedSession();
        // This snapshot is taken before the holder callback below. Session cookies are restored
        // only when that call turned playbackAttached from false to true.
        boolean restoreSession = !playbackAttached;
        MediaHolder owner = mediaHolder;
        if (owner != null && pageReady) owner.onPlayerReady(this);
        if (restoreSession && playbackAttached) restoreSessionCookies();
        String pending = pendingUrl;
        // The pending URL is cleared before loading, so each queued URL loads at most once.
        pendingUrl = null;
        if (pending != null) {
            if (resumePending) webView.onResume();
            // Clearing the flag here means the follow-up task at the end only runs when no pending
            // URL was loaded.
            resumePending = false;
            loadUrl(pending);
        }
        if (resumePending) {
            resumePending = false;
            webView.onResume();
            webView.post(new SwitchRunnable(this, 2));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Preconditions.saveWebViewState(webView, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // The source is compared by identity. The same key name arriving from a different
        // preferences file is ignored.
        if (sharedPrefs == settingsPrefs) {
            if ("car_dpad_mode".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 8));
            } else if ("app_language".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 11));
            } else if ("youtube_auto_fullscreen_car".equals(key) || "fullscreen_recovery_car".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 12));
            } else if ("playback_watchdog_enabled".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 13));
            } else if ("youtube_video_quality".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 14));
            } else if ("youtube_video_fit_mode".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 15));
            } else if ("control_menu_position".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 16));
            } else if ("speed_bubble_move_button_enabled".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 17));
            } else if ("voice_control_enabled".equals(key)
                    || "browser_button_enabled".equals(key)
                    || "playlist_scroll_button_enabled".equals(key)
                    || "vietmap_speed_widget_aa".equals(key)
                    || "speed_bubble_reload_button_enabled".equals(key)
                    || AppPrefs.isButtonKey(key)) {
                mainHandler.post(new SwitchRunnable(this, 18));
            } else if ("left_menu_scale_percent".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 19));
            } else if ("speed_bubble_source".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 9));
            }
        } else if (sharedPrefs == browserPrefs) {
            if ("desktop_mode".equals(key)) {
                // The value is read when the change is reported and passed to the posted task, so
                // the task applies that value rather than re-reading it.
                boolean enabled = sharedPrefs.getBoolean("desktop_mode", false);
                mainHandler.post(new DispatchRunnable5(this, enabled, 0));
            } else if ("last_url".equals(key) && desktopMode && secondaryWebView != null) {
                mainHandler.post(new SwitchRunnable(this, 10));
            }
        } else if (playbackAttached
                && "phone_sync_generation".equals(key)
                && webView != null) {
            SyncState state = BookmarkStore.readSyncState(sharedPrefs);
            webView.post(new DeferredTask2(this, state, 0));
        }
    }

    @Override
    public void loadUrl(String url) {
        // The load is always posted to the WebView's queue and never runs inline, so callers on
        // any thread reach the WebView later on the UI thread.
        webView.post(new TaskDispatcher(11, this, url));
    }

    @Override
    public void pause() {
        AdController adCtl = adController;
        if (adCtl != null) {
            // During ad playback the pause is routed to the ad controller's script, and only when
            // it is enabled. Outside ads its generation is advanced instead.
            if (adPlaybackActive) {
                if (adCtl.enabled) {
                    adCtl.voiceActive = true;
                    adCtl.resumed = false;
                    adCtl.runScript();
                }
            } else {
                autoPaused = false;
                adCtl.advanceGeneration();
            }
        }
        // In desktop mode only the ad controller is touched. Mobile mode also resets the load
        // counters and pauses the page video.
        if (desktopMode) return;
        autoPaused = false;
        resetLoadCounters();
        WebViewScripts.pauseVideo(webView);
    }

    @Override
    public void play() {
        if (desktopMode) {
            autoPaused = false;
            resetPlaybackState();
        }
        // While an ad plays, a play request pauses the page video instead and returns.
        if (adPlaybackActive) {
            WebViewScripts.pauseVideo(webView);
            return;
        }
        MediaHolder owner = mediaHolder;
        // If playback is not attached yet, the holder is asked to attach this player before
        // playing.
        if (!playbackAttached && owner != null) owner.onPlayerReady(this);
        WebViewScripts.playVideo(webView);
    }

    @Override
    public void previous() {
        if (desktopMode) {
            autoPaused = false;
            resetPlaybackState();
        }
        // In mobile mode a load retry runs before the previous-video script, and seek retries are
        // scheduled after it.
        if (!desktopMode) retryLoad();
        WebViewScripts.previousVideo(webView, false, false, null, 600L, 10, false);
        if (!desktopMode) scheduleSeekRetries();
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Every early return calls onCustomViewHidden so the page leaves fullscreen. A native
        // player delegate or callbacks always take precedence over web fullscreen.
        if (customPlayerDelegate != null || customPlayerCallbacks != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The request is refused while paused unless the car screen is active.
        if (!pageReady && !isCarScreenActive()) {
            callback.onCustomViewHidden();
            return;
        }
        WebViewScripts.injectBaseScripts(getActiveWebView());
        // Only one custom view is shown at a time. The base scripts above are still injected even
        // when a duplicate request is refused here.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        fullscreenPending = false;
        fullscreenTransitioning = !desktopMode;
        if (!desktopMode) {
            // For the next 2500 ms the page is marked as in transition. If playback was expected,
            // a paused, unended video is played again at 150, 600 and 1400 ms, each time only if
            // playback is still expected.
            WebViewScripts.runScript(webView,
                    "window.__carViewFullscreenTransitionUntil=Date.now()+2500;" +
                            "var expected=window.__carViewPlaybackExpected===true;" +
                            "if(expected){[150,600,1400].forEach(function(delay){" +
                            "setTimeout(function(){var v=document.querySelector('video');" +
                            "if(window.__carViewPlaybackExpected===true&&v&&v.paused&&!v.ended){" +
                            "v.play().catch(function(){});}},delay);});}");
        }
        // In desktop mode the custom view is wrapped so its touches are also reported to the activity.
        View presentedView = view;
        if (desktopMode) {
            FrameLayout overlay = new FrameLayout(this) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    boolean handled = super.dispatchTouchEvent(event);
                    onOverlayTouch(CarBrowserActivity.this, event);
                    return handled;
                }
            };
            overlay.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            presentedView = overlay;
        }
        customView = presentedView;
        customViewCallback = callback;
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // fullscreenTransitioning equals !desktopMode, so the touch overlay is added only in
        // mobile mode.
        if (fullscreenTransitioning) addTouchOverlay();
        qualityButton.setVisibility(desktopMode ? View.GONE : View.VISIBLE);
        if (desktopMode) loadingLabel.setText(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.web_home));
        showControls();
        updateControlVisibility();
        // The speed bubble is brought in front so it stays visible above the fullscreen view.
        if (bubbleController != null && bubbleController.shown && !bubbleController.closed) {
            bubbleController.overlayView.bringToFront();
        }
    }

    @Override
    public void navigateTo(String url) {
        if (mainPageHook != null) mainPageHook.injectFocusScript();
        if (url != null) homeUrl = url;
        if (!desktopMode) hideLoadingIndicators();
        if (playbackAttached && Preconditions2.isSavableUrl(url)) {
            // The URL is persisted only while playback is attached and only when the URL passes
            // the savable check.
            getSharedPreferences("carview_browser", MODE_PRIVATE).edit().putString("last_url", url).apply();
        }
        WebViewScripts.injectPageScripts(webView);
        // The same task is posted twice, at 300 ms and at 1500 ms after navigation.
        mainHandler.postDelayed(new SwitchRunnable(this, 8), 300L);
        mainHandler.postDelayed(new SwitchRunnable(this, 8), 1500L);
        // The script installs only once per page. On the first call it adds a hiding style and
        // runs a cleanup pass immediately and then every 700 ms. Later calls clear any stored
        // timer handle and run a single pass. A pass clicks visible buttons whose label matches.
        // The broad button scan and the seek to the video's duration, or to the end of its last
        // seekable range, happen only while an ad state class is present.
        webView.evaluateJavascript("""
                (() => {
                  if (window.__carViewCleanupInstalled) {
                    if (window.__carViewCleanupTimer) {
                      clearInterval(window.__carViewCleanupTimer);
                      window.__carViewCleanupTimer = null;
                    }
                    window.__carViewCleanupRun?.();
                    return;
                  }
                  window.__carViewCleanupInstalled = true;

                  const hidden = [
                    '.ytp-ad-overlay-container',
                    '.ytp-ad-player-overlay',
                    'ytd-display-ad-renderer',
                    'ytm-companion-ad-renderer',
                    'ytd-promoted-sparkles-web-renderer',
                    'ytd-action-companion-ad-renderer',
                    '#player-ads'
                  ];
                  const style = document.createElement('style');
                  style.id = 'carview-page-cleanup';
                  style.textContent = hidden.join(',') + '{display:none!important}';
                  (document.head || document.documentElement).appendChild(style);

                  const isVisible = element => {
                    if (!element) return false;
                    const box = element.getBoundingClientRect();
                    return box.width > 0 && box.height > 0;
                  };
                  const stripAccents = value => {
                    try {
                      return value.normalize('NFD')
                        .replace(new RegExp('[' + String.fromCharCode(0x0300) + '-'
                          + String.fromCharCode(0x036f) + ']', 'g'), '');
                    } catch (ignored) {
                      return value;
                    }
                  };
                  const normalizedText = element => [
                    element?.innerText,
                    element?.textContent,
                    element?.getAttribute?.('aria-label'),
                    element?.getAttribute?.('title')
                  ].filter(Boolean).join(' ').toLowerCase();
                  const looksLikeSkipButton = element => {
                    const label = normalizedText(element);
                    const asciiLabel = stripAccents(label);
                    return label.includes('skip') || asciiLabel.includes('bo qua');
                  };
                  const clickIfVisible = element => {
                    if (!isVisible(element)) return false;
                    try {
                      element.click();
                      return true;
                    } catch (ignored) {
                      return false;
                    }
                  };
                  const finishShowingAd = () => {
                    const player = document.querySelector('.ad-showing,.ad-interrupting');
                    const video = document.querySelector('video');
                    if (!player || !video) return false;

                    const duration = Number(video.duration);
                    if (Number.isFinite(duration) && duration > 0) {
                      video.currentTime = duration;
                      return true;
                    }

                    if (video.seekable && video.seekable.length > 0) {
                      video.currentTime = video.seekable.end(video.seekable.length - 1);
                      return true;
                    }
                    return false;
                  };

                  window.__carViewCleanupRun = () => {
                    const selectors = [
                      '.ytp-ad-skip-button',
                      '.ytp-ad-skip-button-modern',
                      '.ytp-skip-ad-button',
                      '.ytp-ad-overlay-close-button',
                      '.ytp-ad-overlay-close-container button'
                    ];

                    for (const selector of selectors) {
                      const buttons = document.querySelectorAll(selector);
                      for (const button of buttons) {
                        if (looksLikeSkipButton(button) && clickIfVisible(button)) return;
                      }
                    }

                    // YouTube pages contain many unrelated buttons. Only perform the broad,
                    // text-based fallback scan while the player actually reports an active ad.
                    if (!document.querySelector('.ad-showing,.ad-interrupting')) return;
                    const buttons = document.querySelectorAll('button,[role="button"]');
                    for (const button of buttons) {
                      if (looksLikeSkipButton(button) && clickIfVisible(button)) return;
                    }

                    finishShowingAd();
                  };

                  window.__carViewAdSkipTimer = setInterval(window.__carViewCleanupRun, 700);
                  window.__carViewCleanupRun();
                })();
                """, null);
        WebViewScripts.injectBaseScripts(webView);
        updateFullscreenRecovery();
        KeyUtils.applyKeyMode(webView, onPlayerAction);
        webView.postDelayed(new DelayedWebViewTask(this, webView, 1), 1000L);
        webView.postDelayed(new DelayedPageTask(this, 0), 800L);
        // In desktop mode the page video is paused and no position is restored.
        if (desktopMode) {
            WebViewScripts.pauseVideo(webView);
            return;
        }
        // Order matters here. A pending seek wins, then restore preparation runs, then a pending
        // URL may take over. Each of these ends the method if it consumes the navigation.
        if (trySeekPending(url)) return;
        prepareRestore();
        if (tryLoadPendingUrl(url)) return;

        int requestId = activeRequestId;
        WebView target = webView;
        // The first video page after start resumes from the persisted projected position, which
        // defaults to 0. The flag is cleared so this happens only once.
        if (playbackAttached && pendingPlaybackStart && Preconditions2.extractVideoId(url) != null) {
            pendingPlaybackStart = false;
            long lastPosition = getSharedPreferences("carview_browser", MODE_PRIVATE).getLong(LAST_PROJECTED_POSITION_KEY, 0L);
            webView.postDelayed(new RestorePositionTask(this, requestId, target, url, lastPosition, 0), 500L);
            return;
        }
        // -1 means no known position. A position is taken only when the service is actively
        // playing this same URL.
        long currentPosition = -1L;
        MediaHolder owner = mediaHolder;
        if (owner != null && !owner.destroyed) {
            CarViewMediaService service = owner.service;
            if (service.playbackActive && url != null && url.equals(service.currentUrl)) {
                currentPosition = service.currentPositionMs;
            }
        }
        if (playbackAttached && currentPosition >= 0L) {
            webView.postDelayed(new RestorePositionTask(this, requestId, target, url, currentPosition, 1), 400L);
        }
    }

    public String getPrefsName() {
        return "carview";
    }

    @Override
    public void onWebProgress(WebView view, int progress) {
        // Progress from a web view that is not the active one is ignored.
        if (view == getActiveWebView()) updateProgress(progress);
    }

    @Override
    public void seekTo(long positionMs) {
        WebViewScripts.seekTo(webView, positionMs);
    }

    @Override
    public void onPlaybackEnded() {
        if (desktopMode) return;
        clearPlaybackOverlay();
        showPlayerLoaded();
    }

}
