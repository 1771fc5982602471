/*
 * Runs a YouTube page in one WebView and a general web browser in a second, lazily inflated
 * WebView, and switches between them with webBrowserMode while keeping a bound media service in
 * step with the YouTube player. Lifecycle callbacks, display detection in updateLayoutForDisplay
 * and preference changes all write a shared set of flags (resumed, started, inBackground,
 * onExternalDisplay, interactive, playbackLocked, webBrowserMode). Those flags decide whether
 * playback resumes, whether a voice session may exist, whether auto-fullscreen scripts run and
 * whether the mini player shows. Page callbacks (onTransfer, onSummary, onState, onPageStarted,
 * onPageFinished) report playback and navigation and persist the last URL and position. Delayed
 * tasks receive the current navigationGeneration or stateVersion, and the code increments these
 * counters whenever the matching state changes.
 */
package com.garlalio.youtube;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.internal.ActionTask;
import com.garlalio.internal.ActivityAction;
import com.garlalio.internal.ChromeClientCallback;
import com.garlalio.internal.FutureHolder;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.AppIntegrityChecker;
import com.garlalio.internal.BoxModeHelper;
import com.garlalio.internal.AuthCallback;
import com.garlalio.internal.CarSettingsCallbacks;
import com.garlalio.internal.CarViewChromeClient;
import com.garlalio.internal.CarViewMediaCallback;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.CaviPanelView;
import com.garlalio.internal.Preconditions;
import com.garlalio.internal.BookmarksView;
import com.garlalio.internal.DashboardAction;
import com.garlalio.internal.DashboardView;
import com.garlalio.internal.DeferredTask;
import com.garlalio.internal.DeviceIds;
import com.garlalio.internal.DialogActionListener;
import com.garlalio.internal.DialogShowListener;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.DispatchRunnable2;
import com.garlalio.internal.DispatchRunnable3;
import com.garlalio.internal.ForwardingWebClient;
import com.garlalio.internal.KeyUtils;
import com.garlalio.internal.LifecycleHook;
import com.garlalio.internal.MainActions;
import com.garlalio.internal.MainActivityStartup;
import com.garlalio.internal.MediaServiceConnection;
import com.garlalio.internal.BrowserHelper;
import com.garlalio.internal.OverlayFrameLayout;
import com.garlalio.internal.PlayerControls;
import com.garlalio.internal.Preconditions2;
import com.garlalio.internal.PreferenceOwner;
import com.garlalio.internal.SeekRestoreTask;
import com.garlalio.internal.SetupHelper;
import com.garlalio.internal.StatsListener;
import com.garlalio.internal.UrlResolver;
import com.garlalio.internal.CaviBubbleView;
import com.garlalio.internal.AdController;
import com.garlalio.internal.AdSession;
import com.garlalio.internal.HeightAnimationListener;
import com.garlalio.internal.HeightAnimatorEnd;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Objects;

/**
 * Implements the settings, preference, lifecycle and stats callback interfaces so the chrome
 * client, web client, media service and settings screens can call straight into this activity; it
 * also listens to both SharedPreferences it stores in browserPrefs and appPrefs.
 */
public class MainActivity extends Activity implements CarSettingsCallbacks, PreferenceOwner, LifecycleHook, StatsListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int ZERO_FLAG = 0;
    /**
     * Name of the private SharedPreferences file that onTransfer and onPageFinished write
     * last_url, last_position, last_title and the phone_sync_* values into.
     */
    private static final String PREF_BROWSER_STATE = "carview_browser";

    /**
     * Set by onTransfer to playing-or-buffering, and forced true by onSummary. onResume reads it
     * to restart playback, enterBrowserMode copies it into switchPending, and setBackground copies
     * it into resumePlayback.
     */
    public boolean wasPlaying;
    /**
     * Last playing flag reported by onTransfer, used to detect a not-playing to playing transition
     * and to gate scheduleAdSkipRetries; the isPlaying() method below returns onExternalDisplay,
     * not this field.
     */
    public boolean isPlaying;
    /**
     * Together with lastSavedUrl, makes onTransfer write phone_sync_* data only the first time or
     * when the URL changes; updateLayoutForDisplay clears it on every display switch.
     */
    public boolean urlSaved;
    public String lastSavedUrl;
    /**
     * URL that was loaded with auto-play requested. It is cleared by resetNavigationState, and
     * while it is set, onPageStarted and onUrlChanged drop it as soon as the page moves to a
     * different URL.
     */
    public String pendingPlaybackUrl;
    /**
     * Set together with assistantMode by handleVoiceIntent, and consumed once by
     * maybeStartVoiceRequest after the activity is resumed and the player exists.
     */
    public boolean voiceRequested;
    public boolean assistantMode;
    /**
     * Carries the wakeHost argument of startVoiceSession across the RECORD_AUDIO request with code
     * 102, so the granted result restarts the session the same way.
     */
    public boolean recordAudioPending;
    /**
     * True when the window sits on a non-default display or LauncherMirrorService reports it is
     * running; recomputed in updateLayoutForDisplay.
     */
    public boolean onExternalDisplay;
    public boolean compactLayout;
    /**
     * resumed follows onResume and onPause, started follows onStart and onStop; onShowCustomView
     * accepts started instead of window focus when on an external display.
     */
    public boolean resumed;
    public boolean started;
    /**
     * Set only through setBackground and never true while onExternalDisplay; while set, playback
     * is paused and the mini player, voice session and media controller are turned off.
     */
    public boolean inBackground;
    public boolean resumePlayback;
    /**
     * While true, onTransfer pauses any playing or buffering video and returns early, and resume()
     * and onResume never start playback.
     */
    public boolean playbackLocked;
    /**
     * Set by maybeStartVoiceRequest and cleared in onPause; it lets canStartVoiceSession pass on
     * the phone screen even when neither box mode nor the assistant is enabled.
     */
    public boolean micPending;

    /**
     * Incremented by resetNavigationState; SeekRestoreTask receives the value current when it is
     * created.
     */
    public int navigationGeneration;
    /**
     * Incremented whenever fullscreen-relevant state changes (new video, preference flip, pause,
     * custom view exit, destroy); scheduleAdSkipRetries hands the new value to each task it posts.
     */
    public int stateVersion;
    /**
     * fullscreenWanted mirrors the auto-fullscreen preference for the current display, and
     * fullscreenApplied records that the fullscreen scripts have been applied at least once.
     * customViewHidden is set when the fullscreen view is left, and cleared for a new video or a
     * preference change.
     */
    public boolean fullscreenWanted;
    public boolean fullscreenApplied;
    public boolean customViewHidden;

    public FrameLayout customViewContainer;
    public LinearLayout contentPanel;
    public LinearLayout statusPanel;
    public BookmarksView pageInfoPanel;
    public HomeLauncherView overlayPanel;
    public OverlayFrameLayout searchOverlay;

    public WebView youtubeWebView;
    public WebView browserWebView;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * WebView that was showing a fullscreen custom view when the window lost focus, paused or
     * stopped; resumeWebViewIfNeeded calls onResume on it later and then forgets it.
     */
    public WebView pausedWebView;
    public ImageButton mainActionButton;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton homeButton;
    public EditText addressField;
    public ProgressBar loadingBar;
    public TextView loadingLabel;

    /**
     * desktopMode comes from the desktop_mode browser preference; defaultUserAgent is captured
     * once on first browser inflation so applyBrowserSettings can switch back from the desktop
     * agent.
     */
    public boolean webBrowserMode;
    public boolean desktopMode;
    public String defaultUserAgent;

    public SharedPreferences browserPrefs;
    public SharedPreferences appPrefs;
    public AdController pageController;
    public UrlResolver bookmarkStore;
    public AdSession urlHistory;
    /**
     * Whether YouTube was playing when browser mode was entered. exitBrowserMode resumes playback
     * when it is set, and callers that leave browser mode in order to play something else clear it
     * first so playback does not start twice.
     */
    public boolean switchPending;

    public CaviPanelView secondaryHelper;
    public String launchTheme;
    public SeekRestoreTask pendingSeekTask;
    public VoiceController voiceSession;
    public MediaServiceConnection mediaSessionTracker;

    public CaviBubbleView miniPlayerView;
    public FrameLayout miniPlayerContainer;

    public View playerPanel;
    public ValueAnimator heightAnimator;
    /**
     * Last positive height of playerPanel measured before hiding; touchSlop is the drag threshold
     * read by the touch handling outside this file.
     */
    public int panelHeight;
    public int touchSlop;
    /** Scroll of the YouTube page since the panel last showed or hid (MainScrollListener). */
    public int scrollDistance;
    /**
     * True while the panel is shown or being shown; a hide request leaves it false even while the
     * 180 ms height animation is still running.
     */
    public boolean panelExpanded = true;
    /**
     * elapsedRealtime of the last show request; onState refuses to hide the panel again within 500
     * ms of it.
     */
    public long lastPanelToggleTime;
    // Vertical drag summed since the last reset (TouchDispatcher), not a time.
    public float lastTouchTime;
    public float downX;
    public float downY;
    /**
     * Last value passed to mainContainer.setKeepScreenOn, so the view is only touched when box
     * mode actually flips.
     */
    public boolean keepScreenOn;
    /**
     * True only after updateMediaSessionState installed a MediaController on this activity;
     * clearMediaController does nothing while it is false.
     */
    public boolean mediaSessionActive;
    /**
     * Kept as a single instance so onDestroy can remove exactly this runnable from
     * LauncherMirrorService.pendingRunnables.
     */
    public final MainActions mirrorRunnable = new MainActions(this, 14);

    public AlertDialog termsDialog;
    public boolean interactive = true;
    public CarViewMediaCallback activeMediaListener;
    public String currentVideoId;
    public QrSplitLayout mainContainer;
    public DashboardView deviceConfig;

    /**
     * Returns a trimmed search query only for MEDIA_PLAY_FROM_SEARCH intents, reading
     * SearchManager.QUERY first and EXTRA_TEXT when the query is null or blank. For example, QUERY
     * "  " with EXTRA_TEXT " cats " yields "cats", and both blank yields null.
     */
    public static String extractSearchQuery(Intent intent) {
        if (intent == null || !"android.media.action.MEDIA_PLAY_FROM_SEARCH".equals(intent.getAction())) {
            return null;
        }
        String query = intent.getStringExtra(android.app.SearchManager.QUERY);
        if (query == null || query.trim().isEmpty()) {
            query = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        return query == null || query.trim().isEmpty() ? null : query.trim();
    }

    /**
     * Attaches this activity to the media service session, binding a new connection when needed.
     * With a connected tracker whose session differs from activeMediaListener, the old listener is
     * released, the new one is made ready, its metadata is refreshed and the controller state is
     * recomputed. A tracker that is no longer bound is dropped and unbound so a fresh bind
     * follows.
     */
    public final void attachMediaSession() {
        MediaServiceConnection tracker = mediaSessionTracker;
        if (tracker != null) {
            if (tracker.isConnected()) {
                CarViewMediaCallback listener = tracker.getSession();
                if (listener != null && listener != activeMediaListener) {
                    if (activeMediaListener != null) {
                        activeMediaListener.onPlayerReleased(this);
                    }
                    activeMediaListener = listener;
                    listener.onPlayerReady(this);
                    listener.refreshMetadata();
                    updateMediaSessionState();
                }
            }
            // A still-bound tracker is kept and no second bind is attempted, even if it is not
            // connected yet.
            if (tracker.isBound) {
                return;
            }
            mediaSessionTracker = null;
            tracker.unbind();
        }

        // A new connection is stored only when binding succeeded; otherwise the field stays null
        // and the next call tries again.
        MediaServiceConnection freshTracker = MediaServiceConnection.bind(this, new AuthCallback((Object) this, 9));
        if (freshTracker.isBound) {
            mediaSessionTracker = freshTracker;
        }
    }

    /**
     * Removes the search overlay from main_root and nulls the field, so showSearchOverlay can add
     * a fresh one; does nothing when none is shown.
     */
    public final void removeSearchOverlay() {
        if (searchOverlay == null) {
            return;
        }
        FrameLayout root = findViewById(R.id.main_root);
        root.removeView(searchOverlay);
        searchOverlay = null;
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, 24 dp becomes round(66.0) = 66 px.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Leaves fullscreen on both levels. The native custom view goes first, then the script tries
     * the standard API, then the webkit-prefixed one, then a video element showing webkit
     * fullscreen. A promise returned by the exit call gets an empty catch, and any exception is
     * swallowed so the page sees no error.
     */
    public final void exitWebFullscreen() {
        exitCustomView();
        WebView web = youtubeWebView;
        if (web == null) {
            return;
        }
        String js =
            "(function() {\n"
                + "  try {\n"
                + "    var result;\n"
                + "    if (document.fullscreenElement && document.exitFullscreen) {\n"
                + "      result = document.exitFullscreen();\n"
                + "    } else if (document.webkitFullscreenElement && document.webkitExitFullscreen) {\n"
                + "      result = document.webkitExitFullscreen();\n"
                + "    } else {\n"
                + "      var video = Array.from(document.querySelectorAll('video')).find(function(v) {\n"
                + "        return v.webkitDisplayingFullscreen === true;\n"
                + "      });\n"
                + "      if (video && video.webkitExitFullscreen) result = video.webkitExitFullscreen();\n"
                + "    }\n"
                + "    if (result && typeof result.catch === 'function') result.catch(function() {});\n"
                + "  } catch (ignored) {}\n"
                + "})()\n";
        web.evaluateJavascript(js, null);
    }

    /**
     * Runs the startup task immediately on the calling thread.
     */
    public void runOnMainThread(MainActivityStartup task) {
        Handler mainHandler = DeviceIds.mainHandler;
        task.run();
    }

    /**
     * Back handling in fixed priority: search overlay, then mainContainer's own back and overlay
     * handling, the launcher overlay, the page info panel, and the compact address row. After
     * those come finishing when no player exists, leaving the fullscreen view, WebView history,
     * leaving browser mode, and finally sending the task to the back instead of finishing.
     */
    public final void handleBackPress() {
        if (searchOverlay != null) {
            removeSearchOverlay();
            addressField.clearFocus();
            return;
        }
        if (mainContainer != null && mainContainer.onBackPressed()) {
            return;
        }
        if (mainContainer != null && mainContainer.hideOverlay()) {
            return;
        }
        if (overlayPanel != null) {
            removeBrowserOverlay();
        } else if (pageInfoPanel != null) {
            removePageInfoPanel();
        } else if (compactLayout && findViewById(R.id.address_row).getVisibility() == View.VISIBLE) {
            // In compact layout the visible address row is closed by clicking the same compact
            // search button that toggles it, keeping one code path for that toggle.
            findViewById(R.id.compact_search_button).performClick();
        } else if (youtubeWebView == null) {
            finish();
        } else if (customView != null) {
            exitCustomView();
        } else if (getActiveWebView().canGoBack()) {
            getActiveWebView().goBack();
        } else if (webBrowserMode) {
            exitBrowserMode();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Removes the home launcher overlay from main_root if present; safe to call repeatedly because
     * the field is nulled.
     */
    public final void removeBrowserOverlay() {
        if (overlayPanel == null) {
            return;
        }
        ViewGroup root = findViewById(R.id.main_root);
        root.removeView(overlayPanel);
        overlayPanel = null;
    }

    /**
     * Also removes the launcher overlay first, so one call clears both; the page info panel is
     * removed from whatever parent holds it.
     */
    public final void removePageInfoPanel() {
        removeBrowserOverlay();
        if (pageInfoPanel == null) {
            return;
        }
        ((ViewGroup) pageInfoPanel.getParent()).removeView(pageInfoPanel);
        pageInfoPanel = null;
    }

    /**
     * Box mode is on when the helper reports it, or when the box_mode preference is set and the
     * window is not on an external display; on an external display only the helper counts.
     */
    public final boolean isBoxModeActive() {
        return BoxModeHelper.isBoxModeEnabled(this)
            || (!onExternalDisplay
                && CarViewPrefs.getCarviewPreferences(this)
                .getBoolean("box_mode", false));
    }

    /**
     * A voice session is allowed only while the activity is alive and resumed. On an external
     * display the only extra condition is interactive. On the phone screen it also needs the
     * foreground, voice control enabled and one of box mode, the assistant setting or a pending
     * mic request.
     */
    public final boolean canStartVoiceSession() {
        return !isFinishing()
            && !isDestroyed()
            && resumed
            && (onExternalDisplay
                ? interactive
                : !inBackground
                    && CarViewPrefs.isVoiceControlEnabled(this)
                    && (isBoxModeActive()
                        || CarViewPrefs.isVoiceAssistantEnabled(this)
                        || micPending));
    }

    /** A URL the media service asks to play; auto-play follows the voice setting, as above. */
    @Override
    public final void loadUrl(String url) {
        loadYoutubeUrl(url, true);
    }

    /**
     * Loads a URL into the YouTube WebView. Pending seek work is cancelled first, and browser mode
     * is left without resuming the previous video because a new page is about to load.
     * pendingPlaybackUrl is recorded only when autoPlay is requested and the voice auto-play
     * preference is on, and the seek restore is then scheduled for that URL.
     */
    public final void loadYoutubeUrl(String input, boolean autoPlay) {
        resetNavigationState();
        if (webBrowserMode) {
            switchPending = false;
            exitBrowserMode();
        }
        statusPanel.setVisibility(View.GONE);
        String url = Preconditions2.normalizeUrl(input);
        if (autoPlay && CarViewPrefs.isVoiceAutoPlayFirstResult(this)) {
            if (Preconditions2.sameUrl(url, url)) {
                pendingPlaybackUrl = url;
            }
        }
        youtubeWebView.loadUrl(url);
        scheduleSeekRestore(0, url);
    }

    /**
     * Loads a URL into the browser WebView after closing the page info panel. The bookmark store's
     * lastUrl is refreshed from preferences with a search-engine home page as default, the page
     * controller is notified, and the initial scale is applied for the normalized URL.
     */
    public final void loadBrowserUrl(String input) {
        removePageInfoPanel();
        UrlResolver store = bookmarkStore;
        store.lastUrl = store.prefs.getString("last_url", "https://www.google.com/");
        statusPanel.setVisibility(View.GONE);
        pageController.notifyResume();
        String url = BrowserHelper.normalizeUrl(input);
        urlHistory.applyInitialScale(url);
        browserWebView.loadUrl(url);
    }

    /**
     * Schedules at most one seek-restore task, and only for the URL that matches
     * pendingPlaybackUrl. The task gets the current navigationGeneration and runs 900 ms after a
     * call with startMs 0, otherwise after 250 ms; resetNavigationState removes it from the
     * WebView queue.
     */
    public final void scheduleSeekRestore(int startMs, String url) {
        if (pendingPlaybackUrl != null && youtubeWebView != null && pendingSeekTask == null) {
            if (Preconditions2.sameUrl(url, pendingPlaybackUrl)) {
                SeekRestoreTask task = new SeekRestoreTask(this, navigationGeneration, youtubeWebView, startMs, url, 1);
                pendingSeekTask = task;
                youtubeWebView.postDelayed(task, startMs == 0 ? 900 : 250);
            }
        }
    }

    /**
     * Starts voice listening when allowed and returns whether the request was handled. Outside an
     * external display and box mode it refuses unless wakeHost is true. A missing RECORD_AUDIO
     * permission also returns true after asking with code 102, and the granted result repeats the
     * call with the remembered wakeHost.
     */
    public final boolean startVoiceSession(boolean wakeHost) {
        if (!onExternalDisplay && !isBoxModeActive() && !wakeHost) {
            return false;
        }
        if (canStartVoiceSession()
            && youtubeWebView != null
            && !isFinishing()
            && !isDestroyed()
            && CarViewPrefs.isVoiceControlEnabled(this)) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
                recordAudioPending = wakeHost;
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 102);
                return true;
            }
            // Voice results play in the YouTube view, so browser mode is left with switchPending
            // cleared to avoid resuming the old video on the way out.
            if (webBrowserMode) {
                switchPending = false;
                exitBrowserMode();
            }
            if (voiceSession == null) {
                voiceSession = new VoiceController(
                    this,
                    new FutureHolder(this),
                    new MainActions(this, 15));
            }
            // Assistant listening is chosen only for a host wake-up with the assistant preference
            // on; every other path listens in plain mode.
            if (wakeHost && CarViewPrefs.isVoiceAssistantEnabled(this)) {
                voiceSession.beginListening(true);
            } else {
                voiceSession.beginListening(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Resumes a WebView paused while in fullscreen only once the activity is both resumed and
     * focused, and only if that WebView is still one of the two live ones. The field is cleared
     * before onResume so the resume happens once.
     */
    public final void resumeWebViewIfNeeded() {
        if (resumed && hasWindowFocus() && pausedWebView != null) {
            WebView pending = pausedWebView;
            pausedWebView = null;
            if (pending == youtubeWebView || pending == browserWebView) {
                pending.onResume();
            }
        }
    }

    /**
     * Posts four DispatchRunnable2 tasks to the player at 250, 800, 1600 and 3000 ms. It requires
     * auto-fullscreen to be wanted, not dismissed by the user, a video playing and a known video
     * id. Incrementing stateVersion first means any tasks from an earlier call carry an older
     * value than these.
     */
    public final void scheduleAdSkipRetries() {
        WebView player = youtubeWebView;
        if (player == null
            || !fullscreenWanted
            || customViewHidden
            || !isPlaying
            || currentVideoId == null) {
            return;
        }

        int expectedState = ++stateVersion;
        long[] delays = {250, 800, 1600, 3000};
        for (long delay : delays) {
            player.postDelayed(
                new DispatchRunnable2(this, player, expectedState, 7),
                delay);
        }
    }

    /**
     * Shows or hides playerPanel; it does nothing in compact layout or before the panel exists.
     * Showing is always instant: any animation is cancelled, the height is set back to
     * WRAP_CONTENT and a follow-up runs after layout. For hiding, the second argument selects a
     * 180 ms height animation when true and an immediate collapse to height 0 when false.
     */
    public final void animatePanel(boolean show, boolean immediate2) {
        if (playerPanel == null || compactLayout) {
            return;
        }
        if (show) {
            lastPanelToggleTime = SystemClock.elapsedRealtime();
        }

        if (show) {
            panelExpanded = true;
            if (heightAnimator != null) {
                heightAnimator.cancel();
                heightAnimator = null;
            }
            ViewGroup.LayoutParams lp = playerPanel.getLayoutParams();
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            playerPanel.setAlpha(1f);
            playerPanel.requestLayout();
            playerPanel.post(new MainActions(this, 11));
        } else {
            // Repeated hide requests are ignored while a hide animation is running or once the
            // panel is already collapsed to zero height.
            if (!panelExpanded && heightAnimator != null) {
                return;
            }
            if (!panelExpanded && heightAnimator == null && playerPanel.getHeight() == 0) {
                return;
            }
            panelExpanded = false;
            if (heightAnimator != null) {
                heightAnimator.cancel();
                heightAnimator = null;
            }
            // WRAP_CONTENT and MATCH_PARENT are negative, so the measured height is used instead.
            // For example, params height -2 with a measured height of 210 px animates from 210 to
            // 0 and stores 210 in panelHeight.
            int liveHeight = playerPanel.getLayoutParams().height;
            if (liveHeight < 0) {
                liveHeight = playerPanel.getHeight();
            }
            if (liveHeight > 0) {
                panelHeight = liveHeight;
            }
            ViewGroup.LayoutParams lp = playerPanel.getLayoutParams();
            if (!immediate2) {
                lp.height = 0;
                playerPanel.setAlpha(0f);
                playerPanel.requestLayout();
                return;
            }
            heightAnimator = ValueAnimator.ofInt(Math.max(0, liveHeight), 0);
            heightAnimator.setDuration(180);
            heightAnimator.addUpdateListener(new HeightAnimationListener(this));
            heightAnimator.addListener(new HeightAnimatorEnd(this));
            heightAnimator.start();
        }
    }

    /**
     * Adds the full-screen search overlay once. The address field's own soft keyboard is
     * suppressed and closed because the overlay takes the text entry, and the overlay title
     * switches to web search while in browser mode.
     */
    public final void showSearchOverlay() {
        if (searchOverlay != null) {
            return;
        }
        FrameLayout root = findViewById(R.id.main_root);
        addressField.setShowSoftInputOnFocus(false);
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
        searchOverlay = new OverlayFrameLayout(
                this,
                webBrowserMode ? R.string.search_web : R.string.search,
                "",
                R.string.go,
                new ActivityAction(this, 1),
                new ActivityAction(this, 2),
                new MainActions(this, 12));
        root.addView(searchOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the home launcher overlay. The page info panel, voice session, keyboard and any
     * fullscreen view are closed first so the overlay is the only foreground input surface.
     */
    public final void showBrowserOverlay() {
        removePageInfoPanel();
        stopVoiceSession();
        addressField.clearFocus();
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);

        if (customView != null) {
            exitCustomView();
        }

        // The current page URL and title are passed only in browser mode; on the YouTube side the
        // launcher receives null for both.
        String currentUrl = webBrowserMode ? browserWebView.getUrl() : null;
        String pageTitle = webBrowserMode ? browserWebView.getTitle() : null;

        ActivityAction webAction = new ActivityAction(this, 0);
        MainActions onToggleVisibility = new MainActions(this, 5);
        MainActions settingsAction = new MainActions(this, 6);

        MainActions appsAction = new MainActions(this, 7);
        DispatchRunnable3 qrAction = new DispatchRunnable3(mainContainer, 0);
        DispatchRunnable3 deviceConfigAction = new DispatchRunnable3(mainContainer, 1);

        overlayPanel = new HomeLauncherView(
                this,
                this,
                currentUrl,
                pageTitle,
                webAction,
                onToggleVisibility,
                settingsAction,
                appsAction,
                qrAction,
                deviceConfigAction,
                new MainActions(this, 8));

        overlayPanel.currentHome = new MainActions(this, 9);

        // The dashboard entry is wired only when a device configuration view exists, and the
        // launcher is rebuilt so the new entry appears.
        if (deviceConfig != null) {
            overlayPanel.onDashboard = new DashboardAction(deviceConfig, 0);
            overlayPanel.rebuild();
        }

        FrameLayout root = findViewById(R.id.main_root);
        root.addView(overlayPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the bookmark and page info panel for the current browser page. It does nothing outside
     * browser mode or before the browser WebView exists, and it replaces any panel already shown.
     */
    public final void showPageInfo() {
        if (!webBrowserMode || browserWebView == null) {
            return;
        }
        removePageInfoPanel();
        if (customView != null) {
            exitCustomView();
        }
        String currentUrl = browserWebView.getUrl();
        String title = browserWebView.getTitle();
        pageInfoPanel = new BookmarksView(
                this,
                this,
                currentUrl,
                title,
                new ActivityAction(this, 3),
                new MainActions(this, 13));
        FrameLayout root = findViewById(R.id.main_root);
        root.addView(pageInfoPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Switches to the browser WebView. On first use it inflates the stub and creates the page
     * controller, bookmark store and URL history. It also configures settings, captures the
     * default user agent, applies desktop mode and installs the clients. On every entry it pauses
     * YouTube, remembering in switchPending whether it was playing.
     */
    public final void enterBrowserMode() {
        if (webBrowserMode) {
            return;
        }
        resetNavigationState();
        if (browserWebView == null) {
            ViewStub stub = findViewById(R.id.web_browser_stub);
            browserWebView = (WebView) stub.inflate();
            pageController = new AdController(browserWebView);
            bookmarkStore = new UrlResolver(browserPrefs);
            urlHistory = new AdSession(browserWebView);
            BrowserHelper.configureWebView(browserWebView, 2);
            WebSettings settings = browserWebView.getSettings();
            settings.setLoadWithOverviewMode(true);
            defaultUserAgent = settings.getUserAgentString();
            desktopMode = browserPrefs.getBoolean("desktop_mode", false);
            applyBrowserSettings(false);
            browserWebView.setWebViewClient(new ForwardingWebClient(this, 2));
            browserWebView.setWebChromeClient(new CarViewChromeClient(this, new ChromeClientCallback(this, 1)));
        }
        if (customView != null) {
            exitCustomView();
        }
        switchPending = wasPlaying;
        PlayerControls.pauseVideo(youtubeWebView);
        webBrowserMode = true;
        // The mini player and fullscreen state are recomputed right after webBrowserMode becomes
        // true, because both are turned off in browser mode.
        updateMiniPlayer();
        mainContainer.setVisible(false);
        updateFullscreenState();
        View bookButton = findViewById(R.id.bookmarks_button);
        bookButton.setVisibility(View.VISIBLE);
        animatePanel(true, false);
        youtubeWebView.setVisibility(View.INVISIBLE);
        pageController.setEnabled(true);
        browserWebView.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        statusPanel.setVisibility(View.GONE);
        addressField.setHint(R.string.search_web);
        homeButton.setContentDescription(getString(R.string.web_home));
        mainActionButton.setImageResource(R.drawable.ic_youtube);
        mainActionButton.setContentDescription(getString(R.string.car_youtube_title));

        // When the bookmark store resolves the browser's current URL to a page to open, that page
        // is loaded; otherwise the address field shows the current URL as is.
        String resolved = bookmarkStore.resolve(browserWebView.getUrl());
        if (resolved != null) {
            loadBrowserUrl(resolved);
        } else {
            addressField.setText(browserWebView.getUrl());
        }
        updateNavigationButtons();
    }

    /**
     * Returns to the YouTube view. The bookmarks button is hidden even when browser mode was not
     * active. Video restarts only if switchPending is still set and the activity is not in the
     * background, and switchPending is always cleared at the end.
     */
    public final void exitBrowserMode() {
        removePageInfoPanel();
        View bookButton = findViewById(R.id.bookmarks_button);
        bookButton.setVisibility(View.GONE);
        if (!webBrowserMode) {
            return;
        }
        if (customView != null) {
            exitCustomView();
        }
        webBrowserMode = false;
        updateMiniPlayer();
        mainContainer.setVisible(true);
        updateFullscreenState();
        animatePanel(true, false);
        browserWebView.setVisibility(View.GONE);
        youtubeWebView.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        addressField.setHint(R.string.address_hint);
        addressField.setText(youtubeWebView.getUrl());
        homeButton.setContentDescription(getString(R.string.home));
        mainActionButton.setImageResource(R.drawable.ic_public);
        mainActionButton.setContentDescription(getString(R.string.search_web));
        statusPanel.setVisibility(View.GONE);
        updateNavigationButtons();
        if (switchPending) {
            if (!inBackground) {
                PlayerControls.playVideo(youtubeWebView);
            }
        }
        switchPending = false;
    }

    /**
     * Cancels pending seek work and destroys the voice controller; afterwards the field is null so
     * the next start creates a new one.
     */
    public final void stopVoiceSession() {
        resetNavigationState();
        if (voiceSession != null) {
            voiceSession.destroy();
        }
        voiceSession = null;
    }

    /**
     * Submits the address field to whichever WebView is active. On the YouTube side auto-play is
     * not requested, and in compact layout the address row and keyboard are closed again.
     */
    public final void submitAddress() {
        removeSearchOverlay();
        if (webBrowserMode) {
            loadBrowserUrl(addressField.getText().toString());
        } else {
            loadYoutubeUrl(Preconditions2.normalizeUrl(addressField.getText().toString()), false);
        }
        addressField.clearFocus();
        if (compactLayout) {
            findViewById(R.id.address_row).setVisibility(View.GONE);
            InputMethodManager imm = getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
        }
    }

    /**
     * Keeps the screen on exactly while box mode is active, and installs the media service
     * session's controller on this activity only in box mode, while resumed, in the foreground,
     * with a listener that has a session. Otherwise any controller this activity set is cleared.
     * The controller is replaced only when the session token differs from the current one.
     */
    public final void updateMediaSessionState() {
        boolean shouldKeepScreenOn = isBoxModeActive();
        if (mainContainer != null && shouldKeepScreenOn != keepScreenOn) {
            mainContainer.setKeepScreenOn(shouldKeepScreenOn);
            keepScreenOn = shouldKeepScreenOn;
        }
        if (!shouldKeepScreenOn || !resumed || inBackground || activeMediaListener == null) {
            clearMediaController();
            return;
        }
        MediaSessionCompat session = activeMediaListener.getMediaSession();
        if (session == null) {
            clearMediaController();
            return;
        }
        MediaControllerCompat currentController = MediaControllerCompat.getMediaController(this);
        if (currentController == null || !session.getSessionToken().equals(currentController.getSessionToken())) {
            MediaControllerCompat.setMediaController(this, session.getController());
        }
        mediaSessionActive = true;
    }

    /**
     * Recomputes the display situation and the layout. onExternalDisplay is set from the window's
     * display id or from LauncherMirrorService running. On a change the media listener is released
     * and re-attached around a reset of the interactive, background and saved-URL flags. Then
     * compact layout, the status panel width, the voice button and the navigation bar are
     * adjusted.
     */
    public final void updateLayoutForDisplay() {
        if (youtubeWebView == null) {
            return;
        }
        FrameLayout rootView = findViewById(R.id.main_root);
        boolean placeholderMode;
        Display display = rootView.getDisplay();
        // Before the root view is attached getDisplay returns null, so the default display of the
        // window manager is used instead.
        if (display == null) {
            display = getWindowManager().getDefaultDisplay();
        }
        boolean alternateDisplay = display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY;
        placeholderMode = LauncherMirrorService.isRunning();
        boolean nowExternal = alternateDisplay || placeholderMode;
        mainContainer.setHidden(nowExternal);

        if (onExternalDisplay != nowExternal) {
            // The listener is released before the flags are reset and made ready again after, so
            // the service re-reads this player with the new display state.
            CarViewMediaCallback oldListener = activeMediaListener;
            if (oldListener != null) {
                oldListener.onPlayerReleased(this);
            }
            onExternalDisplay = nowExternal;
            interactive = true;
            urlSaved = false;
            resumePlayback = false;
            inBackground = false;
            PlayerControls.setBackgroundMode(youtubeWebView, false);
            if (oldListener != null) {
                oldListener.onPlayerReady(this);
            }
            updateFullscreenState();
            scheduleAdSkipRetries();
        }
        if (youtubeWebView instanceof CarViewWebView) {
            ((CarViewWebView) youtubeWebView)
                .setYouTubeDpadEnabled(onExternalDisplay || isBoxModeActive());
        }

        boolean wantsCompact;
        Configuration config = getResources().getConfiguration();
        // Compact layout is forced on alternate displays, in box mode, in multi-window and while
        // mirroring. Otherwise it is used only for a short landscape screen: for example landscape
        // with screenHeightDp 400 is compact, while 480 or portrait is not.
        if (alternateDisplay
            || isBoxModeActive()
            || isInMultiWindowMode()
            || placeholderMode) {
            wantsCompact = true;
        } else {
            wantsCompact = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && config.screenHeightDp > 0
                && config.screenHeightDp < 480;
        }

        int availableWidth = rootView.getWidth() - rootView.getPaddingLeft() - rootView.getPaddingRight();
        if (availableWidth > 0) {
            // The status panel is at most 280 dp wide and leaves 24 dp of margin, never under 1
            // px. At density 2 with 1000 px available this gives min(560, 952) = 560 px, and with
            // 40 px available it gives max(1, -8) = 1.
            int targetWidth = Math.max(1, Math.min(dpToPx(280), availableWidth - dpToPx(24)));
            ViewGroup.LayoutParams panelParams = statusPanel.getLayoutParams();
            if (panelParams.width != targetWidth) {
                panelParams.width = targetWidth;
                statusPanel.requestLayout();
            }
        }

        SetupHelper.updateButtonVisibility(rootView, wantsCompact, isBoxModeActive());
        boolean showVoice = onExternalDisplay || isBoxModeActive();
        View voiceButton = rootView.findViewById(R.id.voice_search_button);
        voiceButton.setVisibility(
            showVoice && CarViewPrefs.isVoiceControlEnabled(rootView.getContext())
                ? View.VISIBLE
                : View.GONE);
        updateMediaSessionState();
        updateMiniPlayer();

        // The layout rebuild runs only when compactness flips. It cancels any panel animation,
        // restores the panel to full height and resizes the navigation bar to 48 dp in compact
        // layout and 70 dp otherwise. It also hides or shows the header, address row, forward and
        // refresh buttons and adjusts icon padding.
        if (compactLayout != wantsCompact) {
            compactLayout = wantsCompact;
            if (heightAnimator != null) {
                heightAnimator.cancel();
                heightAnimator = null;
            }
            panelExpanded = true;
            playerPanel.setAlpha(1f);
            ViewGroup.LayoutParams panelParams = playerPanel.getLayoutParams();
            panelParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            boolean focusedInput = addressField.hasFocus();
            float density = rootView.getResources().getDisplayMetrics().density;

            View header = rootView.findViewById(R.id.brand_header);
            header.setVisibility(wantsCompact ? View.GONE : View.VISIBLE);
            View addressRow = rootView.findViewById(R.id.address_row);
            addressRow.setVisibility(wantsCompact ? View.GONE : View.VISIBLE);
            View navBar = rootView.findViewById(R.id.navigation_bar);
            ViewGroup.LayoutParams navParams = navBar.getLayoutParams();
            navParams.height = Math.round((wantsCompact ? 48 : 70) * density);
            int navPadding = Math.round((wantsCompact ? 0 : 12) * density);
            navBar.setPadding(navPadding, 0, navPadding, 0);
            navBar.requestLayout();

            int[] optionalButtons = {R.id.forward_button, R.id.refresh_button};
            for (int id : optionalButtons) {
                rootView.findViewById(id).setVisibility(wantsCompact ? View.GONE : View.VISIBLE);
            }

            // Button visibility is applied once without box mode to reset the layout and again
            // after the icons change with the real box-mode flag, so the final visibility reflects
            // box mode.
            SetupHelper.updateButtonVisibility(rootView, wantsCompact, false);
            rootView.findViewById(R.id.compact_search_button)
                .setVisibility(wantsCompact ? View.VISIBLE : View.GONE);

            int[] compactIcons = {
                R.id.back_button, R.id.home_button, R.id.web_apps_button,
                R.id.voice_search_button, R.id.settings_button
            };
            for (int id : compactIcons) {
                View button = rootView.findViewById(id);
                int padding = Math.round((wantsCompact ? 12 : 16) * density);
                button.setPadding(padding, padding, padding, padding);
            }
            ImageButton settings = rootView.findViewById(R.id.settings_button);
            settings.setImageResource(wantsCompact ? R.drawable.ic_more_vertical : R.drawable.ic_settings);
            settings.setContentDescription(rootView.getContext().getString(wantsCompact ? R.string.launcher_options : R.string.settings_title));
            SetupHelper.updateButtonVisibility(rootView, wantsCompact, isBoxModeActive());
            updateMediaSessionState();
            // If the address field had focus when the layout became compact, the address row is
            // shown again so the user keeps typing.
            if (wantsCompact && focusedInput) {
                findViewById(R.id.address_row).setVisibility(View.VISIBLE);
            }
            playerPanel.requestLayout();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context with the app's chosen language before the activity uses any
        // resources.
        super.attachBaseContext(AndroidUtil.localizedContext(context));
    }

    /**
     * Back stays enabled in browser mode even with no history, because handleBackPress then leaves
     * browser mode; disabled buttons are dimmed to 35 % alpha.
     */
    public final void updateNavigationButtons() {
        WebView targetWeb = getActiveWebView();
        boolean back = targetWeb.canGoBack() || webBrowserMode;
        backButton.setEnabled(back);
        backButton.setAlpha(back ? 1f : 0.35f);
        forwardButton.setEnabled(targetWeb.canGoForward());
        forwardButton.setAlpha(targetWeb.canGoForward() ? 1f : 0.35f);
    }

    /**
     * Reads the auto-fullscreen preference for the current screen (car or phone). A preference
     * change clears customViewHidden and increments stateVersion. When the preference is off and
     * scripts were never applied, nothing is injected; once applied, the scripts keep being
     * updated so they can turn fullscreen off.
     */
    public final void updateFullscreenState() {
        if (youtubeWebView == null) {
            return;
        }
        boolean auto2 = onExternalDisplay
            ? CarViewPrefs.isYoutubeAutoFullscreenCar(this)
            : CarViewPrefs.getCarviewPreferences(this).getBoolean("youtube_auto_fullscreen_phone", false);
        if (auto2 != fullscreenWanted) {
            fullscreenWanted = auto2;
            customViewHidden = false;
            stateVersion++;
        }
        if (!auto2 && !fullscreenApplied) {
            return;
        }
        // Fullscreen is shown only when wanted, resumed, focused, on the YouTube side, in the
        // foreground, not dismissed by the user and with a known video id; every other combination
        // suppresses it.
        boolean visible = auto2
            && resumed
            && hasWindowFocus()
            && !webBrowserMode
            && !inBackground
            && !customViewHidden
            && currentVideoId != null;
        KeyUtils.setAutoFullscreenSuppressed(youtubeWebView, !visible);
        KeyUtils.applyFullscreenScripts(youtubeWebView, visible, onExternalDisplay);
        fullscreenApplied = true;
    }

    /**
     * Shows the floating mini player on the phone screen when a voice session could start, the
     * assistant is enabled, the YouTube side is active and the launcher layout is not visible. The
     * container and view are created on first need, start disabled, and are then kept and only
     * toggled; when shown they are brought above the other children.
     */
    public final void updateMiniPlayer() {
        if (mainContainer == null || youtubeWebView == null) {
            return;
        }
        boolean show = !onExternalDisplay
            && !webBrowserMode
            && canStartVoiceSession()
            && CarViewPrefs.isVoiceAssistantEnabled(this)
            && !DuoLauncherLayout.isLauncherVisible();
        if (show && miniPlayerView == null) {
            miniPlayerContainer = new FrameLayout(this);
            mainContainer.addView(miniPlayerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            miniPlayerView = new CaviBubbleView(this, this, "phone", new MainActions(this, 16));
            miniPlayerView.setEnabledState(false);
            miniPlayerView.attachTo(miniPlayerContainer);
        }
        if (miniPlayerView != null) {
            miniPlayerView.setEnabledState(show);
            miniPlayerView.setVisibility(show ? View.VISIBLE : View.GONE);
            miniPlayerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                miniPlayerContainer.bringToFront();
            }
        }
    }

    public final WebView getActiveWebView() {
        return webBrowserMode ? browserWebView : youtubeWebView;
    }

    /**
     * Applies desktop mode by toggling the wide viewport and swapping between the captured default
     * user agent and its desktop form. A page is reloaded only when the argument is true and a URL
     * has been loaded, so changes made at inflation time cause no reload.
     */
    public final void applyBrowserSettings(boolean webBrowserMode2) {
        if (browserWebView == null) {
            return;
        }
        WebSettings settings = browserWebView.getSettings();
        settings.setUseWideViewPort(desktopMode);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(desktopMode ? BrowserHelper.spoofDesktopUserAgent(defaultUserAgent) : defaultUserAgent);
        if (webBrowserMode2 && browserWebView.getUrl() != null) {
            browserWebView.reload();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The language read here is compared in onResume, which recreates the activity when it
        // changed.
        launchTheme = CarViewPrefs.getAppLanguage(this);
        AppIntegrityChecker.enforceIntegrity(this);
        MainActivityStartup startup = new MainActivityStartup(this, bundle, 1);
        // With the terms already accepted, startup runs at once and no dialog is built.
        if (CarViewPrefs.getCarviewPreferences(this).getBoolean("terms_accepted", false)) {
            startup.run();
            return;
        }
        // The safety notice has to be accepted before the player starts.
        TextView message = new TextView(this);
        message.setText(AndroidUtil.getLocalizedString(this, R.string.safety_notice_default));
        message.setTextColor(-1);
        message.setTextSize(15f);
        message.setLineSpacing(0f, 1.15f);
        // Padding is converted by hand: at density 2 it is 40 px on the sides, 16 px on top and 24
        // px at the bottom.
        int horizontalPadding = Math.round(20 * getResources().getDisplayMetrics().density);
        message.setPadding(horizontalPadding, Math.round(8 * getResources().getDisplayMetrics().density), horizontalPadding,
                Math.round(12 * getResources().getDisplayMetrics().density));
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog cannot be cancelled and its accept button has no listener here; the show
        // listener receives the dialog, this activity, the startup task and the message view, and
        // decline goes through DialogActionListener.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(AndroidUtil.getLocalizedString(this, R.string.safety_notice_section))
                .setView(scroll)
                .setPositiveButton(R.string.terms_accept, null)
                .setNegativeButton(R.string.terms_decline, new DialogActionListener(this, 4))
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogShowListener(dialog, this, startup, message));
        dialog.show();
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
    }

    /**
     * Stores the new intent and records any voice request. Once the player exists it re-attaches
     * the media session, starts a pending voice request and loads either a VIEW intent's data or a
     * media search query. A search query auto-plays on an external display or when the intent asks
     * for it, and in either case only with the voice auto-play preference on.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleVoiceIntent(intent);
        if (youtubeWebView != null) {
            attachMediaSession();
            maybeStartVoiceRequest();
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                loadYoutubeUrl(intent.getData().toString(), false);
            } else {
                String searchQuery = extractSearchQuery(intent);
                if (searchQuery != null) {
                    boolean autoPlay = onExternalDisplay
                        || intent.getBooleanExtra("carview_voice_search_autoplay", false);
                    loadYoutubeUrl(
                        searchQuery,
                        autoPlay && CarViewPrefs.isVoiceAutoPlayFirstResult(this));
                }
            }
        }
    }

    /**
     * A language change since creation recreates the activity and skips the rest. Otherwise, with
     * a player present, it redoes display layout, resumes a paused WebView, re-attaches the media
     * session and voice controller, re-injects player scripts and lifts suspension. It then
     * restarts playback only if it was playing and nothing forbids it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        String currentTheme = CarViewPrefs.getAppLanguage(this);
        if (launchTheme != null && !launchTheme.equals(currentTheme)) {
            recreate();
            return;
        }
        resumed = true;
        if (youtubeWebView != null) {
            updateLayoutForDisplay();
            resumeWebViewIfNeeded();
            attachMediaSession();
            if (activeMediaListener != null) {
                activeMediaListener.onPlayerReady(this);
            }
            updateMediaSessionState();
            if (voiceSession == null && youtubeWebView != null && canStartVoiceSession()
                && CarViewPrefs.isVoiceControlEnabled(this)) {
                voiceSession = new VoiceController(
                    this,
                    new FutureHolder(this),
                    new MainActions(this, 15));
            }
            maybeStartVoiceRequest();
            PlayerControls.injectScripts(youtubeWebView);
            PlayerControls.setSuspended(youtubeWebView, false);
            PlayerControls.prepareWebView(youtubeWebView);
            updateFullscreenState();
            scheduleAdSkipRetries();
            if (!webBrowserMode && !playbackLocked && wasPlaying) {
                // On an external display that is not interactive, playback stays paused even if it
                // was playing before.
                boolean suspendedByDisplay = onExternalDisplay && !interactive;
                if (!inBackground && !suspendedByDisplay) {
                    PlayerControls.playVideo(youtubeWebView);
                }
            }
        }
    }

    @Override
    public final void resume() {
        // Media service play request: ignored while playback is locked or on a non-interactive
        // external display; otherwise browser mode is left without its own resume and YouTube
        // plays.
        if (!playbackLocked) {
            if (!onExternalDisplay || interactive) {
                if (webBrowserMode) {
                    switchPending = false;
                    exitBrowserMode();
                }
                PlayerControls.playVideo(youtubeWebView);
            }
        }
    }

    /**
     * Clears the mic request and media controller before marking the activity not resumed, so
     * updateMiniPlayer and updateFullscreenState see the paused state. On the phone screen it
     * stops voice, suspends the player and leaves fullscreen while remembering the WebView to
     * resume later. On an external display playback keeps running.
     */
    @Override
    public final void onPause() {
        micPending = false;
        clearMediaController();
        resumed = false;
        updateMiniPlayer();
        if (!onExternalDisplay && voiceSession != null) {
            stopVoiceSession();
        }
        stateVersion++;
        updateFullscreenState();
        if (youtubeWebView != null) {
            PlayerControls.setSuspended(youtubeWebView, !onExternalDisplay);
        }
        if (!onExternalDisplay && customView != null) {
            pausedWebView = getActiveWebView();
            exitCustomView();
        }
        super.onPause();
    }

    /**
     * Stopping is stricter than pausing: the voice session ends and the player is suspended on
     * every display, and any fullscreen view is left with its WebView remembered for resume.
     */
    @Override
    public final void onStop() {
        started = false;
        stopVoiceSession();
        if (customView != null) {
            pausedWebView = getActiveWebView();
            exitCustomView();
        }
        if (youtubeWebView != null) {
            PlayerControls.setSuspended(youtubeWebView, true);
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The YouTube WebView state is written into the bundle before the framework saves its own
        // state.
        Preconditions.saveWebViewState(youtubeWebView, outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Media service pause request: clears switchPending so leaving browser mode later does not
     * restart the video, notifies the page controller and pauses YouTube only when it is the
     * active side.
     */
    @Override
    public final void pause() {
        switchPending = false;
        if (pageController != null) {
            pageController.notifyResume();
        }
        if (!webBrowserMode) {
            PlayerControls.pauseVideo(youtubeWebView);
        }
    }

    /**
     * Tears down in dependency order. First the media controller, container, voice session, mirror
     * runnable, panels and fullscreen view, then the preference listeners and the media listener
     * and connection. The WebViews go last, each with loading stopped and clients removed before
     * destroy, and the fields are nulled so later callbacks see no player.
     */
    @Override
    public void onDestroy() {
        clearMediaController();
        if (mainContainer != null) {
            mainContainer.release();
        }
        stopVoiceSession();
        stateVersion++;
        LauncherMirrorService.pendingRunnables.remove(mirrorRunnable);
        removePageInfoPanel();
        pausedWebView = null;
        if (customView != null) {
            exitCustomView();
        }
        if (browserPrefs != null) {
            browserPrefs.unregisterOnSharedPreferenceChangeListener(this);
            browserPrefs = null;
        }
        if (appPrefs != null) {
            appPrefs.unregisterOnSharedPreferenceChangeListener(this);
            appPrefs = null;
        }
        CarViewMediaCallback oldListener = activeMediaListener;
        activeMediaListener = null;
        if (oldListener != null) {
            oldListener.onPlayerReleased(this);
        }
        MediaServiceConnection oldTracker = mediaSessionTracker;
        mediaSessionTracker = null;
        if (oldTracker != null) {
            oldTracker.unbind();
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        if (youtubeWebView != null) {
            youtubeWebView.stopLoading();
            youtubeWebView.removeJavascriptInterface("CarViewPlayback");
            youtubeWebView.setWebChromeClient(null);
            youtubeWebView.setWebViewClient(null);
            youtubeWebView.destroy();
            youtubeWebView = null;
        }
        if (browserWebView != null) {
            pageController.close();
            urlHistory.close();
            browserWebView.stopLoading();
            browserWebView.setWebChromeClient(null);
            browserWebView.setWebViewClient(null);
            browserWebView.destroy();
            browserWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Consumes a pending voice request once the activity is resumed and the player exists. The
     * flag is cleared before checks so a disabled preference drops the request. Assistant,
     * external-display and box modes go through startVoiceSession; the plain phone path checks the
     * permission itself and starts plain listening.
     */
    public final void maybeStartVoiceRequest() {
        if (!voiceRequested || !resumed || youtubeWebView == null) {
            return;
        }
        voiceRequested = false;
        if (!CarViewPrefs.isVoiceControlEnabled(this)) {
            return;
        }
        micPending = true;
        if (assistantMode || onExternalDisplay || isBoxModeActive()) {
            startVoiceSession(assistantMode);
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request is set again before asking for permission, so the granted result with
            // code 103 can run this method once more.
            voiceRequested = true;
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 103);
            return;
        }
        if (webBrowserMode) {
            exitBrowserMode();
        }
        if (voiceSession == null) {
            voiceSession = new VoiceController(
                this,
                new FutureHolder(this),
                new MainActions(this, 15));
        }
        voiceSession.beginListening(false);
    }

    /**
     * Marks a voice request for the START_VOICE action and reads the assistant extra; clearing the
     * action keeps the same intent object from being taken as a new request if it is handled
     * again.
     */
    public final void handleVoiceIntent(Intent intent) {
        if (intent != null && "com.garlalio.youtube.START_VOICE".equals(intent.getAction())) {
            voiceRequested = true;
            assistantMode = intent.getBooleanExtra("carview_assistant", false);
            intent.setAction(null);
        }
    }

    /**
     * Code 103 retries or drops the phone voice request, and code 102 restarts startVoiceSession
     * with the remembered wakeHost when granted. Code 101 asks the media listener to refresh its
     * metadata regardless of the result.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                maybeStartVoiceRequest();
            } else {
                voiceRequested = false;
            }
            return;
        }
        if (requestCode == 102
            && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            boolean autoPlay = recordAudioPending;
            recordAudioPending = false;
            startVoiceSession(autoPlay);
        }
        if (requestCode == 101 && activeMediaListener != null) {
            activeMediaListener.refreshMetadata();
        }
    }

    /**
     * While an auto-play URL is pending, a URL change to the same page schedules the seek restore,
     * and a change to any other page drops the pending playback.
     */
    @Override
    public final void onUrlChanged(String url) {
        String pending = pendingPlaybackUrl;
        if (pending == null) {
            return;
        }
        if (Preconditions2.sameUrl(url, pending)) {
            scheduleSeekRestore(0, url);
            return;
        }
        resetNavigationState();
    }

    /**
     * A page start for a different URL drops the pending auto-play. On the YouTube side the panel
     * is shown, the address field updated, loading indicators shown and the error panel hidden.
     */
    @Override
    public final void onPageStarted(String url) {
        if (pendingPlaybackUrl != null && !Preconditions2.sameUrl(url, pendingPlaybackUrl)) {
            resetNavigationState();
        }
        if (webBrowserMode) {
            return;
        }
        animatePanel(true, true);
        addressField.setText(url);
        loadingBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        statusPanel.setVisibility(View.GONE);
        updateNavigationButtons();
    }

    /**
     * Playback report from the YouTube page. Playback locked or a non-interactive external display
     * pause and return. Browser mode pauses and treats the state as stopped. Otherwise it tracks
     * the video id and play transitions, persists the last URL, position and title, and forwards
     * everything to the media listener.
     */
    @Override
    public final void onTransfer(
        String title2,
        String url2,
        boolean playing2,
        boolean buffering,
        long positionMs2,
        long durationMs) {
        if (youtubeWebView != null) {
            if (!isDestroyed()) {
                if (playbackLocked) {
                    if (playing2 || buffering) {
                        PlayerControls.pauseVideo(youtubeWebView);
                    }
                    return;
                }
                if (onExternalDisplay && !interactive) {
                    if (playing2 || buffering) {
                        PlayerControls.pauseVideo(youtubeWebView);
                    }
                    return;
                }
                if (webBrowserMode) {
                    if (playing2 || buffering) {
                        PlayerControls.pauseVideo(youtubeWebView);
                    }
                    playing2 = false;
                    buffering = false;
                }
                wasPlaying = playing2 || buffering;
                String videoId = Preconditions2.extractVideoId(url2);
                // A new video id, null included, clears the user's fullscreen dismissal and
                // increments stateVersion; fullscreen and the retry tasks are refreshed for a new
                // video or when playback just started.
                boolean sameVideo = Objects.equals(currentVideoId, videoId);
                boolean newlyPlaying = playing2 && !isPlaying;
                isPlaying = playing2;
                if (!sameVideo) {
                    currentVideoId = videoId;
                    customViewHidden = false;
                    stateVersion++;
                }
                if (!sameVideo || newlyPlaying) {
                    updateFullscreenState();
                    scheduleAdSkipRetries();
                }
                if (playing2 && !inBackground && pageController != null) {
                    pageController.setEnabled(false);
                }
                getSharedPreferences(PREF_BROWSER_STATE, Context.MODE_PRIVATE)
                    .edit()
                    .putString("last_url", url2)
                    .putLong("last_position", positionMs2)
                    .putString("last_title", title2)
                    .apply();
                // Phone sync data is written only on the phone screen and only when the URL
                // differs from the last one saved, and only for URLs with a video id. Each write
                // increments phone_sync_generation, for example 4 to 5, and stores a position
                // clamped to zero or more.
                if (!onExternalDisplay && (!urlSaved || !Preconditions2.sameUrl(lastSavedUrl, url2))) {
                    urlSaved = true;
                    lastSavedUrl = url2;
                    boolean willResume = wasPlaying;
                    if (Preconditions2.extractVideoId(url2) != null) {
                        SharedPreferences state = getSharedPreferences(PREF_BROWSER_STATE, Context.MODE_PRIVATE);
                        long generation = state.getLong("phone_sync_generation", 0) + 1;
                        state.edit()
                            .putString("phone_sync_url", url2)
                            .putLong("phone_sync_position", Math.max(0, positionMs2))
                            .putBoolean("phone_sync_playing", willResume)
                            .putLong("phone_sync_generation", generation)
                            .apply();
                    }
                    // A new URL arriving while in the background sets resumePlayback, which
                    // setBackground reads when leaving the background.
                    if (inBackground) {
                        resumePlayback = true;
                    }
                }
                if (activeMediaListener != null) {
                    activeMediaListener.onMetadataUpdated(this, title2, url2, playing2, buffering, positionMs2, durationMs);
                }
                // Playing or buffering while in the background posts a follow-up action to the
                // player's queue instead of handling it here.
                if (inBackground && (playing2 || buffering)) {
                    youtubeWebView.post(new MainActions(this, 2));
                }
            }
        }
    }

    /**
     * Defers the page-ready work to the player's message queue with the URL; ignored once the
     * player is destroyed.
     */
    public final void onPageReady(String url) {
        if (youtubeWebView == null) {
            return;
        }
        youtubeWebView.post(new ActionTask(23, this, url));
    }

    /**
     * A state of zero or less shows the panel with animation. A positive state hides it with
     * animation, except while the address field has focus or within 500 ms of the last show, which
     * stops a show and hide from fighting.
     */
    @Override
    public final void onState(int i) {
        if (i == 0 || i < 0) {
            animatePanel(true, true);
        } else if (!addressField.hasFocus() && SystemClock.elapsedRealtime() - lastPanelToggleTime >= 500) {
            animatePanel(false, true);
        }
    }

    /**
     * Progress summary from the page: outside browser mode and when not locked it marks the player
     * as playing and passes the position and duration to the media listener.
     */
    @Override
    public final void onSummary(String title1, String url1, long positionMs1, long durationMs) {
        if (!webBrowserMode && !playbackLocked) {
            wasPlaying = true;
            if (activeMediaListener != null) {
                activeMediaListener.onPositionUpdated(this, title1, url1, positionMs1, durationMs);
            }
        }
    }

    /**
     * After a page load the address field and loading indicators are updated on the YouTube side,
     * and savable URLs are stored as last_url. The player scripts and the page cleanup script are
     * injected and fullscreen and WebView preparation are reapplied. Then the video is paused in
     * browser mode, or a pending seek is restored on the YouTube side.
     */
    @Override
    public final void onPageFinished(String url) {
        if (!webBrowserMode) {
            addressField.setText(url);
            loadingLabel.setVisibility(View.GONE);
            if (loadingBar.getProgress() >= 100) {
                loadingBar.setVisibility(View.GONE);
            }
            updateNavigationButtons();
        }
        if (Preconditions2.isSavableUrl(url)) {
            getSharedPreferences(PREF_BROWSER_STATE, Context.MODE_PRIVATE)
                .edit()
                .putString("last_url", url)
                .apply();
        }
        PlayerControls.injectScripts(youtubeWebView);
        // The script installs itself once per page. On first run it adds a style hiding the listed
        // page elements and defines a routine that clicks a visible skip or close button, runs a
        // broad text scan only while the player reports an ad, and otherwise seeks the video to
        // its end. It repeats that routine every 700 ms; later injections run it once more.
        String adCleanupJs =
                "(() => {\n"
                    + "  if (window.__carViewCleanupInstalled) {\n"
                    + "    if (window.__carViewCleanupTimer) {\n"
                    + "      clearInterval(window.__carViewCleanupTimer);\n"
                    + "      window.__carViewCleanupTimer = null;\n"
                    + "    }\n"
                    + "    window.__carViewCleanupRun?.();\n"
                    + "    return;\n"
                    + "  }\n"
                    + "  window.__carViewCleanupInstalled = true;\n"
                    + "\n"
                    + "  const hidden = [\n"
                    + "    '.ytp-ad-overlay-container',\n"
                    + "    '.ytp-ad-player-overlay',\n"
                    + "    'ytd-display-ad-renderer',\n"
                    + "    'ytm-companion-ad-renderer',\n"
                    + "    'ytd-promoted-sparkles-web-renderer',\n"
                    + "    'ytd-action-companion-ad-renderer',\n"
                    + "    '#player-ads'\n"
                    + "  ];\n"
                    + "  const style = document.createElement('style');\n"
                    + "  style.id = 'carview-page-cleanup';\n"
                    + "  style.textContent = hidden.join(',') + '{display:none!important}';\n"
                    + "  (document.head || document.documentElement).appendChild(style);\n"
                    + "\n"
                    + "  const isVisible = element => {\n"
                    + "    if (!element) return false;\n"
                    + "    const box = element.getBoundingClientRect();\n"
                    + "    return box.width > 0 && box.height > 0;\n"
                    + "  };\n"
                    + "  const stripAccents = value => {\n"
                    + "    try {\n"
                    + "      return value.normalize('NFD')\n"
                    + "        .replace(new RegExp('[' + String.fromCharCode(0x0300) + '-'\n"
                    + "          + String.fromCharCode(0x036f) + ']', 'g'), '');\n"
                    + "    } catch (ignored) {\n"
                    + "      return value;\n"
                    + "    }\n"
                    + "  };\n"
                    + "  const normalizedText = element => [\n"
                    + "    element?.innerText,\n"
                    + "    element?.textContent,\n"
                    + "    element?.getAttribute?.('aria-label'),\n"
                    + "    element?.getAttribute?.('title')\n"
                    + "  ].filter(Boolean).join(' ').toLowerCase();\n"
                    + "  const looksLikeSkipButton = element => {\n"
                    + "    const label = normalizedText(element);\n"
                    + "    const asciiLabel = stripAccents(label);\n"
                    + "    return label.includes('skip') || asciiLabel.includes('bo qua');\n"
                    + "  };\n"
                    + "  const clickIfVisible = element => {\n"
                    + "    if (!isVisible(element)) return false;\n"
                    + "    try {\n"
                    + "      element.click();\n"
                    + "      return true;\n"
                    + "    } catch (ignored) {\n"
                    + "      return false;\n"
                    + "    }\n"
                    + "  };\n"
                    + "  const finishShowingAd = () => {\n"
                    + "    const player = document.querySelector('.ad-showing,.ad-interrupting');\n"
                    + "    const video = document.querySelector('video');\n"
                    + "    if (!player || !video) return false;\n"
                    + "\n"
                    + "    const duration = Number(video.duration);\n"
                    + "    if (Number.isFinite(duration) && duration > 0) {\n"
                    + "      video.currentTime = duration;\n"
                    + "      return true;\n"
                    + "    }\n"
                    + "\n"
                    + "    if (video.seekable && video.seekable.length > 0) {\n"
                    + "      video.currentTime = video.seekable.end(video.seekable.length - 1);\n"
                    + "      return true;\n"
                    + "    }\n"
                    + "    return false;\n"
                    + "  };\n"
                    + "\n"
                    + "  window.__carViewCleanupRun = () => {\n"
                    + "    const selectors = [\n"
                    + "      '.ytp-ad-skip-button',\n"
                    + "      '.ytp-ad-skip-button-modern',\n"
                    + "      '.ytp-skip-ad-button',\n"
                    + "      '.ytp-ad-overlay-close-button',\n"
                    + "      '.ytp-ad-overlay-close-container button'\n"
                    + "    ];\n"
                    + "\n"
                    + "    for (const selector of selectors) {\n"
                    + "      const buttons = document.querySelectorAll(selector);\n"
                    + "      for (const button of buttons) {\n"
                    + "        if (looksLikeSkipButton(button) && clickIfVisible(button)) return;\n"
                    + "      }\n"
                    + "    }\n"
                    + "\n"
                    + "    // YouTube pages contain many unrelated buttons. Only perform the broad,\n"
                    + "    // text-based fallback scan while the player actually reports an active ad.\n"
                    + "    if (!document.querySelector('.ad-showing,.ad-interrupting')) return;\n"
                    + "    const buttons = document.querySelectorAll('button,[role=\"button\"]');\n"
                    + "    for (const button of buttons) {\n"
                    + "      if (looksLikeSkipButton(button) && clickIfVisible(button)) return;\n"
                    + "    }\n"
                    + "\n"
                    + "    finishShowingAd();\n"
                    + "  };\n"
                    + "\n"
                    + "  window.__carViewAdSkipTimer = setInterval(window.__carViewCleanupRun, 700);\n"
                    + "  window.__carViewCleanupRun();\n"
                    + "})();\n";
        youtubeWebView.evaluateJavascript(adCleanupJs, null);
        updateFullscreenState();
        PlayerControls.prepareWebView(youtubeWebView);
        if (webBrowserMode) {
            PlayerControls.pauseVideo(youtubeWebView);
        } else {
            scheduleSeekRestore(0, url);
            // When the media service is playing this same URL, its saved position is restored 400
            // ms after the load; a position of -1 means no seek.
            long seek = -1;
            if (activeMediaListener != null && !activeMediaListener.destroyed) {
                CarViewMediaService svc2 = activeMediaListener.service;
                if (svc2.playbackActive && url != null && url.equals(svc2.url)) {
                    seek = svc2.savedPosition;
                }
            }
            if (!webBrowserMode && seek >= 0) {
                youtubeWebView.postDelayed(
                    new DeferredTask(this, seek, 5), 400);
            }
        }
    }

    /**
     * Only the visible WebView drives the loading bar; the bar and label hide at 100 %.
     */
    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        if (webView != getActiveWebView()) {
            return;
        }
        loadingBar.setProgress(progress);
        loadingBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        loadingLabel.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a page's fullscreen view in customViewContainer in place of the content panel. It is
     * refused at once while the launcher or page info overlay is open, or unless the activity is
     * resumed and focused or started and shown on an external display. The same view twice is
     * ignored, and a different earlier view is removed first.
     */
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback cvc) {
        if (pageInfoPanel != null || overlayPanel != null) {
            cvc.onCustomViewHidden();
            return;
        }
        PlayerControls.prepareWebView(youtubeWebView);

        boolean allowed =
            (resumed && hasWindowFocus())
                || (onExternalDisplay && started && getWindow().getDecorView().isShown());
        if (!allowed) {
            cvc.onCustomViewHidden();
            return;
        }

        if (customView == view) {
            return;
        }

        if (customView != null) {
            customViewContainer.removeView(customView);
        }
        customView = view;
        customViewCallback = cvc;
        contentPanel.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This window flag is added while the custom view is shown and cleared again in
        // exitCustomView.
        getWindow().addFlags(0x00000400);
    }

    /**
     * On the YouTube side leaving fullscreen counts as the user dismissing it: customViewHidden is
     * set, stateVersion incremented and auto-fullscreen suppressed if scripts were applied. The
     * fields are cleared before the page callback runs, so a re-entrant call finds customView null
     * and returns.
     */
    @Override
    public final void exitCustomView() {
        if (customView == null) {
            return;
        }
        if (!webBrowserMode) {
            customViewHidden = true;
            stateVersion++;
            if (fullscreenApplied) {
                KeyUtils.setAutoFullscreenSuppressed(youtubeWebView, true);
            }
        }
        customViewContainer.removeView(customView);
        customViewContainer.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        customView = null;
        getWindow().clearFlags(0x00000400);
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    /**
     * In box mode, while resumed and in the foreground, allowed key codes go to the installed
     * media controller first; keys it does not consume fall through to normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (isBoxModeActive()
            && resumed
            && !inBackground
            && KeyUtils.isTypeCodeAllowed(event.getKeyCode())
            && getMediaController() != null
            && getMediaController().dispatchMediaButtonEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A main-frame load error on the YouTube side hides the loading indicators and shows the
     * status panel; browser errors are left to the browser.
     */
    @Override
    public final void onMainFrameError() {
        if (webBrowserMode) {
            return;
        }
        loadingLabel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Answers the interface query with onExternalDisplay, not with the isPlaying field.
     */
    @Override
    public final boolean isPlaying() {
        return onExternalDisplay;
    }

    /**
     * Both interface queries start a voice session as a side effect: the first as a host wake-up,
     * the second as a plain search.
     */
    @Override
    public final boolean isVoiceReady() {
        return startVoiceSession(true);
    }

    @Override
    public final boolean isVoiceSearchAvailable() {
        return startVoiceSession(false);
    }

    /**
     * Reacts to app preference keys and to a null key (all values cleared). Box mode redoes the
     * layout and stops voice when no longer allowed. The voice settings refresh the voice button
     * and mini player, and auto-play off drops pending playback. When the assistant is enabled and
     * voice is allowed, a task with the key is posted to the player. Browser preferences handle
     * desktop mode and last_url.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (prefs == appPrefs) {
            if (key == null || "box_mode".equals(key)) {
                updateLayoutForDisplay();
                if (!canStartVoiceSession()) {
                    stopVoiceSession();
                    resetNavigationState();
                }
            }
            if (key == null
                || "voice_assistant_enabled".equals(key)
                || "voice_control_enabled".equals(key)) {
                if (youtubeWebView != null) {
                    FrameLayout root = findViewById(R.id.main_root);
                    boolean showVoice = onExternalDisplay || isBoxModeActive();
                    root.findViewById(R.id.voice_search_button).setVisibility(
                        showVoice && CarViewPrefs.isVoiceControlEnabled(root.getContext())
                            ? View.VISIBLE
                            : View.GONE);
                }
                updateMiniPlayer();
                if (!onExternalDisplay && !canStartVoiceSession()) {
                    stopVoiceSession();
                }
            }
            if ((key == null || "voice_auto_play_first_result".equals(key))
                && !CarViewPrefs.isVoiceAutoPlayFirstResult(this)) {
                resetNavigationState();
            }
            if (youtubeWebView != null
                && canStartVoiceSession()) {
                if (CarViewPrefs.isVoiceAssistantEnabled(this)) {
                    youtubeWebView.post(
                        new DialogTask(
                            this,
                            youtubeWebView,
                            key,
                            17));
                }
            }
        } else if (prefs == browserPrefs) {
            // The desktop flag is copied only when it changes and the browser exists, and the
            // follow-up is posted to the browser's queue rather than run during the listener call.
            if ("desktop_mode".equals(key)) {
                boolean value2 = prefs.getBoolean("desktop_mode", false);
                if (desktopMode != value2 && browserWebView != null) {
                    desktopMode = value2;
                    browserWebView.post(new MainActions(this, 0));
                }
            } else if ("last_url".equals(key) && webBrowserMode
                    && browserWebView != null) {
                browserWebView.post(new MainActions(this, 1));
            }
        }
    }

    @Override
    public final boolean isPrimarySurface() {
        return onExternalDisplay;
    }

    /**
     * After resume, starts location following for waiting listeners when nothing is running or
     * starting; if permission is missing and following cannot start, the waiting listeners are
     * cleared.
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
        if (!FollowLocationListener.listeners.isEmpty()
            && FollowLocationListener.current == null
            && !FollowLocationListener.starting) {
            if (MapsLocationActivity.hasLocationPermission(this, true)) {
                FollowLocationListener.startIfNeeded(this);
            } else if (!MapsLocationActivity.startFollowing(this, true)) {
                FollowLocationListener.clearListeners();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        handleBackPress();
    }

    /**
     * Gaining focus resumes a remembered WebView and reschedules the retry tasks. Losing focus on
     * the phone screen leaves fullscreen and remembers the WebView. Fullscreen visibility is
     * recomputed in both cases.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumeWebViewIfNeeded();
        } else if (!onExternalDisplay && customView != null) {
            pausedWebView = getActiveWebView();
            exitCustomView();
        }
        updateFullscreenState();
        if (hasFocus) {
            scheduleAdSkipRetries();
        }
    }

    /**
     * Marks whether the external screen accepts interaction. Becoming active leaves the background
     * and creates the voice controller when allowed; becoming inactive stops voice and, on an
     * external display with a player, pauses playback.
     */
    @Override
    public final void setActive(boolean b) {
        interactive = b;
        if (!b) {
            stopVoiceSession();
        }
        if (b) {
            setBackground(false);
        }
        if (b) {
            if (voiceSession == null && youtubeWebView != null && canStartVoiceSession()
                && CarViewPrefs.isVoiceControlEnabled(this)) {
                voiceSession = new VoiceController(
                    this,
                    new FutureHolder(this),
                    new MainActions(this, 15));
            }
        } else if (onExternalDisplay && youtubeWebView != null) {
            pause();
        }
    }

    /**
     * An external display never goes to the background. An unchanged value only re-sends
     * background mode and refreshes the mini player. Entering the background remembers whether it
     * was playing, stops voice and pauses. Leaving it with resumePlayback set clears both flags
     * and pauses.
     */
    @Override
    public final void setBackground(boolean z) {
        if (onExternalDisplay) {
            z = false;
        }
        if (inBackground == z) {
            PlayerControls.setBackgroundMode(youtubeWebView, z);
            updateMiniPlayer();
            return;
        }
        if (z) {
            resumePlayback = wasPlaying;
        }
        inBackground = z;
        updateMediaSessionState();
        updateMiniPlayer();
        if (z && voiceSession != null) {
            stopVoiceSession();
        }
        updateFullscreenState();
        PlayerControls.setBackgroundMode(youtubeWebView, z);
        if (z) {
            PlayerControls.pauseVideo(youtubeWebView);
        } else if (resumePlayback) {
            resumePlayback = false;
            wasPlaying = false;
            PlayerControls.pauseVideo(youtubeWebView);
        }
    }

    @Override
    public final void seekTo(long ms) {
        PlayerControls.seekVideo(youtubeWebView, ms);
    }

    /**
     * Previous track: leaves browser mode without resuming the old video and leaves fullscreen
     * before asking the player to navigate.
     */
    @Override
    public final void previous() {
        if (webBrowserMode) {
            switchPending = false;
            exitBrowserMode();
        }
        exitWebFullscreen();
        PlayerControls.navigateTrack(youtubeWebView, false, false, null, 600, 10, false);
    }

    @Override
    public final void next() {
        BoxModeHelper.sendCommand(this, 9);
        if (webBrowserMode) {
            switchPending = false;
            exitBrowserMode();
        }
        exitWebFullscreen();
        PlayerControls.navigateTrack(youtubeWebView, true, false, null, 600, 10, false);
    }

    /**
     * Forward navigation with a label, ignored in browser mode, and like the track commands it
     * leaves fullscreen first.
     */
    public final void fastForwardAd(String label) {
        if (webBrowserMode) {
            return;
        }
        exitWebFullscreen();
        PlayerControls.navigateTrack(youtubeWebView, true, true, label, 650, 10, false);
    }

    @Override
    public boolean isVisible() {
        return onExternalDisplay && resumed;
    }

    /**
     * Cancels pending auto-play: incrementing navigationGeneration marks seek tasks made earlier
     * with an older value, and the queued task is removed from the player before the field is
     * cleared.
     */
    public final void resetNavigationState() {
        navigationGeneration++;
        pendingPlaybackUrl = null;
        if (youtubeWebView != null && pendingSeekTask != null) {
            youtubeWebView.removeCallbacks(pendingSeekTask);
        }
        pendingSeekTask = null;
    }

    /**
     * Clears the activity's media controller only when this activity installed one, so repeated
     * calls from onPause, onDestroy and state updates cost nothing.
     */
    public final void clearMediaController() {
        if (!mediaSessionActive) {
            return;
        }
        MediaControllerCompat.setMediaController(this, null);
        mediaSessionActive = false;
    }
}
