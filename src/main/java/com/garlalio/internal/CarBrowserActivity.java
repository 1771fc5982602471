/*
 * Runs on the Android Auto car screen. A main WebView plays YouTube pages, an optional second
 * WebView browses the web, and the side menus, fullscreen title bar, seek row, quality grid and
 * settings screen are built in code on top of them. initLayout wires everything once from
 * onCreate. After that, player callbacks such as onTransfer, onUrlChanged, onSummary and
 * onPageFinished update the play icon, the seek bar, auto fullscreen, and the last URL and
 * position saved in the carview_browser preferences. Delayed restores and seeks carry a copy of
 * loadToken, lastRequestId or activeRequestId, and they do nothing once that counter has moved on.
 */
package com.garlalio.internal;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.garlalio.youtube.CarViewCarService;
import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.CarViewWebView;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.PlaybackCallbacks;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarUiController;
import com.google.android.apps.auto.sdk.SearchCallback;
import com.google.android.apps.auto.sdk.SearchController;
import com.google.android.apps.auto.sdk.SearchItem;
import com.google.android.gms.car.CarActivityHost;
import com.nghien.carviewapp.duodirect.auto.R;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.IntConsumer;

/**
 * Car-screen browser activity that hosts the YouTube WebView, its side control bars and the
 * settings panel, and restores playback position for requested playables. All state is touched on
 * the main thread.
 *
 * Android Auto screen that plays videos in a main WebView and lazily adds a second WebView for
 * general browsing. It also keeps the on-screen controls and restores the last video. Playback
 * callbacks are matched against loadToken so stale ones are dropped.
 *
 * Car-screen browser for YouTube pages. It builds its playback controls in code on top of a
 * WebView and shares one media-service connection across instances through static fields.
 *
 * Car-screen browser that hosts a main WebView and a secondary WebView, a media holder link and
 * settings listeners. Preference changes are handled by posting work to the main handler rather
 * than running it inline.
 */
public class CarBrowserActivity extends CarActivity implements
        CarSettingsCallbacks,
        PreferenceOwner,
        LifecycleHook,
        StatsListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference file for the player's resume data. BROWSER_PREFS and SHARED_SESSION_TAG hold the
     * same name, so all three constants reach one file. onTransfer writes last_url, last_position,
     * last_title and the projected playable keys there, and resolveStartUrl and navigateTo read
     * them back.
     */
    private static final String PREFS_NAME = "carview_browser";
    private static final String KEY_LAST_URL = "last_url";
    private static final String KEY_LAST_POSITION = "last_position";
    /**
     * onTransfer writes this only when the current URL yields a video id. Because of that,
     * resolveStartUrl can prefer it over last_url and still resume only video pages.
     */
    private static final String KEY_LAST_PROJECTED_PLAYABLE_URL = "last_projected_playable_url";
    /**
     * LAST_PROJECTED_PLAYABLE_POSITION_KEY and KEY_LAST_PROJECTED_POSITION hold the same string.
     * onTransfer saves the position here next to the projected URL, and navigateTo reads it when
     * pendingPlaybackStart asks for a resume.
     */
    private static final String LAST_PROJECTED_POSITION_KEY = "last_projected_playable_position";
    private static final long CONTROLS_DELAY_MS = 15000L;
    private static final int OVERLAY_PADDING_DP = 20;
    private static final long SEEK_THROTTLE_MS = 250L;
    /**
     * How long showMessageBanner keeps a message on screen before hideMessageTask runs. No timer
     * is set while adPlaybackActive is true, so the banner then stays until something else hides
     * it.
     */
    private static final long HIDE_DELAY_MS     = 15000L;
    /**
     * Delay used by toggleControlsVisibility, hideControls and handleTouchEvent.
     * scheduleControlsHide turns a delay of exactly 4000 ms into 2000 ms in desktop mode.
     */
    private static final long OVERLAY_HIDE_DELAY_MS = 4_000L;
    private static final long RETRY_DELAY_MS    = 2000L;
    private static final int ICON_SIZE_DP = 44;
    private static final int MAX_SPAN = 24;

    /**
     * This is shared by every instance of the activity. sessionCallback writes it on success and
     * may clear it on error.
     * Outlives any single activity instance so a later instance can reuse a live connection instead
     * of binding again.
     */
    private static MediaServiceConnection cachedSession;

    /**
     * This array runs parallel to actionLabelIds. Index i here must match index i there, so both
     * need the same order and length.
     * Each action is saved under its string, not its position. The array order sets the order of
     * the media key menu.
     */
    private static final String[] MEDIA_KEY_ACTIONS = {
            "previous",
            "next",
            "voice_search",
            "rewind",
            "fast_forward",
            "none",
    };
    /**
     * indexOfMediaAction maps any unknown stored action name to the last index, so such a value is
     * labelled with the final entry here rather than causing an out-of-range read.
     */
    private static final int[] actionLabelIds = {
            R.string.media_action_previous,
            R.string.media_action_next,
            R.string.media_action_voice_search,
            R.string.media_action_rewind,
            R.string.media_action_fast_forward,
            R.string.media_action_none,
    };

    /**
     * The array length, three, is the cycle length in cycleVideoFitMode and the bound that
     * updateVideoFitText checks before indexing. Because of that check, a stored mode outside 0..2
     * is shown with the first label.
     */
    private static final int[] VIDEO_FIT_LABELS = {
            R.string.video_fit_contain,
            R.string.video_fit_cover,
            R.string.video_fit_fill,
    };

    /**
     * A weak reference lets the static callback outlive a destroyed activity without keeping it in
     * memory. get() may return null.
     * Static and weak, so the newest instance is reachable from outside without keeping a finished
     * activity alive. It is reassigned each time bindSharedSession runs.
     * The reference is weak, so holding it statically does not keep a destroyed activity alive.
     * Starts as an empty reference so readers never see a null field, and it never keeps the
     * activity alive.
     * A weak reference, so this static slot never keeps a finished activity alive. It is cleared
     * only by the instance it still points to.
     */
    private static WeakReference<CarBrowserActivity> activityRef = new WeakReference<>(null);

    /**
     * Static, so every bindSharedSession call passes the same callback object. It reaches an
     * activity only through activityRef, never through a captured instance, so a late bind result
     * cannot act on an instance that has already been replaced.
     */
    private static final Callback3 sessionCallback = new Callback3() {
        @Override
        public void onError(MediaServiceConnection activeMicSession, Throwable exception) {
            // The cast is needed because accessActivityRef returns a raw WeakReference.
            CarBrowserActivity carBrowserActivity = (CarBrowserActivity) CarBrowserActivity.accessActivityRef().get();
            if (carBrowserActivity != null) {
                // The live activity drops its media callback on any error, even an error from a
                // session other than the cached one.
                CarBrowserActivity.invokeDetachVideoController(carBrowserActivity);
            }
            // The cache is cleared only for a session that is both unbound and still the cached
            // one, so an error from an older connection cannot wipe out a newer one.
            if (!activeMicSession.isBound && CarBrowserActivity.getCurrentSession() == activeMicSession) {
                CarBrowserActivity.setCurrentSession(null);
            }
        }

        @Override
        public void onComplete(MediaServiceConnection activeMicSession) {
            // The session is cached before any activity is looked up, so it stays reusable even
            // when no instance is alive at this moment.
            CarBrowserActivity.setCurrentSession(activeMicSession);
            CarBrowserActivity carBrowserActivity = (CarBrowserActivity) CarBrowserActivity.accessActivityRef().get();
            // A weak reference can still return an activity after onDestroy, until garbage
            // collection clears it. The destroyed flag is therefore checked as well.
            if (carBrowserActivity != null && !CarBrowserActivity.accessIsDestroyed(carBrowserActivity)) {
                CarBrowserActivity.invokeAttachVideoController(carBrowserActivity, activeMicSession);
            }
        }
    };
    private ProgressBar progressBar;
    private boolean apiReady;
    private TextView loadingLabel;
    private boolean pendingLoad;
    private LinearLayout errorLayout;
    private boolean resumePending;
    private FrameLayout customViewContainer;
    /**
     * Request id captured by the delayed restore tasks that tryLoadPendingUrl and navigateTo post.
     * restorePlaybackPosition, onPositionRestored and seekWebViewPosition act only while the id
     * they were given still equals this field.
     */
    private int activeRequestId;
    private LinearLayout bottomBar;
    private boolean pendingAutoFullscreen;
    private LinearLayout controlsRight;
    private boolean desktopMode;
    private ImageButton playPauseButton;
    private boolean desktopMode2;
    private LinearLayout bottomLayout;
    /**
     * Set by resumePlaybackUi when fullscreen is left; cleared by retryLoad and onShowCustomView.
     * While it is true, refreshVideoState pushes no fullscreen scripts, so the page is not sent
     * back into fullscreen right after it was left.
     */
    private boolean fullscreenPending;
    private TextView remainingView;
    private boolean onBackClicked;
    private BookmarksView customPlayerView;
    private boolean pendingPlaybackStart;
    private Button actionButton;
    /**
     * Incremented by retryLoad and resumePlaybackUi. scheduleResumeAttempts hands its current
     * value to every attempt it posts, and refreshVideoState acts only when the value it receives
     * still matches. Any later increment therefore voids attempts already queued.
     */
    private int lastRequestId;
    private LinearLayout statusRow;
    /**
     * Fit mode read from preferences once in initLayout and applied by navigateTo on every page.
     * cycleVideoFitMode and applyVideoFit work on videoFitMode instead and leave this copy
     * unchanged.
     */
    private int displayMode;
    private LinearLayout seekRow;
    private SeekBar seekBar;
    private String userAgent;
    private TextView currentTimeView;
    private float lastScrubFraction;
    private TextView durationView;
    private float playbackSpeed;
    private LinearLayout controlRow;
    private boolean seekDone;
    private TextView titleView;
    private boolean userSeeking;
    private Button qualityButton;
    private boolean seekInProgress;
    private ImageButton overlayButton;
    private int retryCount;
    private ImageButton nextButton;
    /**
     * Last playback position in ms. updateSeekBar refreshes it from player reports, clamped to
     * 0..durationMs, except while the user drags or a seek runs, so the thumb does not jump back
     * under the finger.
     */
    private long positionMs;
    private LayoutOwner bubbleController;
    /**
     * Last reported duration in ms, never negative. It caps seekToSeconds and sets the seek bar
     * range.
     */
    private long durationMs;
    private VoiceController voiceController;
    /**
     * Elapsed-realtime time of the last save in onTransfer. Together with lastSavedUrl it limits
     * saves to one per 15 s unless the play state or the URL changes.
     */
    private long lastSaveTime;
    private FrameLayout overlayContainer;
    /**
     * Search query from onNewIntent that arrived while the activity was not resumed. onResume
     * loads it and clears the field.
     */
    private String pendingUrl;
    private View placeholderView;
    /**
     * Set in onResume and cleared in onPause, so it is true only while the activity is resumed. It
     * gates auto fullscreen, D-pad focus and custom views, and it decides whether onNewIntent
     * loads a query at once or stores it.
     */
    private boolean pageReady;
    /**
     * The view shown by onShowCustomView, or its touch-forwarding wrapper in desktop mode.
     * Non-null means fullscreen is up; showControls, the touch handlers, updateSeekBar and the
     * control bars all branch on it.
     */
    private View customView;
    /**
     * Set in onDestroy. Posted tasks and host callbacks check it, so work that arrives after
     * teardown is skipped.
     */
    private boolean destroyed;
    private View touchBlocker;
    private String lastSavedUrl;
    private TapDetector tapDetector;
    /**
     * WebChromeClient callback for the current custom view. exitCustomView clears the field before
     * it calls onCustomViewHidden, so the page is told at most once per fullscreen session.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private SearchController searchController;
    private CarEditText searchEditText;
    private PageInputBridge primaryInputListener;
    private PageInputBridge secondaryInputListener;
    private PageInputBridge tertiaryInputListener;
    private android.support.v4.media.session.MediaSessionCompat mediaSession;
    private SessionStore dataStore;
    private SessionStore sessionStore;
    private CarViewMediaCallback mediaHolder;
    private SharedPreferences prefs;
    private FrameLayout rootLayout;
    private SharedPreferences settingsPrefs;
    private WebView webView;
    private SharedPreferences browserPrefs;
    private WebView secondaryWebView;
    private boolean searchOpen;
    private MessageSink messageSink;
    /**
     * URL of the video being followed. onTransfer and onUrlChanged keep it current, loadVideo sets
     * it as the seek target, and onSearchSubmitted may replace it before loading. It starts at the
     * mobile YouTube home.
     */
    private String currentUrl = "https://m.youtube.com/";
    private UrlResolver urlResolver;
    private long lastSavedTime;
    private HomeLauncherView customPlayerDelegate;
    /**
     * Remembers that playback was running when the browser view took over, so exitWebMode can
     * resume it. loadUrlDirect, pause, resume and previous clear it, which cancels that resume.
     */
    private boolean autoPaused;
    /**
     * Content view set in initLayout and again in resumeContent. It holds the dashboard, receives
     * the maps controller, and is asked first whenever back is pressed.
     */
    private QrSplitLayout playbackController;
    /**
     * Target of the pending seek in ms, never negative. resetPlaybackState zeroes it, and
     * seekVideoWhenReady turns it into seconds for the page script.
     */
    private long pendingSeekMs;
    private boolean seekPending;
    /**
     * While true, resume pauses instead of playing, saved positions are not restored or sought,
     * and pause takes the AdController branch.
     */
    private boolean adPlaybackActive;
    /**
     * Generation counter for the load-then-seek flow. resetPlaybackState increments it, so a
     * seekVideoWhenReady, retryPageCheck or onSeekDone call that still carries the old value
     * returns without touching state.
     */
    private int loadToken;
    private String pendingSearchQuery;
    /**
     * Position for the pending phone sync load. handleVideoInfo copies it from an ExpiringToken,
     * and tryLoadPendingUrl uses it once.
     */
    private long pendingPosition;
    private DashboardView dashboardView;
    /**
     * Play state shown by the play/pause button. Only updatePlayIcon writes it. togglePlayPause
     * branches on it, and enterWebMode copies it into autoPaused.
     */
    private boolean isPlaying;
    private AdSession adSession;

    /**
     * volatile makes a write from another thread visible to the checks in the position callbacks.
     * volatile because this flag may be written off the main thread and read on it.
     */
    private volatile boolean playbackAttached;
    private AdController adController;
    /**
     * True while the fullscreen title bar is meant to show; in desktop mode it means the side
     * menus are up. hideControls clears it, and updateControlBarVisibility and updateSeekBar read
     * it.
     */
    private boolean controlsVisible;
    /**
     * Set by onShowCustomView outside desktop mode. It decides whether the touch blocker is
     * installed and whether resumePlaybackUi suppresses page auto fullscreen.
     */
    private boolean fullscreenTransitioning;
    private boolean mediaSeekable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String homeUrl = "https://m.youtube.com/";

    /**
     * Posted only through scheduleControlsHide, which removes it first, so at most one hide is
     * pending at a time.
     */
    private final Runnable hideControlsTask = new SwitchRunnable(this, 27);
    private final Runnable hideButtonsRunnable = new SwitchRunnable(this, 28);
    private static final String LAST_PROJECTED_PLAYABLE_POSITION_KEY = "last_projected_playable_position";
    private ImageButton backButton;
    private LinearLayout bottomBar2;
    private boolean settingsOpen;
    private TextView titleText;
    private SettingsPanel settingsPanel;
    private boolean restorePending;
    private LinearLayout controlsOverlay;
    private int pauseFrameCounter;
    private QrSplitLayout youtubeController;
    private AdController mediaController;
    private View floatingPanel;
    /**
     * True from handleVideoInfo until tryLoadPendingUrl consumes it or loadVideo cancels it.
     */
    private boolean pendingPlayableLoad;
    private WebViewClient webClient;
    private String pendingUrl2;
    private boolean tokenActive;
    /**
     * Start time of the newest phone sync state applied. handleVideoInfo skips states whose
     * startTime is not larger, and restorePlaybackPosition stores it as the sync generation after
     * a restore.
     */
    private long currentPlayableId;
    /**
     * True while a seek requested by loadVideo is outstanding. Once it is false,
     * seekVideoWhenReady and retryPageCheck reset the flow instead of continuing.
     */
    private boolean seekPendingFlag;
    private WebChromeClient chromeClient;
    private static final String BROWSER_PREFS = "carview_browser";
    private static final String LAST_URL = "last_url";
    private static final String LAST_PROJECTED_PLAYABLE_URL = "last_projected_playable_url";
    private static final String HOME_URL = "https://m.youtube.com/";
    /**
     * Marks that resolveStartUrl returned the saved video instead of home. clearRestoredVideo
     * lowers it and bumps restoreGeneration.
     */
    private boolean restoredLastVideo;
    private FrameLayout fullscreenContainer;
    private int restoreGeneration;
    private LinearLayout controlMenu;
    private boolean fullscreenActive;
    private android.app.Dialog activeDialog;
    private int resumeToken;
    private float touchStartX;
    private float touchStartY;
    private LinearLayout seekLayout;
    private boolean seeking;
    private boolean playing;
    private Button urlButton;
    private boolean buffering;
    private int playbackState;
    private ImageButton fullscreenButton;
    private long lastPositionUpdateMs;
    private String lastVideoId;
    private boolean controlsPinned;
    private String pendingQuery;
    private PageInputBridge mainTouchHandler;
    private PageInputBridge browserTouchHandler;
    private com.garlalio.youtube.FollowingDistanceBubble playerBridge;
    private UrlResolver historyTracker;
    private boolean initialized;
    private static final String SHARED_SESSION_TAG = "carview_browser";
    private static final String PREF_LAST_TITLE = "last_title";
    private static final String PREF_VIDEO_QUALITY = "youtube_video_quality";
    private static final String MAPS_OPTION_VIETMAP = "vietmap";
    private static final long CONTROLS_HIDE_DELAY_MS = 4000L;
    private final Runnable delayedTask = new SwitchRunnable(this, 28);
    private FrameLayout rootFrame;
    private PageInputBridge inputBridge;
    private SessionStore mediaHelper;
    private TapDetector trackController;
    private View activeOverlay;
    private TextView searchText;
    private QrSplitLayout qrSplitLayout;
    private HomeLauncherView homeLauncherView;
    private TextView statusText;
    private CaviPanelView caviPanel;
    private MapController mapController;
    private SessionStore projectionManager;
    private boolean flag;
    private static MediaServiceConnection pendingConnection;

    private static WeakReference<CarBrowserActivity> activeInstance = new WeakReference<>(null);
    private BookmarksView activeFallbackView;
    private TextView isSearchActive;
    /**
     * Index into VIDEO_FIT_LABELS. cycleVideoFitMode advances it modulo three, and applyVideoFit
     * reloads it from preferences.
     */
    private int videoFitMode;
    private TextView qualityLabel;
    private SearchCallback searchListener;
    private MediaServiceConnection playbackSession;
    private boolean stateRestored;
    private static final String KEY_LAST_PROJECTED_PLAYABLE_POSITION = "last_projected_playable_position";
    private static final long SHORT_DELAY_MS = 250L;
    private static final long LONG_TIMEOUT_MS = 15000L;
    private DashboardView castCallbacks;
    private static final long SEEK_RETRY_DELAY_MS = 2_000L;
    private static final int CONTROL_SIZE_DP = 44;
    private boolean fullscreenSuppressed;
    private boolean searchFromPage;
    /**
     * True while the secondary browser WebView is shown in place of the player. enterWebMode and
     * exitWebMode flip it, and most player callbacks skip their work while it is set.
     */
    private boolean webMode;
    private LinearLayout messageBar;
    private TextView messageText;
    private boolean searchActive;
    /**
     * Set when a touch-down closes an active input session. The rest of that gesture, up to UP or
     * CANCEL, is swallowed, so the tap that dismissed the keyboard does not also reach the page.
     */
    private boolean consumingTouch;
    /**
     * Page input bridge that currently receives text from the search field or the prompt. Non-null
     * means a page text field is being edited; closeSearchBox releases it.
     */
    private PageInputBridge inputListener;
    private MessageSink promptView;
    private String restoreUrl;
    private boolean sessionRestored;
    private boolean swipeSeekEnabled;
    private final Runnable hideMessageTask = new SwitchRunnable(this, 28);
    /**
     * Set by onUrlChanged when the main page moves to a non-playable URL. While it is set,
     * onTransfer does not enter auto fullscreen just because playback started. resetLoadCounters
     * clears it.
     */
    private boolean leftWatchPage;
    private boolean exitedFullscreen;
    private boolean openFirstResultPending;
    private LinearLayout hintBar;
    private boolean playbackBlocked;
    /**
     * Cleared by exitVoiceSearch. When startVoiceInput finds it set, it ends the running search
     * before starting another.
     */
    private boolean voiceSearchActive;
    private CaviPanelView hintPanel;
    private int leaveCount;
    /**
     * While true, hideControls only reschedules itself, so the controls stay up while they are in
     * use.
     */
    private boolean controlsTouched;
    private ImageButton fullscreenExitButton;
    /**
     * Incremented each time a custom view is dismissed, so work tied to an older fullscreen
     * session can tell that it is stale.
     */
    private int customViewGeneration;
    /**
     * Follows onResume and onPause. bindMediaService reports a ready player only while it is true,
     * and submitSearch relaunches the activity through an intent when it is false.
     */
    private boolean inForeground;
    private View customViewTouchLayer;
    private CarViewMediaCallback mediaCallback;
    private WebSettings browserConfig;
    private SharedPreferences preferences;
    private boolean playRequested;
    private String pendingVideoUrl;
    private long pendingVideoPosition;
    private boolean resumeRequested;
    private String resumeUrl;
    private PageInputBridge playbackScript;
    private PageInputBridge pageScript;
    private boolean autoAdvance;
    /**
     * When false, exitCustomView empties a FrameLayout custom view before removing it. When true,
     * next() uses its player navigation variant.
     */
    private boolean customViewIsPlayer;
    private final Runnable controlsRunnable = new SwitchRunnable(this, 27);
    private final Runnable hideHintRunnable = new SwitchRunnable(this, 28);
    private PlaybackCallbacks customPlayerCallbacks;
    private PageInputBridge mainPageHook;
    private PageInputBridge secondaryPageHook;
    private int onPlayerAction;

    public static void forwardHideClick(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onHideClick(view);
    }

    public static void forwardWrappedClick(CarBrowserActivity carBrowserActivity, View.OnClickListener listener, View view) {
        carBrowserActivity.invokeClickAndHint(listener, view);
    }

    /**
     * Lets helper classes cancel or repost the shared hide task; it must be the same instance that
     * scheduleControlsHide posts, or removeCallbacks would miss it.
     */
    public static Runnable getHideControlsTask(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.hideControlsTask;
    }

    public static MediaServiceConnection getCurrentSession() {
        return cachedSession;
    }

    /**
     * Fullscreen is left first, so the player view is released before navigation. In desktop mode
     * the browser goes to Google. Otherwise page playback stops, the icon shows play, and the main
     * view loads the mobile YouTube home; loadUrlDirect also leaves web mode.
     */
    private void goHome() {
        if (customView != null) {
            resumePlaybackUi();
        }
        if (desktopMode) {
            loadWebUrl("https://www.google.com/");
            return;
        }
        PlayerControls.stopPlayback(webView);
        updatePlayIcon(false);
        loadUrlDirect("https://m.youtube.com/");
    }

    private void onGoHomeClick(View view) {
        goHome();
    }

    /**
     * Branches on the cached isPlaying flag, which onTransfer and onSummary keep in step with the
     * page, instead of asking the page first.
     */
    private void togglePlayPause() {
        if (isPlaying) {
            pause();
            return;
        }
        resume();
    }

    /**
     * Shows or hides the quality grid under the fullscreen title bar.
     */
    public static void forwardButtonTap(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onOverlayClick(view);
    }

    /**
     * Passes a request id through to refreshVideoState, which ignores it unless it still equals
     * lastRequestId.
     */
    public static void forwardRefreshVideoState(CarBrowserActivity carBrowserActivity, int i) {
        carBrowserActivity.refreshVideoState(i);
    }

    public static boolean getBackClicked(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.onBackClicked;
    }

    public static void setCurrentSession(MediaServiceConnection micSession) {
        cachedSession = micSession;
    }

    /**
     * Runs once per instance. A second call after the WebView is bound, or any call after destroy,
     * does nothing.
     */
    private void initLayout(Bundle savedInstanceState) {
        if (!destroyed && webView == null) {
            // Fit mode is read before the WebView exists, so navigateTo can apply it to every
            // later page.
            displayMode = CarViewPrefs.getYoutubeVideoFitMode(this);
            setupCarUi();
            // The dashboard receives the inflated car layout and two quick entries, web apps and
            // YouTube maps, each built from an icon, a label and a SwitchRunnable.
            this.dashboardView = new DashboardView(this, this, "carview_launcher_dashboard", LayoutInflater.from(this).inflate(R.layout.activity_car_main, null), new TaggedRunnable(R.drawable.ic_launcher_quick_apps, R.string.web_apps, new SwitchRunnable(this, 22)), new TaggedRunnable(R.drawable.ic_web_app_youtube_maps, R.string.web_app_youtube_maps, new SwitchRunnable(this, 23)));
            playbackController = new QrSplitLayout(this, this, dashboardView);
            playbackController.setHidden(true);
            // playbackController becomes the content view here, so the findViewById calls in
            // bindViews can find the WebView and panels inside it.
            setContentView(playbackController);
            playbackController.restoreAction = new SwitchRunnable(this, 24);
            playbackController.updatePlayer();
            // Must follow setContentView, because findViewById only searches the content that is
            // already set.
            bindViews();
            if (pageReady) {
                // The screen is recorded as the last media entry only when initLayout runs while
                // the activity is resumed.
                CarViewPrefs.saveMediaEntryLastScreen(this, getPrefsName());
            }

            // Re-positions the overlays whenever the root changes size; layoutControls needs a
            // laid-out root to measure against.
            rootLayout.addOnLayoutChangeListener(new LayoutChangeListener2(this, 0));

            initHandlerRef();

            // Opened before setupWebView and buildControls because initWebBrowser later reads
            // desktop_mode from it, and the file is registered for changes below.
            browserPrefs = getSharedPreferences("carview_web_browser", MODE_PRIVATE);
            setupWebView();
            bindRetryButton();
            // Needs rootFrame from bindViews, since every menu and overlay is added to it.
            buildControls();
            voiceController = new VoiceController(this, new VoiceCallback(this), new SwitchRunnable(this, 25));
            bubbleController = new LayoutOwner(this, playbackController, false);
            playbackController.mapsController = bubbleController;
            bubbleController.setMonitoring(pageReady);
            // Three files are watched. onSharedPreferenceChanged tells them apart by instance, so
            // each reference must be kept for that comparison and for unregistering in onDestroy.
            prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            settingsPrefs = CarViewPrefs.getCarviewPreferences(this);
            settingsPrefs.registerOnSharedPreferenceChangeListener(this);
            browserPrefs.registerOnSharedPreferenceChangeListener(this);
            // Records this instance in activityRef and binds or reuses the media connection before
            // any URL loads.
            bindSharedSession();
            // When the WebView restores its history from the bundle, no URL is loaded. A stored
            // phone sync state is still handed to handleVideoInfo, which skips it unless playback
            // is attached.
            if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
                ExpiringToken savedState = BookmarkStore.readSyncState(prefs);
                if(savedState != null) { handleVideoInfo(savedState); }
                return;
            }
            // An intent that carries a URL or a search query wins over a stored sync state.
            ExpiringToken pendingState = isLaunchedWithUrl() ? null : BookmarkStore.readSyncState(prefs);
            if (pendingState != null) {
                handleVideoInfo(pendingState);
            } else {
                // For a search query this returns the trimmed text, which goes through the posted
                // loadUrl. A VIEW intent yields null here, and resolveStartUrl then normalizes its
                // data URI.
                String voiceUrl = extractSearchQuery(getIntent());
                if (voiceUrl != null) {
                    loadUrl(voiceUrl);
                    return;
                }
                loadUrlDirect(resolveStartUrl(getIntent()));
            }
        }
    }

    private void runAutoFullscreen() {
        // When the setting is off the request flag is cleared too, so turning the setting back on
        // later does not fire an old request.
        if (!CarViewPrefs.isVoiceAutoPlayFirstResult(this)) {
            openFirstResultPending = false;
            return;
        }
        if (!openFirstResultPending) return;
        final WebView targetWebView = webView;
        if (targetWebView == null) return;
        // Posted 900 ms later on the WebView captured now, so the task carries the view it was
        // meant for.
        targetWebView.postDelayed(new DelayedWebViewTask(this, targetWebView, 0), 900L);
    }

    private void toggleControlsVisibility() {
        // Works only while the fullscreen controls are up; otherwise the quality grid has nothing
        // to hang from.
        if (!controlsVisible || controlRow == null) {
            return;
        }

        boolean showControls = controlRow.getVisibility() != View.VISIBLE;
        controlRow.setVisibility(showControls ? View.VISIBLE : View.GONE);
        if (showControls) {
            controlRow.bringToFront();
        }
        // An opened grid gets 10 s before everything hides, a closed one 4 s, which
        // scheduleControlsHide shortens to 2 s in desktop mode.
        scheduleControlsHide(showControls ? 10000L : OVERLAY_HIDE_DELAY_MS);
    }

    public static void forwardVoicePermission(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.showVoicePermissionMessage();
    }

    public static void forwardOptionChoice(CarBrowserActivity carBrowserActivity, String[] options, Button button, int index) {
        carBrowserActivity.onQualitySelected(options, button, index);
    }

    public static Handler getMainHandler(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.mainHandler;
    }

    private void applyFullscreenSettings() {
        // Skipped in desktop mode. Auto fullscreen is requested only while the activity is resumed
        // and the setting is on, so the call from onPause turns it off in the page.
        if (!desktopMode) {
            WebView targetWebView = webView;
            if (targetWebView != null) {
                // The recovery flag is set as a page global before the fullscreen scripts run, so
                // those scripts can read it.
                targetWebView.evaluateJavascript("window.__carViewFullscreenRecoveryEnabled=" + CarViewPrefs.isFullscreenRecoveryCar(this), null);
                KeyUtils.applyFullscreenScripts(webView, pageReady && CarViewPrefs.isYoutubeAutoFullscreenCar(this), false);
            }
        }
    }

    private void onDesktopToggleClick(View view) {
        toggleDesktopMode();
    }

    private void showSettingsOverlay() {
        // Search is closed and fullscreen left first, so the settings screen does not open on top
        // of them.
        exitVoiceSearch();
        if (customView != null) {
            resumePlaybackUi();
        }
        // Built once and then reused; removeOverlayContainer sets the field back to null, and the
        // next call rebuilds the screen with fresh values.
        if (overlayContainer == null) {
            buildSettingsScreen();
        }
        overlayContainer.setVisibility(View.VISIBLE);
        overlayContainer.bringToFront();
    }

    private void toggleSpeedWidget() {
        // Only the stored flag is flipped; the control menu changes because
        // vietmap_speed_widget_aa is among the keys onSharedPreferenceChanged reacts to.
        boolean enabled = CarViewPrefs.isVietmapSpeedWidgetAa(this);
        CarViewPrefs.getCarviewPreferences(this).edit()
                .putBoolean("vietmap_speed_widget_aa", !enabled).apply();
    }

    public static boolean checkCanGoBack(CarBrowserActivity carBrowserActivity) {
        // Uses the view that getActiveWebView selects and checks it for null, because the browser
        // view exists only after initWebBrowser.
        return carBrowserActivity.getActiveWebView() != null && carBrowserActivity.getActiveWebView().canGoBack();
    }

    public static long getDurationMs(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.durationMs;
    }

    private WebView getActiveWebView() {
        // Desktop mode selects secondaryWebView, which is null until initWebBrowser inflates it,
        // so callers null-check the result.
        if (desktopMode) {
            return secondaryWebView;
        }
        return webView;
    }

    // Places a clickable, full-size layer on top of the container to capture touches.
    private void setupTouchBlocker() {
        // An earlier blocker is removed first, so repeated fullscreen entries do not stack layers.
        View previousBlocker = this.touchBlocker;
        if (previousBlocker != null) {
            customViewContainer.removeView(previousBlocker);
        }
        // A fresh TapDetector starts each fullscreen session with no pending tap state.
        tapDetector = new TapDetector(this);
        this.touchBlocker = new View(this);
        this.touchBlocker.setClickable(true);
        // The blocker is hidden from accessibility services so it is not announced as an empty
        // clickable element.
        this.touchBlocker.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.touchBlocker.setOnTouchListener(new ViewTouchListener(this, 1));
        // The blocker covers the whole container.
        customViewContainer.addView(this.touchBlocker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onMediaActionClick(View view) {
        togglePlayPause();
    }

    private TextView createTimeLabel() {
        // Shared by the current-time and duration labels. "0:00" is shown until updateSeekBar has
        // a duration.
        TextView label = new TextView(this);
        label.setTextColor(getColor(R.color.cv_text));
        label.setTextSize(12.0F);
        label.setSingleLine(true);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setText("0:00");
        return label;
    }

    private void updateSeekBar(long position, long duration) {
        // The duration is stored even while the user drags, and a negative value is clamped to 0.
        long safeDuration = durationMs = Math.max(0L, duration);
        if (!userSeeking && !seekInProgress) {
            // Example: position 95000 with duration 90000 stores 90000, and -200 stores 0.
            positionMs = Math.max(0L, Math.min(position, safeDuration));
        }
        View row = bottomLayout;
        if (row != null && seekBar != null) {
            // Seeking is offered only in fullscreen, for seekable media with a known duration;
            // otherwise the row is hidden and the bar disabled.
            boolean seekable = customView != null && mediaSeekable && durationMs > 0L;
            row.setVisibility(controlsVisible && seekable ? View.VISIBLE : View.GONE);
            seekBar.setEnabled(seekable);
            if (seekable && !userSeeking && !seekInProgress) {
                // Seek bar works in whole seconds.
                int maxSeconds = (int) Math.min(2147483647L, Math.max(1L, (durationMs + 999L) / 1000L));
                // The duration rounds up and the position rounds down. 90500 ms gives a max of 91
                // and 45999 ms a progress of 45, so progress never passes max. Max is at least 1
                // and capped at Integer.MAX_VALUE, so the int casts cannot wrap.
                long maxSecondsLong = maxSeconds;
                int progressSeconds = (int) Math.min(maxSecondsLong, positionMs / 1000L);
                seekBar.setMax(maxSeconds);
                seekBar.setProgress(progressSeconds);
                currentTimeView.setText(formatTime(progressSeconds));
                durationView.setText(formatTime(maxSecondsLong));
            }
        }
    }

    public static void forwardRefreshControls(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.rebuildControlButtons();
    }

    public static void forwardSettingsClick(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onSettingsClick(view);
    }

    public static boolean isPlaybackAttached(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.playbackAttached;
    }

    private void addSettingGroup(LinearLayout parent, int titleResId, LinearLayout contentContainer, List<TextView> labels, List<View> controls) {
        addSettingGroup(parent, titleResId, contentContainer, labels, controls, null);
    }

    private void onSettingsClick(View view) {
        showSettingsOverlay();
    }

    private void rebuildControlButtons() {
        // Does nothing until buildControls has created both menus.
        if (bottomBar == null || controlsRight == null) {
            return;
        }

        // Both menus are emptied and the button references cleared, so updatePlayIcon and
        // updateSearchButton skip buttons that are about to be rebuilt.
        bottomBar.removeAllViews();
        controlsRight.removeAllViews();
        playPauseButton = null;
        nextButton = null;

        if (CarViewPrefs.isControlEnabled(this, "left_control_apps")) {
            bottomBar.addView(createControlButton(R.drawable.ic_launcher_quick_apps, R.string.web_apps,
                    new ButtonClickListener2(this, 25)));
        }

        // In desktop mode the set of buttons is fixed apart from voice and search; the per-button
        // left_control_* switches apply only to the player layout below.
        if (desktopMode) {
            if (CarViewPrefs.isVoiceControlEnabled(this)) {
                bottomBar.addView(createControlButton(R.drawable.ic_mic, R.string.search_web,
                        new ButtonClickListener2(this, 8)));
            }
            bottomBar.addView(createControlButton(R.drawable.ic_bookmark, R.string.web_bookmarks,
                    new ButtonClickListener2(this, 14)));
            bottomBar.addView(createControlButton(R.drawable.ic_home, R.string.web_home,
                    new ButtonClickListener2(this, 15)));
            bottomBar.addView(createControlButton(R.drawable.ic_refresh, R.string.refresh,
                    new ButtonClickListener2(this, 16)));
            // The icon and label name the mode the next tap switches to: a phone icon while
            // desktop layout is on, a desktop icon otherwise.
            bottomBar.addView(createControlButton(
                    desktopMode2 ? R.drawable.ic_phone : R.drawable.ic_desktop,
                    desktopMode2 ? R.string.mobile_mode : R.string.desktop_mode,
                    new ButtonClickListener2(this, 17)));
            bottomBar.addView(createControlButton(R.drawable.ic_youtube, R.string.car_youtube_title,
                    new ButtonClickListener2(this, 18)));
            addSearchButton(R.string.search_web);
            bottomBar.addView(createControlButton(R.drawable.ic_settings, R.string.settings_title,
                    new ButtonClickListener2(this, 19)));
            bottomBar.addView(createControlButton(R.drawable.ic_back, R.string.back,
                    new ButtonClickListener2(this, 20)));
        } else {
            addControlButton("left_control_voice", R.drawable.ic_mic, R.string.voice_search,
                    new ButtonClickListener2(this, 21));
            addControlButton("left_control_previous", R.drawable.ic_previous, R.string.previous,
                    new ButtonClickListener2(this, 26));
            if (CarViewPrefs.isControlEnabled(this, "left_control_play_pause")) {
                // Kept in a field so updatePlayIcon can swap its icon and description when the
                // play state changes.
                playPauseButton = createControlButton(
                        isPlaying ? R.drawable.ic_pause : R.drawable.ic_play,
                        isPlaying ? R.string.pause : R.string.play,
                        new ActionClickListener2(this, 1));
                bottomBar.addView(playPauseButton);
            }
            addControlButton("left_control_next", R.drawable.ic_next, R.string.next,
                    new ActionClickListener2(this, 4));
            addControlButton("left_control_home", R.drawable.ic_home, R.string.home,
                    new ButtonClickListener2(this, 1));
            addControlButton("left_control_refresh", R.drawable.ic_refresh, R.string.refresh,
                    new ButtonClickListener2(this, 2));
            addControlButton("left_control_video_scale", R.drawable.ic_aspect_ratio, R.string.video_scale,
                    new ButtonClickListener2(this, 3));
            boolean speedEnabled = CarViewPrefs.isVietmapSpeedWidgetAa(this);
            boolean vietmapEnabled = "vietmap".equals(CarViewPrefs.getSpeedBubbleSource(this));
            // Speed bubble buttons go into the main bar when the control menu sits at the bottom.
            boolean anyReloadEnabled = speedEnabled
                    && "bottom".equals(CarViewPrefs.getControlMenuPosition(this));
            boolean anyMoveEnabled = CarViewPrefs.isSpeedBubbleMoveButtonEnabled(this);
            addControlButton("left_control_vietmap_widget",
                    speedEnabled ? R.drawable.ic_speedometer_off : R.drawable.ic_speedometer,
                    speedEnabled ? R.string.hide_speed_bubble : R.string.show_speed_bubble,
                    new ButtonClickListener2(this, 4));
            // Reload and move go to the right-hand menu while the main menu is on a side. With the
            // menu at the bottom they are added to the main bar further down instead, so each
            // button appears only once.
            if (speedEnabled && vietmapEnabled && CarViewPrefs.isSpeedBubbleReloadButtonEnabled(this) && !anyReloadEnabled) {
                controlsRight.addView(createControlButton(R.drawable.ic_speedometer_reconnect,
                        R.string.reload_speed_bubble, new ButtonClickListener2(this, 5)));
            }
            if (speedEnabled && anyMoveEnabled && !anyReloadEnabled) {
                controlsRight.addView(createControlButton(R.drawable.ic_drag_indicator,
                        R.string.move_speed_bubble, new ButtonClickListener2(this, 6)));
            }

            if (CarViewPrefs.isControlEnabled(this, "browser_button_enabled")) {
                bottomBar.addView(createControlButton(R.drawable.ic_public, R.string.search_web,
                        new ButtonClickListener2(this, 7)));
            }

            addSearchButton(R.string.search);
            bottomBar.addView(createControlButton(R.drawable.ic_settings, R.string.settings_title,
                    new ButtonClickListener2(this, 9)));
            if (anyReloadEnabled) {
                if (vietmapEnabled && CarViewPrefs.isSpeedBubbleReloadButtonEnabled(this)) {
                    bottomBar.addView(createControlButton(R.drawable.ic_speedometer_reconnect,
                            R.string.reload_speed_bubble, new ButtonClickListener2(this, 10)));
                }
                if (anyMoveEnabled) {
                    bottomBar.addView(createControlButton(R.drawable.ic_drag_indicator,
                            R.string.move_speed_bubble, new ButtonClickListener2(this, 12)));
                }
            }

            addControlButton("left_control_back", R.drawable.ic_back, R.string.back,
                    new ButtonClickListener2(this, 13));
        }
        // Sizing runs before the visibility update, because visibility and layout depend on the
        // final button sizes.
        updateControlSizes();
        updateControlBarVisibility();
    }

    private void updateSearchButton() {
        // nextButton holds the search slot created by addSearchButton; it is null when that slot
        // is disabled.
        if (nextButton == null) {
            return;
        }
        // While onBackClicked is set the slot works as a back button; otherwise its label follows
        // desktop mode, web search or video search.
        nextButton.setImageResource(onBackClicked ? R.drawable.ic_back : R.drawable.ic_search);
        boolean searchDomainAvailable = desktopMode;
        nextButton.setContentDescription(AndroidUtil.getLocalizedString(this, onBackClicked
                ? R.string.back : searchDomainAvailable ? R.string.search_web : R.string.search));
    }

    public static boolean invokeOnWebViewTouch(CarBrowserActivity activity, View view, MotionEvent event) {
        return activity.onMainTouch(view, event);
    }

    public static void invokeToggleGroupVisibility(LinearLayout panel, List groups, List buttons, TextView clicked,
            Runnable onExpand, View clickedGroup) {
        toggleGroupVisibility(panel, groups, buttons, clicked, onExpand, clickedGroup);
    }

    public static long getLastSavedTime(CarBrowserActivity activity) {
        return activity.lastSavedTime;
    }

    private void addSettingGroup(LinearLayout container, int summaryRes, LinearLayout panel,
            final List<TextView> buttons, final List<View> groups, final Runnable onExpand) {
        final TextView button = createSectionLabel(summaryRes);
        button.setBackgroundResource(R.drawable.bg_settings_group);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setMinHeight(dp(56));
        button.setPadding(dp(16), dp(8), dp(12), dp(8));
        button.setFocusable(true);
        // Bodies start collapsed, so the settings screen opens as a list of headers.
        panel.setVisibility(View.GONE);
        buttons.add(button);
        groups.add(panel);
        button.setOnClickListener(new MultiActionClickListener(
                panel, groups, buttons, button, onExpand, 0));
        // The header is added before its body, so the body expands directly beneath it.
        container.addView(button, createPaddedParams());
        container.addView(panel, createRowParams());
    }

    public static void toggleGroupVisibility(LinearLayout panel, List groups,
            List buttons, TextView clicked, Runnable onExpand, View clickedGroup) {
        boolean expanded = panel.getVisibility() != View.VISIBLE;
        for (int i = 0; i < groups.size(); i++) {
            ((View) groups.get(i)).setVisibility(View.GONE);
            ((TextView) buttons.get(i))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0);
        }
        if (expanded) {
            panel.setVisibility(View.VISIBLE);
            clicked.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more, 0);
            if (onExpand != null) {
                onExpand.run();
            }
        }
    }

    private void onSettingsClicked(final View view) {
        showSettingsOverlay();
    }

    private void layoutControls() {
        // Needs a laid-out root. Before the first layout it returns, and the layout listener from
        // initLayout calls it again.
        if (rootLayout == null || rootLayout.getWidth() <= 0 || controlsOverlay == null) {
            return;
        }
        String position = CarViewPrefs.getControlMenuPosition(this);
        boolean rightSide = "right".equals(position);
        boolean bottomSide = "bottom".equals(position);
        // Position "right" swaps the two menus; with "bottom" there is no menu on the left, so
        // only the default 12 dp inset applies there.
        View left = rightSide ? controlsRight : bottomSide ? null : bottomBar;
        View right = rightSide ? bottomBar : controlsRight;
        int safeLeft = dp(12);
        if (left != null && left.getVisibility() == View.VISIBLE && left.getWidth() > 0) {
            // The title bar starts 12 dp past the left menu's right edge; a menu ending at 72 px
            // gives a left margin of 72 + dp(12).
            safeLeft = left.getRight() + dp(12);
        }
        // At least 12% of the width is kept clear on the right. A 1280 px root at density 1
        // reserves max(86, 154) = 154 px, and more if the right menu reaches further in.
        int rightReserve = Math.max(dp(86), Math.round(rootLayout.getWidth() * 0.12f));
        if (right != null && right.getVisibility() == View.VISIBLE && right.getWidth() > 0) {
            rightReserve = Math.max(rightReserve, rootLayout.getWidth() - right.getLeft() + dp(12));
        }
        FrameLayout.LayoutParams center = (FrameLayout.LayoutParams) controlsOverlay.getLayoutParams();
        center.leftMargin = safeLeft;
        center.rightMargin = rightReserve;
        controlsOverlay.setLayoutParams(center);
        if (bottomLayout != null) {
            FrameLayout.LayoutParams fullBottom = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
            // Read after sizeControlButtons has set the bar height, which with a bottom menu is
            // button size plus 8 dp.
            int buttonH = bottomBar.getLayoutParams().height;
            if (bottomSide) {
                // With a bottom menu the seek row spans the width minus 20 dp and is lifted above
                // that menu by at least 56 dp, so the two do not overlap.
                int availableW = Math.max(0, rootLayout.getWidth() - dp(20));
                fullBottom.width = availableW;
                fullBottom.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                fullBottom.leftMargin = 0;
                fullBottom.rightMargin = 0;
                int keepOut = Math.max(dp(56), buttonH + dp(12));
                fullBottom.bottomMargin = keepOut;
            } else {
                fullBottom.width = ViewGroup.LayoutParams.MATCH_PARENT;
                fullBottom.gravity = Gravity.BOTTOM;
                // With side menus the seek row sits between them, 6 dp above the bottom edge.
                fullBottom.leftMargin = safeLeft;
                int rightLimit = dp(12);
                if (right != null && right.getVisibility() == View.VISIBLE && right.getWidth() > 0) {
                    rightLimit = Math.max(dp(12), rootLayout.getWidth() - right.getLeft() + dp(12));
                }
                fullBottom.rightMargin = rightLimit;
                fullBottom.bottomMargin = dp(6);
            }
            bottomLayout.setLayoutParams(fullBottom);
        }
        if (controlRow != null) {
            FrameLayout.LayoutParams row = (FrameLayout.LayoutParams) controlRow.getLayoutParams();
            row.rightMargin = rightReserve;
            controlRow.setLayoutParams(row);
        }
    }

    private void updateKeyBindingText(Button button, int labelRes, String actionName) {
        // The action label comes from actionLabelIds at indexOfMediaAction(actionName), so an
        // unknown stored name is shown with the last label.
        button.setText(AndroidUtil.getLocalizedFormat(this, R.string.media_key_binding_value,
                AndroidUtil.getLocalizedString(this, labelRes),
                AndroidUtil.getLocalizedString(this, actionLabelIds[indexOfMediaAction(actionName)])));
    }

    public static void invokeDismissSearch(CarBrowserActivity activity) {
        activity.exitVoiceSearch();
    }

    public static void invokeConfigureWebView(CarBrowserActivity activity, WebView view) {
        activity.onWebViewFocus(view);
    }

    public static boolean isPlaying(CarBrowserActivity activity) {
        return activity.isPlaying;
    }

    private void addControlButton(String controlKey, int iconRes, int labelRes, View.OnClickListener listener) {
        if (CarViewPrefs.isControlEnabled(this, controlKey)) {
            bottomBar.addView(createControlButton(iconRes, labelRes, listener));
        }
    }

    private void onSeekClicked(final View view) {
        showControls();
    }

    private void onRefreshClicked(final View view) {
        reloadCurrentPage();
    }

    private void retryLoad() {
        // Does nothing when auto fullscreen is off.
        if (!CarViewPrefs.isYoutubeAutoFullscreenCar(this)) {
            return;
        }
        // Clears the block set by resumePlaybackUi and bumps lastRequestId, so attempts queued
        // under the old id are dropped before suppression is lifted in the page.
        fullscreenPending = false;
        lastRequestId++;
        KeyUtils.setAutoFullscreenSuppressed(webView, false);
    }

    private void updatePlayIcon(boolean playing) {
        // The single writer of isPlaying, so the flag and the button icon always change together.
        isPlaying = playing;
        int icon = playing ? R.drawable.ic_pause : R.drawable.ic_play;
        int description = playing ? R.string.pause : R.string.play;
        // The button is missing when the play/pause control is disabled or the menu is in desktop
        // mode; the flag is still updated.
        if (playPauseButton != null) {
            playPauseButton.setImageResource(icon);
            playPauseButton.setContentDescription(AndroidUtil.getLocalizedString(this, description));
        }
    }

    public static void invokeHandleSearchQuery(CarBrowserActivity activity, String query) {
        activity.submitSearch(query);
    }

    /**
     * Re-applies the current flag, which refreshes the icon after the button was rebuilt or
     * relabelled.
     */
    public static void invokeSyncPlaybackState(CarBrowserActivity activity) {
        activity.updatePlayIcon(activity.isPlaying);
    }

    public static VoiceController getVoiceController(CarBrowserActivity activity) {
        return activity.voiceController;
    }

    private void addSearchButton(int layoutRes) {
        // In back mode the slot is added even when the search switch is off, so there is always a
        // way back.
        if (!onBackClicked && !CarViewPrefs.isControlEnabled(this, "left_control_search")) {
            return;
        }
        nextButton = createControlButton(onBackClicked ? R.drawable.ic_back : R.drawable.ic_search,
                onBackClicked ? R.string.back : layoutRes, new ButtonClickListener2(this, 23));
        bottomBar.addView(nextButton);
    }

    private void restorePlaybackPosition(int requestId, long playableId, String url, long seekMs, boolean playing) {
        // Every guard must still hold after the delay: player mode, playback attached, the same
        // request and playable ids, and a page that still shows the same video. Any mismatch means
        // a newer load took over, and nothing is done.
        if (!desktopMode && playbackAttached && webView != null && requestId == activeRequestId
                && playableId == currentPlayableId && Preconditions2.isSameVideo(webView.getUrl(), url)) {
            // A zero position means "start as is", so only positive values are sought.
            if (seekMs > 0) {
                PlayerControls.seekVideo(webView, seekMs);
            }
            if (playing) {
                PlayerControls.playVideo(webView);
            } else {
                PlayerControls.pauseVideo(webView);
            }
            // The sync generation is written only after a restore actually ran, so a dropped
            // restore leaves the stored generation untouched.
            if (prefs != null) {
                BookmarkStore.writeSyncGeneration(prefs, playableId);
            }
        }
    }

    private void onPreviousClicked(final View view) {
        previous();
    }

    private String formatQualityLabel(String quality) {
        // The "auto" value is compared case-insensitively and replaced by a localized word; other
        // values are passed to BaseKey.concat together with "p".
        return "auto".equalsIgnoreCase(quality)
                ? AndroidUtil.getLocalizedString(this, R.string.video_quality_auto)
                : BaseKey.concat(quality, "p");
    }

    private void updateSizeText(TextView textView, int percent) {
        textView.setText(AndroidUtil.getLocalizedFormat(this, R.string.left_control_size_value, percent));
    }

    public static boolean checkPlayerReady(CarBrowserActivity activity) {
        return activity.isPlayerReady();
    }

    public static void invokeOnExitClicked(CarBrowserActivity activity, View view) {
        activity.exitWebMode();
    }

    public static Button getActionButton(CarBrowserActivity activity) {
        return activity.actionButton;
    }

    private void applyWebSettings(boolean reload) {
        // Applies only to the browser view. Desktop layout widens the viewport and swaps in the
        // desktop user agent built from the original one saved in initWebBrowser, so switching
        // back restores the original exactly.
        if (secondaryWebView != null) {
            WebSettings settings = secondaryWebView.getSettings();
            settings.setUseWideViewPort(desktopMode2);
            settings.setLoadWithOverviewMode(true);
            settings.setUserAgentString(desktopMode2 ? BrowserHelper.spoofDesktopUserAgent(userAgent) : userAgent);
            // Reloads only when asked and only when a page is loaded, so the new agent takes
            // effect without loading a blank page.
            if (reload && secondaryWebView.getUrl() != null) {
                secondaryWebView.reload();
            }
        }
    }

    private void loadPageWithDelay(WebView view, int pageLoadRequestId, int remainingTicks) {
        // Continues the seek loop with the attempt count raised by one.
        seekVideoWhenReady(view, pageLoadRequestId, remainingTicks + 1);
    }

    private void onReloadClicked(final View view) {
        // Toggles play and pause; the page is not reloaded.
        togglePlayPause();
    }

    private void handleVideoInfo(final ExpiringToken endTime) {
        // Only sync states that are newer apply. With currentPlayableId 1100, a startTime of 1200
        // is applied and 1100 again is ignored.
        if (!playbackAttached || endTime == null || webView == null || endTime.startTime <= currentPlayableId) {
            return;
        }
        if (desktopMode) {
            autoPaused = false;
            exitVoiceSearch();
        }
        // Fullscreen is left first, so the restore runs on the normal page.
        if (customView != null) {
            exitCustomView();
        }
        // The target is recorded before loading, so navigateTo can find it through
        // tryLoadPendingUrl when the page finishes.
        pendingPlayableLoad = true;
        pendingUrl2 = endTime.token;
        pendingPosition = endTime.endTime;
        tokenActive = endTime.active;
        currentPlayableId = endTime.startTime;
        String webUrl = webView.getUrl();
        // If the same video is already fully loaded, the restore is posted now. If it is still
        // loading, nothing more happens here and navigateTo restores it later. A different page is
        // replaced.
        if (Preconditions2.isSameVideo(webUrl, endTime.token) && progressBar.getProgress() >= 100) {
            tryLoadPendingUrl(webUrl);
        } else if (!Preconditions2.isSameVideo(webUrl, endTime.token)) {
            loadUrlDirect(endTime.token);
        }
    }

    private void updateSearchHint() {
        if (searchController != null) {
            boolean searchDomainAvailable = desktopMode;
            // The car host may throw from this call; the hint is cosmetic, so failures are
            // ignored.
            try { 
                searchController.setSearchHint(AndroidUtil.getLocalizedString(this, searchDomainAvailable ? R.string.search_web : R.string.search));
            } catch (RuntimeException ignored) { }
        }
    }

    public static void invokeOnWebViewCreated(CarBrowserActivity activity, WebView view) {
        activity.onWebViewFocus(view);
    }

    public static void invokeOnForwardClicked(CarBrowserActivity activity, View view) {
        activity.onNextClicked(view);
    }

    public static QrSplitLayout getYoutubeController(CarBrowserActivity activity) {
        return activity.playbackController;
    }

    private void layoutPanels() {
        // Does nothing until buildControls has created both menus.
        if (bottomBar == null || controlsRight == null) {
            return;
        }
        String position = CarViewPrefs.getControlMenuPosition(this);
        boolean rightSide = "right".equals(position);
        boolean bottomSide = "bottom".equals(position);
        // A bottom menu lays its buttons out in a row, side menus in a column.
        bottomBar.setOrientation(bottomSide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                bottomSide ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(52),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                bottomSide ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                        : (rightSide ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        bottomParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        bottomBar.setLayoutParams(bottomParams);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                dp(52), ViewGroup.LayoutParams.WRAP_CONTENT, (rightSide ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
        rightParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        controlsRight.setLayoutParams(rightParams);
        if (bottomBar2 != null) {
            ViewGroup.LayoutParams overlayParams = bottomBar2.getLayoutParams();
            if (overlayParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams overlayFrameParams = (FrameLayout.LayoutParams) overlayParams;
                // The voice overlay is lifted higher, 116 dp instead of 54 dp, when the menu is at
                // the bottom, so the two do not overlap.
                overlayFrameParams.bottomMargin = dp(bottomSide ? 116 : 54);
                bottomBar2.setLayoutParams(overlayFrameParams);
            }
        }
        // Layout runs after the new parameters have been applied, so measured positions are
        // current.
        bottomBar.post(new SwitchRunnable(this, 29));
    }

    private void retryPageCheck(int requestId, WebView view, int remainingTicks, Boolean ready) {
        // An old token means a newer load took over; the call ends quietly, without resetting
        // newer state.
        if (requestId != loadToken) {
            return;
        }
        // If the page or state moved on, the whole seek flow is reset, which also invalidates any
        // other attempt in flight.
        if (!playbackAttached || webView != view || !seekPendingFlag || !Preconditions2.isSameVideo(currentUrl, view.getUrl())) {
            resetPlaybackState();
            return;
        }
        // A true result needs no further work here; only a false one, from a missing video, a
        // wrong id or a script error, is retried.
        if (!ready) {
            // give up after 20 checks spaced 250 ms apart
            int nextTicks = remainingTicks + 1;
            if (nextTicks >= 20) {
                resetPlaybackState();
                return;
            }
            view.postDelayed(new MapsAvailabilityTask(this, view, requestId, remainingTicks, 2), 250L);
        }
    }

    private void onNextClicked(final View view) {
        next();
    }

    private void loadVideo(String videoId, long startTime) {
        // Only URLs with a video id are accepted; anything else is ignored while playback is
        // detached.
        if (playbackAttached && webView != null && Preconditions2.videoIdOf(videoId) != null) {
            // Any pending phone sync load is cancelled, so it cannot override this explicit
            // request.
            pendingPlayableLoad = false;
            pendingUrl2 = null;
            // resetPlaybackState bumps loadToken before the new flag is set, so attempts from an
            // earlier request stop.
            resetPlaybackState();
            seekPendingFlag = true;
            currentUrl = videoId;
            // A negative start is treated as 0.
            pendingSeekMs = Math.max(0, startTime);
            int requestId = loadToken;
            // The task carries the new token and is due 15 s later; if another request bumps
            // loadToken first, the token no longer matches.
            mainHandler.postDelayed(new DelayedLoadTask(this, requestId, 1), 15000L);
            pendingLoad = pendingPlaybackStart = false;
            if (desktopMode) {
                autoPaused = false;
                exitVoiceSearch();
            }
            String webUrl = webView.getUrl();
            // A fully loaded page with the same video starts the seek now, and a different page is
            // loaded. A same-video page still loading is left for navigateTo to pick up through
            // resumePendingPlayback.
            if (Preconditions2.isSameVideo(webUrl, videoId) && progressBar.getProgress() >= 100) {
                resumePendingPlayback(webUrl);
            } else if (!Preconditions2.isSameVideo(webUrl, videoId)) {
                loadUrlDirect(videoId);
            }
        }
    }

    private void updateTransparencyText(TextView textView, int percent) {
        textView.setText(AndroidUtil.getLocalizedFormat(this,
                R.string.speed_bubble_background_transparency_value, percent));
    }

    public static void invokeOnBackButtonClicked(CarBrowserActivity activity, View view) {
        activity.handleBackPress();
    }

    public static void invokeOnHomeClicked(CarBrowserActivity activity, View view) {
        activity.onGoHomeClick(view);
    }

    public static WebChromeClient getChromeClient(CarBrowserActivity activity) {
        return activity.chromeClient;
    }

    private void updateControlSizes() {
        // Does nothing until buildControls has created both menus.
        if (bottomBar == null || controlsRight == null) {
            return;
        }
        // Each hidden control adds 2 dp of extra minimum size per side and 8% of icon scale,
        // capped at 400%; desktop mode uses the plain scale. Example at density 1, scale 100% and
        // 2 hidden controls: scale 116%, minimum size 48, icon 28, button 48, inset 10.
        int padding = desktopMode ? 0 : CarViewPrefs.countHiddenControls(this);
        int sizePercent;
        if (desktopMode) {
            sizePercent = CarViewPrefs.getLeftMenuScale(this);
        } else {
            int basePercent = CarViewPrefs.getLeftMenuScale(this);
            sizePercent = Math.min(400, CarViewPrefs.countHiddenControls(this) * 8 + basePercent);
        }
        int minSize = dp(padding * 2 + 44);
        int iconSize = Math.round(dp(24) * sizePercent / 100.0f);
        int buttonSize = Math.max(minSize, dp(4) + iconSize);
        int inset = Math.max(dp(2), (buttonSize - iconSize) / 2);
        sizeControlButtons(bottomBar, buttonSize, inset);
        sizeControlButtons(controlsRight, buttonSize, inset);
        // Posted, so layout reads the new sizes after they apply.
        bottomBar.post(new SwitchRunnable(this, 29));
    }

    private void onPlayableRequested(ExpiringToken request) {
        handleVideoInfo(request);
    }

    private void onMenuClicked(final View view) {
        refreshLayoutState();
    }

    private void removeOverlayContainer() {
        // A choice menu inside the screen is removed first, so activeOverlay does not keep
        // pointing at a detached view.
        if (overlayContainer != null) {
            removeOverlayView();
            boolean wasVisible = overlayContainer.getVisibility() == View.VISIBLE;
            rootLayout.removeView(overlayContainer);
            overlayContainer = null;
            // Focus goes back to the page only if the settings screen was actually showing.
            if (wasVisible) {
                requestDpadFocus();
            }
        }
    }

    private void updateBubbleSizeText(TextView textView, int percent) {
        textView.setText(AndroidUtil.getLocalizedFormat(this, R.string.speed_bubble_size_value, percent));
    }

    public static void invokeRetryPageCheck(CarBrowserActivity activity, int requestId, WebView view,
            int remainingTicks, Boolean ready) {
        activity.retryPageCheck(requestId, view, remainingTicks, ready);
    }

    public static WebViewClient getWebClient(CarBrowserActivity activity) {
        return activity.webClient;
    }

    private void updateControlBarVisibility() {
        View left = bottomBar;
        if (left != null && controlsRight != null) {
            // Without parentheses the && binds first: the menus show in player mode outside
            // fullscreen, or whenever the controls are visible. The left menu also stays for the
            // back slot.
            boolean showRight = !desktopMode && customView == null || controlsVisible;
            boolean showLeft = showRight || onBackClicked;
            left.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            // An empty right menu stays hidden even when it would otherwise show.
            controlsRight.setVisibility(!showRight || controlsRight.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
            if (showLeft) {
                bottomBar.bringToFront();
            }
            if (showRight) {
                controlsRight.bringToFront();
            }
            // Raised last, so menus never cover an open settings screen or the floating panel.
            if (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE) {
                overlayContainer.bringToFront();
            }
            if (floatingPanel != null) {
                floatingPanel.bringToFront();
            }
        }
    }

    private void onErrorRetryClicked(View view) {
        // Retries whichever view is active; the panel is hidden first so it does not flash over
        // the reloading page.
        errorLayout.setVisibility(View.GONE);
        getActiveWebView().reload();
    }

    private void onReloadPageClicked(View view) {
        reloadCurrentPage();
    }

    private void reloadCurrentPage() {
        // getActiveWebView can be null in desktop mode before the browser exists.
        WebView view = getActiveWebView();
        if (view != null) {
            view.reload();
        }
    }

    private void updateVideoFitText(Button button, int mode) {
        // A mode outside 0..2, for example -1 or 3, shows the first label instead of throwing.
        int index = mode < 0 || mode >= VIDEO_FIT_LABELS.length ? 0 : mode;
        button.setText(AndroidUtil.getLocalizedFormat(this, R.string.setting_value,
                AndroidUtil.getLocalizedString(this, R.string.video_fit_mode),
                AndroidUtil.getLocalizedString(this, VIDEO_FIT_LABELS[index])));
    }

    public static void invokeOnSwitchChanged(CarBrowserActivity activity, String key, CompoundButton button,
            boolean checked) {
        activity.saveBooleanPref(key, button, checked);
    }

    public static void invokeOnPlayableRequested(CarBrowserActivity activity, ExpiringToken request) {
        activity.onPlayableRequested(request);
    }

    public static boolean isDesktopMode(CarBrowserActivity activity) {
        return activity.desktopMode;
    }

    private boolean tryLoadPendingUrl(String url) {
        // Consumes the phone sync load only when url shows the same video as the pending target.
        if (playbackAttached && pendingPlayableLoad && Preconditions2.isSameVideo(pendingUrl2, url)) {
            // Values are copied into locals before the fields are cleared, so the posted task
            // keeps them even if a newer request arrives.
            long position = pendingPosition;
            boolean playing = tokenActive;
            long playableId = currentPlayableId;
            int requestId = activeRequestId;
            // Cleared now, so a second page-finished for the same load does not restore twice.
            pendingPlayableLoad = false;
            pendingUrl2 = null;
            // The restore runs 400 ms later, after the player has had time to attach;
            // restorePlaybackPosition re-checks everything then.
            webView.postDelayed(new RestorePlaybackTask(this, requestId, playableId, url, position, playing, 0), 400L);
            return true;
        }
        return false;
    }

    private boolean isWebSearchMode() {
        return desktopMode;
    }

    private void onFocusClicked(final View view) {
        cycleVideoFitMode();
    }

    private void scheduleLoad(int requestId, long delayMs) {
        // Callers pass lastRequestId, so a later retryLoad or resumePlaybackUi invalidates these
        // posts.
        webView.postDelayed(new DelayedLoadTask(this, requestId, 0), delayMs);
    }

    private void updateResolutionButtonText(Button button, String resolution) {
        // Shows "resolution: value", with auto localized and heights suffixed as in
        // formatQualityLabel.
        button.setText(AndroidUtil.getLocalizedFormat(this, com.nghien.carviewapp.duodirect.auto.R.string.setting_value,
                AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.video_resolution),
                formatQualityLabel(resolution)));
    }

    public static void relayOptionSelected(CarBrowserActivity activity, Button button, int index, String value,
            String label, View view) {
        activity.onMediaKeyClick(button, index, value, label, view);
    }

    public static PageInputBridge getBrowserTouchHandler(CarBrowserActivity activity) {
        return activity.browserTouchHandler;
    }

    private boolean resumePendingPlayback(String url) {
        // Acts only for the page that the pending loadVideo target names.
        if (playbackAttached && seekPendingFlag && Preconditions2.isSameVideo(currentUrl, url)) {
            // seekDone keeps a second page-finished from starting a second seek loop; it still
            // returns true, so navigateTo does not try other restores.
            if (seekDone) {
                return true;
            }
            seekDone = true;
            seekVideoWhenReady(webView, loadToken, 0);
            return true;
        }
        return false;
    }

    private boolean onBrowserTouch(View v, MotionEvent event) {
        // Touches the bridge does not claim still update the browser's auto-hide timer.
        boolean handled = handleInputTouch(browserTouchHandler, event);
        if (!handled) {
            handleTouchEvent(event);
        }
        return handled;
    }

    private void onOverlayClick(View view) {
        toggleControlsVisibility();
    }

    /** Asks for an address on the on-screen keyboard and opens it in the browser view. */
    private void showUrlInputDialog() {
        WebView browser = secondaryWebView;
        // The prompt starts with the browser's current address, or empty before the browser
        // exists.
        showPrompt(browser == null ? null : browser.getUrl(), false, new PromptListener() {
            @Override
            public void onTextChanged(String text) {}

            @Override
            public void onSubmit(String text) {
                // The keyboard is closed before loading, so the new page is visible.
                closeSearchBox(true);
                loadWebUrl(text);
            }

            @Override
            public void onVoiceRequested() {
                closeSearchBox(true);
                beginVoiceSearch();
            }

            @Override
            public void onDismissed() {
                closeSearchBox(true);
            }
        });
    }

    /** Drops every task still queued on the main handler, so none runs after destroy. */
    private void stopBackgroundTasks() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** A fresh page load starts counting again: the watch page has not been left, nothing retried. */
    private void resetLoadCounters() {
        leftWatchPage = false;
        leaveCount = 0;
        retryCount = 0;
    }

    private void resetPlaybackState() {
        // Bumping the token voids every seek attempt and timeout already posted with the old
        // value.
        loadToken++;
        seekPendingFlag = false;
        seekDone = false;
        pendingSeekMs = 0L;
    }

    private boolean isThaiLocale() {
        // Thai uses the in-app keyboard prompt instead of the car search box or the system
        // keyboard; see onSearchRequested and beginSearchInput.
        return "th".equals(CarViewPrefs.getAppLanguage(this));
    }

    public static void relayRefreshControlBar(CarBrowserActivity activity) {
        activity.rebuildControlButtons();
    }

    public static void relayUpdatePlaybackState(CarBrowserActivity activity) {
        // Re-runs updateSeekBar with the stored values, which refreshes the seek row's visibility
        // and labels after a change in state.
        activity.updateSeekBar(activity.positionMs, activity.durationMs);
    }

    public static UrlResolver getHistoryTracker(CarBrowserActivity activity) {
        return activity.historyTracker;
    }

    /** Sizes the buttons of a control menu; the bottom menu lays them out in a row with gaps. */
    private void sizeControlButtons(LinearLayout layout, int size, int padding) {
        // Only the main bar lies horizontal, and only with a bottom menu.
        boolean horizontal = layout == bottomBar && "bottom".equals(CarViewPrefs.getControlMenuPosition(this));
        boolean visibleBefore = false;
        for (int index = 0; index < layout.getChildCount(); index++) {
            View child = layout.getChildAt(index);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            LinearLayout.LayoutParams params;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) layoutParams;
            } else {
                // Children without LinearLayout parameters get new ones, so every button ends up
                // the same square size.
                params = new LinearLayout.LayoutParams(size, size);
            }
            params.width = size;
            params.height = size;
            boolean visible = child.getVisibility() != View.GONE;
            // Only visible buttons after the first visible one get an 8 dp gap. Children GONE, A
            // and B get gaps 0, 0 and 8, so no gap is left for a hidden button.
            params.setMarginStart(horizontal && visible && visibleBefore ? dp(8) : 0);
            visibleBefore |= visible;
            child.setLayoutParams(params);
            child.setPadding(padding, padding, padding, padding);
        }
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            // The container wraps its buttons with 8 dp to spare, wide for a row and tall for a
            // column.
            params.width = horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(8) + size;
            params.height = horizontal ? size + dp(8) : ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(params);
        }
    }

    private boolean onMainTouch(View v, MotionEvent event) {
        // Returns only what the bridge handled; the main view has no auto-hide logic.
        return handleInputTouch(mainTouchHandler, event);
    }

    private void onPreviousClick(View view) {
        previous();
    }

    private String resolveStartUrl(Intent intent) {
        // A VIEW intent's data wins, then a search query, then the saved video.
        if (intent != null
                && "android.intent.action.VIEW".equals(intent.getAction())
                && intent.getData() != null) {
            return Preconditions2.normalizeUrl(intent.getData().toString());
        }
        String searchQuery = extractSearchQuery(intent);
        if (searchQuery != null) {
            return Preconditions2.normalizeUrl(searchQuery);
        }

        SharedPreferences p = getSharedPreferences(BROWSER_PREFS, MODE_PRIVATE);

        // With auto-resume off, launches always start on the home page.
        if (!CarViewPrefs.isAutoResumeOnAaStart(this)) {
            return HOME_URL;
        }

        // The projected playable URL is preferred; last_url is the fallback, and home is used when
        // neither exists.
        String restored = p.getString(
                LAST_PROJECTED_PLAYABLE_URL,
                p.getString(LAST_URL, HOME_URL));

        // Only video pages are resumed; a saved search page, for example, starts at home.
        if (Preconditions2.videoIdOf(restored) == null) {
            return HOME_URL;
        }

        restoredLastVideo = true;
        return restored;
    }

    private Button createSpeedButton() {
        // Despite its name, this builds the video fit button, labelled with the stored fit mode.
        Button button = createButton();
        updateVideoFitText(button, CarViewPrefs.getYoutubeVideoFitMode(this));
        button.setOnClickListener(new ButtonClickListener(this, button, 0));
        return button;
    }

    public static void relayOverlayNextClick(CarBrowserActivity activity, View view) {
        activity.onOverlayNextClick(view);
    }

    public static void relayApplyControlLayout(CarBrowserActivity activity) {
        activity.layoutControls();
    }

    public static WebView getWebView(CarBrowserActivity activity) {
        return activity.webView;
    }

    private void seekVideoWhenReady(WebView view, int requestToken, int attempt) {
        // An old token means a newer request took over; the call ends quietly.
        if (requestToken != loadToken) {
            return;
        }
        // The page or state moved on, so the flow is reset and later attempts stop too.
        if (!playbackAttached || webView != view
                || !seekPendingFlag || !Preconditions2.isSameVideo(currentUrl, view.getUrl())) {
            resetPlaybackState();
            return;
        }

        String expectedVideoId = Preconditions2.videoIdOf(currentUrl);
        long seekPositionMs = pendingSeekMs;
        EvalResultCallback callback = new EvalResultCallback(requestToken, attempt, view, this);
        WeakHashMap scriptCallbacks = PlayerControls.pendingScripts;
        boolean hasVideoId = false;
        // A blank video id cannot be matched in the page. It is reported through the same callback
        // as a failed script, which sends it down the retry path.
        if (expectedVideoId != null) {
            int length = expectedVideoId.length();
            int codePoint;
            for (int offset = 0; offset < length; offset += Character.charCount(codePoint)) {
                codePoint = expectedVideoId.codePointAt(offset);
                if (!Character.isWhitespace(codePoint)) {
                    hasVideoId = true;
                    break;
                }
            }
        }
        if (!hasVideoId) {
            callback.onReceiveValue(Boolean.FALSE);
            return;
        }
        // Milliseconds become seconds for HTMLMediaElement.currentTime; 90500 ms gives 90.5.
        double seekSeconds = Math.max(0L, seekPositionMs) / 1000.0;
        // Starts playback only if the page still shows the expected video.
        String script = "(function(){try{" +
                "var expected=" + JSONObject.quote(expectedVideoId) + ";" +
                "var u=new URL(location.href);" +
                "var id=u.searchParams.get('v')||'';" +
                "if(!id){var parts=(u.pathname||'').split('/').filter(Boolean);"
                +
                "if(u.hostname==='youtu.be')id=parts[0]||'';" +
                "else if(parts.length>1&&(parts[0]==='shorts'||parts[0]==='live'||parts[0]==='embed'))id=parts[1]||'';}"
                +
                "if(id!==expected)return false;" +
                "var v=window.__carViewActiveVideo;" +
                "if(!v||!v.isConnected||v.ended)v=document.querySelector('video');" +
                "if(!v||(" + seekSeconds + ">0&&v.readyState<1))return false;" +
                "window.__carViewActiveVideo=v;" +
                "if(" + seekSeconds + ">0)v.currentTime=" + seekSeconds + ";" +
                "window.__carViewPlaybackExpected=true;" +
                "if(window.__carViewEnsureAudible)window.__carViewEnsureAudible(v);" +
                "if(v.paused){var p=v.play();" +
                "if(p&&typeof p.catch==='function')p.catch(function(){});}" +
                "return true;" +
                "}catch(e){return false;}})();";
        // View.post returns false when the task cannot be queued, for example while the looper is
        // quitting. The callback then gets false, just as for a failed script.
        if (!view.post(new DialogTask(view, script, callback, 26))) {
            callback.onReceiveValue(Boolean.FALSE);
        }
    }

    private boolean isNotFullscreen() {
        // Player mode is the opposite of desktop mode.
        return !desktopMode;
    }

    private void onNextClick(View view) {
        next();
    }

    private String cleanUrl(String url) {
        return BrowserHelper.normalizeUrl(url);
    }

    /**
     * Only the first 8 quality heights are searched. An unknown value maps to index 0 ("auto"), not -1.
     */
    private static int indexOfPreset(String value) {
        int index = 0;
        while (true) {
            String[] values = KeyUtils.QUALITY_HEIGHTS;
            if (index >= 8) {
                return 0;
            }
            if (values[index].equals(value)) {
                return index;
            }
            index++;
        }
    }

    public static void relayRewindClick(CarBrowserActivity activity, View view) {
        activity.onPreviousClick(view);
    }

    public static void relaySyncPlayerUi(CarBrowserActivity activity) {
        activity.refreshLayoutState();
    }

    public static void setActiveDialog(CarBrowserActivity activity, android.app.Dialog dialog) {
        activity.activeDialog = dialog;
    }

    private void showLoadingState() {
        // The progress is reset to 0, so hideLoadingIndicators keeps the bar until the new load
        // reaches 100.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        // A load that starts clears the error panel from a previous failure.
        errorLayout.setVisibility(View.GONE);
    }

    private void onRetryClick(View view) {
        retryLoad();
    }

    private void onOpenBrowserClick(View view) {
        showUrlInputDialog();
    }

    private Button createResolutionButton() {
        Button button = createButton();
        updateResolutionButtonText(button, CarViewPrefs.getYoutubeVideoQuality(this));
        button.setOnClickListener(new ButtonClickListener(this, button, 1));
        return button;
    }

    public static void relayForwardClick(CarBrowserActivity activity, View view) {
        activity.onNextClick(view);
    }

    public static void relayRootLayoutChange(CarBrowserActivity activity, View view, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        activity.onVideoLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public static void setBuffering(CarBrowserActivity activity, boolean value) {
        activity.buffering = value;
    }

    private void bindViews() {
        // rootFrame and rootLayout point to the same FrameLayout; both names are used throughout.
        Preconditions2.applyWindowInsets(
                rootFrame = rootLayout = (FrameLayout) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.car_root));
        webView = (WebView) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.web_view);
        progressBar = (ProgressBar) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.progress);
        loadingLabel = (TextView) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.loading_label);
        errorLayout = (LinearLayout) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.error_panel);
        fullscreenContainer = (FrameLayout) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.fullscreen_container);
    }

    private void onReloadClick(View view) {
        retryLoad();
    }

    private void scheduleControlsHide(long delayMillis) {
        // Removed first, so only the latest delay counts.
        mainHandler.removeCallbacks(hideControlsTask);
        // Only a delay of exactly 4000 ms is shortened to 2000 in desktop mode; 10000, for
        // example, stays 10000.
        mainHandler.postDelayed(hideControlsTask,
                desktopMode && delayMillis == 4000L ? 2000L : delayMillis);
    }

    private void initHandlerRef() {
        Handler handler = DeviceIds.mainHandler;
    }

    public static void relayBackClick(CarBrowserActivity activity, View view) {
        activity.handleBackPress();
    }

    public static void relayFullscreenClick(CarBrowserActivity activity, View view) {
        activity.retryLoad();
    }

    public static void setPlaying(CarBrowserActivity activity, boolean value) {
        activity.playing = value;
    }

    private void clearRestoredVideo() {
        // The bump lets tasks holding the old generation detect that the restored video was
        // replaced.
        restoredLastVideo = false;
        restoreGeneration++;
    }

    private void onMenuClick(View view) {
        toggleControlsVisibility();
    }

    private void onOverlayPreviousClick(View view) {
        previous();
    }

    private void scheduleResumeAttempts() {
        // Only runs when auto-resume on start is enabled.
        if (!CarViewPrefs.isAutoResumeOnAaStart(this)) {
            return;
        }
        // All four posts share one token; a retryLoad between them bumps lastRequestId, so the
        // attempts still queued are dropped.
        int token = lastRequestId;
        scheduleLoad(token, 250L);
        scheduleLoad(token, 800L);
        scheduleLoad(token, 1600L);
        scheduleLoad(token, 3000L);
    }

    public static void relayPlayerReady(CarBrowserActivity activity) {
        activity.showPlayerLoaded();
    }

    public static void relayPlayerEnded(CarBrowserActivity activity) {
        activity.onPlaybackEnded();
    }

    public static void setPlaybackState(CarBrowserActivity activity, int state) {
        activity.playbackState = state;
    }

    private void restoreSessionCookies() {
        // Reads the stored phone sync state and posts it to the WebView, so it is applied after
        // the current message, once playback has become attached.
        SharedPreferences prefs = this.prefs;
        if (prefs != null && webView != null) {
            ExpiringToken state = BookmarkStore.readSyncState(prefs);
            if (state != null) {
                webView.post(new DeferredTask2(this, state, 1));
            }
        }
    }

    private void onVoiceQuery(String voiceQuery, View v) {
        setVideoQuality(voiceQuery);
    }

    private void onOverlayNextClick(View view) {
        next();
    }

    private static String extractSearchQuery(Intent intent) {
        if (intent != null && ("android.media.action.MEDIA_PLAY_FROM_SEARCH".equals(intent.getAction())
                || "android.intent.action.SEARCH".equals(intent.getAction()))) {
            String query = intent.getStringExtra("query");
            if (query == null || query.trim().isEmpty()) {
                query = intent.getStringExtra("android.intent.extra.TEXT");
            }
            // Blank results give null, so callers treat the intent as having no query.
            if (query != null && !query.trim().isEmpty()) {
                return query.trim();
            }
        }
        return null;
    }

    public static void relayPersistLastUrl(CarBrowserActivity activity) {
        // Saves the followed URL under last_url in the resume file, the same key that onTransfer
        // writes.
        activity.getSharedPreferences("carview_browser", MODE_PRIVATE).edit().putString("last_url", activity.currentUrl).apply();
    }

    public static void relayExitFullscreen(CarBrowserActivity activity) {
        activity.exitCustomView();
    }

    public static void setPositionMs(CarBrowserActivity activity, long value) {
        activity.positionMs = value;
    }

    private void setupCarUi() {
        // Runs before any car UI call, while the host controllers are fetched.
        setIgnoreConfigChanges(-1);
        SearchController controller;
        try {
            // The header and menu button are hidden, because the activity draws its own controls.
            CarUiController carUiController = getCarUiController();
            carUiController.getStatusBarController().hideAppHeader();
            carUiController.getMenuController().hideMenuButton();
            controller = carUiController.getSearchController();
            searchController = controller;
        } catch (RuntimeException e) {
            searchController = null;
            return;
        }
        if (controller != null) {
            try {
                controller.setSearchHint(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.search));
                searchController.setSearchCallback(new SearchCallback() {
                    @Override
                    public void onSearchItemSelected(SearchItem item) {
                        CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
                    }

                    @Override
                    public boolean onSearchSubmitted(String query) {
                        if (CarBrowserActivity.accessIsDestroyed(CarBrowserActivity.this)) {
                            return true;
                        }
                        // In desktop mode the query goes to the browser view; otherwise
                        // loadUrlNoSearch sends it to the player page.
                        boolean browserActive = CarBrowserActivity.this.isWebSearchMode();
                        CarBrowserActivity activity = CarBrowserActivity.this;
                        if (browserActive) {
                            activity.openInBrowser(query);
                        } else {
                            activity.loadUrlNoSearch(query);
                        }
                        CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
                        // Returning true marks the query as handled, so the host does nothing more
                        // with it.
                        return true;
                    }

                    @Override
                    public void onSearchTextChanged(String query) {}
                });
            } catch (RuntimeException e) {
                searchController = null;
                return;
            }
            try {
                // The box starts hidden until openSearchBox shows it.
                searchController.hideSearchBox();
            } catch (RuntimeException e) {}
        }
    }

    private void onResetClick(View view) {
        toggleSpeedWidget();
    }

    private void onHideClick(View view) {
        hideControls();
    }

    private void openInBrowser(String url) {
        // Outside desktop mode the address prompt is opened too. The URL loads only when the
        // browser view already exists.
        if (!desktopMode) {
            showUrlInputDialog();
        }
        if (secondaryWebView != null) {
            loadWebUrl(cleanUrl(url));
        }
    }

    public static void relaySettingsClick(CarBrowserActivity activity, View view) {
        activity.onSettingsClick(view);
    }

    public static void relayRestoreLastVideo(CarBrowserActivity activity) {
        activity.resumeContent();
    }

    public static void setFullscreenActive(CarBrowserActivity activity, boolean value) {
        activity.fullscreenActive = value;
    }

    private void bindRetryButton() {
        ((Button) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.retry_button))
                .setOnClickListener(new ButtonClickListener2(this, 27));
    }

    /**
     * A checked id matching none of the three choices falls back to "vi". The panel is refreshed
     * only when saveAppLanguage reports a change.
     */
    private void onLanguageChecked(int englishId, int thaiId, int romanianId, RadioGroup group, int checkedId) {
        // Anything other than the English, Thai or Romanian ids saves "vi".
        if (CarViewPrefs.saveAppLanguage(this, checkedId == englishId ? "en"
                : checkedId == thaiId ? "th" : checkedId == romanianId ? "ro" : "vi")) {
            SettingsPanel settingsPanel = this.settingsPanel;
            if (settingsPanel != null) {
                settingsPanel.refresh();
            }
        }
    }

    private void onSeekDone(int requestToken) {
        // Stale tokens are ignored, so an old completion cannot reset a newer seek flow.
        if (requestToken == loadToken) {
            resetPlaybackState();
        }
    }

    private void seekVideoByFraction(float fraction) {
        if (webView == null) {
            return;
        }
        Object[] args = new Object[1];
        // The fraction is clamped to ±1 and applied relative to the current time. Example: +0.25
        // on a 600 s video moves ahead 150 s, then the result is clamped to 0..duration.
        float clamped = Math.max(-1.0F, Math.min(1.0F, fraction));
        WebView target = webView;
        // Locale.US keeps the decimal point a dot; a comma from other locales would break the
        // JavaScript.
        Locale locale = Locale.US;
        args[0] = clamped;
        target.evaluateJavascript(String.format(locale,
                "(function(fraction) {\n  var video = document.querySelector('video');\n  if (!video || !isFinite(video.duration) || video.duration <= 0) return;\n  video.currentTime = Math.max(0, Math.min(video.duration,\n    video.currentTime + video.duration * fraction));\n})(%f)\n",
                args), null);
    }

    public static void relayMenuClick(CarBrowserActivity activity, View view) {
        activity.onMenuClick(view);
    }

    public static void relayDesktopModeClick(CarBrowserActivity activity, View view) {
        activity.onDesktopToggleClick(view);
    }

    public static WebView activeWebViewOf(CarBrowserActivity activity) {
        return activity.getActiveWebView();
    }

    private void initWebBrowser() {
        // Idempotent: the stub inflates only once, and inflating it again would fail.
        if (secondaryWebView != null) {
            return;
        }

        WebView browser = secondaryWebView = (WebView) ((ViewStub) findViewById(
                com.nghien.carviewapp.duodirect.auto.R.id.web_browser_stub)).inflate();

        // The helpers are created before the client below, because its callbacks call them without
        // null checks.
        adController = new AdController(browser);
        historyTracker = new UrlResolver(browserPrefs);
        adSession = new AdSession(secondaryWebView);

        WebView configured = secondaryWebView;
        BrowserHelper.configureWebView(configured, 2);
        configured.getSettings().setLoadWithOverviewMode(true);

        browserTouchHandler = createWebSession(secondaryWebView);
        secondaryWebView.setOnTouchListener(new ViewTouchListener(this, 2));

        // The stock user agent is captured before applyWebSettings may replace it, so mobile mode
        // can restore it.
        userAgent = secondaryWebView.getSettings().getUserAgentString();
        desktopMode2 = browserPrefs.getBoolean("desktop_mode", false);
        applyWebSettings(false);

        secondaryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                CarBrowserActivity.this.adController.runScript();
                // Callbacks for a URL the view has already moved on from, such as a redirect, are
                // ignored.
                if (Objects.equals(view.getUrl(), url)) {
                    if (CarBrowserActivity.getBrowserTouchHandler(CarBrowserActivity.this) != null) {
                        CarBrowserActivity.getBrowserTouchHandler(CarBrowserActivity.this).scheduleInjection();
                    }
                    CarBrowserActivity.this.adSession.scrollToPlayer();
                    CarBrowserActivity.getHistoryTracker(CarBrowserActivity.this).save(url);
                    // Cookies are flushed after each finished page, so a login survives the app
                    // being killed.
                    CookieManager.getInstance().flush();
                    if (CarBrowserActivity.this.isWebSearchMode()) {
                        CarBrowserActivity.forwardHideLoadingIndicators(CarBrowserActivity.this);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (CarBrowserActivity.this.isWebSearchMode()) {
                    CarBrowserActivity.this.autoPaused = true;
                }
                CarBrowserActivity.this.adSession.onPageStarted(url);
                if (CarBrowserActivity.this.isWebSearchMode()) {
                    CarBrowserActivity.forwardShowLoading(CarBrowserActivity.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (CarBrowserActivity.this.isWebSearchMode() && request.isForMainFrame()) {
                    CarBrowserActivity.forwardShowPlayerLoaded(CarBrowserActivity.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // BrowserHelper.isNotWebScheme decides which requests the WebView does not load
                // itself.
                return BrowserHelper.isNotWebScheme(request);
            }
        });

        // The browser view gets its own chrome client, with a BooleanDelegate that differs from
        // the main view's.
        secondaryWebView.setWebChromeClient(new CarViewChromeClient(this, new BooleanDelegate(this, 2)));
    }

    private void saveMenuPosition(int rightId, int bottomId, RadioGroup group, int checkedId) {
        // Any id other than right or bottom saves "left".
        String position = checkedId == rightId ? "right" : (checkedId == bottomId ? "bottom" : "left");
        CarViewPrefs.getCarviewPreferences(this).edit()
                .putString("control_menu_position", position).apply();
    }

    private void seekToSeconds(int seconds) {
        // 1000L keeps the multiplication in long; the result is capped at the duration, so 30 s on
        // a 20 s video seeks to 20000 ms.
        seekTo(Math.min(durationMs, Math.max(0L, seconds * 1000L)));
    }

    public static void relayHideLoading(CarBrowserActivity activity) {
        activity.hideLoadingIndicators();
    }

    public static void relaySearchOpened(CarBrowserActivity activity) {
        activity.onSearchRequested();
    }

    public static void forwardShowLoading(CarBrowserActivity activity) {
        activity.showLoadingState();
    }

    private void setupWebView() {
        WebView browserWebView = webView;
        BrowserHelper.configureWebView(browserWebView, 1);
        BrowserHelper.setYoutubeCookiePref(browserWebView.getContext());
        WebSettings settings = browserWebView.getSettings();
        // Overview mode and a wide viewport let mobile pages fit the car screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        WebView browserWebView2 = webView;
        if (browserWebView2 instanceof CarViewWebView) {
            CarViewWebView carViewWebView = (CarViewWebView) browserWebView2;
            // Only a CarViewWebView supports these D-pad tweaks; other WebViews skip them.
            carViewWebView.reverseDirection = true;
            carViewWebView.setYouTubeDpadEnabled(true);
        }
        webView.requestFocus();
        // Page JavaScript reaches PlayerControls as window.CarViewPlayback; onDestroy removes it
        // under the same name.
        webView.addJavascriptInterface(new PlayerControls(this, webView.getContext()), "CarViewPlayback");
        inputBridge = createWebSession(webView);
        webView.setOnTouchListener(new ViewTouchListener(this, 0));

        webView.setWebViewClient(new ForwardingWebClient(this));
        webView.setWebChromeClient(new CarViewChromeClient(this, new BooleanDelegate(this, 0)));
    }

    private boolean isPlayerReady() {
        // Null until ensureMediaHelper or startYoutubePlayer creates the helper.
        SessionStore phoneProjectionManager = mediaHelper;
        return phoneProjectionManager != null && phoneProjectionManager.isRunning();
    }

    private void refreshVideoState(int i) {
        // Acts only in player mode while resumed and alive.
        if (!desktopMode && pageReady && !destroyed) {
            WebView webView2 = webView;
            // Only the newest attempt counts, and none while fullscreenPending blocks re-entry
            // after the user left fullscreen.
            if (webView2 != null && !fullscreenPending && i == lastRequestId) {
                applyFullscreenSettings();
                // The activation guard is injected only when no custom view is up.
                if (customView == null) {
                    KeyUtils.injectActivationGuard(webView2);
                }
            }
        }
    }

    private void setVideoQuality(String str) {
        // Compared before saving: a new value reaches the page through the youtube_video_quality
        // branch of onSharedPreferenceChanged, and an unchanged one is pushed here directly.
        boolean z = str.equals(CarViewPrefs.getYoutubeVideoQuality(this));
        CarViewPrefs.getCarviewPreferences(this).edit().putString(PREF_VIDEO_QUALITY, str).apply();
        qualityButton.setText(formatQualityLabel(str));
        // The grid closes after a choice; the bar itself follows the normal hide timer.
        controlRow.setVisibility(View.GONE);
        if (z) {
            KeyUtils.setVideoQuality(webView, str);
        }
        scheduleControlsHide(CONTROLS_HIDE_DELAY_MS);
    }

    public static void forwardErrorRetry(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onErrorRetryClicked(view);
    }

    public static int forwardDp(CarBrowserActivity carBrowserActivity, int i) {
        return carBrowserActivity.dp(i);
    }

    private void bindSharedSession() {
        // Runs on every bind, so callbacks reach the newest instance.
        activityRef = new WeakReference<>(this);
        MediaServiceConnection mediaServiceConnection = cachedSession;
        // A live connection is reused, with no new bind.
        if (mediaServiceConnection != null && mediaServiceConnection.isConnected()) {
            bindMediaService(mediaServiceConnection);
            return;
        }

        // A bound but not yet connected session is left alone, since it may still connect. An
        // unbound one is released and replaced.
        if (mediaServiceConnection == null || !mediaServiceConnection.isBound) {
            cachedSession = null;
            if (mediaServiceConnection != null) {
                mediaServiceConnection.unbind();
            }
            MediaServiceConnection mediaServiceConnection2 = MediaServiceConnection.bind(this, sessionCallback);
            // Cached only if the bind succeeded, so a failed bind is retried on the next call.
            if (mediaServiceConnection2.isBound) {
                cachedSession = mediaServiceConnection2;
            }
        }
    }

    private void ensureMediaHelper() {
        // Created lazily and started on each call.
        if (mediaHelper == null) {
            mediaHelper = new SessionStore(this);
        }
        mediaHelper.start();
    }

    private Button createButton() {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setTextColor(-1);
        button.setBackgroundResource(R.drawable.bg_surface_control_button);
        return button;
    }

    public static void forwardReleaseWebPlayer(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.releaseWebPlayer();
    }

    public static void forwardHideOverlayButtons(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.hideOverlayButtons();
    }

    public static void forwardHideLoadingIndicators(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.hideLoadingIndicators();
    }

    private Switch createSwitch(int i, String str) {
        // The switch starts from the stored state of that key.
        return createSwitchRow(i, str, CarViewPrefs.isControlEnabled(this, str));
    }

    private void configureRouteOptions(int i, int i2, Switch speedSwitch, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, RadioGroup radioGroup, int i3) {
        // The Waze and Wyn ids are compared with the checked id; anything else selects Vietmap.
        boolean z = i3 == i;
        boolean z2 = i3 == i2;
        CarViewPrefs.saveSpeedBubbleSource(this, z ? "waze" : z2 ? "wyn" : MAPS_OPTION_VIETMAP);
        // The bubble switch is reread, because saving the source may change it.
        speedSwitch.setChecked(CarViewPrefs.isVietmapSpeedWidgetAa(this));
        boolean z3 = z || z2;
        // Waze rows show only for Waze; transparency hides only for Wyn.
        linearLayout.setVisibility(z ? 0 : 8);
        linearLayout2.setVisibility(z2 ? 8 : 0);
        if (z3) {
            textView.setText(AndroidUtil.getLocalizedString(this, z2 ? R.string.wyn_setup_description : R.string.waze_setup_description));
        }
        // Vietmap rows hide, and the setup note shows, whenever Waze or Wyn is chosen.
        int mapsVisibility = z3 ? 8 : 0;
        linearLayout3.setVisibility(mapsVisibility);
        linearLayout4.setVisibility(mapsVisibility);
        linearLayout5.setVisibility(mapsVisibility);
        textView.setVisibility(z3 ? 0 : 8);
        linearLayout6.setVisibility(z3 ? 8 : 0);
    }

    private void applySetting(String str) {
        saveBooleanPref(str, null, CarViewPrefs.isVoiceAutoPlayFirstResult(this));
    }

    private LinearLayout createGroupLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp(12), dp(8), dp(12), dp(8));
        linearLayout.setBackgroundResource(R.drawable.bg_settings_group);
        return linearLayout;
    }

    public static void forwardReloadClicked(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onReloadClicked(view);
    }

    public static void forwardRefreshClicked(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onRefreshClicked(view);
    }

    public static String forwardFormatTime(CarBrowserActivity carBrowserActivity, long j) {
        return carBrowserActivity.formatTime(j);
    }

    private void buildControls() {
        // Both menus are added to the root first; layoutPanels then sets their final parameters
        // and rebuildControlButtons fills them.
        bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setBackgroundResource(R.drawable.bg_surface_controls);
        bottomBar.setElevation((float) dp(26));
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(dp(52), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        rootFrame.addView(bottomBar, layoutParams);

        controlsRight = new LinearLayout(this);
        controlsRight.setOrientation(LinearLayout.VERTICAL);
        controlsRight.setBackgroundResource(R.drawable.bg_surface_controls);
        controlsRight.setElevation((float) dp(26));
        ViewGroup.MarginLayoutParams layoutParams2 = new FrameLayout.LayoutParams(dp(52), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        layoutParams2.setMargins(dp(10), dp(10), dp(10), dp(10));
        rootFrame.addView(controlsRight, layoutParams2);

        layoutPanels();
        rebuildControlButtons();
        // The voice overlay is built after the menus, so its margin can match the menu position.
        buildVoiceOverlay();
        controlsOverlay = new LinearLayout(this);
        controlsOverlay.setOrientation(LinearLayout.HORIZONTAL);
        controlsOverlay.setGravity(Gravity.CENTER_VERTICAL);
        controlsOverlay.setPadding(dp(10), dp(6), dp(10), dp(6));
        controlsOverlay.setBackgroundColor(-586674924);
        controlsOverlay.setElevation((float) dp(24));
        fullscreenExitButton = createControlButton(R.drawable.ic_back, R.string.fullscreen_exit, new ButtonClickListener2(this, 28));
        controlsOverlay.addView(fullscreenExitButton, new LinearLayout.LayoutParams(dp(48), dp(48)));

        titleView = new TextView(this);
        titleView.setTextColor(-1);
        titleView.setTextSize(17.0f);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(dp(12), 0, dp(12), 0);
        // The last saved title shows before the first player report arrives; "YouTube" is the
        // fallback.
        titleView.setText(getSharedPreferences(SHARED_SESSION_TAG, 0).getString(PREF_LAST_TITLE, "YouTube"));
        titleView.setContentDescription(AndroidUtil.getLocalizedString(this, R.string.fullscreen_exit));
        titleView.setOnClickListener(new ButtonClickListener2(this, 29));
        controlsOverlay.addView(titleView, new LinearLayout.LayoutParams(0, dp(48), 1.0f));

        qualityButton = new Button(this);
        qualityButton.setAllCaps(false);
        qualityButton.setTextColor(-1);
        qualityButton.setBackgroundResource(R.drawable.bg_surface_control_button);
        qualityButton.setContentDescription(AndroidUtil.getLocalizedString(this, R.string.video_quality));
        qualityButton.setText(formatQualityLabel(CarViewPrefs.getYoutubeVideoQuality(this)));
        // Tapping quality opens the grid created below.
        qualityButton.setOnClickListener(new ActionClickListener2(this, 0));
        controlsOverlay.addView(qualityButton, new LinearLayout.LayoutParams(dp(104), dp(48)));

        ViewGroup.MarginLayoutParams layoutParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60), Gravity.TOP);
        layoutParams3.setMargins(dp(160), dp(8), dp(190), 0);
        rootFrame.addView(controlsOverlay, layoutParams3);

        // The seek row is built before the quality grid, so the grid is added on top of it.
        buildSeekRow();

        controlRow = new LinearLayout(this);
        controlRow.setOrientation(LinearLayout.VERTICAL);
        controlRow.setPadding(dp(5), dp(5), dp(5), dp(5));
        controlRow.setBackgroundResource(R.drawable.bg_surface_controls);
        controlRow.setElevation((float) dp(28));
        LinearLayout linearLayout = null;
        // Quality options, two buttons per row
        for (int i = 0; i < 8; i++) {
            final String str = KeyUtils.QUALITY_HEIGHTS[i];
            // A new row starts at every even index, so options 0 and 1 share the first row, 2 and
            // 3 the next, and so on through 8 options in 4 rows.
            if (i % 2 == 0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                controlRow.addView(linearLayout);
            }
            Button button = new Button(this);
            button.setAllCaps(false);
            button.setTextColor(-1);
            button.setBackgroundResource(R.drawable.bg_surface_control_button);
            button.setText(formatQualityLabel(str));
            button.setOnClickListener(new DispatchClickListener(2, this, str));
            linearLayout.addView(button, new LinearLayout.LayoutParams(dp(112), dp(44)));
        }
        ViewGroup.MarginLayoutParams layoutParams4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        layoutParams4.setMargins(dp(8), dp(74), dp(190), dp(8));
        rootFrame.addView(controlRow, layoutParams4);

        // Posted, so layout runs once sizes are known.
        rootFrame.post(new SwitchRunnable(this, 29));
        // Everything starts hidden until a fullscreen session or a touch shows it.
        hideControls();
    }

    private void setSafetyNotice(TextView textView) {
        textView.setText(AndroidUtil.getLocalizedString(this, R.string.safety_notice_default));
        Handler handler = MainHandlerHolder.handler;
    }

    private void saveBooleanPref(String str, CompoundButton compoundButton, boolean z) {
        // The listener receives the change through onSharedPreferenceChanged; the button argument
        // is not needed here.
        CarViewPrefs.getCarviewPreferences(this).edit().putBoolean(str, z).apply();
    }

    private LinearLayout.LayoutParams createRowParams() {
        LinearLayout.LayoutParams fullWidthParams = createFullWidthParams();
        fullWidthParams.topMargin = dp(4);
        fullWidthParams.bottomMargin = dp(8);
        return fullWidthParams;
    }

    public static void forwardRestorePlaybackPosition(CarBrowserActivity carBrowserActivity, int i, long j, String str, long j2, boolean z) {
        carBrowserActivity.restorePlaybackPosition(i, j, str, j2, z);
    }

    public static void forwardProgressClicked(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onSeekClicked(view);
    }

    public static void forwardTouchEvent(CarBrowserActivity carBrowserActivity, MotionEvent motionEvent) {
        carBrowserActivity.handleTouchEvent(motionEvent);
    }

    private void buildSeekRow() {
        bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setBackgroundResource(R.drawable.bg_surface_controls);
        bottomLayout.setPadding(dp(8), 0, dp(8), 0);
        bottomLayout.setElevation((float) dp(24));

        currentTimeView = createTimeLabel();
        bottomLayout.addView(currentTimeView, new LinearLayout.LayoutParams(dp(50), dp(30)));

        seekBar = new SeekBar(this);
        // A max of 1 and disabled, until updateSeekBar has a real duration.
        seekBar.setMax(1);
        seekBar.setEnabled(false);
        seekBar.setSplitTrack(false);
        ColorStateList primary = ColorStateList.valueOf(this.getColor(R.color.cv_primary));
        seekBar.setProgressTintList(primary);
        seekBar.setThumbTintList(primary);
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(this.getColor(R.color.cv_text_muted)));
        // SeekBarListener2 turns user drags into seeks through the static accessors.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, dp(30), 1.0f);
        seekParams.setMargins(dp(4), 0, dp(4), 0);
        bottomLayout.addView(seekBar, seekParams);

        durationView = createTimeLabel();
        durationView.setGravity(Gravity.END | 16);
        bottomLayout.addView(durationView, new LinearLayout.LayoutParams(dp(50), dp(30)));

        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(34), Gravity.BOTTOM);
        layoutParams.setMargins(dp(12), 0, dp(12), dp(6));
        rootFrame.addView(bottomLayout, layoutParams);
        // Hidden until fullscreen with seekable media makes updateSeekBar show it.
        bottomLayout.setVisibility(View.GONE);
    }

    private void onControllerClick(View view) {
        if (voiceController != null) {
            voiceController.restartListening();
        }
    }

    private void refreshPanels() {
        pauseWebMedia();
        startPlaybackWebView();
    }

    private TextView createLabel(int i, float f) {
        TextView textView = new TextView(this);
        textView.setText(AndroidUtil.getLocalizedString(this, i));
        textView.setTextColor(-1);
        textView.setTextSize(f);
        textView.setPadding(dp(8), dp(10), dp(8), dp(6));
        return textView;
    }

    public static void forwardHideOverlay(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.hideOverlay(view);
    }

    public static void forwardFocusClicked(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onFocusClicked(view);
    }

    public static void forwardClearOverlay(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.removeOverlayContainer();
    }

    private PageInputBridge createWebSession(WebView targetWebView) {
        return new PageInputBridge(targetWebView, false, new MessageHandler() {
            @Override
            public void onOpen(PageInputBridge bridge) {
                // Only the main view's bridge closes the box on open.
                if (CarBrowserActivity.this.inputBridge == bridge) {
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, false);
                }
            }

            @Override
            public void onEvent(PageInputBridge bridge, String text, String hint) {
                // Ignore requests coming from a WebView that is no longer the active one
                if (targetWebView != CarBrowserActivity.getWebView(CarBrowserActivity.this)) {
                    bridge.ready = false;
                    return;
                }
                CarBrowserActivity.forwardBeginSearchInput(CarBrowserActivity.this, bridge, text, hint);
            }
        });
    }

    private void invokeClickAndHint(View.OnClickListener onClickListener, View view) {
        // The wrapped listener runs first; the hide timer is then restarted for desktop mode.
        onClickListener.onClick(view);
        // In desktop mode a click while controls are up restarts the 4 s timer, which becomes 2 s.
        if (desktopMode && controlsVisible) {
            scheduleControlsHide(CONTROLS_HIDE_DELAY_MS);
        }
    }

    private void resetPlayback() {
        // The maps view is disabled before the controls hide.
        playbackController.disableMaps();
        hideControls();
    }

    private LinearLayout.LayoutParams createFullWidthParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void forwardSeekWebViewPosition(CarBrowserActivity carBrowserActivity, int i, WebView webView, String str, long j) {
        carBrowserActivity.seekWebViewPosition(i, webView, str, j);
    }

    public static void forwardApplyDesktopMode(CarBrowserActivity carBrowserActivity, boolean z) {
        carBrowserActivity.setDesktopMode(z);
    }

    public static void forwardHideButtons(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.hideOverlayButtons();
    }

    /**
     * Builds the settings overlay and adds it to rootLayout, which must already exist. Each call
     * creates a new overlayContainer and adds another copy to rootLayout. Every control reads its
     * current value from CarViewPrefs when built. Seek bars save only on user input.
     */
    private void buildSettingsScreen() {
        // Drawn above the player, with an elevation of 40 dp.
        overlayContainer = new FrameLayout(this);
        overlayContainer.setBackgroundColor(-184021740);
        overlayContainer.setElevation(dp(40));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(dp(28), dp(20), dp(28), dp(28));
        // With fillViewport, a short content list still stretches to the scroll view's height.
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(AndroidUtil.getLocalizedString(this, R.string.back));
        button.setOnClickListener(new ButtonClickListener2(this, 24));
        contentLayout.addView(button, createFullWidthParams());
        contentLayout.addView(createLabel(R.string.settings_title, 24.0F), createFullWidthParams());
        TextView versionText = createLabel(R.string.app_version, 13.0F);
        // The version string is fixed text, not read from the package.
        versionText.setText(AndroidUtil.getLocalizedFormat(this, R.string.app_version, "1.0.0"));
        versionText.setTextColor(getColor(R.color.cv_text_muted));
        contentLayout.addView(versionText, createFullWidthParams());
        ArrayList<TextView> list = new ArrayList<>();
        ArrayList<View> views = new ArrayList<>();
        RadioGroup languageGroup = new RadioGroup(this);
        // Views built in code need ids so RadioGroup.check can select one; generateViewId gives
        // ids unique within the app.
        int generateViewId = View.generateViewId();
        int generateViewId1 = View.generateViewId();
        int generateViewId2 = View.generateViewId();
        int generateViewId3 = View.generateViewId();
        languageGroup.addView(createRadioButton(generateViewId, R.string.language_vi));
        languageGroup.addView(createRadioButton(generateViewId1, R.string.language_en));
        languageGroup.addView(createRadioButton(generateViewId2, R.string.language_th));
        languageGroup.addView(createRadioButton(generateViewId3, R.string.language_ro));
        // The first id, Vietnamese, is the default; a known code moves the selection.
        String languageCode = CarViewPrefs.getAppLanguage(this);
        if ("en".equals(languageCode)) {
            generateViewId = generateViewId1;
        } else if ("th".equals(languageCode)) {
            generateViewId = generateViewId2;
        } else if ("ro".equals(languageCode)) {
            generateViewId = generateViewId3;
        }
        languageGroup.check(generateViewId);
        CarBrowserActivity browser = this;
        // The lambda hands all three non-default ids to onLanguageChecked, which maps the checked
        // id back to a code.
        languageGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> browser.onLanguageChecked(generateViewId1, generateViewId2, generateViewId3, checkedGroup, checkedId));
        LinearLayout languageBody = createGroupLayout();
        languageBody.addView(languageGroup, createFullWidthParams());
        addSettingGroup(contentLayout, R.string.language_section, languageBody, list, views, null);
        LinearLayout mapsBody = createGroupLayout();
        mapsBody.addView(new MapsGuidanceView(this, this), createFullWidthParams());
        addSettingGroup(contentLayout, R.string.maps_guidance_title, mapsBody, list, views, null);
        LinearLayout voiceBody = createGroupLayout();
        voiceBody.addView(createSwitchRow(R.string.voice_control_enabled, "voice_control_enabled", CarViewPrefs.isVoiceControlEnabled(this)), createFullWidthParams());
        voiceBody.addView(createSwitchRow(R.string.voice_auto_play_first_result, "voice_auto_play_first_result", CarViewPrefs.isVoiceAutoPlayFirstResult(this)), createFullWidthParams());
        voiceBody.addView(createSwitchRow(R.string.assistant_enabled, "voice_assistant_enabled", CarViewPrefs.isVoiceAssistantEnabled(this)), createFullWidthParams());
        TextView assistantDescription = createLabel(R.string.assistant_description, 14.0F);
        assistantDescription.setTextColor(-5194043);
        voiceBody.addView(assistantDescription, createFullWidthParams());
        addSettingGroup(contentLayout, R.string.voice_control_section, voiceBody, list, views, null);
        LinearLayout mediaBody = createGroupLayout();
        TextView mediaDescription = createLabel(R.string.media_key_binding_description, 14.0F);
        mediaDescription.setTextColor(-5194043);
        mediaBody.addView(mediaDescription, createFullWidthParams());
        mediaBody.addView(createSectionLabel(R.string.media_key_previous), createPaddedParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_click, "media_previous_click_action", CarViewPrefs.getMediaButtonAction(this, "media_previous_click_action", "previous")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_double, "media_previous_double_action", CarViewPrefs.getMediaButtonAction(this, "media_previous_double_action", "voice_search")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_long, "media_previous_long_action", CarViewPrefs.getMediaButtonAction(this, "media_previous_long_action", "none")), createFullWidthParams());
        mediaBody.addView(createSectionLabel(R.string.media_key_next), createPaddedParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_click, "media_next_click_action", CarViewPrefs.getMediaButtonAction(this, "media_next_click_action", "next")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_double, "media_next_double_action", CarViewPrefs.getMediaButtonAction(this, "media_next_double_action", "none")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_long, "media_next_long_action", CarViewPrefs.getMediaButtonAction(this, "media_next_long_action", "fast_forward")), createFullWidthParams());
        addSettingGroup(contentLayout, R.string.media_key_section, mediaBody, list, views, null);
        LinearLayout playbackBody = createGroupLayout();
        playbackBody.addView(createSwitchRow(R.string.auto_resume_on_aa_start, "auto_resume_on_aa_start", CarViewPrefs.isAutoResumeOnAaStart(this)), createFullWidthParams());
        // These switches read their keys directly with fixed defaults, because CarViewPrefs has no
        // helpers for them here.
        playbackBody.addView(createSwitchRow(R.string.prefer_playlist_next, "prefer_playlist_next", CarViewPrefs.getCarviewPreferences(this).getBoolean("prefer_playlist_next", false)), createFullWidthParams());
        playbackBody.addView(createLabel(R.string.prefer_playlist_next_description, 14.0F), createFullWidthParams());
        playbackBody.addView(createSwitchRow(R.string.playback_watchdog_enabled, "playback_watchdog_enabled", CarViewPrefs.getCarviewPreferences(this).getBoolean("playback_watchdog_enabled", false)), createFullWidthParams());
        playbackBody.addView(createSpeedButton(), createFullWidthParams());
        playbackBody.addView(createResolutionButton(), createFullWidthParams());
        addSettingGroup(contentLayout, R.string.playback_section, playbackBody, list, views, null);
        LinearLayout displayBody = createGroupLayout();
        displayBody.addView(createSwitchRow(R.string.dpad_mode, "car_dpad_mode", CarViewPrefs.isCarDpadMode(this)), createFullWidthParams());
        displayBody.addView(createLabel(R.string.dpad_mode_description, 14.0F), createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.youtube_auto_fullscreen_car, "youtube_auto_fullscreen_car", CarViewPrefs.isYoutubeAutoFullscreenCar(this)), createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.cva_fullscreen_recovery, "fullscreen_recovery_car", CarViewPrefs.isFullscreenRecoveryCar(this)), createFullWidthParams());
        displayBody.addView(createLabel(R.string.cva_fullscreen_recovery_description, 14.0F), createFullWidthParams());
        displayBody.addView(createSectionLabel(R.string.left_control_section), createPaddedParams());
        displayBody.addView(createLabel(R.string.control_menu_position, 15.0F), createFullWidthParams());
        RadioGroup menuGroup = new RadioGroup(this);
        // The three position choices sit on one row.
        menuGroup.setOrientation(LinearLayout.HORIZONTAL);
        int generateViewId4 = View.generateViewId();
        int generateViewId5 = View.generateViewId();
        int generateViewId6 = View.generateViewId();
        menuGroup.addView(createRadioButton(generateViewId4, R.string.control_menu_position_left));
        menuGroup.addView(createRadioButton(generateViewId5, R.string.control_menu_position_right));
        menuGroup.addView(createRadioButton(generateViewId6, R.string.control_menu_position_bottom));
        // Left is preselected unless the stored value is right or bottom.
        String menuPosition = CarViewPrefs.getControlMenuPosition(this);
        if ("right".equals(menuPosition)) {
            generateViewId4 = generateViewId5;
        } else if ("bottom".equals(menuPosition)) {
            generateViewId4 = generateViewId6;
        }
        menuGroup.check(generateViewId4);
        // Only the right and bottom ids are needed; any other id saves left.
        menuGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> browser.saveMenuPosition(generateViewId5, generateViewId6, checkedGroup, checkedId));
        displayBody.addView(menuGroup, createFullWidthParams());
        TextView leftSizeLabel = createLabel(R.string.left_control_size, 15.0F);
        displayBody.addView(leftSizeLabel, createFullWidthParams());
        // Scale range 75..400 percent, stored as the bar's progress plus 75.
        SeekBar leftScaleBar = new SeekBar(this);
        leftScaleBar.setMax(325);
        // A stored 120 gives progress 45; a stored value below 75 gives a negative progress, which
        // SeekBar clamps to 0.
        leftScaleBar.setProgress(CarViewPrefs.getLeftMenuScale(this) - 75);
        updateSizeText(leftSizeLabel, leftScaleBar.getProgress() + 75);
        leftScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 75;
                updateSizeText(leftSizeLabel, value);
                // Programmatic changes, such as the initial setProgress, do not write back.
                if (fromUser) {
                    CarViewPrefs.getCarviewPreferences(CarBrowserActivity.this).edit().putInt("left_menu_scale_percent", value).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        displayBody.addView(leftScaleBar, createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.browser_button_enabled, "browser_button_enabled", CarViewPrefs.isControlEnabled(this, "browser_button_enabled")), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_apps, "left_control_apps"), createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.playlist_scroll_button_enabled, "playlist_scroll_button_enabled", CarViewPrefs.getCarviewPreferences(this).getBoolean("playlist_scroll_button_enabled", true)), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_search, "left_control_search"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_voice, "left_control_voice"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_previous, "left_control_previous"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_play_pause, "left_control_play_pause"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_next, "left_control_next"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_back, "left_control_back"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_home, "left_control_home"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_refresh, "left_control_refresh"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_video_scale, "left_control_video_scale"), createFullWidthParams());
        addSettingGroup(contentLayout, R.string.car_display_section, displayBody, list, views, null);
        LinearLayout speedBody = createGroupLayout();
        Switch speedBubbleSwitch = createSwitchRow(R.string.speed_bubble_enabled, "vietmap_speed_widget_aa", CarViewPrefs.isVietmapSpeedWidgetAa(this));
        speedBody.addView(speedBubbleSwitch, createFullWidthParams());
        speedBody.addView(createSectionLabel(R.string.speed_source_title), createPaddedParams());
        RadioGroup speedSourceGroup = new RadioGroup(this);
        int generateViewId7 = View.generateViewId();
        int generateViewId8 = View.generateViewId();
        int generateViewId9 = View.generateViewId();
        speedSourceGroup.addView(createRadioButton(generateViewId7, R.string.speed_source_vietmap));
        speedSourceGroup.addView(createRadioButton(generateViewId8, R.string.speed_source_waze));
        speedSourceGroup.addView(createRadioButton(generateViewId9, R.string.speed_source_wyn));
        // The source decides the preselected option and which rows below start visible.
        String speedSource = CarViewPrefs.getSpeedBubbleSource(this);
        boolean isWaze = "waze".equals(speedSource);
        boolean isWyn = "wyn".equals(speedSource);
        if (isWaze) {
            generateViewId7 = generateViewId8;
        } else if (isWyn) {
            generateViewId7 = generateViewId9;
        }
        speedSourceGroup.check(generateViewId7);
        speedBody.addView(speedSourceGroup, createFullWidthParams());
        int wynId = generateViewId9;
        LinearLayout connectBody = new LinearLayout(this);
        connectBody.setOrientation(LinearLayout.VERTICAL);
        TextView connectDescription = createLabel(R.string.connect_vietmap_description, 14.0F);
        connectDescription.setTextColor(getColor(R.color.cv_text_muted));
        connectBody.addView(connectDescription, createFullWidthParams());
        // CallbackChain receives a BooleanDelegate and a SwitchRunnable; the row sits in the
        // Vietmap-only block.
        connectBody.addView(new CallbackChain(this, new BooleanDelegate(this, 1), new SwitchRunnable(this, 21)), createFullWidthParams());
        speedBody.addView(connectBody, createFullWidthParams());
        LinearLayout autoStartBody = new LinearLayout(this);
        autoStartBody.setOrientation(LinearLayout.VERTICAL);
        autoStartBody.addView(createSwitchRow(R.string.vietmap_auto_start_enabled, "vietmap_auto_start_enabled", CarViewPrefs.isVietmapAutoStartEnabled(this)), createFullWidthParams());
        TextView autoStartDescription = createLabel(R.string.vietmap_auto_start_description, 14.0F);
        autoStartDescription.setTextColor(getColor(R.color.cv_text_muted));
        autoStartBody.addView(autoStartDescription, createFullWidthParams());
        LinearLayout roadAlertsBody = new LinearLayout(this);
        roadAlertsBody.setOrientation(LinearLayout.VERTICAL);
        LinearLayout transparencyBody = new LinearLayout(this);
        transparencyBody.setOrientation(LinearLayout.VERTICAL);
        TextView transparencyLabel = createLabel(R.string.speed_bubble_background_transparency, 15.0F);
        transparencyBody.addView(transparencyLabel, createFullWidthParams());
        SeekBar transparencyBar = new SeekBar(this);
        transparencyBar.setMax(100);
        transparencyBar.setProgress(CarViewPrefs.getSpeedBubbleTransparency(this));
        updateTransparencyText(transparencyLabel, transparencyBar.getProgress());
        transparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Transparency uses 0..100 as is, so the offset is zero.
                int value = progress + 0;
                updateTransparencyText(transparencyLabel, value);
                if (fromUser) {
                    CarViewPrefs.getCarviewPreferences(CarBrowserActivity.this).edit().putInt("speed_bubble_background_transparency_percent", value).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        transparencyBody.addView(transparencyBar, createFullWidthParams());
        roadAlertsBody.addView(createSwitchRow(R.string.speed_bubble_road_alerts_enabled, "speed_bubble_road_alerts_enabled", CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(this)), createFullWidthParams());
        autoStartBody.addView(createSwitchRow(R.string.speed_bubble_reload_button_enabled, "speed_bubble_reload_button_enabled", CarViewPrefs.isSpeedBubbleReloadButtonEnabled(this)), createFullWidthParams());
        int wazeId = generateViewId8;
        LinearLayout wazeBody = new LinearLayout(this);
        wazeBody.setOrientation(LinearLayout.VERTICAL);
        wazeBody.addView(createSwitchRow(R.string.waze_cameras_enabled, "waze_cameras_enabled", CarViewPrefs.isWazeCamerasEnabled(this)), createFullWidthParams());
        wazeBody.addView(createSwitchRow(R.string.waze_road_alerts_enabled, "waze_road_alerts_enabled", CarViewPrefs.isWazeRoadAlertsEnabled(this)), createFullWidthParams());
        wazeBody.addView(createSwitchRow(R.string.waze_directions_enabled, "waze_directions_enabled", CarViewPrefs.isWazeDirectionsEnabled(this)), createFullWidthParams());
        wazeBody.addView(createSwitchRow(R.string.waze_no_passing_enabled, "waze_no_passing_enabled", CarViewPrefs.isWazeNoPassingEnabled(this)), createFullWidthParams());
        wazeBody.addView(createLabel(R.string.waze_display_description, 14.0F), createFullWidthParams());
        TextView setupText = createLabel(R.string.waze_setup_description, 14.0F);
        speedBody.addView(setupText, createFullWidthParams());
        // The setup note defaults to the Waze text and switches to Wyn when that is the source.
        if (isWyn) {
            setupText.setText(AndroidUtil.getLocalizedString(this, R.string.wyn_setup_description));
        }
        // Vietmap-only rows are hidden while Waze or Wyn is the speed source.
        int hidden;
        if (!isWaze && !isWyn) {
            hidden = 0;
        } else {
            hidden = 1;
        }
        // The same visibility rules as configureRouteOptions, so the first view matches what later
        // changes produce.
        wazeBody.setVisibility(isWaze ? 0 : 8);
        transparencyBody.setVisibility(isWyn ? 8 : 0);
        connectBody.setVisibility(hidden != 0 ? 8 : 0);
        roadAlertsBody.setVisibility(hidden != 0 ? 8 : 0);
        autoStartBody.setVisibility(hidden != 0 ? 8 : 0);
        setupText.setVisibility(hidden != 0 ? 0 : 8);
        LinearLayout commonIssuesBody = new LinearLayout(this);
        commonIssuesBody.setOrientation(LinearLayout.VERTICAL);
        commonIssuesBody.addView(createSectionLabel(R.string.vietmap_common_issues_title), createPaddedParams());
        TextView commonIssuesText = createLabel(R.string.vietmap_common_issues_description, 14.0F);
        commonIssuesText.setTextColor(getColor(R.color.cv_text_muted));
        commonIssuesBody.addView(commonIssuesText, createFullWidthParams());
        commonIssuesBody.setVisibility(hidden != 0 ? 8 : 0);
        LinearLayout transparencyRow = transparencyBody;
        // Every panel is captured, so changing the source updates visibility in place without
        // rebuilding.
        speedSourceGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> browser.configureRouteOptions(wazeId, wynId, speedBubbleSwitch, wazeBody, transparencyRow, setupText, connectBody, roadAlertsBody, autoStartBody, commonIssuesBody, checkedGroup, checkedId));
        TextView sizeLabel = createLabel(R.string.speed_bubble_size, 15.0F);
        speedBody.addView(createSwitchRow(R.string.speed_bubble_vertical, "speed_bubble_vertical", CarViewPrefs.isSpeedBubbleVertical(this)), createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.speed_bubble_hide_frame, "speed_bubble_hide_frame", CarViewPrefs.isSpeedBubbleHideFrame(this)), createFullWidthParams());
        speedBody.addView(sizeLabel, createFullWidthParams());
        // Scale range 60..220 percent, stored as the bar's progress plus 60.
        SeekBar sizeBar = new SeekBar(this);
        sizeBar.setMax(160);
        // A stored 100 gives progress 40; the label and saved value add 60 back.
        sizeBar.setProgress(CarViewPrefs.getSpeedBubbleScale(this) - 60);
        updateBubbleSizeText(sizeLabel, sizeBar.getProgress() + 60);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 60;
                updateBubbleSizeText(sizeLabel, value);
                if (fromUser) {
                    CarViewPrefs.getCarviewPreferences(CarBrowserActivity.this).edit().putInt("speed_bubble_scale_percent", value).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        speedBody.addView(sizeBar, createFullWidthParams());
        // The transparency and Waze panels are added late, so they appear below the size slider.
        speedBody.addView(transparencyRow, createFullWidthParams());
        speedBody.addView(wazeBody, createFullWidthParams());
        speedBody.addView(roadAlertsBody, createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.media_widget_keep_bubbles_visible, "media_widget_keep_bubbles_visible", CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_keep_bubbles_visible", false)), createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.media_widget_hide_song_title, "media_widget_hide_song_title", CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_hide_song_title", false)), createFullWidthParams());
        speedBody.addView(createSwitch(R.string.left_control_speed_bubble, "left_control_vietmap_widget"), createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.speed_bubble_move_button_enabled, "speed_bubble_move_button_enabled", CarViewPrefs.isSpeedBubbleMoveButtonEnabled(this)), createFullWidthParams());
        speedBody.addView(autoStartBody, createFullWidthParams());
        speedBody.addView(commonIssuesBody, createFullWidthParams());
        addSettingGroup(contentLayout, R.string.speed_bubble_section, speedBody, list, views, null);
        LinearLayout safetyBody = createGroupLayout();
        TextView safetyText = createLabel(R.string.safety_notice_default, 14.0F);
        safetyText.setTextColor(getColor(R.color.cv_text_muted));
        safetyBody.addView(safetyText, createFullWidthParams());
        // The safety group passes a TaskDispatcher as onExpand, so it runs each time that group
        // opens.
        addSettingGroup(contentLayout, R.string.safety_notice_section, safetyBody, list, views, new TaskDispatcher(10, this, safetyText));
        overlayContainer.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added on top of everything in the root; the caller makes it visible.
        rootLayout.addView(overlayContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void releaseWebPlayer() {
        playbackController.release();
    }

    private void onHideOverlayClicked(View view) {
        removeOverlayView();
    }

    private TextView createSectionLabel(int resId) {
        TextView label = createLabel(resId, 14f);
        label.setTextColor(getColor(R.color.cv_primary));
        label.setAllCaps(true);
        return label;
    }

    public static void invokeMenuClicked(CarBrowserActivity activity, View view) {
        activity.onMenuClicked(view);
    }

    public static void invokeResetClick(CarBrowserActivity activity, View view) {
        activity.onResetClick(view);
    }

    public static void invokeGoHome(CarBrowserActivity activity) {
        activity.goHome();
    }

    private void buildVoiceOverlay() {
        bottomBar2 = new LinearLayout(this);
        bottomBar2.setOrientation(LinearLayout.VERTICAL);
        bottomBar2.setGravity(Gravity.CENTER);
        bottomBar2.setPadding(dp(20), dp(16), dp(20), dp(16));
        bottomBar2.setBackgroundResource(R.drawable.bg_voice_overlay);
        bottomBar2.setElevation(dp(30));
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_voice_listening);
        icon.setColorFilter(Color.WHITE);
        bottomBar2.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        isSearchActive = new TextView(this);
        isSearchActive.setTextColor(Color.WHITE);
        isSearchActive.setTextSize(18f);
        isSearchActive.setGravity(Gravity.CENTER);
        isSearchActive.setMaxLines(3);
        LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(dp(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        text.topMargin = dp(8);
        bottomBar2.addView(isSearchActive, text);
        actionButton = new Button(this);
        actionButton.setText(AndroidUtil.getLocalizedString(this, R.string.voice_cancel_search));
        actionButton.setAllCaps(false);
        actionButton.setTextColor(getColor(R.color.cv_background));
        actionButton.setBackgroundResource(R.drawable.bg_primary_button);
        // The cancel button shows only if adPlaybackActive is true when the overlay is built.
        actionButton.setVisibility(adPlaybackActive ? View.VISIBLE : View.GONE);
        actionButton.setOnClickListener(new ActionClickListener2(this, 2));
        LinearLayout.LayoutParams btn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        btn.topMargin = dp(8);
        bottomBar2.addView(actionButton, btn);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        String position = CarViewPrefs.getControlMenuPosition(this);
        // The same margin rule as layoutPanels, so the first placement matches later relayouts.
        int bottomMargin = "bottom".equals(position) ? 116 : 54;
        params.bottomMargin = dp(bottomMargin);
        rootLayout.addView(bottomBar2, params);
        // Hidden until a voice search shows it.
        bottomBar2.setVisibility(View.GONE);
    }

    private void onVideoLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any size change of the root re-runs the overlay layout.
        layoutControls();
    }

    private void onMediaKeyChoice(int choice, String prefKey, Button button, int labelRes, View view) {
        // The action is stored as its string, so reordering MEDIA_KEY_ACTIONS does not change
        // saved choices.
        String action = MEDIA_KEY_ACTIONS[choice];
        CarViewPrefs.getCarviewPreferences(this).edit().putString(prefKey, action).apply();
        updateKeyBindingText(button, labelRes, action);
        // The menu closes after a choice.
        removeOverlayView();
    }

    private LinearLayout.LayoutParams createPaddedParams() {
        LinearLayout.LayoutParams params = createFullWidthParams();
        params.topMargin = dp(12);
        return params;
    }

    public static void invokeUrlItemClicked(CarBrowserActivity activity, String s, View view) {
        activity.loadWebUrl(s);
    }

    public static void invokeApplyUserAgent(CarBrowserActivity activity) {
        activity.applyUserAgent();
    }

    public static void invokeApplyFlag(CarBrowserActivity activity, String key, boolean value) {
        activity.saveBooleanPref(key, null, value);
    }

    private void cycleVideoFitMode() {
        // Cycles 0, 1, 2 and back to 0.
        videoFitMode = (videoFitMode + 1) % VIDEO_FIT_LABELS.length;
        CarViewPrefs.getCarviewPreferences(this).edit().putInt("youtube_video_fit_mode", videoFitMode).apply();
        // Applied to the page now, not only through the preference listener.
        KeyUtils.setVideoFit(webView, videoFitMode);
        // In fullscreen the controls are shown again, so the change is visible.
        if (customView != null) {
            showControls();
        }
    }

    private void showVoicePermissionMessage() {
        showMessageBanner(AndroidUtil.getLocalizedString(this, R.string.voice_permission_required));
    }

    private void onOverlayCloseClicked(View view) {
        removeOverlayView();
    }

    private Switch createSwitchRow(int labelRes, String key, boolean value) {
        Switch toggle = new Switch(this);
        toggle.setText(AndroidUtil.getLocalizedString(this, labelRes));
        toggle.setTextColor(Color.WHITE);
        toggle.setTextSize(16.0F);
        toggle.setPadding(dp(8), dp(8), dp(8), dp(8));
        toggle.setChecked(value);
        toggle.setOnCheckedChangeListener(new ToggleListener(1, this, key));
        return toggle;
    }

    public static void invokeHomeClicked(CarBrowserActivity activity, View view) {
        activity.onHomeButtonClick(view);
    }

    public static void invokeNextClicked(CarBrowserActivity activity, View view) {
        activity.onNextClicked(view);
    }

    public static void invokeNavigateTo(CarBrowserActivity activity, String s) {
        activity.loadUrlNoSearch(s);
    }

    // Drops the running instance and releases the pending static connection.
    public static void releaseActiveInstance() {
        // The instance is read, then cleared, so the unbind below cannot happen twice for it.
        CarBrowserActivity activity = activeInstance.get();
        activeInstance.clear();
        if (activity != null) {
            activity.unbindMediaService();
        }
        // The static is nulled before unbinding, so a re-entrant call sees nothing to release.
        MediaServiceConnection connection = pendingConnection;
        pendingConnection = null;
        if (connection != null) {
            connection.unbind();
        }
    }

    private void onMediaKeyClick(Button button, int labelRes, String key, String defaultValue, View view) {
        showMediaKeyMenu(button, labelRes, key, defaultValue);
    }

    private void onOverlayClickTap(View view) {
        removeOverlayView();
    }

    private void startYoutubePlayer() {
        // Playback stops and the overlays close before the launcher covers the screen.
        PlayerControls.stopPlayback(webView);
        if (voiceController != null) {
            voiceController.restartListening();
        }
        playbackController.setHidden(true);
        closeSearchBox(true);
        if (customView != null) {
            resumePlaybackUi();
        }
        // Only desktop mode has a page to offer for pinning; otherwise no URL or title is passed.
        String url = desktopMode ? secondaryWebView.getUrl() : null;
        String title = desktopMode ? secondaryWebView.getTitle() : null;
        BrowserCallback browserCallback = new BrowserCallback(this, 0);
        SwitchRunnable switchRunnable = new SwitchRunnable(this, 3);
        SwitchRunnable switchRunnable2 = new SwitchRunnable(this, 4);
        SwitchRunnable switchRunnable3 = new SwitchRunnable(this, 5);
        DispatchRunnable3 dispatchRunnable3 = new DispatchRunnable3(playbackController, 0);
        DispatchRunnable3 dispatchRunnable32 = new DispatchRunnable3(playbackController, 1);
        SwitchRunnable switchRunnable4 = new SwitchRunnable(this, 6);
        HomeLauncherView homeLauncherView = new HomeLauncherView(this, this, url, title, browserCallback, switchRunnable, switchRunnable2, switchRunnable3, dispatchRunnable3, dispatchRunnable32, switchRunnable4);
        customPlayerDelegate = homeLauncherView;
        homeLauncherView.currentHome = new SwitchRunnable(this, 7);
        HomeLauncherView homeLauncherView2 = customPlayerDelegate;
        DashboardView dashboardView = this.dashboardView;
        homeLauncherView2.onDashboard = new DashboardAction(dashboardView, 0);
        // rebuild runs again once the phone panel fields are set, so the panel's state shows.
        customPlayerDelegate.rebuild();
        // The phone panel toggle is offered on API 30 or newer only.
        if (Build.VERSION.SDK_INT >= 30) {
            if (mediaHelper == null) {
                mediaHelper = new SessionStore(this);
            }
            customPlayerDelegate.phonePanelOn = mediaHelper.isRunning();
            customPlayerDelegate.onPhonePanelToggle = new ActionRunner(mediaHelper, 3);
            customPlayerDelegate.rebuild();
        }
        // Added full size over everything else in the root.
        rootLayout.addView(customPlayerDelegate, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void invokeRefreshPanels(CarBrowserActivity activity) {
        activity.refreshPanels();
    }

    public static void invokeApplySyncState(CarBrowserActivity activity, ExpiringToken state) {
        activity.onVideoInfo(state);
    }

    public static void invokeAttachVideoController(CarBrowserActivity activity, MediaServiceConnection connection) {
        activity.bindMediaService(connection);
    }

    private void removeOverlayView() {
        View overlay = activeOverlay;
        // Cleared before removal, so a callback during removeView sees no overlay.
        activeOverlay = null;
        if (overlay != null) {
            ViewParent parent = overlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(overlay);
            }
        }
    }

    private void setContentViewWith(View view) {
        setContentView(view);
    }

    private void acceptIntAndHide(IntConsumer consumer, int value, View view) {
        consumer.accept(value);
        removeOverlayView();
    }

    private void startPlaybackWebView() {
        // Acts only in desktop mode with a browser present.
        if (desktopMode && secondaryWebView != null) {
            if (voiceController != null) {
                voiceController.restartListening();
            }
            playbackController.setHidden(true);
            closeSearchBox(true);
            if (customView != null) {
                resumePlaybackUi();
            }
            // Player audio stops before the bookmarks view covers the screen.
            PlayerControls.stopPlayback(webView);
            activeFallbackView = new BookmarksView(this, this, secondaryWebView.getUrl(), secondaryWebView.getTitle(), new BrowserCallback(this, 2), new SwitchRunnable(this, 26));
            rootLayout.addView(activeFallbackView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static void invokeFinishPlayback(CarBrowserActivity activity) {
        activity.onPlaybackEnded();
    }

    public static void invokeResetVoiceState(CarBrowserActivity activity) {
        activity.exitVoiceSearch();
    }

    public static void invokeDetachVideoController(CarBrowserActivity activity) {
        activity.unbindMediaService();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.0 dp(44) is 88, at 1.5 it is 66.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void restoreState(Bundle savedInstanceState) {
        initLayout(savedInstanceState);
    }

    private void hideOverlay(View view) {
        removeOverlayView();
    }

    // Moves D-pad focus into the page when no overlay covers it.
    private void requestDpadFocus() {
        // D-pad focus is skipped when the activity is gone or paused, in desktop mode, with D-pad
        // mode off, when Preconditions2.validateUrl(homeUrl) returns non-null, or under a visible
        // settings screen.
        if (destroyed || !pageReady || desktopMode || !CarViewPrefs.isCarDpadMode(this) || Preconditions2.validateUrl(homeUrl) != null || (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE)) {
            return;
        }
        WebView view = webView;
        if (view instanceof CarViewWebView) {
            CarViewWebView carViewWebView = (CarViewWebView) view;
            if (carViewWebView.dpadEnabled) {
                carViewWebView.requestFocus();
                // The D-pad helper is called only when no element carries data-carview-dpad yet,
                // so existing focus is kept.
                carViewWebView.evaluateJavascript("if(window.__carViewDpad&&!document.querySelector('[data-carview-dpad]'))window.__carViewDpad('next','down',false);", null);
            }
        }
    }

    public static void invokeRetryTap(CarBrowserActivity activity, View view) {
        activity.onRetryClick(view);
    }

    public static void invokeOverlayClick2(CarBrowserActivity activity, View view) {
        activity.onHideOverlayClicked(view);
    }

    public static void invokeFinishPlaybackAgain(CarBrowserActivity activity) {
        activity.onPlaybackEnded();
    }

    private void resumePlaybackUi() {
        // Blocks fullscreen re-entry and bumps lastRequestId, so queued auto-fullscreen attempts
        // are dropped.
        fullscreenPending = true;
        lastRequestId++;
        // Page auto fullscreen is suppressed only for player-mode sessions.
        if (fullscreenTransitioning) {
            KeyUtils.setAutoFullscreenSuppressed(webView, true);
        }
        // The player view is then released through playbackController.
        releaseWebPlayer();
    }

    private void onWebViewFocus(WebView view) {
        // Stale callbacks for a replaced view, or after destroy, are ignored.
        if (destroyed || webView != view) {
            return;
        }
        PlayerControls.injectScripts(view);
    }

    private void onVideoFitSelected(Button button, int fitMode) {
        CarViewPrefs.getCarviewPreferences(this).edit().putInt("youtube_video_fit_mode", fitMode).apply();
        // Only the button text changes here; the page picks up the mode through the preference
        // listener.
        updateVideoFitText(button, fitMode);
    }

    private void showControls() {
        if (destroyed || controlsOverlay == null) {
            return;
        }
        // Desktop mode shows just the side menus; the title bar, seek row and grid stay hidden.
        if (desktopMode) {
            controlsVisible = true;
            controlsOverlay.setVisibility(View.GONE);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (controlRow != null) {
                controlRow.setVisibility(View.GONE);
            }
            updateControlBarVisibility();
            scheduleControlsHide(4000L);
            return;
        }
        // Player mode shows controls only in fullscreen.
        if (customView == null) {
            return;
        }
        controlsVisible = true;
        controlsOverlay.setVisibility(View.VISIBLE);
        updateControlBarVisibility();
        // Re-run so the seek row's visibility follows controlsVisible.
        updateSeekBar(positionMs, durationMs);
        // Z-order: title bar, seek row, menus, then the voice overlay, so each lies above the one
        // before.
        controlsOverlay.bringToFront();
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.bringToFront();
        }
        bottomBar.bringToFront();
        if (controlsRight != null) {
            controlsRight.bringToFront();
        }
        if (bottomBar2 != null && bottomBar2.getVisibility() == View.VISIBLE) {
            bottomBar2.bringToFront();
        }
        layoutControls();
        scheduleControlsHide(4000L);
    }

    public static boolean invokeOverlayTouch(CarBrowserActivity activity, View view, MotionEvent event) {
        return activity.onPlayerTouch(view, event);
    }

    public static void invokeScheduleControlsHide(CarBrowserActivity activity) {
        activity.scheduleControlsHide(4000L);
    }

    private void hideLoadingIndicators() {
        loadingLabel.setVisibility(View.GONE);
        // The bar is kept while progress is below 100, so a load still running stays visible.
        if (progressBar.getProgress() >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void applyUserAgent() {
        if (webView != null) {
            KeyUtils.setVideoQuality(webView, CarViewPrefs.getYoutubeVideoQuality(this));
        }
    }

    private void showVideoFitMenu(Button button, View view) {
        // One label per fit mode, in VIDEO_FIT_LABELS order, so index equals mode.
        CharSequence[] labels = new CharSequence[VIDEO_FIT_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = AndroidUtil.getLocalizedString(this, VIDEO_FIT_LABELS[i]);
        }
        showChoiceMenu(AndroidUtil.getLocalizedString(this, R.string.video_fit_mode), labels, CarViewPrefs.getYoutubeVideoFitMode(this), new SelectionListener(this, button));
    }

    private void showPlayerLoaded() {
        // Loading indicators are hidden and the error panel with its retry button is shown.
        loadingLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public static void invokeNavigateToAgain(CarBrowserActivity activity, String s) {
        activity.navigateTo(s);
    }

    public static void invokePositionRestored(CarBrowserActivity activity, int requestId, WebView view, String url, long position) {
        activity.onPositionRestored(requestId, view, url, position);
    }

    public static void invokeLoadVideoUrl(CarBrowserActivity activity, String s) {
        activity.loadUrl(s);
    }

    private String formatTime(long seconds) {
        // 3725 gives "1:02:05" and 65 gives "1:05"; a negative value gives "0:00".
        long safeSeconds = Math.max(0, seconds);
        long hours = safeSeconds / 3600;
        long minutes = (safeSeconds % 3600) / 60;
        long secs = safeSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    private void onPositionRestored(int requestId, WebView view, String url, long position) {
        // Same guards as seekWebViewPosition, plus no ad playing and the page still on the
        // expected URL.
        if (desktopMode || requestId != activeRequestId || adPlaybackActive || !playbackAttached || webView == null || webView != view || !Preconditions2.urlMatches(webView.getUrl(), url)) {
            return;
        }
        // Seeks only to positive positions, then pauses, so the saved spot is restored without
        // auto-play.
        if (position > 0L) {
            PlayerControls.seekVideo(webView, position);
        }
        PlayerControls.pauseVideo(webView);
    }

    private void onQualitySelected(String[] qualities, Button button, int index) {
        // The index must be within qualities; showChoiceMenu only offers valid ones.
        String quality = qualities[index];
        CarViewPrefs.getCarviewPreferences(this).edit().putString("youtube_video_quality", quality).apply();
        updateResolutionButtonText(button, quality);
    }

    private void showMediaKeyMenu(Button button, int labelRes, String key, String defaultValue) {
        // Menus open only inside the visible settings screen.
        if (overlayContainer == null || overlayContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any open menu is replaced, so only one exists.
        removeOverlayView();
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(0xC9000000);
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setOnClickListener(new ButtonClickListener2(this, 11));
        LinearLayout menu = createGroupLayout();
        menu.setClickable(true);
        menu.setElevation(dp(48));
        menu.setPadding(dp(18), dp(16), dp(18), dp(16));
        TextView title = createLabel(R.string.media_key_section, 20.0F);
        title.setText(AndroidUtil.getLocalizedFormat(this, R.string.media_key_choose_action, AndroidUtil.getLocalizedString(this, labelRes)));
        menu.addView(title, createFullWidthParams());
        String currentAction = CarViewPrefs.getCarviewPreferences(this).getString(key, defaultValue);
        // The current choice gets a check mark; an unknown stored action marks the last option.
        int currentIndex = indexOfMediaAction(currentAction);
        for (int index = 0; index < MEDIA_KEY_ACTIONS.length; index++) {
            Button optionButton = createButton();
            String label = AndroidUtil.getLocalizedString(this, actionLabelIds[index]);
            if (index == currentIndex) {
                label = MathUtil.concatTwo("\u2713  ", label);
            }
            optionButton.setText(label);
            Button capturedButton = button;
            int capturedLabelRes = labelRes;
            int choice = index;
            // Captured locals give each button its own choice index.
            optionButton.setOnClickListener(view -> onMediaKeyChoice(choice, key, capturedButton, capturedLabelRes, view));
            LinearLayout.LayoutParams optionParams = createFullWidthParams();
            optionParams.topMargin = dp(6);
            menu.addView(optionButton, optionParams);
        }
        Button cancelButton = createButton();
        cancelButton.setText(AndroidUtil.getLocalizedString(this, android.R.string.cancel));
        cancelButton.setOnClickListener(new ButtonClickListener2(this, 22));
        LinearLayout.LayoutParams cancelParams = createFullWidthParams();
        cancelParams.topMargin = dp(12);
        menu.addView(cancelButton, cancelParams);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.leftMargin = dp(36);
        contentParams.rightMargin = dp(36);
        contentParams.topMargin = dp(20);
        contentParams.bottomMargin = dp(20);
        overlay.addView(scrollView, contentParams);
        overlayContainer.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Recorded so removeOverlayView can close it later.
        activeOverlay = overlay;
        overlay.bringToFront();
    }

    public static void invokeSetSafetyNotice(CarBrowserActivity activity, TextView view) {
        activity.setSafetyNotice(view);
    }

    public static void invokeHandleBackPressed(CarBrowserActivity activity) {
        activity.handleBackPress();
    }

    private void seekWebViewPosition(int requestId, WebView view, String url, long position) {
        // Applies only while the same request is active, no ad plays and the page is still on url.
        if (desktopMode || requestId != activeRequestId || adPlaybackActive || !playbackAttached || webView == null || webView != view || !Preconditions2.urlMatches(webView.getUrl(), url)) {
            return;
        }
        PlayerControls.seekVideo(webView, position);
        // Pauses after seeking, so playback does not start on its own.
        PlayerControls.pauseVideo(webView);
    }

    public static void invokeSeekToSeconds(CarBrowserActivity activity, int seconds) {
        activity.seekToSeconds(seconds);
    }

    private ImageButton createControlButton(int iconRes, int descriptionRes, View.OnClickListener listener) {
        // The icon is tinted white on the shared control background.
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconRes);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setColorFilter(Color.WHITE);
        button.setBackgroundResource(R.drawable.bg_surface_control_button);
        button.setContentDescription(AndroidUtil.getLocalizedString(this, descriptionRes));
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        // Clicks go through DispatchClickListener, which is handed the real listener.
        button.setOnClickListener(new DispatchClickListener(1, this, listener));
        // The 44 dp size is a default; sizeControlButtons replaces it.
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44)));
        return button;
    }

    private void showResolutionMenu(Button button, View view) {
        String[] qualities = KeyUtils.QUALITY_HEIGHTS;
        // Eight entries, matching the eight presets of the quality grid.
        CharSequence[] choices = new CharSequence[8];
        for (int i = 0; i < 8; i++) {
            choices[i] = formatQualityLabel(qualities[i]);
        }
        // indexOfPreset maps an unknown stored value to 0, which marks the first option.
        showChoiceMenu(AndroidUtil.getLocalizedString(this, R.string.video_resolution), choices, indexOfPreset(CarViewPrefs.getYoutubeVideoQuality(this)), new SelectionListener(this, qualities, button));
    }

    private void showChoiceMenu(CharSequence sequence, CharSequence[] titles, int selectedIndex, IntConsumer consumer) {
        View parent = overlayContainer;
        // Only inside the visible settings screen.
        if (parent != null && parent.getVisibility() == View.VISIBLE) {
            removeOverlayView();
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(0xC9000000);
            root.setClickable(true);
            root.setFocusable(true);
            root.setOnClickListener(new ActionClickListener2(this, 3));
            LinearLayout panel = createGroupLayout();
            panel.setClickable(true);
            panel.setElevation((float) dp(48));
            panel.setPadding(dp(18), dp(16), dp(18), dp(16));
            TextView titleLabel = createLabel(R.string.settings_title, 20.0F);
            titleLabel.setText(sequence);
            panel.addView(titleLabel, createFullWidthParams());
            int current = selectedIndex;
            // An out-of-range selection marks the first option.
            if (current < 0 || current >= titles.length) {
                current = 0;
            }
            for (int i = 0; i < titles.length; i++) {
                Button option = createButton();
                option.setText(i == current ? "\u2713  " + titles[i] : titles[i]);
                int index = i;
                // acceptIntAndHide passes the index on, then closes the menu.
                option.setOnClickListener(v -> acceptIntAndHide(consumer, index, v));
                LinearLayout.LayoutParams params = createFullWidthParams();
                params.topMargin = dp(6);
                panel.addView(option, params);
            }
            Button cancel = createButton();
            cancel.setText(AndroidUtil.getLocalizedString(this, android.R.string.cancel));
            cancel.setOnClickListener(new ButtonClickListener2(this, 0));
            LinearLayout.LayoutParams cancelParams = createFullWidthParams();
            cancelParams.topMargin = dp(12);
            panel.addView(cancel, cancelParams);
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(false);
            scroll.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            centerParams.leftMargin = dp(36);
            centerParams.rightMargin = dp(36);
            centerParams.topMargin = dp(20);
            centerParams.bottomMargin = dp(20);
            root.addView(scroll, centerParams);
            overlayContainer.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activeOverlay = root;
            root.bringToFront();
        }
    }

    public static void forwardOverlayClose(CarBrowserActivity browser, View view) {
        browser.onOverlayCloseClicked(view);
    }

    public static void forwardShowVideoFitMenu(CarBrowserActivity browser, Button target, View anchor) {
        browser.showVideoFitMenu(target, anchor);
    }

    public static void forwardStartYoutubePlayer(CarBrowserActivity browser) {
        browser.startYoutubePlayer();
    }

    private void handleBackPress() {
        // Closes the topmost layer first: player layers, launcher, bookmarks, search, fullscreen,
        // then history.
        QrSplitLayout controller = this.playbackController;
        if (controller != null && controller.onBackPressed()) {
            return;
        }
        QrSplitLayout backgroundController = this.playbackController;
        if (backgroundController != null && backgroundController.hideOverlay()) {
            return;
        }
        if (customPlayerDelegate != null) {
            removePlayerView();
            return;
        }
        if (activeFallbackView != null) {
            removeActiveOverlay();
            return;
        }
        if (searchActive) {
            exitVoiceSearch();
            return;
        }
        if (customView != null) {
            resumePlaybackUi();
            return;
        }
        // As a last step goes back in whichever view is active, if it has history.
        WebView webView2 = getActiveWebView();
        if (webView2 != null && webView2.canGoBack()) {
            webView2.goBack();
        }
    }

    private void retryLoadIfNeeded() {
        // Skipped in web mode and fullscreen, where auto-fullscreen logic does not apply.
        if (!destroyed && webView != null && !webMode && customView == null) {
            retryLoad();
            applyFullscreenSettings();
            scheduleResumeAttempts();
        }
    }

    private void resumeContent() {
        // After destroy nothing is resumed.
        if (destroyed) {
            return;
        }
        // Resets the content view to the player, then resumes the WebView timers.
        setContentView(playbackController);
        WebView current = webView;
        if (current != null) {
            current.onResume();
        }
        initHandlerRef();
    }

    private void showPrompt(String text, boolean searchMode, PromptListener listener) {
        // Nothing is shown before the layout exists.
        if (rootLayout == null) {
            return;
        }
        // Settings close first, so the prompt is not hidden beneath them.
        removeOverlayContainer();
        MessageSink prompt = new MessageSink(this, listener);
        promptView = prompt;
        // A null text becomes empty.
        prompt.text = text == null ? "" : text;
        prompt.searchMode = searchMode;
        prompt.thaiMode = true;
        prompt.shifted = false;
        prompt.updateDisplay();
        prompt.rebuildKeys();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        );
        // Attached at the bottom, full width, on top of everything.
        rootLayout.addView(promptView, params);
        promptView.bringToFront();
    }

    public static void forwardEnsureControlsVisible(CarBrowserActivity browser) {
        browser.showControls();
    }

    public static void forwardPlayClick(CarBrowserActivity browser, View view) {
        browser.onReloadClicked(view);
    }

    public static void forwardShowPlayerLoaded(CarBrowserActivity browser) {
        browser.showPlayerLoaded();
    }

    private void pauseWebMedia() {
        PlayerControls.pauseVideo(webView);
    }

    private void handleStatusResult(StatusResult status) {
        // Ignored after destroy.
        if (destroyed) {
            return;
        }
        // Playback pauses and the WebView suspends before the dialog shows.
        pause();
        WebView current = webView;
        if (current != null) {
            current.onPause();
        }
        DeviceIds.show(this, new DismissListener(this, 1), status.message, new SwitchRunnable(this, 20));
    }

    private void showMessageBanner(String text) {
        // Nothing is shown before a message bar exists.
        if (messageBar == null) {
            return;
        }
        // The old hide is cancelled, so each message gets a full 15 s.
        mainHandler.removeCallbacks(hideMessageTask);
        messageText.setText(text);
        messageBar.setVisibility(View.VISIBLE);
        messageBar.bringToFront();
        if (!adPlaybackActive) {
            mainHandler.postDelayed(hideMessageTask, HIDE_DELAY_MS);
        }
    }

    public static void forwardBottomClick(CarBrowserActivity browser, View view) {
        browser.onOverlayClick(view);
    }

    public static void forwardRemoveOverlay(CarBrowserActivity browser) {
        browser.removeActiveOverlay();
    }

    public static void forwardShowMessage(CarBrowserActivity browser, String message) {
        browser.showMessageBanner(message);
    }

    private boolean onPlayerTouch(View target, MotionEvent event) {
        // Only handles touches in fullscreen; otherwise the touch passes on.
        if (customView == null) {
            return false;
        }
        TapDetector detector = this.tapDetector;
        int actionMasked = event.getActionMasked();
        boolean tapHandled;
        // Only single-pointer taps that stay within the touch slop and end before a long press count.
        if (actionMasked != MotionEvent.ACTION_CANCEL && event.getPointerCount() == 1) {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                detector.deltaX = event.getX();
                detector.deltaY = event.getY();
                detector.tapPending = true;
                tapHandled = false;
            } else if (detector.tapPending) {
                float dx = event.getX() - detector.deltaX;
                float dy = event.getY() - detector.deltaY;
                int slop = detector.touchSlop;
                // Distance is compared squared to avoid a square root; a slop of 8 px allows moves
                // up to 64 squared px.
                if (!(dy * dy + dx * dx > slop * slop)
                        && event.getEventTime() - event.getDownTime() <= ViewConfiguration.getLongPressTimeout()) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        detector.tapPending = false;
                        tapHandled = detector.onTap(event.getEventTime(), event.getX(), event.getY());
                    } else {
                        tapHandled = false;
                    }
                } else {
                    detector.reset();
                    tapHandled = false;
                }
            } else {
                tapHandled = false;
            }
        } else {
            detector.reset();
            tapHandled = false;
        }
        // A tap that the detector accepts leaves fullscreen.
        if (tapHandled) {
            seekPending = false;
            resumePlaybackUi();
            return true;
        }
        // A new gesture records where it started, for swipe seeking.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            touchStartY = event.getY();
            seekPending = false;
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - touchStartX;
            float dy = event.getY() - touchStartY;
            // A swipe counts when it moves over 24 dp and more sideways than up or down.
            if (swipeSeekEnabled && Math.abs(dx) > dp(24) && Math.abs(dx) > Math.abs(dy)) {
                seekPending = true;
                return true;
            }
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (seekPending && target.getWidth() > 0) {
                    // The swipe length relative to width seeks: 320 px on a 1280 px view moves
                    // ahead 25% of the duration.
                    seekVideoByFraction((event.getX() - touchStartX) / target.getWidth());
                    showControls();
                } else if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
                seekPending = false;
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                seekPending = false;
            }
        }
        // Every fullscreen touch is consumed.
        return true;
    }

    private void updateQualityLabel() {
        // The label and the page both follow the stored quality.
        String quality = CarViewPrefs.getYoutubeVideoQuality(this);
        TextView label = qualityButton;
        if (label != null) {
            label.setText(formatQualityLabel(quality));
        }
        KeyUtils.setVideoQuality(webView, quality);
    }

    private RadioButton createRadioButton(int id, int textRes) {
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setText(AndroidUtil.getLocalizedString(this, textRes));
        button.setTextColor(Color.WHITE);
        button.setTextSize(16.0F);
        return button;
    }

    private void enterWebMode() {
        // Already in web mode, or no player: nothing to do.
        if (webMode || webView == null) {
            return;
        }
        // Created lazily on first entry.
        initWebBrowser();
        if (voiceController != null) {
            voiceController.releaseSession();
        }
        // Records whether playback ran, so exitWebMode can resume it.
        autoPaused = isPlaying;
        resetLoadCounters();
        resetPlaybackState();
        restorePending = false;
        searchFromPage = false;
        closeSearchBox(true);
        if (customView != null) {
            resumePlaybackUi();
        }
        // The player pauses before the browser shows.
        PlayerControls.pauseVideo(webView);
        updatePlayIcon(false);
        webMode = true;
        playbackController.setVisible(false);
        webView.setVisibility(View.INVISIBLE);
        adController.setEnabled(true);
        secondaryWebView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // A resolved last URL is loaded; otherwise the browser keeps its current page.
        String restoredUrl = historyTracker.resolve(secondaryWebView.getUrl());
        if (restoredUrl != null) {
            loadWebUrl(restoredUrl);
        }
        rebuildControlButtons();
        showControls();
        updateSearchHint();
    }

    public static void forwardOptionClick(CarBrowserActivity browser, View view) {
        browser.onSettingsClick(view);
    }

    public static void forwardActionClick(CarBrowserActivity browser, View view) {
        browser.onMediaActionClick(view);
    }

    public static void forwardEnterWebMode(CarBrowserActivity browser) {
        browser.enterWebMode();
    }

    private boolean handleInputTouch(PageInputBridge listener, MotionEvent event) {
        // No bridge means the event is not handled.
        if (listener == null) {
            return false;
        }
        int action = event.getActionMasked();
        // A touch-down while a field is being edited closes the box; if the keyboard was active
        // the whole gesture is swallowed.
        if (action == MotionEvent.ACTION_DOWN && inputListener != null) {
            boolean inputActive = false;
            try {
                inputActive = getInputManager().isInputActive();
            } catch (RuntimeException ignored) {
            }
            closeSearchBox(true);
            if (inputActive) {
                consumingTouch = true;
                return true;
            }
        }
        // The swallowed gesture ends at UP or CANCEL.
        if (consumingTouch) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                consumingTouch = false;
            }
            return true;
        }
        // A finished tap lets the bridge re-inject its page hooks.
        if (action == MotionEvent.ACTION_UP) {
            listener.scheduleInjection();
        }
        return false;
    }

    private void applyVideoFit() {
        // The preference is reloaded, the field updated and the result applied to the page.
        int fitMode = videoFitMode = CarViewPrefs.getYoutubeVideoFitMode(this);
        KeyUtils.setVideoFit(webView, fitMode);
    }

    private void loadUrlNoSearch(String rawUrl) {
        loadUrlWithState(rawUrl, false);
    }

    private void exitWebMode() {
        // Launcher and bookmarks overlays close even when web mode is off.
        removeActiveOverlay();
        if (!webMode || webView == null) {
            return;
        }
        if (voiceController != null) {
            voiceController.releaseSession();
        }
        // Search and fullscreen end before switching views.
        closeSearchBox(true);
        if (customView != null) {
            resumePlaybackUi();
        }
        mainHandler.removeCallbacks(hideControlsTask);
        hideControls();
        webMode = false;
        playbackController.setVisible(true);
        secondaryWebView.setVisibility(View.GONE);
        // The player view returns and the page fullscreen settings apply again.
        webView.setVisibility(View.VISIBLE);
        fullscreenSuppressed = false;
        KeyUtils.setAutoFullscreenSuppressed(webView, false);
        applyFullscreenSettings();
        errorLayout.setVisibility(View.GONE);
        rebuildControlButtons();
        updateSearchHint();
        // Playback resumes only if it was running at entry, playback is attached and no ad plays.
        if (autoPaused && playbackAttached && !adPlaybackActive) {
            PlayerControls.playVideo(webView);
        }
        // Cleared, so a later exit does not resume again.
        autoPaused = false;
    }

    public static void forwardLoadPageWithDelay(int i1, int i2, WebView webView2, CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.loadPageWithDelay(webView2, i1, i2);
    }

    public static void forwardNextClick(CarBrowserActivity browser, View view) {
        browser.onNextClick(view);
    }

    public static void forwardBeginSearchInput(CarBrowserActivity browser, PageInputBridge listener, String initialText, String hint) {
        browser.beginSearchInput(listener, initialText, hint);
    }

    private void handleTouchEvent(MotionEvent event) {
        // Only the browser view's auto-hide is driven here.
        if (!webMode) {
            return;
        }
        int action = event.getActionMasked();
        // DOWN cancels hiding, UP shows controls, and CANCEL reschedules a hide.
        if (action == MotionEvent.ACTION_DOWN) {
            mainHandler.removeCallbacks(hideControlsTask);
        } else if (action == MotionEvent.ACTION_UP) {
            showControls();
        } else if (action == MotionEvent.ACTION_CANCEL && controlsVisible) {
            scheduleControlsHide(OVERLAY_HIDE_DELAY_MS);
        }
    }

    private void refreshLayoutState() {
        layoutPanels();
        rebuildControlButtons();
        layoutControls();
    }

    private void loadUrlWithState(String url, boolean fromPage) {
        // A direct load cancels any pending restore and seek flow first.
        restorePending = false;
        restoreUrl = null;
        resetPlaybackState();
        searchFromPage = fromPage;
        loadUrlDirect(url);
    }

    private void openSearchBox() {
        // Without the car search controller nothing opens.
        if (searchController == null) {
            return;
        }
        closeSearchBox(true);
        try {
            // The hint follows the mode.
            searchController.setSearchHint(AndroidUtil.getLocalizedString(this,
                    webMode ? R.string.search_web : R.string.search));
            searchController.showSearchBox();
            searchController.startSearch("");
            searchActive = true;
            updateSearchButton();
            updateControlBarVisibility();
            hideOverlayButtons();
        } catch (RuntimeException e) {
            exitVoiceSearch();
        }
    }

    public static void forwardRefreshState(CarBrowserActivity browser) {
        browser.refreshLayoutState();
    }

    public static PageInputBridge getInputListener(CarBrowserActivity browser) {
        return browser.inputListener;
    }

    public static void forwardBeginVoiceSearch(CarBrowserActivity browser) {
        browser.beginVoiceSearch();
    }

    private boolean isWindowFocused() {
        View root = rootLayout;
        return root != null && root.hasWindowFocus();
    }

    private void refreshBubbleState() {
        if (!CarViewPrefs.isSpeedBubbleMoveButtonEnabled(this)) {
            LayoutOwner bubble = bubbleController;
            if (bubble != null) {
                bubble.setExpanded(false);
            }
        }
        rebuildControlButtons();
    }

    private void loadUrlDirect(String rawUrl) {
        // Leaving web mode clears autoPaused first, so the old video does not resume.
        if (webMode) {
            autoPaused = false;
            exitWebMode();
        }
        errorLayout.setVisibility(View.GONE);
        // Preconditions2.toUrl turns the raw input into the URL to load.
        webView.loadUrl(Preconditions2.toUrl(rawUrl));
    }

    private void onSearchRequested() {
        QrSplitLayout panel = playbackController;
        // The player is made visible before search opens.
        if (panel != null) {
            panel.setVisible(true);
        }
        // A second request closes search; Thai uses the prompt, and other languages use the car
        // search box.
        if (searchActive) {
            exitVoiceSearch();
        } else if (isThaiLocale()) {
            startSearchFromPrompt();
        } else {
            openSearchBox();
        }
    }

    public static void forwardRetryIfReady(CarBrowserActivity browser) {
        browser.retryLoadIfNeeded();
    }

    public static boolean isPageReady(CarBrowserActivity browser) {
        return browser.pageReady;
    }

    public static void forwardExitVoiceSearch(CarBrowserActivity browser) {
        browser.exitVoiceSearch();
    }

    private boolean isLaunchedWithUrl() {
        Intent intent = getIntent();
        // True for a VIEW intent with data, or any search intent with a non-blank query.
        return intent != null && (("android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() != null)
                || extractSearchQuery(intent) != null);
    }

    private void setDesktopMode(boolean enabled) {
        // No change, or no browser yet: nothing to do.
        if (desktopMode == enabled || secondaryWebView == null) {
            return;
        }
        desktopMode = enabled;
        // The browser reloads only when it has a page.
        applyWebSettings(secondaryWebView.getUrl() != null);
        if (webMode) {
            rebuildControlButtons();
        }
    }

    private void loadWebUrl(String url) {
        // Overlays close before the browser navigates.
        removeActiveOverlay();
        if (secondaryWebView == null) {
            return;
        }
        UrlResolver urlResolver = historyTracker;
        // The resolver's lastUrl is refreshed from storage, with Google as the default.
        urlResolver.lastUrl = urlResolver.prefs.getString(KEY_LAST_URL, "https://www.google.com/");
        // cleanUrl passes the text to BrowserHelper.normalizeUrl.
        String target = cleanUrl(url);
        adController.notifyResume();
        adSession.applyInitialScale(target);
        secondaryWebView.loadUrl(target);
    }

    private void beginSearchInput(PageInputBridge listener, String initialText, String hint) {
        // Ignored after destroy or without a bridge.
        if (destroyed || listener == null) {
            return;
        }
        // The old bridge is deactivated only if a different one takes over.
        closeSearchBox(inputListener != listener);
        // Thai editing uses the in-app prompt and forwards text to the bridge.
        if (isThaiLocale()) {
            inputListener = listener;
            showPrompt(initialText, false, new PromptListener() {
                @Override
                public void onTextChanged(String text) {
                    listener.updateText(text);
                }

                @Override
                public void onSubmit(String text) {
                    listener.submitText(text);
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, false);
                }

                @Override
                public void onVoiceRequested() {
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, true);
                    CarBrowserActivity.forwardBeginVoiceSearch(CarBrowserActivity.this);
                }

                @Override
                public void onDismissed() {
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, true);
                }
            });
            return;
        }
        // The field is created once and reused.
        if (searchEditText == null) {
            searchEditText = new CarEditText(this);
        }
        inputListener = listener;
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setSingleLine(true);
        searchEditText.setHint(hint);
        searchEditText.setText(initialText == null ? "" : initialText);
        EditText editText = searchEditText;
        // The cursor is placed at the end of the initial text.
        editText.setSelection(editText.getText().length());
        // The bridge is both the text watcher and the editor action handler; closeSearchBox
        // removes both.
        searchEditText.addTextChangedListener(listener);
        searchEditText.setOnEditorActionListener(listener);
        try {
            getInputManager().startInput(searchEditText);
        } catch (RuntimeException e) {
            closeSearchBox(true);
        }
    }

    public static void forwardUpdateButton(CarBrowserActivity browser, Button container, int index) {
        browser.onVideoFitSelected(container, index);
    }

    public static void forwardRefreshBubble(CarBrowserActivity browser) {
        browser.refreshBubbleState();
    }

    public static FrameLayout getRootLayout(CarBrowserActivity browser) {
        return browser.rootLayout;
    }

    public static void forwardCloseSearchBox(CarBrowserActivity browser, boolean close) {
        browser.closeSearchBox(close);
    }

    private void removePlayerView() {
        HomeLauncherView delegate = customPlayerDelegate;
        // Nothing to remove.
        if (delegate == null) {
            return;
        }
        rootLayout.removeView(delegate);
        customPlayerDelegate = null;
    }

    private void reloadWebPage() {
        // Only in web mode with a browser.
        if (!webMode || secondaryWebView == null) {
            return;
        }
        String restoredUrl = historyTracker.resolve(secondaryWebView.getUrl());
        if (restoredUrl != null) {
            loadWebUrl(restoredUrl);
        }
    }

    private static int indexOfMediaAction(String action) {
        // Unknown names, such as "skip", map to the last index, 5.
        for (int i = 0; i < MEDIA_KEY_ACTIONS.length; i++) {
            if (MEDIA_KEY_ACTIONS[i].equals(action)) {
                return i;
            }
        }
        return MEDIA_KEY_ACTIONS.length - 1;
    }

    private void startSearchFromPrompt() {
        // The prompt replaces any car search box.
        closeSearchBox(true);
        searchActive = true;
        updateSearchButton();
        updateControlBarVisibility();
        hideOverlayButtons();
        showPrompt("", true, new PromptListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onSubmit(String text) {
                CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
                if (text != null) {
                    // Ignore queries made only of whitespace.
                    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                        if (!Character.isWhitespace(text.codePointAt(i))) {
                            // The first non-blank character decides to search; desktop mode goes
                            // to the browser.
                            if (CarBrowserActivity.this.isWebSearchMode()) {
                                CarBrowserActivity.this.openInBrowser(text);
                            } else {
                                CarBrowserActivity.this.loadUrl(text);
                            }
                            return;
                        }
                    }
                }
            }

            @Override
            public void onVoiceRequested() {
                CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
                CarBrowserActivity.forwardBeginVoiceSearch(CarBrowserActivity.this);
            }

            @Override
            public void onDismissed() {
                CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
            }
        });
    }

    public static boolean forwardBrowserTouch(CarBrowserActivity browser, View view, MotionEvent event) {
        return browser.onBrowserTouch(view, event);
    }

    public static void forwardSeekDone(CarBrowserActivity browser, int i) {
        browser.onSeekDone(i);
    }

    public static android.support.v4.media.session.MediaSessionCompat getMediaSession(CarBrowserActivity browser) {
        return browser.mediaSession;
    }

    public static void forwardUpdateProgress(CarBrowserActivity browser, long i, long i2) {
        browser.updateSeekBar(i, i2);
    }

    private void removeActiveOverlay() {
        removePlayerView();
        BookmarksView fallback = activeFallbackView;
        if (fallback == null) {
            return;
        }
        rootLayout.removeView(fallback);
        activeFallbackView = null;
    }

    private void onVideoInfo(ExpiringToken state) {
        handleVideoInfo(state);
    }

    private Button createMediaActionButton(int frameCount, String shortcutLabel, String keycodeName) {
        // frameCount is the gesture label resource, shortcutLabel the preference key and
        // keycodeName the current action name.
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.bg_surface_control_button);
        updateKeyBindingText(button, frameCount, keycodeName);
        // The click opens the action menu for that key.
        button.setOnClickListener(new SectionToggleListener(this, button, frameCount, shortcutLabel, keycodeName, 0));
        return button;
    }

    private void beginVoiceSearch() {
        startVoiceInput(false);
    }

    public static void accessLoadVideoUrl(CarBrowserActivity activity, String text) {
        activity.loadUrl(text);
    }

    public static void accessHideControls(CarBrowserActivity activity) {
        activity.hideControls();
    }

    /** Whether the car search box or a voice search is up. */
    public static boolean isSearchShown(CarBrowserActivity activity) {
        // True while the car search box or a voice search is up.
        return activity.searchActive || activity.voiceSearchActive;
    }

    /** Whether a page's fullscreen view is up, of the browser view (browser) or the player view. */
    public static boolean isFullscreenShownFor(CarBrowserActivity activity, boolean browser) {
        // True if a custom view is shown and its owner matches browser.
        return activity.customView != null && activity.webMode == browser;
    }

    /** A voice search that should play its first result sets this before the results page loads. */
    public static void setOpenFirstResultPending(CarBrowserActivity activity, boolean value) {
        activity.openFirstResultPending = value;
    }

    public static void invokeSetVideoQuality(CarBrowserActivity activity, String quality) {
        activity.setVideoQuality(quality);
    }

    public static boolean isUserSeeking(CarBrowserActivity activity) {
        return activity.userSeeking;
    }

    public static void setUserSeeking(CarBrowserActivity activity, boolean value) {
        activity.userSeeking = value;
    }

    public static void setSeekInProgress(CarBrowserActivity activity, boolean value) {
        activity.seekInProgress = value;
    }

    public static long getPositionMs(CarBrowserActivity activity) {
        return activity.positionMs;
    }

    public static void setCustomViewGeneration(CarBrowserActivity activity, int value) {
        activity.customViewGeneration = value;
    }

    public static void invokeRunAutoFullscreen(CarBrowserActivity activity) {
        activity.runAutoFullscreen();
    }

    public static void invokeOpenFirstSearchResult(CarBrowserActivity activity, WebView target) {
        activity.openFirstSearchResult(target);
    }

    public static void invokeLoadWebUrl(CarBrowserActivity activity, String url) {
        activity.loadWebUrl(url);
    }

    public static void invokeStartRequestedVoice(CarBrowserActivity activity) {
        activity.startVoiceInput(true);
    }

    public static void invokeRequestDpadFocus(CarBrowserActivity activity) {
        activity.requestDpadFocus();
    }

    public static void invokeReloadWebPage(CarBrowserActivity activity) {
        activity.reloadWebPage();
    }

    public static void invokeRefreshSearchUi(CarBrowserActivity activity) {
        activity.refreshSearchUi();
    }

    public static void invokeApplyVideoFit(CarBrowserActivity activity) {
        activity.applyVideoFit();
    }

    public static LayoutOwner accessBubbleController(CarBrowserActivity activity) {
        return activity.bubbleController;
    }

    public static void invokeExitWebMode(CarBrowserActivity activity) {
        activity.exitWebMode();
    }

    public static boolean accessIsDestroyed(CarBrowserActivity activity) {
        return activity.destroyed;
    }

    public static void accessSetFitLabel(CarBrowserActivity activity, int value, TextView view) {
        activity.updateTransparencyText(view, value);
    }

    private void hideControls() {
        // While controls are in use, hiding is postponed by 4 s.
        if (controlsTouched) {
            scheduleControlsHide(OVERLAY_HIDE_DELAY_MS);
            return;
        }
        // The flag clears and every fullscreen panel hides.
        controlsVisible = false;
        if (controlsOverlay != null) controlsOverlay.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        if (controlRow != null) controlRow.setVisibility(View.GONE);
        updateControlBarVisibility();
    }

    private void openFirstSearchResult(WebView target) {
        // Clears the request whenever it cannot run, so a stale request never fires later.
        if (!openFirstResultPending || !CarViewPrefs.isVoiceAutoPlayFirstResult(this) || destroyed || webView != target) {
            openFirstResultPending = false;
            return;
        }
        openFirstResultPending = false;
        // The page script skips promoted results and retries up to 20 times, 250 ms apart, until a
        // watch link appears.
        target.evaluateJavascript(
                "(() => {\n" +
                "  function openFirstResult(attempt) {\n" +
                "    const links = document.querySelectorAll('a[href*=\"watch?v=\"]');\n" +
                "    for (const link of links) {\n" +
                "      const href = link.getAttribute('href') || '';\n" +
                "      if (!href.includes('watch?v=')) continue;\n" +
                "      if (link.closest(\n" +
                "          'ytm-promoted-video-renderer, '\n" +
                "          + 'ytm-promoted-sparkles-web-renderer')) continue;\n" +
                "      link.click();\n" +
                "      return;\n" +
                "    }\n" +
                "    if (attempt < 20) {\n" +
                "      setTimeout(() => openFirstResult(attempt + 1), 250);\n" +
                "    }\n" +
                "  }\n" +
                "  openFirstResult(0);\n" +
                "})()\n", null);
    }

    private void startVoiceInput(boolean requested) {
        // Voice control off means nothing starts.
        if (!CarViewPrefs.isVoiceControlEnabled(this)) return;
        // A running search ends before a new one starts.
        if (voiceSearchActive) {
            exitVoiceSearch();
        }
        boolean hasRecordAudio =
                ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO")
                        == PackageManager.PERMISSION_GRANTED;
        // Without microphone permission a message shows instead.
        if (!hasRecordAudio) {
            showMessageBanner(AndroidUtil.getLocalizedString(this,
                    com.nghien.carviewapp.duodirect.auto.R.string.voice_permission_required));
            return;
        }
        if (voiceController != null) {
            // The assistant mode is used only for requested input with the assistant enabled.
            if (requested && CarViewPrefs.isVoiceAssistantEnabled(this)) {
                voiceController.beginListening(true);
            } else {
                voiceController.beginListening(false);
            }
        }
    }

    public static void accessOnMenuButtonClick(CarBrowserActivity activity, View view) {
        activity.onMenuClick(view);
    }

    public static void accessUpdateLayout(CarBrowserActivity activity) {
        activity.layoutControls();
    }

    public static TextView accessCurrentTimeView(CarBrowserActivity activity) {
        return activity.currentTimeView;
    }

    public static void accessSetSpeedLabel(CarBrowserActivity activity, int value, TextView view) {
        activity.updateBubbleSizeText(view, value);
    }

    private void hideSearchView() {
        // Settings close and a visible overlay is hidden.
        removeOverlayContainer();
        if (activeOverlay != null) activeOverlay.setVisibility(View.GONE);
    }

    private void onSettingsButtonClick(View view) {
        showSettingsOverlay();
    }

    private void refreshSearchUi() {
        // The cookie preference is reapplied before the UI refresh.
        BrowserHelper.setYoutubeCookiePref(this);
        // An open prompt closes, as a page field or as a search.
        if (promptView != null) {
            if (inputListener != null) {
                closeSearchBox(true);
            } else {
                exitVoiceSearch();
            }
        }
        if (searchController != null) {
            try {
                searchController.setSearchHint(AndroidUtil.getLocalizedString(this,
                        webMode ? com.nghien.carviewapp.duodirect.auto.R.string.search_web :
                                com.nghien.carviewapp.duodirect.auto.R.string.search));
            } catch (RuntimeException ignored) {}
        }
        // Labels and icons are reloaded in the current language.
        updatePlayIcon(isPlaying);
        removeActiveOverlay();
        loadingLabel.setText(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.loading));
        if (fullscreenExitButton != null) {
            fullscreenExitButton.setContentDescription(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.fullscreen_exit));
        }
        if (qualityButton != null) {
            qualityButton.setContentDescription(AndroidUtil.getLocalizedString(this,
                    com.nghien.carviewapp.duodirect.auto.R.string.video_quality));
            qualityButton.setText(formatQualityLabel(CarViewPrefs.getYoutubeVideoQuality(this)));
        }
        rebuildControlButtons();
    }

    private void exitVoiceSearch() {
        // The voice flag clears and the prompt is removed.
        voiceSearchActive = false;
        removeSearchOverlay();
        if (searchController != null) {
            // Each host call is guarded, so one failure does not skip the other.
            try {
                searchController.stopSearch();
            } catch (RuntimeException ignored) {}
            try {
                searchController.hideSearchBox();
            } catch (RuntimeException ignored) {}
        }
        // Button labels and bar visibility are updated afterwards.
        updateSearchButton();
        updateControlBarVisibility();
        hideOverlayButtons();
    }

    public static void accessOnPlayerOverlayClick(CarBrowserActivity activity, View view) {
        activity.onOverlayClick(view);
    }

    public static void accessToggleControls(CarBrowserActivity activity) {
        activity.toggleControlsVisibility();
    }

    public static boolean accessControlsTouched(CarBrowserActivity activity) {
        return activity.controlsTouched;
    }

    public static void accessSetZoomLabel(CarBrowserActivity activity, int value, TextView view) {
        activity.updateSizeText(view, value);
    }

    private void removeSearchOverlay() {
        MessageSink overlay = this.promptView;
        if (overlay == null) {
            return;
        }
        ViewGroup parent = rootLayout;
        if (parent != null) {
            parent.removeView(overlay);
        }
        this.promptView = null;
    }

    private void onYoutubeButtonClick(View view) {
        startYoutubePlayer();
    }

    private void bindMediaService(MediaServiceConnection connection) {
        // The attach state is read before onPlayerReady, so a change during that call can be
        // detected.
        boolean wasAttached = this.playbackAttached;
        CarViewMediaCallback previous = this.mediaCallback;
        CarViewMediaCallback callback = connection.getSession();
        // The previous callback is released only if it is being replaced.
        if (previous != null && previous != callback) {
            previous.onPlayerReleased(this);
        }
        this.mediaCallback = callback;
        // A ready player is reported only while in the foreground.
        if (callback != null && inForeground) {
            callback.onPlayerReady(this);
        }
        // If onPlayerReady attached playback during this call, the stored sync state is applied.
        if (!wasAttached && this.playbackAttached) {
            restoreSessionCookies();
        }
    }

    /**
     * Clears inputListener before removing the overlay so callers see the box as closed. The
     * listener removed is the captured watcher. Input stop is guarded so a host exception does not
     * abort the close.
     */
    private void closeSearchBox(boolean deactivate) {
        PageInputBridge watcher = inputListener;
        inputListener = null;
        removeSearchOverlay();
        TextView editText = searchEditText;
        if (editText != null) {
            if (watcher != null) {
                editText.removeTextChangedListener(watcher);
            }
            searchEditText.setOnEditorActionListener(null);
            try {
                getInputManager().stopInput();
            } catch (RuntimeException ignored) {}
        }
        if (deactivate && watcher != null) {
            watcher.ready = false;
        }
    }

    public static boolean accessIsPlaybackPending(CarBrowserActivity activity) {
        return activity.isResumeRequested();
    }

    public static void accessOnQualityButtonClick(CarBrowserActivity activity, Button button, View view) {
        activity.showResolutionMenu(button, view);
    }

    public static int accessCustomViewGeneration(CarBrowserActivity activity) {
        return activity.customViewGeneration;
    }

    public static WeakReference accessActivityRef() {
        return activityRef;
    }

    private void hideOverlayButtons() {
        mainHandler.removeCallbacks(hideHintRunnable);
        if (hintBar != null) hintBar.setVisibility(View.GONE);
        if (hintPanel != null) hintPanel.setVisibility(View.GONE);
    }

    private void onHomeButtonClick(View view) {
        startYoutubePlayer();
    }

    private void unbindMediaService() {
        // Cleared before the release, so a re-entrant call finds nothing.
        CarViewMediaCallback callback = this.mediaCallback;
        this.mediaCallback = null;
        if (callback != null) {
            callback.onPlayerReleased(this);
        }
    }

    private void toggleDesktopMode() {
        // The flag is persisted, so the browserPrefs listener also sees the change.
        desktopMode = !desktopMode;
        browserPrefs.edit().putBoolean("desktop_mode", desktopMode).apply();
        applyWebSettings(true);
        removeActiveOverlay();
    }

    public void updateProgress(int p) {
        // The bar and label hide at 100%.
        progressBar.setProgress(p);
        progressBar.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
        loadingLabel.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
    }

    public boolean submitSearch(String query) {
        // Blank queries are rejected.
        if (!destroyed && query != null) {
            int i = 0;
            int len = query.length();
            boolean hasContent = false;
            while (i < len) {
                int cp = query.codePointAt(i);
                if (!Character.isWhitespace(cp)) {
                    hasContent = true;
                    break;
                }
                i += Character.charCount(cp);
            }
            if (hasContent) {
                // In the foreground the query loads now.
                if (inForeground) {
                    loadUrl(query);
                    return true;
                }
                // Otherwise the activity is brought to the front with a search intent, and
                // onNewIntent loads the query.
                pendingQuery = query;
                try {
                    startActivity(new Intent(this, getClass())
                            .setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                            .putExtra("query", query)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    return true;
                } catch (RuntimeException e) {
                    // The stored query is dropped if the launch fails.
                    pendingQuery = null;
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isResumeRequested() {
        return resumeRequested;
    }

    public void resumePlaybackAt(String url, long position) {
        // Starts the load-then-seek flow.
        loadVideo(url, position);
    }

    @Override
    public void onState(int state) {}

    @Override
    public void attach(CarActivityHost host) {
        // The host is attached before a new map controller is built.
        super.attach(host);
        // A previous controller is closed before it is replaced.
        if (mapController != null) mapController.close();
        mapController = new MapController(this, new MapView() {
            @Override public void openRoute(String url) {
                Context context = CarBrowserActivity.this;
                // Invalid route URLs are ignored.
                if (!SetupHelper.isValidDirectionsUrl(url)) return;
                ActivityOptions options = ActivityOptions.makeBasic();
                // Guidance opens on the default display.
                options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                context.getApplicationContext().startActivity(
                        SetupHelper.createGuidanceIntent(context, url), options.toBundle());
            }
            @Override public void startNavigation(String url) {
                host.startCarProjectionActivity(
                        SetupHelper.buildNavigationIntent(url));
            }
            @Override public void launchMainActivity() {
                CarBrowserActivity activity = CarBrowserActivity.this;
                host.startCarProjectionActivity(new Intent(
                        Intent.ACTION_MAIN).setComponent(new ComponentName(
                        activity, activity.getCarServiceClass())));
            }
            @Override public boolean isVisible() {
                return CarBrowserActivity.this.isVisible();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped with the chosen app language.
        super.attachBaseContext(AndroidUtil.localizedContext(newBase));
    }

    @Override
    public void onTransfer(String title, String url, boolean playing, boolean transitioning,
                        long position, long duration) {
        // Without attached playback, the page stops and the display resets.
        if (!playbackAttached) {
            if (playing || transitioning) PlayerControls.stopPlayback(webView);
            updatePlayIcon(false);
            updateSeekBar(0L, 0L);
            return;
        }
        // Playback is suppressed while blocked or in web mode.
        if (playbackBlocked || webMode) {
            if (playing || transitioning) PlayerControls.stopPlayback(webView);
            playing = false;
            transitioning = false;
        }
        String previousUrl = currentUrl;
        // Only web URLs replace currentUrl.
        if (url != null && Preconditions2.isWebUrl(url)) {
            currentUrl = url;
        }
        // A resume request ends its seek flow once the same URL plays.
        if (resumeRequested && playing && Preconditions2.isSameUrl(resumeUrl, currentUrl)) {
            resetPlaybackState();
        }
        boolean nowPlaying = playing || transitioning;
        if (playing && adController != null) {
            adController.setEnabled(false);
        }
        boolean wasPlaying = this.isPlaying;
        // Changes are computed against the previous flag, before updatePlayIcon overwrites it.
        boolean stateChanged = nowPlaying != wasPlaying;
        boolean startedNow = nowPlaying && !wasPlaying;
        updatePlayIcon(nowPlaying);
        updateSeekBar(position, duration);
        if (!webMode && titleView != null) {
            String displayTitle = null;
            // The title is trimmed and " - YouTube" removed; "Song - YouTube" becomes "Song", and
            // a blank title becomes "YouTube".
            if (title != null) {
                int index = 0;
                while (index < title.length()) {
                    int codePoint = title.codePointAt(index);
                    if (!Character.isWhitespace(codePoint)) {
                        displayTitle = title.replace(" - YouTube", "").trim();
                        break;
                    }
                    index += Character.charCount(codePoint);
                }
            }
            if (displayTitle == null) displayTitle = "YouTube";
            titleView.setText(displayTitle);
        }
        // Recovery counts only when playing moves to a new playable URL.
        boolean urlChanged = CarViewPrefs.isFullscreenRecoveryCar(this)
                && nowPlaying
                && Preconditions2.isPlayableUrl(currentUrl)
                && (!Preconditions2.isPlayableUrl(previousUrl)
                || !Preconditions2.isSameUrl(previousUrl, currentUrl));
        // Auto fullscreen follows a fresh start on a watch page, or a recovery change.
        if (!webMode && (startedNow && !leftWatchPage || urlChanged)
                && CarViewPrefs.isYoutubeAutoFullscreenCar(this)
                && Preconditions2.isPlayableUrl(currentUrl)) {
            retryLoad();
            applyFullscreenSettings();
            scheduleResumeAttempts();
        }
        long now = SystemClock.elapsedRealtime();
        boolean urlUnchanged = currentUrl.equals(lastSavedUrl);
        // Saves on a state or URL change, or every 15 s; a steady play on one URL saves only every
        // 15 s.
        if (stateChanged || !urlUnchanged || now - lastSaveTime >= 15000L) {
            SharedPreferences.Editor editor = getSharedPreferences("carview_browser", MODE_PRIVATE)
                    .edit()
                    .putString("last_url", currentUrl)
                    .putLong("last_position", position)
                    .putString("last_title", title);
            // Video URLs are also saved as the projected playable.
            if (Preconditions2.extractVideoId(currentUrl) != null) {
                editor.putString("last_projected_playable_url", currentUrl)
                        .putLong(LAST_PROJECTED_POSITION_KEY, position);
            }
            editor.apply();
            lastSaveTime = now;
            lastSavedUrl = currentUrl;
        }
        CarViewMediaCallback callback = mediaCallback;
        if (callback != null) {
            // The media callback receives every report, saved or not.
            callback.onMetadataUpdated(this, title, url, playing, transitioning, position, duration);
        }
    }

    @Override
    public void onUrlChanged(String url) {
        // Only web URLs are handled.
        if (webView != null && Preconditions2.isWebUrl(url)) {
            String previousUrl = currentUrl;
            currentUrl = url;
            // Without attached playback, the page stops.
            if (!playbackAttached) {
                PlayerControls.stopPlayback(webView);
                updatePlayIcon(false);
                return;
            }
            if (!webMode) {
                // Leaving the watch page counts a leave, closes fullscreen and pauses.
                if (!Preconditions2.isPlayableUrl(url)) {
                    leftWatchPage = true;
                    leaveCount++;
                    if (customView != null) {
                        exitCustomView();
                    }
                    PlayerControls.pauseVideo(webView);
                    updatePlayIcon(false);
                    return;
                }
                // A new playable URL restarts auto fullscreen.
                if (CarViewPrefs.isYoutubeAutoFullscreenCar(this) && !Preconditions2.isSameUrl(previousUrl, url)) {
                    retryLoad();
                    applyFullscreenSettings();
                    scheduleResumeAttempts();
                }
            }
        }
    }

    @Override
    public void onSummary(String title, String url, long position, long duration) {
        // Ignored in web mode or when detached.
        if (playbackAttached && !webMode) {
            updatePlayIcon(true);
            updateSeekBar(position, duration);
            CarViewMediaCallback callback = mediaCallback;
            if (callback != null) {
                callback.onPositionUpdated(this, title, url, position, duration);
            }
        }
    }

    /** The main page started loading: progress restarts and an earlier error panel goes away. */
    @Override
    public void onPageStarted(String url) {
        // Shows progress and clears the error panel.
        showLoadingState();
    }

    /** A main-frame load of the main page failed: the error panel with its retry button shows. */
    @Override
    public void onMainFrameError() {
        // A failed main frame shows the error panel with its retry button.
        showPlayerLoaded();
    }

    @Override
    public void onPageFinished(String url) {
        // Ignored in web mode, when blocked or when detached.
        if (playbackAttached && !playbackBlocked && !webMode) {
            resetLoadCounters();
            // resumePending stays set unless the page can play now.
            resumePending = true;
            if (Preconditions2.extractVideoId(currentUrl) != null && webView != null) {
                ProgressBar bar = progressBar;
                // Plays immediately when fully loaded and on the followed URL.
                if (bar != null && bar.getProgress() >= 100
                        && Preconditions2.isSameUrl(webView.getUrl(), currentUrl)) {
                    resumePending = false;
                    PlayerControls.playVideo(webView);
                }
            }
        }
    }

    @Override
    public void exitCustomView() {
        if (customView != null) {
            // Records a fullscreen exit unless the watch page was left, and only while paused or
            // in desktop mode.
            if (!leftWatchPage && (!inForeground || !isNotFullscreen())) {
                exitedFullscreen = true;
            }
            // Pending controls and seeking stop, and the generation bumps.
            mainHandler.removeCallbacks(controlsRunnable);
            controlsTouched = false;
            seeking = false;
            customViewGeneration++;
            hideControls();
            View touchLayer = this.customViewTouchLayer;
            // The touch layer is detached before removal.
            if (touchLayer != null) {
                touchLayer.setOnTouchListener(null);
                fullscreenContainer.removeView(this.customViewTouchLayer);
                this.customViewTouchLayer = null;
            }
            // A non-player FrameLayout custom view is emptied before removal.
            if (!customViewIsPlayer) {
                View view = customView;
                if (view instanceof FrameLayout) {
                    ((FrameLayout) view).removeAllViews();
                }
            }
            fullscreenContainer.removeView(customView);
            fullscreenContainer.setVisibility(View.GONE);
            customView = null;
            customViewIsPlayer = false;
            updateControlBarVisibility();
            // The callback is cleared before it is called, so it runs once.
            WebChromeClient.CustomViewCallback callback = this.customViewCallback;
            this.customViewCallback = null;
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            // Web mode re-lays out the controls.
            if (webMode) {
                refreshLayoutState();
            }
        }
    }

    @Override
    public boolean isVoiceSearchAvailable() {
        // Only while alive, with a page, attached and voice enabled.
        if (!destroyed && webView != null && playbackAttached && CarViewPrefs.isVoiceControlEnabled(this)) {
            webView.post(new SwitchRunnable(this, 1));
            return true;
        }
        return false;
    }

    @Override
    public void setActive(boolean allowed) {
        // Stored first; the other branch cleans up only on detach.
        this.playbackAttached = allowed;
        if (allowed) {
            return;
        }
        // Detach drops pending plays and seeks and stops the page.
        playRequested = false;
        pendingVideoUrl = null;
        pendingVideoPosition = 0L;
        resetPlaybackState();
        resetLoadCounters();
        WebView view = webView;
        if (view != null) {
            PlayerControls.stopPlayback(view);
        }
        updatePlayIcon(false);
        updateSeekBar(0L, 0L);
    }

    @Override
    public boolean isVoiceReady() {
        // Voice must be enabled and a controller present.
        if (CarViewPrefs.isVoiceControlEnabled(this) && voiceController != null) {
            webView.post(new SwitchRunnable(this, 0));
            return true;
        }
        return false;
    }

    @Override
    public boolean isVisible() {
        // Visible means resumed.
        return inForeground;
    }

    public void onCommand(String command) {
        // Ignored in web mode.
        if (!webMode) {
            retryLoad();
            PlayerControls.navigateTrack(webView, true, true, command, 650L, 10, false);
            if (!webMode) {
                scheduleResumeAttempts();
            }
        }
    }

    public void onLoadingChanged(boolean loading) {}

    public void onSearchSubmitted(String url) {
        // Search closes, then the URL loads in player mode.
        if (!webMode) {
            closeSearchBox(true);
        }
        if (url != null) {
            currentUrl = url;
        }
        if (!webMode) {
            loadUrlDirect(currentUrl);
        }
    }

    /** The car screen is the primary playback surface. */
    @Override
    public boolean isPrimarySurface() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void next() {
        // Web mode exits first; fullscreen player sessions use the player variant.
        boolean playerView = false;
        if (webMode) {
            this.autoAdvance = false;
            exitWebMode();
        }
        if (customView != null && customViewIsPlayer) {
            playerView = true;
        }
        // Auto fullscreen attempts restart in player mode.
        if (!webMode) {
            retryLoad();
        }
        WebView view = webView;
        if (playerView) {
            // The player variant and the page variant pass different delays and counts to
            // PlayerControls.navigateTrack.
            PlayerControls.navigateTrack(view, true, false, null, 0L, 15, true);
        } else {
            PlayerControls.navigateTrack(view, true, false, null, 600L, 10, false);
        }
        if (!webMode) {
            scheduleResumeAttempts();
        }
    }

    public boolean hasPrevious() {
        return false;
    }

    public Class<?> getCarServiceClass() {
        return CarViewCarService.class;
    }

    @Override
    public void onBackPressed() {
        // playbackController is re-read before each check because a dismiss call may replace or clear it.
        QrSplitLayout layout = this.playbackController;
        // First the floating view, then other layers, and finally the host's default.
        if (layout != null && layout.removeFloatingView(true)) {
            return;
        }
        layout = this.playbackController;
        if (layout != null && layout.onBackPressed()) {
            return;
        }
        layout = this.playbackController;
        if (layout != null && layout.hideOverlay()) {
            return;
        }
        if (customPlayerDelegate != null) {
            removePlayerView();
            return;
        }
        if (activeFallbackView != null) {
            removeActiveOverlay();
            return;
        }
        if (inputListener != null) {
            closeSearchBox(true);
            return;
        }
        if (voiceSearchActive) {
            exitVoiceSearch();
            return;
        }
        if (overlayContainer != null) {
            removeOverlayContainer();
            return;
        }
        View overlay = activeOverlay;
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            hideSearchView();
            return;
        }
        if (customView != null) {
            exitCustomView();
            return;
        }
        if (getActiveWebView() != null && getActiveWebView().canGoBack()) {
            getActiveWebView().goBack();
            return;
        }
        // Web mode exits to the player.
        if (webMode) {
            exitWebMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super, so the first views use it.
        setTheme(com.nghien.carviewapp.duodirect.auto.R.style.Theme_CarView);
        super.onCreate(savedInstanceState);
        AppIntegrityChecker.checkAppName(this);
        Handler handler = MainHandlerHolder.handler;
        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Helpers close before teardown.
        if (mediaHelper != null) mediaHelper.close();
        if (dataStore != null) {
            dataStore.close();
            dataStore = null;
        }
        if (playbackController != null) playbackController.endDrag();
        if (playbackController != null) playbackController.release();
        // Queued tasks are removed, then destroyed is set.
        stopBackgroundTasks();
        destroyed = true;
        closeSearchBox(true);
        removeOverlayContainer();
        if (voiceController != null) {
            voiceController.destroy();
            voiceController = null;
        }
        if (customView != null) exitCustomView();
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.removeCallbacks(hideButtonsRunnable);
        if (bubbleController != null) {
            bubbleController.close();
            bubbleController = null;
        }
        unbindMediaService();
        // Cleared only if it still points here.
        if (activityRef.get() == this) activityRef.clear();
        if (prefs != null) { prefs.unregisterOnSharedPreferenceChangeListener(this); prefs = null; }
        if (settingsPrefs != null) { settingsPrefs.unregisterOnSharedPreferenceChangeListener(this); settingsPrefs = null; }
        if (browserPrefs != null) { browserPrefs.unregisterOnSharedPreferenceChangeListener(this); browserPrefs = null; }
        if (searchController != null) {
            try { searchController.stopSearch(); } catch (RuntimeException ignored) {}
            try { searchController.hideSearchBox(); } catch (RuntimeException ignored) {}
            searchController = null;
        }
        // Each WebView stops loading, drops its hooks and clients, then is destroyed.
        if (webView != null) {
            webView.stopLoading();
            if (mainPageHook != null) {
                mainPageHook.dispose();
                mainPageHook = null;
            }
            webView.setOnTouchListener(null);
            // The page interface is removed under the name it was added with.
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
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is kept for getIntent.
        setIntent(intent);
        // The shared session is bound again for this instance.
        bindSharedSession();
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getData() != null) {
            loadUrl(intent.getData().toString());
            return;
        }
        String query = extractSearchQuery(intent);
        if (query != null) {
            // Loads now if resumed; otherwise it is kept for onResume.
            if (pageReady) {
                loadUrl(query);
            } else {
                pendingUrl = query;
            }
        }
    }

    @Override
    public void onPause() {
        // The helper closes and dragging ends.
        if (mediaHelper != null) mediaHelper.close();
        if (playbackController != null) playbackController.endDrag();
        pageReady = false;
        inForeground = false;
        if (voiceController != null) voiceController.releaseSession();
        // The page enters background mode.
        if (webView != null) PlayerControls.setBackgroundMode(webView, true);
        if (bubbleController != null) bubbleController.setMonitoring(false);
        // Auto fullscreen turns off because the activity is no longer resumed.
        applyFullscreenSettings();
        closeSearchBox(true);
        exitVoiceSearch();
        // Fullscreen exits, with resumePending marking the WebView to resume later.
        if (customView != null) {
            resumePending = true;
            exitCustomView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are set before the early return.
        pageReady = true;
        inForeground = true;
        if (bubbleController != null) bubbleController.setMonitoring(true);
        // Nothing more after destroy or without a WebView.
        if (destroyed || webView == null) return;
        CarViewPrefs.saveMediaEntryLastScreen(this, getPrefsName());
        PlayerControls.setBackgroundMode(webView, false);
        applyFullscreenSettings();
        bindSharedSession();
        // Tracks whether this resume attached playback.
        boolean restoreSession = !playbackAttached;
        CarViewMediaCallback owner = mediaCallback;
        if (owner != null && pageReady) owner.onPlayerReady(this);
        if (restoreSession && playbackAttached) restoreSessionCookies();
        String pending = pendingUrl;
        pendingUrl = null;
        // A pending query resumes the WebView if needed, then loads; resumePending is consumed, so
        // the next block does not run.
        if (pending != null) {
            if (resumePending) webView.onResume();
            resumePending = false;
            loadUrl(pending);
        }
        // Otherwise the WebView resumes and a follow-up is posted.
        if (resumePending) {
            resumePending = false;
            webView.onResume();
            webView.post(new SwitchRunnable(this, 2));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The WebView state is saved into the bundle.
        Preconditions.saveWebViewState(webView, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Settings keys post the matching refresh task.
        if (sharedPrefs == settingsPrefs) {
            if ("car_dpad_mode".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 8));
            } else if ("app_language".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 11));
            } else if ("youtube_auto_fullscreen_car".equals(key) || "fullscreen_recovery_car".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 12));
            } else if ("playback_watchdog_enabled".equals(key) || String.valueOf(key).startsWith("audio_")) {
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
                    || CarViewPrefs.isLeftControlKey(key)) {
                mainHandler.post(new SwitchRunnable(this, 18));
            } else if ("left_menu_scale_percent".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 19));
            } else if ("speed_bubble_source".equals(key)) {
                mainHandler.post(new SwitchRunnable(this, 9));
            }
        } else if (sharedPrefs == browserPrefs) {
            if ("desktop_mode".equals(key)) {
                boolean enabled = sharedPrefs.getBoolean("desktop_mode", false);
                mainHandler.post(new DispatchRunnable5(this, enabled, 0));
            } else if ("last_url".equals(key) && desktopMode && secondaryWebView != null) {
                mainHandler.post(new SwitchRunnable(this, 10));
            }
        } else if (playbackAttached
                && "phone_sync_generation".equals(key)
                && webView != null) {
            ExpiringToken state = BookmarkStore.readSyncState(sharedPrefs);
            webView.post(new DeferredTask2(this, state, 0));
        }
    }

    @Override
    public void loadUrl(String url) {
        // Posted, so it runs after the current message.
        webView.post(new TaskDispatcher(11, this, url));
    }

    @Override
    public void pause() {
        // The ad controller branches on ad playback.
        AdController adCtl = adController;
        if (adCtl != null) {
            if (adPlaybackActive) {
                if (adCtl.enabled) {
                    adCtl.voiceActive = true;
                    adCtl.resumed = false;
                    adCtl.runScript();
                }
            } else {
                autoPaused = false;
                adCtl.notifyResume();
            }
        }
        // Desktop mode stops here; otherwise the page pauses.
        if (desktopMode) return;
        autoPaused = false;
        resetLoadCounters();
        PlayerControls.pauseVideo(webView);
    }

    @Override
    public void resume() {
        // Desktop mode clears the resume flow.
        if (desktopMode) {
            autoPaused = false;
            resetPlaybackState();
        }
        // During ads the page pauses instead.
        if (adPlaybackActive) {
            PlayerControls.pauseVideo(webView);
            return;
        }
        CarViewMediaCallback owner = mediaCallback;
        // The player is reported ready if it is not attached.
        if (!playbackAttached && owner != null) owner.onPlayerReady(this);
        PlayerControls.playVideo(webView);
    }

    @Override
    public void previous() {
        // Desktop mode clears the resume flow.
        if (desktopMode) {
            autoPaused = false;
            resetPlaybackState();
        }
        // In player mode auto fullscreen attempts restart.
        if (!desktopMode) retryLoad();
        PlayerControls.navigateTrack(webView, false, false, null, 600L, 10, false);
        if (!desktopMode) scheduleResumeAttempts();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Rejected if another player view is open, the activity is not resumed and has no window
        // focus, or fullscreen is already up.
        if (customPlayerDelegate != null || customPlayerCallbacks != null) {
            callback.onCustomViewHidden();
            return;
        }
        if (!pageReady && !isWindowFocused()) {
            callback.onCustomViewHidden();
            return;
        }
        PlayerControls.injectScripts(getActiveWebView());
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        fullscreenPending = false;
        // Transitioning applies only in player mode.
        fullscreenTransitioning = !desktopMode;
        if (!desktopMode) {
            // For 2.5 s the page re-plays the video at 150, 600 and 1400 ms if playback was
            // expected.
            PlayerControls.runScript(webView,
                    "window.__carViewFullscreenTransitionUntil=Date.now()+2500;" +
                            "var expected=window.__carViewPlaybackExpected===true;" +
                            "if(expected){[150,600,1400].forEach(function(delay){" +
                            "setTimeout(function(){var v=document.querySelector('video');" +
                            "if(window.__carViewPlaybackExpected===true&&v&&v.paused&&!v.ended){" +
                            "v.play().catch(function(){});}},delay);});}");
        }
        // In desktop mode the custom view is wrapped so its touches are also reported to the activity.
        View presentedView = view;
        // In desktop mode the view is wrapped, so touches also reach handleTouchEvent.
        if (desktopMode) {
            FrameLayout overlay = new FrameLayout(this) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    boolean handled = super.dispatchTouchEvent(event);
                    forwardTouchEvent(CarBrowserActivity.this, event);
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
        // The container shows and holds the view full size.
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The touch blocker applies only to player sessions.
        if (fullscreenTransitioning) setupTouchBlocker();
        qualityButton.setVisibility(desktopMode ? View.GONE : View.VISIBLE);
        if (desktopMode) loadingLabel.setText(AndroidUtil.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.web_home));
        showControls();
        updateControlBarVisibility();
        // The maps bubble is raised above fullscreen.
        if (bubbleController != null && bubbleController.visible && !bubbleController.closed) {
            bubbleController.overlayView.bringToFront();
        }
    }

    public void navigateTo(String url) {
        // The focus script is injected and homeUrl recorded.
        if (mainPageHook != null) mainPageHook.injectFocusScript();
        if (url != null) homeUrl = url;
        if (!desktopMode) hideLoadingIndicators();
        // Savable URLs are stored as last_url while attached.
        if (playbackAttached && Preconditions2.isSavableUrl(url)) {
            getSharedPreferences("carview_browser", MODE_PRIVATE).edit().putString("last_url", url).apply();
        }
        PlayerControls.prepareWebView(webView);
        // D-pad focus tasks are posted at 300 and 1500 ms.
        mainHandler.postDelayed(new SwitchRunnable(this, 8), 300L);
        mainHandler.postDelayed(new SwitchRunnable(this, 8), 1500L);
        // Installs its page script once per document; on later calls it clears the stored timer
        // and runs once again.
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
        // Player scripts, fullscreen settings and fit are applied to every page.
        PlayerControls.injectScripts(webView);
        applyFullscreenSettings();
        KeyUtils.setVideoFit(webView, displayMode);
        webView.postDelayed(new DelayedWebViewTask(this, webView, 1), 1000L);
        webView.postDelayed(new DelayedPageTask(this, 0), 800L);
        // Desktop mode pauses and stops here.
        if (desktopMode) {
            PlayerControls.pauseVideo(webView);
            return;
        }
        // The restore sources are tried in order: loadVideo's seek, then the phone sync load, then
        // the saved position, then the live service position.
        if (resumePendingPlayback(url)) return;
        clearRestoredVideo();
        if (tryLoadPendingUrl(url)) return;

        int requestId = activeRequestId;
        WebView target = webView;
        if (playbackAttached && pendingPlaybackStart && Preconditions2.extractVideoId(url) != null) {
            pendingPlaybackStart = false;
            // The saved position is restored 500 ms later.
            long lastPosition = getSharedPreferences("carview_browser", MODE_PRIVATE).getLong(LAST_PROJECTED_POSITION_KEY, 0L);
            webView.postDelayed(new RestorePositionTask(this, requestId, target, url, lastPosition, 0), 500L);
            return;
        }
        long currentPosition = -1L;
        CarViewMediaCallback owner = mediaCallback;
        if (owner != null && !owner.destroyed) {
            CarViewMediaService service = owner.service;
            // The service's position is used only if it plays the same URL.
            if (service.playbackActive && url != null && url.equals(service.url)) {
                currentPosition = service.savedPosition;
            }
        }
        // The live position is restored 400 ms later, when known.
        if (playbackAttached && currentPosition >= 0L) {
            webView.postDelayed(new RestorePositionTask(this, requestId, target, url, currentPosition, 1), 400L);
        }
    }

    public String getPrefsName() {
        return "carview";
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress applies only to the active view.
        if (view == getActiveWebView()) updateProgress(progress);
    }

    @Override
    public void seekTo(long positionMs) {
        // Seeks the page video to the position in ms.
        PlayerControls.seekVideo(webView, positionMs);
    }

    public void onPlaybackEnded() {
        // In player mode the launcher closes and the error panel shows.
        if (desktopMode) return;
        removePlayerView();
        showPlayerLoaded();
    }
}
