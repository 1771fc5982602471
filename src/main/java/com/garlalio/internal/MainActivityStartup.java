/*
 * Builds MainActivity's browser screen in one deferred pass. Mode 0 inflates the layout, wraps it,
 * binds views into activity fields, configures the WebView, wires the listeners and loads the
 * first page. Any other mode only posts a mode-0 copy through runOnMainThread with the same saved
 * state. The activity is the shared state: this class writes its view, preference and container
 * fields for later handlers to use. Order matters because views are looked up only after
 * setContentView, and the WebView is configured before the first URL is loaded.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlalio.youtube.CarViewPaneActivity;
import com.garlalio.youtube.FollowingDistanceBubble;
import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.QrSplitLayout;
import com.nghien.carviewapp.duodirect.auto.R;

public final class MainActivityStartup implements Runnable {
    /**
     * 0 runs the full setup; any other value re-posts this work as mode 0 via runOnMainThread.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Instance state handed to the WebView restore; null means a fresh start, and a URL is then
     * chosen from the intent or preferences.
     */
    public final Bundle savedState;

    public MainActivityStartup(MainActivity activity, Bundle savedState, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        Bundle savedState = this.savedState;
        switch (mode) {
            case 0: {
                int zeroFlag = MainActivity.ZERO_FLAG;
                MainActivity mainActivity = this.activity;
                // A non-null youtubeWebView means setup already ran, so a second run returns at
                // once; a finishing or destroyed activity is skipped so no views are built for it.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed() || mainActivity.youtubeWebView != null) {
                    return;
                }
                View viewInflate = mainActivity.getLayoutInflater().inflate(R.layout.activity_main, null);
                boolean isPane = mainActivity instanceof CarViewPaneActivity;
                // Pane activities and box mode keep the bare inflated layout. Otherwise the layout
                // is wrapped in a dashboard with two quick-launch tiles, and that dashboard is
                // also stored as deviceConfig.
                if (!isPane && !mainActivity.isBoxModeActive()) {
                    DashboardView dashboardView = new DashboardView(mainActivity, mainActivity, "carview_launcher_dashboard", viewInflate,
                    new TaggedRunnable(R.drawable.ic_launcher_quick_apps, R.string.web_apps, new MainActions(mainActivity, 3)),
                    new TaggedRunnable(R.drawable.ic_web_app_youtube_maps, R.string.web_app_youtube_maps, new MainActions(mainActivity, 4)));
                    mainActivity.deviceConfig = dashboardView;
                    viewInflate = dashboardView;
                }
                // The split layout becomes the content root, so the findViewById calls below
                // search inside it; run before setContentView they would return null.
                QrSplitLayout qrSplitLayout = new QrSplitLayout(mainActivity, mainActivity, viewInflate);
                mainActivity.mainContainer = qrSplitLayout;
                mainActivity.setContentView(qrSplitLayout);
                QrSplitLayout qrSplitLayout2 = mainActivity.mainContainer;
                qrSplitLayout2.restoreAction = new MainActions(mainActivity, 16);
                qrSplitLayout2.updatePlayer();
                Preconditions2.applyWindowInsets(mainActivity.mainContainer);
                TextView textView = (TextView) mainActivity.findViewById(R.id.brand_subtitle);
                textView.setText(mainActivity.getString(R.string.app_version, "1.0.0"));
                // These activity fields are dereferenced later in this same method (settings,
                // listeners, restoreState), so they must be bound first.
                mainActivity.youtubeWebView = (WebView) mainActivity.findViewById(R.id.web_view);
                mainActivity.addressField = (EditText) mainActivity.findViewById(R.id.address);
                mainActivity.loadingBar = (ProgressBar) mainActivity.findViewById(R.id.progress);
                mainActivity.loadingLabel = (TextView) mainActivity.findViewById(R.id.loading_label);
                mainActivity.statusPanel = (LinearLayout) mainActivity.findViewById(R.id.error_panel);
                mainActivity.contentPanel = (LinearLayout) mainActivity.findViewById(R.id.browser_chrome);
                mainActivity.playerPanel = mainActivity.findViewById(R.id.top_chrome);
                mainActivity.customViewContainer = (FrameLayout) mainActivity.findViewById(R.id.fullscreen_container);
                mainActivity.backButton = (ImageButton) mainActivity.findViewById(R.id.back_button);
                mainActivity.forwardButton = (ImageButton) mainActivity.findViewById(R.id.forward_button);
                mainActivity.homeButton = (ImageButton) mainActivity.findViewById(R.id.home_button);
                mainActivity.mainActionButton = (ImageButton) mainActivity.findViewById(R.id.browser_button);
                FollowingDistanceBubble.createAndAttach((FrameLayout) mainActivity.findViewById(R.id.main_root), true);
                mainActivity.browserPrefs = mainActivity.getSharedPreferences("carview_web_browser", Context.MODE_PRIVATE);
                // JavaScript and DOM storage are enabled, media may autoplay without a user
                // gesture, and zoom works by gesture with the on-screen controls hidden. Mode 1 is
                // WebSettings.MIXED_CONTENT_NEVER_ALLOW, so HTTP subresources on HTTPS pages are
                // blocked.
                WebSettings settings = mainActivity.youtubeWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setMediaPlaybackRequiresUserGesture(false);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setMixedContentMode(1);
                settings.setSafeBrowsingEnabled(true);
                // Cookies, including third-party ones for this WebView, are accepted before
                // BrowserHelper applies its own cookie preference.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(mainActivity.youtubeWebView, true);
                BrowserHelper.setYoutubeCookiePref(mainActivity);
                // -16777216 is 0xFF000000, opaque black, which shows wherever the page draws
                // nothing.
                mainActivity.youtubeWebView.setBackgroundColor(-16777216);
                // Page scripts can call PlayerControls' exposed methods through the global object
                // named CarViewPlayback.
                mainActivity.youtubeWebView.addJavascriptInterface(new PlayerControls(mainActivity, mainActivity.youtubeWebView.getContext()), "CarViewPlayback");
                mainActivity.youtubeWebView.setWebViewClient(new ForwardingWebClient(mainActivity));
                mainActivity.youtubeWebView.setWebChromeClient(new CarViewChromeClient(mainActivity, new ChromeClientCallback(mainActivity, 0)));
                WebView.setWebContentsDebuggingEnabled(false);
                // Posted to the panel's queue instead of run now; the layout-change listener added
                // next then handles later size changes.
                mainActivity.playerPanel.post(new MainActions(mainActivity, 10));
                mainActivity.playerPanel.addOnLayoutChangeListener(new MainLayoutListener(mainActivity, 1));
                mainActivity.youtubeWebView.setOnScrollChangeListener(new MainScrollListener(mainActivity));
                mainActivity.youtubeWebView.setOnTouchListener(new TouchDispatcher(mainActivity, 1));
                Button goButton = (Button) mainActivity.findViewById(R.id.go_button);
                Button retryButton = (Button) mainActivity.findViewById(R.id.retry_button);
                ImageButton refreshButton = (ImageButton) mainActivity.findViewById(R.id.refresh_button);
                ImageButton settingsButton = (ImageButton) mainActivity.findViewById(R.id.settings_button);
                // The integer passed to each NavButtonClickListener selects its action; across
                // these calls each number from 0 to 12 is used exactly once.
                goButton.setOnClickListener(new NavButtonClickListener(mainActivity, 0));
                mainActivity.addressField.setOnEditorActionListener(new EditorActionHandler(mainActivity, 2));
                mainActivity.addressField.setOnFocusChangeListener(new MainFocusListener(mainActivity));
                mainActivity.addressField.setOnClickListener(new NavButtonClickListener(mainActivity, 6));
                mainActivity.backButton.setOnClickListener(new NavButtonClickListener(mainActivity, 7));
                mainActivity.forwardButton.setOnClickListener(new NavButtonClickListener(mainActivity, 8));
                mainActivity.homeButton.setOnClickListener(new NavButtonClickListener(mainActivity, 9));
                refreshButton.setOnClickListener(new NavButtonClickListener(mainActivity, 10));
                mainActivity.mainActionButton.setOnClickListener(new NavButtonClickListener(mainActivity, 11));
                settingsButton.setOnClickListener(new NavButtonClickListener(mainActivity, 12));
                mainActivity.findViewById(R.id.compact_search_button).setOnClickListener(new NavButtonClickListener(mainActivity, 1));
                mainActivity.findViewById(R.id.bookmarks_button).setOnClickListener(new NavButtonClickListener(mainActivity, 2));
                mainActivity.findViewById(R.id.web_apps_button).setOnClickListener(new NavButtonClickListener(mainActivity, 3));
                mainActivity.findViewById(R.id.voice_search_button).setOnClickListener(new NavButtonClickListener(mainActivity, 4));
                retryButton.setOnClickListener(new NavButtonClickListener(mainActivity, 5));
                mainActivity.updateNavigationButtons();
                mainActivity.findViewById(R.id.main_root).addOnLayoutChangeListener(new MainLayoutListener(mainActivity, 0));
                MainActions mirrorUpdateAction = mainActivity.mirrorRunnable;
                // The activity's mirror runnable joins LauncherMirrorService's static
                // pendingRunnables list each time setup completes, and nothing here removes it.
                LauncherMirrorService.pendingRunnables.add(mirrorUpdateAction);
                mainActivity.updateLayoutForDisplay();
                // The activity itself listens to both the browser and the app preference files;
                // appPrefs is assigned in the same statement that registers it.
                mainActivity.browserPrefs.registerOnSharedPreferenceChangeListener(mainActivity);
                (mainActivity.appPrefs = CarViewPrefs.getCarviewPreferences(mainActivity)).registerOnSharedPreferenceChangeListener(mainActivity);
                mainActivity.attachMediaSession();
                // Notification permission is requested only on API 33 and later, outside pane
                // activities, and only while it is not yet granted (PERMISSION_GRANTED is 0).
                if (!isPane && Build.VERSION.SDK_INT >= 33 && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
                }
                // Back navigation through OnBackInvokedDispatcher is registered only on API 33 and
                // later; on older versions this code registers nothing.
                if (Build.VERSION.SDK_INT >= 33) {
                    BackInvokedHelper.register(mainActivity.getOnBackInvokedDispatcher(), new BackInvokeCallback(mainActivity, 1));
                }
                // restoreState returns null when nothing could be restored, so both a missing
                // bundle and an unusable one fall through to picking a start URL.
                if (savedState == null || mainActivity.youtubeWebView.restoreState(savedState) == null) {
                    Intent intent = mainActivity.getIntent();
                    String url;
                    // Priority order: the data URI of a VIEW intent, then a search query taken
                    // from the intent, then the saved last_url, which defaults to the mobile
                    // YouTube home page.
                    if (intent != null && "android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() != null) {
                        url = Preconditions2.toUrl(intent.getData().toString());
                    } else {
                        String searchQuery = MainActivity.extractSearchQuery(intent);
                        if (searchQuery != null) {
                            url = Preconditions2.toUrl(searchQuery);
                        } else {
                            url = mainActivity.getSharedPreferences("carview_browser", Context.MODE_PRIVATE).getString("last_url", "https://m.youtube.com/");
                        }
                    }
                    // The flag is true only when the activity is on an external display or the
                    // intent carries carview_voice_search_autoplay, the intent has a search query,
                    // and the voice auto-play preference is on. For example, a query on an
                    // external display with that preference off loads with false.
                    mainActivity.loadYoutubeUrl(url, (mainActivity.onExternalDisplay || mainActivity.getIntent().getBooleanExtra("carview_voice_search_autoplay", false)) && MainActivity.extractSearchQuery(mainActivity.getIntent()) != null && CarViewPrefs.isVoiceAutoPlayFirstResult(mainActivity));
                }
                // These run whether the page came from saved state or a fresh load.
                mainActivity.handleVoiceIntent(mainActivity.getIntent());
                mainActivity.maybeStartVoiceRequest();
                break;
            }
            default: {
                int zeroFlag = MainActivity.ZERO_FLAG;
                MainActivity mainActivity2 = this.activity;
                // Re-enters this class in mode 0 on the main thread, carrying the same saved
                // state.
                mainActivity2.runOnMainThread(new MainActivityStartup(mainActivity2, savedState, 0));
                break;
            }
        }
    }
}
