/*
 * Hosts a Google Maps page in a WebView inside a car-screen panel, with a top bar of controls, a
 * status line, a thin progress bar, an error overlay, a banner and a nearby button over the map.
 * setActive drives the lifecycle: on activation it registers the share listener, resumes the
 * WebView and loads either a newly shared URL or the last saved one; on deactivation it stops
 * location following, guidance, geolocation prompts, synthetic touches and the search overlay.
 * Most page work runs through evaluateJavascript with callback objects that receive snapshots of
 * counters such as dismissCounter, loadCounter, requestCounter, hookCounter, searchCounter and
 * guidanceId. Incrementing a counter means any earlier snapshot of it no longer matches the
 * current value. Nearly every entry point first checks the destroyed and attached flags.
 */
package com.garlalio.youtube;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.internal.ActionTask;
import com.garlalio.internal.ActivityCallback;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.ButtonClickListener3;
import com.garlalio.internal.CallbackDispatcher;
import com.garlalio.internal.CarViewHelpers3;
import com.garlalio.internal.ChromeClient;
import com.garlalio.internal.ClickActionListener;
import com.garlalio.internal.ViewClickListener;
import com.garlalio.internal.CollapseCallback;
import com.garlalio.internal.DismissHandler;
import com.garlalio.internal.DispatchRunnable3;
import com.garlalio.internal.EditableListenerWrapper;
import com.garlalio.internal.EncryptedStrings;
import com.garlalio.internal.ForwardingWebClient;
import com.garlalio.internal.FutureHolder;
import com.garlalio.internal.PageInputBridge;
import com.garlalio.internal.JsCallbackConsumer;
import com.garlalio.internal.ListenerRegistry;
import com.garlalio.internal.LocationUpdateHandler;
import com.garlalio.internal.MapsUrls;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.BrowserHelper;
import com.garlalio.internal.OnFailCallback;
import com.garlalio.internal.PanelStateCallback;
import com.garlalio.internal.PaymentQrStorage;
import com.garlalio.internal.PrefsChangeRouter;
import com.garlalio.internal.ScriptResultCallback;
import com.garlalio.internal.ScriptResultCallback2;
import com.garlalio.internal.SearchOverlayView;
import com.garlalio.internal.ShareState;
import com.garlalio.internal.WebViewFeatureCache;
import com.garlalio.internal.WebViewTouchListener;
import com.garlalio.internal.YoutubeActionTask2;
import com.nghien.carviewapp.duodirect.auto.R;

import java.net.URI;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class MapsPanelView extends FrameLayout {
    public static final String MAPS_ORIGIN = EncryptedStrings.encryptedF;
    public static final String DEFAULT_URL = EncryptedStrings.encryptedH;
    /**
     * Preference keys for a shared map link: the URL and its revision are read here, and the
     * applied key records the last revision this panel loaded, so restoreSharedLocation can skip
     * one it has already shown.
     */
    private static final String SHARED_URL_PREF = "maps_shared_url";
    private static final String SHARED_REVISION_PREF = "maps_shared_revision";
    private static final String SHARED_APPLIED_PREF = "maps_shared_applied";
    /**
     * Application context used for preferences, localized strings, permission checks and services;
     * the views themselves are built with the launch context passed to super.
     */
    public final Context context;
    public final SharedPreferences prefs;
    public final TextView titleView;
    public final WebView webView;
    public final FrameLayout webContainer;
    public final LinearLayout topBar;
    public final LinearLayout topRow;
    public final LinearLayout bottomRow;
    public final TextView statusText;
    public final Button guidanceButton;
    public final TextView banner;
    public final TextView errorView;
    public final ImageButton locateButton;
    public final ImageButton enlargeButton;
    public final ImageButton panelToggle;
    public final ProgressBar progressBar;
    /**
     * When non-null, onMeasure hides the title between 368 and 416 dp of width and shrinks the
     * top-row icon buttons below 416 dp.
     */
    public DispatchRunnable3 enlargeCallback;
    public PageInputBridge guidance;
    public LinearLayout geoPromptView;
    public ScrollView scrollOverlay;
    /**
     * Pending WebView geolocation request and its origin; dismissGeoPrompt answers it and clears
     * both fields.
     */
    public GeolocationPermissions.Callback geoCallback;
    public String geoOrigin;
    /**
     * Set only when the document-start-script feature is supported, otherwise it stays null.
     */
    public FutureHolder webMessageBridge;
    /**
     * Revision of the last shared link loaded, seeded from preferences so a revision applied in an
     * earlier session is not loaded again.
     */
    public String sharedRevision;
    public EditableListenerWrapper searchHost;
    /**
     * Cleanup task for the search overlay opened by showSearchResult; dismissPendingHook runs it.
     */
    public ActionTask pendingHook;
    public boolean attached;
    public boolean destroyed;
    public boolean locating;
    public boolean locationListening;
    public boolean loadingUrl;
    public boolean scriptPending;
    public boolean geoPending;
    public boolean navigating;
    public boolean userLocationChanged;
    /**
     * Starts at -2 so the constructor's updatePanelState(-1) differs from the stored value and
     * applies the disabled, dimmed styling instead of returning early.
     */
    public int panelState = -2;
    public int loadCounter;

    public int locationCounter, requestCounter, dismissCounter, hookCounter, searchCounter, locationAttempts;
    public boolean touching;
    /**
     * Age limit for reusing the shared listener's cached fix; enableLocation converts it to
     * nanoseconds, giving 5,000,000,000 ns.
     */
    private static final long LOCATION_FRESH_MS = 5000L;

    public long lastLocationTime;
    public Location lastLocation;
    public Location pendingLocation;
    /**
     * Added to ShareState's listener set only while the panel is active, and removed again on
     * deactivation.
     */
    public final ActivityCallback shareListener =  new ActivityCallback(this, 13);

    public boolean touchActive;

    /**
     * Rounds to the nearest pixel: at density 2.0, dp(44) is 88 px; at density 1.5, dp(1) is 1.5,
     * which rounds to 2 px.
     */
    public final int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    /**
     * Builds a vertical root of topBar, statusText, progressBar and webContainer; webContainer
     * gets weight 1 and therefore all remaining height. onSwap and onClose are wired to bar
     * buttons, and appContext supplies preferences and strings.
     */
    public MapsPanelView(Context launchContext, Context appContext, DispatchRunnable3 onSwap, DispatchRunnable3 onClose) {
        super(launchContext);
        context = appContext;


        ExecutorService executor = PaymentQrStorage.executor;
        prefs = appContext.getSharedPreferences("carview_qr", Context.MODE_PRIVATE);
        // Reading the applied revision here lets setActive's restoreSharedLocation ignore a link
        // that was already opened before this view existed.
        sharedRevision = prefs.getString(SHARED_APPLIED_PREF, "");

        LinearLayout root = new LinearLayout(launchContext);
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        topBar = new LinearLayout(launchContext);

        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topRow = new LinearLayout(launchContext);
        topRow.setGravity(Gravity.CENTER_VERTICAL);
        topRow.setPadding(dp(2), 0, dp(2), 0);
        topRow.addView(createIconButton(R.drawable.ic_back, R.string.back,
                new YoutubeActionTask2(this, 2)),
                new LinearLayout.LayoutParams(dp(44), dp(48)));
        titleView = new TextView(launchContext);
        titleView.setText("Maps");
        titleView.setTextColor(launchContext.getColor(R.color.cv_text));
        titleView.setTextSize(14);
        titleView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(false);
        topRow.addView(titleView,
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        enlargeButton = createIconButton(R.drawable.ic_maps_enlarge, R.string.maps_enlarge,
                new YoutubeActionTask2(this, 3));
        enlargeButton.setVisibility(GONE);
        topRow.addView(enlargeButton,
                new LinearLayout.LayoutParams(dp(44), dp(40)));
        panelToggle = createIconButton(R.drawable.ic_maps_toggle_panel, R.string.maps_toggle_panel,
                new YoutubeActionTask2(this, 4));
        panelToggle.setTag(R.string.maps_toggle_panel);
        // Before the page reports any panel state, the toggle is disabled and shown at 0.45 alpha.
        updatePanelState(-1);
        topRow.addView(panelToggle,
                new LinearLayout.LayoutParams(dp(44), dp(40)));
        // In the horizontal layout topRow takes the leftover width through weight 1, beside the
        // fixed 236 dp bottomRow; onMeasure changes these params when the bar stacks.
        topBar.addView(topRow, new LinearLayout.LayoutParams(0, dp(48), 1f));

        bottomRow = new LinearLayout(launchContext);
        bottomRow.setGravity(Gravity.CENTER_VERTICAL);
        bottomRow.setPadding(dp(1), 0, dp(1), 0);
        locateButton = createIconButton(R.drawable.ic_maps_follow, R.string.maps_current_location,
                new YoutubeActionTask2(this, 7));
        locateButton.setTag(R.string.maps_current_location);
        // addBarButton sets a new click listener on the button, replacing the one createIconButton
        // attached.
        addBarButton(locateButton, new YoutubeActionTask2(this, 7));

        guidanceButton = new Button(launchContext);
        guidanceButton.setAllCaps(false);
        guidanceButton.setText(AndroidUtil.getLocalizedString(appContext, R.string.maps_guidance_button));
        guidanceButton.setContentDescription(AndroidUtil.getLocalizedString(appContext, R.string.maps_guidance_start));
        guidanceButton.setTooltipText(AndroidUtil.getLocalizedString(appContext, R.string.maps_guidance_start));
        guidanceButton.setTextColor(launchContext.getColor(R.color.cv_background));
        guidanceButton.setTextSize(14);
        guidanceButton.setTypeface(null, android.graphics.Typeface.BOLD);
        guidanceButton.setGravity(Gravity.CENTER);
        guidanceButton.setMaxLines(1);
        guidanceButton.setEllipsize(TextUtils.TruncateAt.END);
        guidanceButton.setHorizontallyScrolling(false);
        guidanceButton.setPadding(dp(6), 0, dp(6), 0);
        guidanceButton.setBackground(rippleBackground(launchContext.getColor(R.color.cv_primary), Color.TRANSPARENT));
        guidanceButton.setFocusable(true);
        guidanceButton.setOnClickListener(new ViewClickListener(this, 2));
        // Fixed at 100 dp wide, so the weighted icon buttons share what is left of the row.
        bottomRow.addView(guidanceButton, new LinearLayout.LayoutParams(dp(100), dp(40)));

        addBarButton(createIconButton(R.drawable.ic_qr_swap, R.string.maps_swap, onSwap), onSwap);
        ImageButton closeMaps = createIconButton(R.drawable.ic_bookmarks_close,
                R.string.maps_close, onClose);
        // The close icon gets its own light red tint in place of the muted tint from
        // createIconButton.
        closeMaps.setImageTintList(android.content.res.ColorStateList.valueOf(0xFFFFB8B8));
        addBarButton(closeMaps, onClose);
        topBar.addView(bottomRow, new LinearLayout.LayoutParams(dp(236), dp(48)));

        root.addView(topBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        // The banner is not added to root; it goes into webContainer further down, centred over
        // the top of the map.
        banner = new TextView(launchContext);
        banner.setTextSize(12);
        banner.setTextColor(launchContext.getColor(R.color.cv_primary));
        banner.setPadding(dp(10), dp(5), dp(10), dp(5));
        banner.setMaxLines(2);
        banner.setEllipsize(TextUtils.TruncateAt.END);
        banner.setBackground(rippleBackground(0xF00B1C2C, 0xFF285755));
        banner.setVisibility(GONE);
        statusText = new TextView(launchContext);
        statusText.setTextSize(12);
        statusText.setTextColor(launchContext.getColor(R.color.cv_text_muted));
        statusText.setPadding(dp(8), dp(5), dp(8), dp(5));
        statusText.setVisibility(GONE);
        // showUnlockHint later replaces this click listener.
        statusText.setOnClickListener(new ClickActionListener(appContext, 4));
        root.addView(statusText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        progressBar = new ProgressBar(launchContext, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
        webContainer = new FrameLayout(launchContext);

        // Height 0 with weight 1 gives the map every pixel the bar, status line and 2 dp progress
        // bar leave free.
        root.addView(webContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        webView = new WebView(launchContext);
        BrowserHelper.configureWebView(webView, 2);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = webView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        // With geolocation enabled, page location requests reach the chrome client as permission
        // prompts, which end up in geoCallback and geoOrigin.
        settings.setGeolocationEnabled(true);
        // The user agent becomes whatever BrowserHelper derives from the WebView's default string.
        settings.setUserAgentString(BrowserHelper.spoofDesktopUserAgent(settings.getUserAgentString()));
        settings.setUseWideViewPort(true);
        // The document-start script is registered only when the WebView supports it, and only for
        // the two listed Google origins.
        if (CarViewHelpers3.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            webMessageBridge = WebViewFeatureCache.addDocumentStartScript(webView, MAPS_ORIGIN,
                    Set.of("https://www.google.com", "https://maps.google.com"));
        }
        // Children of webContainer stack in insertion order, so errorView, banner and the nearby
        // button draw above the WebView.
        webContainer.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setOnTouchListener(new WebViewTouchListener(this));

        errorView = new TextView(launchContext);
        errorView.setTextColor(launchContext.getColor(R.color.cv_text));
        errorView.setBackgroundColor(launchContext.getColor(R.color.cv_background));
        errorView.setTextSize(15);
        errorView.setGravity(Gravity.CENTER);
        errorView.setPadding(dp(16), dp(16), dp(16), dp(16));
        errorView.setText(AndroidUtil.getLocalizedString(context, R.string.maps_load_failed));
        errorView.setOnClickListener(new ViewClickListener(this, 3));
        errorView.setVisibility(GONE);
        webContainer.addView(errorView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        bannerParams.setMargins(dp(8), dp(8), dp(8), dp(8));
        webContainer.addView(banner, bannerParams);

        ImageButton nearby = createIconButton(R.drawable.ic_maps_nearby, R.string.maps_nearby, new YoutubeActionTask2(this, 8));
        nearby.setBackground(rippleBackground(0xF00B1C2C, 0xFF285755));
        FrameLayout.LayoutParams nearbyParams = new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.BOTTOM | Gravity.START);
        nearbyParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        webContainer.addView(nearby, nearbyParams);

        webView.setWebViewClient(new ForwardingWebClient(this, 3));
        webView.setWebChromeClient(new ChromeClient(this, appContext));
        // SharedPreferences keeps only weak references to its listeners; holding prefsListener in
        // a final field keeps it registered for as long as this view lives.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Icons are tinted from the launch context's resources, while tooltip and description strings
     * are localized through the application context.
     */
    public final ImageButton createIconButton(int iconRes, int descriptionRes, Runnable onClick) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconRes);
        button.setImageTintList(android.content.res.ColorStateList.valueOf(getContext().getColor(R.color.cv_text_muted)));
        button.setBackground(rippleBackground(Color.TRANSPARENT, Color.TRANSPARENT));
        button.setTooltipText(AndroidUtil.getLocalizedString(context, descriptionRes));
        button.setContentDescription(AndroidUtil.getLocalizedString(context, descriptionRes));
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setOnClickListener(new ButtonClickListener3(16, onClick));
        return button;
    }

    /**
     * Width 0 with weight 1 makes every bar button an equal share of the space left beside the
     * guidance button.
     */
    public final void addBarButton(ImageButton button, Runnable onLongClick) {
        button.setOnClickListener(new ButtonClickListener3(15, onLongClick));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1f);
        bottomRow.addView(button, params);
    }

    /**
     * Rounded 12 dp fill with a 1 dp stroke added only for a non-transparent stroke colour; the
     * ripple colour has alpha 0x33, so the press effect is translucent.
     */
    public final RippleDrawable rippleBackground(int fillColor, int strokeColor) {
        GradientDrawable content = MathUtil.createSolidDrawable(fillColor);
        content.setCornerRadius(dp(12));
        if (strokeColor != Color.TRANSPARENT) {
            content.setStroke(dp(1), strokeColor);
        }
        return new RippleDrawable(android.content.res.ColorStateList.valueOf(0x3338E8C6), content, null);
    }

    /**
     * Changes layout params before super.onMeasure so the current pass already uses them. Below
     * 368 dp the bar stacks: topRow 44 dp full width over bottomRow 40 dp, total 84 dp. Otherwise
     * it is a single 48 dp row. Example at density 2 with 760 px: dp(368) is 736, so no stacking;
     * dp(416) is 832, so with enlargeCallback set the title hides and buttons narrow.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final boolean stack = width < dp(368);
        titleView.setVisibility(enlargeCallback != null && !stack && width < dp(416) ? GONE : VISIBLE);
        topBar.setOrientation(stack ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topRow.getLayoutParams();
        topParams.width = stack ? LayoutParams.MATCH_PARENT : 0;
        topParams.height = dp(stack ? 44 : 48);
        topParams.weight = stack ? 0 : 1;
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomRow.getLayoutParams();
        bottomParams.width = stack ? LayoutParams.MATCH_PARENT : dp(236);
        bottomParams.height = dp(stack ? 40 : 48);
        topBar.getLayoutParams().height = dp(stack ? 84 : 48);
        for (int i = 0; i < topRow.getChildCount(); i++) {
            View child = topRow.getChildAt(i);
            if (!(child instanceof ImageButton)) continue;
            // The buttons are narrow below 356 dp, or below 416 dp when enlargeCallback is set.
            // Narrow buttons are 40 dp wide with 10 dp padding instead of 44 and 12. Every top-row
            // button is 40 dp high either way.
            final boolean narrow = width < dp(356) || (enlargeCallback != null && width < dp(416));
            final int size = dp(narrow ? 40 : 44);
            final int padding = dp(narrow ? 10 : 12);
            if (child.getLayoutParams().width != size) child.getLayoutParams().width = size;
            child.getLayoutParams().height = dp(40);
            child.setPadding(padding, padding, padding, padding);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Does nothing once destroyed or when the requested state equals the current one, so repeated
     * calls are harmless.
     */
    public final void setActive(boolean active) {
        ActivityCallback listener = shareListener;
        if (destroyed || attached == active) return;
        attached = active;
        if (active) {
            ShareState.holder.listeners.add(listener);
            // Delivers the current share value at once, so the listener does not wait for the next
            // change.
            listener.accept(ShareState.holder.value);
            webView.onResume();
            // A newly shared link wins; otherwise the saved URL loads only if no load is already
            // marked in progress. A saved URL that fails isGoogleHttpsUrl falls back to
            // DEFAULT_URL.
            if (!restoreSharedLocation() && !loadingUrl) {
                loadingUrl = true;
                String saved = prefs.getString("maps_last_url", DEFAULT_URL);
                loadUrlSafe(isGoogleHttpsUrl(saved) ? saved : DEFAULT_URL);
            }
            updateLocationScript(false);
        } else {
            removeScrollOverlay();
            ShareState.holder.listeners.remove(listener);
            resetGuidance();
            // Advances the id, so the id captured by any in-flight updateLocationScript call no
            // longer matches.
            requestCounter++;
            removeCallbacks(collapseRunnable);
            cancelGuidance();
            lastLocation = null;
            if (locationListening) {
                locationListening = false;
                Context locationContext = context;
                LocationUpdateHandler handler = locationListener;
                // The follow listener set is shared across panels; the follow service is stopped
                // only when this removal leaves it empty, so other followers keep their updates.
                HashSet<LocationUpdateHandler> activeListeners = FollowLocationListener.listeners;
                activeListeners.remove(handler);
                if (activeListeners.isEmpty()) {
                    locationContext.getApplicationContext().stopService(
                            new Intent(locationContext, MapsFollowService.class));
                }
            }
            // Sends ACTION_CANCEL for any synthetic gesture still held down, then the geolocation
            // prompt is denied and the overlays are cleared before the WebView pauses.
            endTouch();
            dismissGeoPrompt(false);
            resetSearchOverlay();
            webView.onPause();
        }
    }

    /**
     * Grants a pending prompt only when one exists, its origin passes isMapsUrl and the app holds
     * fine or coarse location; otherwise the prompt is denied. rememberLocationGrant must run
     * first, because dismissGeoPrompt clears the fields it reads.
     */
    public final void refreshLocation() {
        if (geoCallback == null || !isMapsUrl(geoOrigin) || !hasLocationPermission(context)) {
            dismissGeoPrompt(false);
            return;
        }
        rememberLocationGrant();
        dismissGeoPrompt(true);
    }

    public static boolean isGoogleHttpsUrl(String url) {
        return MapsLinks.isGoogleHttpsUrl(url);
    }

    public static boolean isMapsUrl(String url) {
        return MapsLinks.isMapsUrl(url);
    }

    /**
     * Rewrites only Maps URLs whose path is exactly /maps or starts with /maps/. Existing force
     * parameters are dropped, other names keep their first-occurrence order and repeated values,
     * and force=canvas is appended last. For example, /maps?force=lite&q=a becomes
     * /maps?q=a&force=canvas. Running it twice gives the same result.
     */
    public static String withCanvasForce(String url) {
        if (!isMapsUrl(url)) return url;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || !(path.equals("/maps") || path.startsWith("/maps/"))) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("force".equals(name)) continue;
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.appendQueryParameter("force", "canvas").build().toString();
    }

    /**
     * Either fine or coarse permission is enough.
     */
    public static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The host is lowercased with Locale.ROOT, so the key does not vary with the device language;
     * callers in this class pass only origins that passed isMapsUrl.
     */
    public static String locationAllowedKey(String origin) {
        return "maps_location_allowed_" + Uri.parse(origin).getHost().toLowerCase(Locale.ROOT);
    }

    /**
     * Fields are cleared before the callback runs, so a re-entrant call finds nothing pending and
     * the callback is answered once. The false retain flag keeps the WebView from remembering the
     * decision.
     */
    public final void dismissGeoPrompt(boolean allow) {
        GeolocationPermissions.Callback callback = geoCallback;
        String origin = geoOrigin;
        geoCallback = null;
        geoOrigin = null;
        geoPending = false;
        if (geoPromptView != null) {
            webContainer.removeView(geoPromptView);
            geoPromptView = null;
        }
        if (callback != null) callback.invoke(origin, allow, false);
    }

    /**
     * Persists the grant under the origin's host key and drops that key from allowedKeys.
     */
    public final void rememberLocationGrant() {
        if (geoCallback == null || !isMapsUrl(geoOrigin)) return;
        String allowedKey = locationAllowedKey(geoOrigin);
        MathUtil.putBooleanPref(prefs, allowedKey, true);
        allowedKeys.remove(allowedKey);
    }

    /**
     * Passing true forces ACTION_CANCEL rather than ACTION_UP for any held gesture.
     */
    public final void endTouch() {
        cancelTouchSequence(true);
        touchActive = false;
    }

    /**
     * Every load goes through withCanvasForce.
     */
    public final void loadUrlSafe(String url) {
        webView.loadUrl(withCanvasForce(url));
    }

    /**
     * Starts following the user's location, or just re-collapses the panel if following is already
     * on. It advances loadCounter, marks the location as user-changed, runs the page script
     * without a callback, and answers any pending geolocation prompt the app has permission for.
     */
    public final void enableLocation() {
        if (!attached || destroyed) return;
        loadCounter++;
        userLocationChanged = true;
        resetSearchOverlay();
        webView.evaluateJavascript(EncryptedStrings.encryptedB, null);
        if (geoCallback != null && hasLocationPermission(context)) refreshLocation();
        locationAttempts = 0;
        removeCallbacks(locationTimeout);
        if (locating) {
            pendingLocation = null;
            collapsePanel();
            return;
        }
        locating = true;
        pendingLocation = null;
        // An invalid cached fix is dropped, and clearing lastLocationTime makes the next fix count
        // as new.
        if (!FollowLocationListener.isValidFix(lastLocation)) {
            lastLocation = null;
        }
        lastLocationTime = 0L;
        locateButton.setSelected(true);
        locateButton.setImageTintList(android.content.res.ColorStateList.valueOf(getContext().getColor(R.color.cv_primary)));
        banner.setVisibility(GONE);
        if (!locationListening) {
            locationListening = true;
            HashSet<LocationUpdateHandler> activeListeners = FollowLocationListener.listeners;
            LocationUpdateHandler handler = locationListener;
            // The set's add returns false if this handler is already registered, which skips
            // re-seeding.
            if (activeListeners.add(handler)) {
                FollowLocationListener shared = FollowLocationListener.current;
                if (shared != null) {
                    Location cached = shared.lastLocation;
                    // Reuses the shared listener's fix only when it is valid and at most 5 s old
                    // by elapsed-realtime clock; a fix 3 s old (3e9 ns) is passed on as a copy. If
                    // no listener exists or is starting and following cannot start, all listeners
                    // are cleared and the flag reset.
                    if (FollowLocationListener.isValidFix(cached)
                            && SystemClock.elapsedRealtimeNanos() - cached.getElapsedRealtimeNanos() <= LOCATION_FRESH_MS * 1_000_000L) {
                        handler.onLocationChanged(new Location(FollowLocationListener.current.lastLocation));
                    }
                } else if (!FollowLocationListener.starting && !MapsLocationActivity.startFollowing(context, true)) {
                    FollowLocationListener.clearListeners();
                    locationListening = false;
                }
            }
        }
        collapsePanel();
        // The poller is posted only if a usable fix survived the validity check above.
        if (lastLocation != null) post(locationPoller);
    }

    /**
     * Allows one guidance-update script at a time: scriptPending blocks further calls until it is
     * cleared, and cancelGuidance also clears it. The callback receives the dismiss and load
     * snapshots plus a new searchCounter id; the boolean is written into the call, for example
     * "(true)".
     */
    public final void requestGuidanceUpdate() {
        if (!locating || destroyed || !attached || scriptPending) return;
        if (navigating) return;
        WebView view = webView;
        if (!isMapsUrl(view.getUrl())) return;
        int dismissSnapshot = dismissCounter, loadSnapshot = loadCounter, updateId = ++searchCounter;
        boolean userChanged = userLocationChanged;
        scriptPending = true;
        String script;
        script = EncryptedStrings.encryptedI + "(" + userChanged + ")";

        view.evaluateJavascript(script, new ScriptResultCallback2(this, updateId, dismissSnapshot, loadSnapshot, userChanged));
    }

    /**
     * Allows one request at a time through guidanceActive. It disables the button at 0.65 alpha,
     * shows the starting status, and arms a 6,000 ms timeout. The callback gets the new guidanceId
     * and the URL at request time.
     */
    public final void requestGuidance() {
        if (destroyed || !attached || guidanceActive) return;
        WebView view = webView;
        if (!isMapsUrl(view.getUrl())) return;
        guidanceActive = true;
        guidanceStarting = false;
        int requestId = ++guidanceId;
        guidanceButton.setEnabled(false);
        guidanceButton.setAlpha(0.65f);
        statusText.setText(AndroidUtil.getLocalizedString(context, R.string.maps_guidance_starting));
        statusText.setEnabled(false);
        statusText.setVisibility(VISIBLE);
        postDelayed(guidanceTimeout, 6_000);
        String url = view.getUrl();
        view.evaluateJavascript(EncryptedStrings.encryptedG, new ScriptResultCallback(this, requestId, url));
    }

    /**
     * Advancing guidanceId stops any outstanding request id from matching; it also disarms the
     * timeout and restores the button and status line.
     */
    public final void resetGuidance() {
        removeCallbacks(guidanceTimeout);
        guidanceStarting = false;
        guidanceActive = false;
        guidanceId++;
        guidanceButton.setEnabled(true);
        guidanceButton.setAlpha(1f);
        statusText.setEnabled(true);
        statusText.setVisibility(GONE);
    }

    /**
     * Runs any pending overlay cleanup, and marks guidance input not ready while its input is
     * active.
     */
    public final void resetSearchOverlay() {
        dismissPendingHook();
        if (guidance != null && guidance.isInputActive()) {
            guidance.ready = false;
        }
    }

    /**
     * Always invalidates the guidance-update id and clears scriptPending. The rest runs only while
     * locating: it stops the poller and timeout and resets the locate button. The follow-listener
     * registration stays in place; setActive(false) removes it.
     */
    public final void cancelGuidance() {
        userLocationChanged = false;
        searchCounter++;
        scriptPending = false;
        if (!locating) return;
        locating = false;
        locationCounter++;
        locationPending = false;
        removeCallbacks(locationPoller);
        removeCallbacks(locationTimeout);
        pendingLocation = null;
        locateButton.setSelected(false);
        locateButton.setImageTintList(android.content.res.ColorStateList.valueOf(getContext().getColor(R.color.cv_text_muted)));
        banner.setVisibility(GONE);
    }

    /**
     * Advancing hookCounter makes a showSearchResult still being set up run its cleanup at once.
     * The field is cleared before the hook runs, so it cannot run twice, and the map's upward
     * shift is undone.
     */
    public final void dismissPendingHook() {
        hookCounter++;
        ActionTask hook = pendingHook;
        pendingHook = null;
        webView.setTranslationY(0f);
        if (hook != null) hook.run();
    }

    /**
     * Removes any scheduled collapse first, even when it then returns early. Works only on Google
     * HTTPS pages. The script receives true or 'auto', then whether a search hook or active
     * guidance input exists; for example, not collapsing with neither gives 'auto',false. When
     * collapsing, the toggle stays disabled until updatePanelState receives a state of 0 or more.
     */
    public final void updateLocationScript(boolean collapse) {
        removeCallbacks(collapseRunnable);
        if (destroyed || !attached || navigating) return;
        WebView currentWebView = webView;
        if (!isGoogleHttpsUrl(currentWebView.getUrl())) return;
        final int dismissSnapshot = dismissCounter;
        final int updateId = ++requestCounter;
        if (collapse) panelToggle.setEnabled(false);
        boolean guidanceActiveValue = pendingHook != null
                || (guidance != null && guidance.isInputActive());
        String script;
        script = EncryptedStrings.encryptedN + "(" + (collapse ? "true" : "'auto'") + "," + (guidanceActiveValue ? "true" : "false") + ")";
        currentWebView.evaluateJavascript(script,
                new PanelStateCallback(this, dismissSnapshot, updateId, collapse));
    }

    /**
     * Uses the same script constant as updateLocationScript with 'collapse'; unlike that method,
     * it does not check attached or the page URL.
     */
    public final void collapsePanel() {
        if (navigating) return;
        int dismissSnapshot = dismissCounter;
        int locationSnapshot = loadCounter;
        String script = MathUtil.appendTwoToBuilder(new StringBuilder(), EncryptedStrings.encryptedN, "('collapse')");
        CollapseCallback collapseCallback =
                new CollapseCallback(this, dismissSnapshot, locationSnapshot, 0);
        webView.evaluateJavascript(script, collapseCallback);
    }

    /**
     * A negative state means unknown: disabled, generic icon, 0.45 alpha. A state of 1 means
     * minimized: selected, primary tint, collapse icon. Any other non-negative state shows the
     * expand icon. Enabled is set on every call, but the styling is skipped when the state has not
     * changed.
     */
    public final void updatePanelState(int state) {
        boolean enabled = state >= 0, minimized = state == 1;
        panelToggle.setEnabled(enabled);
        if (panelState == state) return;
        panelState = state;
        panelToggle.setSelected(minimized);
        panelToggle.setImageResource(state < 0 ? R.drawable.ic_maps_toggle_panel
                : minimized ? R.drawable.ic_maps_panel_collapse : R.drawable.ic_maps_panel_expand);
        panelToggle.setImageTintList(android.content.res.ColorStateList.valueOf(getContext().getColor(minimized ? R.color.cv_primary : R.color.cv_text_muted)));
        panelToggle.setBackground(rippleBackground(minimized ? 0xFF113A3D : 0xFF18283C, minimized ? 0xFF38E8C6 : 0xFF34465C));
        panelToggle.setAlpha(state < 0 ? 0.45f : 1f);
        int labelResource = state < 0 ? R.string.maps_toggle_panel
                : minimized ? R.string.maps_collapse_panel : R.string.maps_expand_panel;
        String label = AndroidUtil.getLocalizedString(context, labelResource);
        panelToggle.setContentDescription(label);
        panelToggle.setTooltipText(label);
    }

    /**
     * Pointer 0 sits at x minus spacing and every other pointer at x plus spacing, all at the same
     * y. For example, two pointers with x 100 and spacing 30 land at 70 and 130. The action is
     * used as given and the coordinates are not clamped. The event is recycled after dispatch.
     */
    public final void dispatchMultiTouch(long downTime, long eventTime, int action, float x, float y, float spacing, int pointerCount) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coordinates = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            MotionEvent.PointerProperties property = new MotionEvent.PointerProperties();
            properties[i] = property;
            property.id = i;
            property.toolType = MotionEvent.TOOL_TYPE_FINGER;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coordinates[i] = coords;
            coords.x = x + (i == 0 ? -spacing : spacing);
            coords.y = y;
            coords.pressure = 1f;
            coords.size = 1f;
        }
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, pointerCount, properties, coordinates,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        webView.dispatchTouchEvent(event);
        event.recycle();
    }

    public final void sendTouch(long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = obtainMotionEvent(downTime, eventTime, action, x, y);
        webView.dispatchTouchEvent(event);
        event.recycle();
    }

    public float touchStartX, touchStartY;
    /**
     * Does nothing beyond disarming the timeout unless a synthetic touch is down. Ending it uses
     * the original down time and the last position. With a 16 px slop, a 10 px move cancels and a
     * 20 px move releases; a move of exactly 16 px also cancels, because only a distance strictly
     * greater than the slop releases.
     */
    public final void cancelTouchSequence(boolean overriding) {
        removeCallbacks(touchTimeout);
        if (!touchDown) return;
        touchDown = false;
        double delta = Math.hypot(touchLastX - touchOriginX, touchLastY - touchOriginY);
        double slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // A gesture that stayed within the touch slop is cancelled instead of released.
        sendTouch(touchDownTime, SystemClock.uptimeMillis(),
                overriding || !(delta > slop) ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP,
                touchLastX, touchLastY);
    }
    /**
     * Clamps the point into the WebView: at 800 px width, x 900 becomes 799 and x -5 becomes 0.
     * Pressure is 0 for up and cancel. The caller must recycle the event.
     */
    public final MotionEvent obtainMotionEvent(long downTime, long eventTime, int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = Math.max(0f, Math.min(webView.getWidth() - 1, x));
        coords.y = Math.max(0f, Math.min(webView.getHeight() - 1, y));
        coords.pressure = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0f : 1f;
        coords.size = 1f;
        return MotionEvent.obtain(downTime, eventTime, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
    /**
     * When either view is detached, falls back to parent offsets plus the view's own translation;
     * offsetDescendantRectToMyCoords requires the view to be a descendant. When both are attached,
     * it takes the difference of the window positions.
     */
    public final Rect rectRelativeToSelf(View view) {
        if (!isAttachedToWindow() || !view.isAttachedToWindow()) {
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(view, rect);
            rect.offset(Math.round(view.getTranslationX()), Math.round(view.getTranslationY()));
            return rect;
        }
        int[] offset = new int[2];
        int[] target = new int[2];
        getLocationInWindow(offset);
        view.getLocationInWindow(target);
        int left = target[0] - offset[0];
        int top = target[1] - offset[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /**
     * Offers a click to the deepest view under the point, trying children last-added first, since
     * they draw on top. A child's coordinates add the parent's scroll and subtract the child's
     * position, so a tap at x 50 over a child at x 20 reaches it at 30. A hidden or disabled view,
     * or a point outside its bounds, stops that branch. The click is actually performed.
     */
    public static boolean hitTestClick(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || !view.isEnabled()
                || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + view.getScrollX() - child.getX();
                float childY = y + view.getScrollY() - child.getY();
                if (hitTestClick(child, childX, childY)) return true;
            }
        }
        return view.isClickable() && view.performClick();
    }

    /**
     * Acts only while a guidance request is outstanding, and always ends it. A hint is then shown
     * only if the panel is still active and no share value is present; it picks the unlock-car
     * text when the keyguard is locked, else the wait-phone text.
     */
    public final void showUnlockHint() {
        if (!guidanceActive) return;
        resetGuidance();
        if (!attached || destroyed || ShareState.holder.value != null) return;
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        statusText.setText(AndroidUtil.getLocalizedString(context, keyguard != null && keyguard.isKeyguardLocked()
                ? R.string.maps_guidance_unlock_car : R.string.maps_guidance_wait_phone));

        statusText.setOnClickListener(new ViewClickListener(this, 0));
        statusText.setVisibility(VISIBLE);
    }

    /**
     * Builds an api=1 link whose parameter is destination with driving mode, or query. It clears
     * overlays, location following, the prompt and guidance, then saves the canvas-forced URL.
     * When detached, loadingUrl becomes false, so the next setActive loads the saved URL unless a
     * new shared link takes precedence.
     */
    public final void navigateTo(String destination, boolean directions) {
        if (destroyed) return;
        Uri.Builder builder = Uri.parse(directions ? EncryptedStrings.encryptedJ : EncryptedStrings.encryptedL)
                .buildUpon().appendQueryParameter("api", "1")
                .appendQueryParameter(directions ? "destination" : "query", destination);
        if (directions) builder.appendQueryParameter("travelmode", "driving");
        resetSearchOverlay();
        cancelGuidance();
        dismissGeoPrompt(false);
        resetGuidance();
        String url = withCanvasForce(builder.build().toString());
        prefs.edit().putString("maps_last_url", url).apply();
        if (attached) {
            loadingUrl = true;
            webView.stopLoading();
            loadUrlSafe(url);
        } else {
            loadingUrl = false;
        }
    }

    public final boolean restoreSharedLocation() {
        if (destroyed || !attached) return false;
        String revision = prefs.getString(SHARED_REVISION_PREF, "");
        if (revision.isEmpty() || revision.equals(sharedRevision)) return false;
        String url = MapsUrls.normalizeMapsUrl(prefs.getString(SHARED_URL_PREF, null));
        if (url == null || !"www.google.com".equalsIgnoreCase(URI.create(url).getHost())) return false;
        sharedRevision = revision;
        resetSearchOverlay();
        cancelGuidance();
        dismissGeoPrompt(false);
        webView.stopLoading();
        loadingUrl = true;
        loadUrlSafe(url);
        prefs.edit().putString(SHARED_APPLIED_PREF, revision).apply();
        return true;
    }

    public final void showSearchResult(String data, JSONObject payload) {
        if (destroyed || !attached || searchHost == null) return;
        dismissPendingHook();
        cancelGuidance();
        // Both overlay callbacks capture the same request id and dismiss snapshot, so both can
        // tell whether this overlay is still current.
        int requestId = ++hookCounter, dismissId = dismissCounter;
        JsCallbackConsumer onChange = new JsCallbackConsumer(this, dismissId, requestId, payload);
        OnFailCallback onClose = new OnFailCallback(this, dismissId, requestId, onChange, payload);

        WebView webView = this.webView;
        float margin = dp(8);
        // Shifts the map up so the payload's top, scaled to screen pixels, sits 8 dp below the top
        // edge, and never shifts it down. With a 16 px margin, top 100 and scale 2, the shift is
        // 16 - 200 = -184 px; with top 0 the result 16 is clamped to 0.
        float targetY = margin - (float) payload.optDouble("top", 0) * webView.getScale();
        webView.setTranslationY(Math.min(0f, targetY));

        EditableListenerWrapper host = searchHost;
        DismissHandler dismissHandler = new DismissHandler(this, requestId, 8);
        // searchHost's view must be a QrSplitLayout; the overlay is 360 by 176 dp, and the layout
        // keeps the cleanup handler.
        QrSplitLayout hostLayout = (QrSplitLayout) host.view;
        hostLayout.setOverlayActive(true);
        SearchOverlayView overlay = new SearchOverlayView(hostLayout.getContext(), data,
                new CallbackDispatcher(hostLayout, onChange, onClose, 8), R.string.maps_search);
        hostLayout.overlayView = overlay;
        hostLayout.pendingCleanup = dismissHandler;
        hostLayout.addView(overlay, new FrameLayout.LayoutParams(hostLayout.dp(360), hostLayout.dp(176)));
        hostLayout.requestLayout();
        ActionTask hook = new ActionTask(27, hostLayout, overlay);
        // If the panel was closed or another hook took over during setup, the cleanup runs at once
        // instead of being kept.
        if (destroyed || !attached || requestId != hookCounter) hook.run();
        else pendingHook = hook;
    }

    public final void removeScrollOverlay() {
        if (scrollOverlay == null) return;
        webContainer.removeView(scrollOverlay);
        scrollOverlay = null;
    }

    /**
     * Field initializers run before the constructor body whatever their position, so prefsListener
     * and these tasks already exist when the constructor uses them.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 18);
    public final LocationUpdateHandler locationListener = new LocationUpdateHandler(this);
    /**
     * Posted by enableLocation when a fix is cached, and removed by cancelGuidance.
     */
    public final DeferredTask locationPoller = new DeferredTask(this, 2);
    public final YoutubeActionTask2 locationTimeout = new YoutubeActionTask2(this, 0);
    /**
     * Removed before each updateLocationScript and on deactivation.
     */
    public final YoutubeActionTask2 collapseRunnable = new YoutubeActionTask2(this, 6);
    /**
     * Armed for 6,000 ms by requestGuidance and disarmed by resetGuidance.
     */
    public final YoutubeActionTask2 guidanceTimeout = new YoutubeActionTask2(this, 9);
    /**
     * Disarmed each time cancelTouchSequence runs.
     */
    public final YoutubeActionTask2 touchTimeout = new YoutubeActionTask2(this, 1);
    public final ListenerRegistry listeners = new ListenerRegistry();
    /**
     * Holds preference keys; rememberLocationGrant removes a key once its grant is persisted.
     */
    public final HashSet<String> allowedKeys = new HashSet<>();

    /**
     * Cleared by cancelGuidance when following stops.
     */
    public boolean locationPending;
    public boolean guidanceStarting;
    public boolean guidanceActive;
    /** Set by QrSplitLayout.setEnlarged while the panel fills the split. */
    public boolean enlarged;
    /**
     * Advanced for every request and every reset, so each requestGuidance callback holds a
     * distinct id.
     */
    public int guidanceId;
    public boolean touchTapped;
    public boolean touchDown;
    /**
     * Gesture state read by cancelTouchSequence: the down time becomes the closing event's down
     * time, and the origin and last points give the distance compared with the touch slop.
     */
    public long touchDownTime;
    public float touchOriginX, touchOriginY, touchLastX, touchLastY;
}
