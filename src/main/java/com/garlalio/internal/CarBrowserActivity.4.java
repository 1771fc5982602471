package com.garlalio.internal;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.garlalio.youtube.CarViewWebView;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.SearchController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;

/**
 * Car-screen browser for YouTube pages. It builds its playback controls in code on top of a
 * WebView and shares one media-service connection across instances through static fields.
 */
public class CarBrowserActivity extends CarActivity implements CarSettingsCallbacks, PreferenceOwner, LifecycleHook, StatsListener, SharedPreferences.OnSharedPreferenceChangeListener {
 private static final String SHARED_SESSION_TAG = "carview_browser";
 private static final String PREF_LAST_TITLE = "last_title";
 private static final String PREF_VIDEO_QUALITY = "youtube_video_quality";
 private static final String MAPS_OPTION_VIETMAP = "vietmap";
 private static final long CONTROLS_HIDE_DELAY_MS = 4000L;

 /**
  * Static and weak, so the newest instance is reachable from outside without keeping a finished
  * activity alive. It is reassigned each time bindSharedSession runs.
  */
 private static WeakReference<CarBrowserActivity> activityRef = new WeakReference<>(null);
 /**
  * Outlives any single activity instance so a later instance can reuse a live connection instead
  * of binding again.
  */
 private static MediaServiceConnection cachedSession;

 private final Runnable hideControlsTask = new SwitchRunnable(this, 27);
 private final Runnable delayedTask = new SwitchRunnable(this, 28);


 private FrameLayout rootFrame;
 private WebView webView;
 private VoiceController youtubePlayer;
 private QrSplitLayout playbackController;
 private PageInputBridge inputBridge;
 private LinearLayout bottomBar;
 private LinearLayout controlsRight;
 private LinearLayout bottomLayout;
 private LinearLayout controlsOverlay;
 private ImageButton backButton2;
 private TextView titleView;
 private TextView currentTimeView;
 private TextView durationView;
 private SeekBar seekBar;
 private Button qualityButton;
 private LinearLayout controlRow;
 private boolean desktopMode;
 private boolean fullscreenPending;
 private boolean pageReady;
 private String pendingUrl;
 private int lastRequestId;
 private boolean destroyed;
 private PhoneProjectionManager mediaHelper;
 private CarViewMediaCallback mediaHolder;
 private DoubleTapDetector trackController;

 private View activeOverlay;
 private boolean controlsVisible;
 private View customView;
 private WebChromeClient.CustomViewCallback customViewCallback;
 private View customViewContainer;
 private SearchController searchController;



 private void setupWebView() {
  WebView browserWebView = webView;
  BrowserHelper.configureWebView(browserWebView, 1);
  BrowserHelper.setYoutubeCookiePref(browserWebView.getContext());
  WebSettings settings = browserWebView.getSettings();
  settings.setLoadWithOverviewMode(true);
  settings.setUseWideViewPort(true);
  WebView browserWebView2 = webView;
  // Reverse direction and D-pad handling exist only on CarViewWebView. A plain WebView skips them.
  if (browserWebView2 instanceof CarViewWebView) {
   CarViewWebView carViewWebView = (CarViewWebView) browserWebView2;
   carViewWebView.reverseDirection = true;
   carViewWebView.setYouTubeDpadEnabled(true);
  }
  webView.requestFocus();
  // Page scripts reach the player bridge under the name "CarViewPlayback". Renaming it breaks
  // every script that calls it.
  webView.addJavascriptInterface(new PlayerControls(this, webView.getContext()), "CarViewPlayback");
  inputBridge = createWebSession(webView);
  webView.setOnTouchListener(new ViewTouchListener(this, 0));

  webView.setWebViewClient(new ForwardingWebClient(this));
  webView.setWebChromeClient(new WebChromeHandler(this, new BooleanDelegate(this, 0)));
 }

 /**
  * False until the helper has been created and is running.
  */
 private boolean isPlayerReady() {
  PhoneProjectionManager phoneProjectionManager = mediaHelper;
  return phoneProjectionManager != null && phoneProjectionManager.isRunning();
 }

 /**
  * Acts only if the request id matches lastRequestId. A call carrying an older id is a superseded
  * request and does nothing. The activation guard is skipped while a custom (fullscreen) view is
  * showing.
  */
 private void refreshVideoState(int i) {
  if (!desktopMode && pageReady && !destroyed) {
   WebView webView2 = webView;
   if (webView2 != null && !fullscreenPending && i == lastRequestId) {
    updateFullscreenRecovery();
    if (customView == null) {
     CarViewHelpers2.injectActivationGuard(webView2);
    }
   }
  }
 }

 private void setVideoQuality(String str) {
  // Must be read before the write below, because it compares against the previously stored
  // quality.
  boolean z = str.equals(CarViewPrefs.getYoutubeVideoQuality(this));
  CarViewPrefs.getCarviewPreferences(this).edit().putString(PREF_VIDEO_QUALITY, str).apply();
  qualityButton.setText(formatQualityLabel(str));
  // Closes the quality picker (GONE) once a choice is made. The auto-hide timer is then restarted.
  controlRow.setVisibility(8);
  if (z) {
   CarViewHelpers2.setVideoQuality(webView, str);
  }
  scheduleControlsHide(CONTROLS_HIDE_DELAY_MS);
 }

 /**
  * Public static bridge to a private method, for callers outside this class. The other forward*
  * methods follow the same pattern.
  */
 public static void forwardErrorRetry(CarBrowserActivity carBrowserActivity, View view) {
  carBrowserActivity.onErrorRetry(view);
 }

 public static int forwardDp(CarBrowserActivity carBrowserActivity, int i) {
  return carBrowserActivity.dp(i);
 }

 /**
  * Reuses the cached session when it is connected. If it is bound but not yet connected, it is
  * left alone to finish. Otherwise the stale one is dropped and unbound, and a fresh bind is
  * attempted. The result is cached only if the bind succeeded, so a failed bind is retried on the
  * next call.
  */
 private void bindSharedSession() {
  activityRef = new WeakReference<>(this);
  MediaServiceConnection mediaServiceConnection = cachedSession;
  if (mediaServiceConnection != null && mediaServiceConnection.isConnected()) {
   attachVideoController(mediaServiceConnection);
   return;
  }

  if (mediaServiceConnection == null || !mediaServiceConnection.isBound) {
   cachedSession = null;
   if (mediaServiceConnection != null) {
    mediaServiceConnection.unbind();
   }
   MediaServiceConnection mediaServiceConnection2 = MediaServiceConnection.bind(this, sessionCallback);
   if (mediaServiceConnection2.isBound) {
    cachedSession = mediaServiceConnection2;
   }
  }
 }

 /**
  * Creates the helper once and reuses it. start() is called on every call, including when the
  * helper already exists.
  */
 private void ensureMediaHelper() {
  if (mediaHelper == null) {
   mediaHelper = new PhoneProjectionManager(this);
  }
  mediaHelper.start();
 }

 /**
  * Desktop mode hides its own controls before the shared refresh runs.
  */
 private void refreshLayoutState() {
  if (desktopMode) {
   hideDesktopControls();
  }
  refreshControls();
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
  return createSwitchRow(i, str, CarViewPrefs.isControlEnabled(this, str));
 }

 /**
  * i3 is the checked radio id, compared with the ids i and i2. i maps to "waze", i2 maps to "wyn",
  * and any other id maps to the Vietmap option. For either of the first two, the maps-only rows
  * are hidden and the matching setup text is shown instead.
  */
 private void configureRouteOptions(int i, int i2, Switch speedSwitch, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, RadioGroup radioGroup, int i3) {
  boolean z = i3 == i;
  boolean z2 = i3 == i2;
  CarViewPrefs.saveSpeedBubbleSource(this, z ? "waze" : z2 ? "wyn" : MAPS_OPTION_VIETMAP);
  speedSwitch.setChecked(CarViewPrefs.isVietmapSpeedWidgetAa(this));
  boolean z3 = z || z2;
  linearLayout.setVisibility(z ? 0 : 8);
  // Unlike the rows around it, this one is hidden only for the second option. It stays visible for
  // both the first option and Vietmap.
  linearLayout2.setVisibility(z2 ? 8 : 0);
  if (z3) {
   textView.setText(LocaleUtils.getLocalizedString(this, z2 ? R.string.wyn_setup_description : R.string.waze_setup_description));
  }
  int mapsVisibility = z3 ? 8 : 0;
  linearLayout3.setVisibility(mapsVisibility);
  linearLayout4.setVisibility(mapsVisibility);
  linearLayout5.setVisibility(mapsVisibility);
  textView.setVisibility(z3 ? 0 : 8);
  linearLayout6.setVisibility(z3 ? 8 : 0);
 }


 private void applySetting(String str) {
  applyBooleanSetting(str, CarViewPrefs.isVoiceAutoPlayFirstResult(this));
 }

 private LinearLayout createGroupLayout() {
  LinearLayout linearLayout = new LinearLayout(this);
  linearLayout.setOrientation(1);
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
  bottomBar = new LinearLayout(this);
  bottomBar.setOrientation(1);
  bottomBar.setBackgroundResource(R.drawable.bg_surface_controls);
  bottomBar.setElevation((float) dp(26));
  // Fixed 52dp-wide, wrap-content-high side rail, vertically centred against the start edge. The
  // rail on the other edge mirrors it.
  ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(dp(52), -2, Gravity.START | Gravity.CENTER_VERTICAL);
  layoutParams.setMargins(dp(10), dp(10), dp(10), dp(10));
  rootFrame.addView(bottomBar, layoutParams);

  controlsRight = new LinearLayout(this);
  controlsRight.setOrientation(1);
  controlsRight.setBackgroundResource(R.drawable.bg_surface_controls);
  controlsRight.setElevation((float) dp(26));
  ViewGroup.MarginLayoutParams layoutParams2 = new FrameLayout.LayoutParams(dp(52), -2, Gravity.END | Gravity.CENTER_VERTICAL);
  layoutParams2.setMargins(dp(10), dp(10), dp(10), dp(10));
  rootFrame.addView(controlsRight, layoutParams2);

  layoutPanels();
  rebuildControlButtons();
  buildVoiceOverlay();
  controlsOverlay = new LinearLayout(this);
  controlsOverlay.setOrientation(0);
  controlsOverlay.setGravity(16);
  controlsOverlay.setPadding(dp(10), dp(6), dp(10), dp(6));
  controlsOverlay.setBackgroundColor(-586674924);
  controlsOverlay.setElevation((float) dp(24));
  backButton2 = createControlButton(R.drawable.ic_back, R.string.fullscreen_exit, new ButtonClickListener2(this, 28));
  controlsOverlay.addView(backButton2, new LinearLayout.LayoutParams(dp(48), dp(48)));

  titleView = new TextView(this);
  titleView.setTextColor(-1);
  titleView.setTextSize(17.0f);
  titleView.setSingleLine(true);
  titleView.setEllipsize(TextUtils.TruncateAt.END);
  titleView.setGravity(Gravity.CENTER_VERTICAL);
  titleView.setPadding(dp(12), 0, dp(12), 0);
  // Restores the last page title saved under the shared session prefs. Before any title has been
  // saved, it falls back to "YouTube".
  titleView.setText(getSharedPreferences(SHARED_SESSION_TAG, 0).getString(PREF_LAST_TITLE, "YouTube"));
  titleView.setContentDescription(LocaleUtils.getLocalizedString(this, R.string.fullscreen_exit));
  titleView.setOnClickListener(new ButtonClickListener2(this, 29));
  controlsOverlay.addView(titleView, new LinearLayout.LayoutParams(0, dp(48), 1.0f));

  qualityButton = new Button(this);
  qualityButton.setAllCaps(false);
  qualityButton.setTextColor(-1);
  qualityButton.setBackgroundResource(R.drawable.bg_surface_control_button);
  qualityButton.setContentDescription(LocaleUtils.getLocalizedString(this, R.string.video_quality));
  qualityButton.setText(formatQualityLabel(CarViewPrefs.getYoutubeVideoQuality(this)));
  qualityButton.setOnClickListener(new ActionClickListener2(this, 0));
  controlsOverlay.addView(qualityButton, new LinearLayout.LayoutParams(dp(104), dp(48)));

  ViewGroup.MarginLayoutParams layoutParams3 = new FrameLayout.LayoutParams(-1, dp(60), Gravity.TOP);
  layoutParams3.setMargins(dp(160), dp(8), dp(190), 0);
  rootFrame.addView(controlsOverlay, layoutParams3);

  buildSeekRow();

  controlRow = new LinearLayout(this);
  controlRow.setOrientation(1);
  controlRow.setPadding(dp(5), dp(5), dp(5), dp(5));
  controlRow.setBackgroundResource(R.drawable.bg_surface_controls);
  controlRow.setElevation((float) dp(28));
  LinearLayout linearLayout = null;
  // Quality options, two buttons per row
  for (int i = 0; i < 8; i++) {
   final String str = CarViewHelpers2.QUALITY_HEIGHTS[i];
   if (i % 2 == 0) {
    linearLayout = new LinearLayout(this);
    linearLayout.setOrientation(0);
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
  ViewGroup.MarginLayoutParams layoutParams4 = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
  layoutParams4.setMargins(dp(8), dp(74), dp(190), dp(8));
  rootFrame.addView(controlRow, layoutParams4);

  // Posted so it runs after the new views are attached and laid out. Everything is hidden right
  // away below, so controls only appear when requested.
  rootFrame.post(new SwitchRunnable(this, 29));
  hideOverlayViews();
 }

 private void setSafetyNotice(TextView textView) {
  textView.setText(LocaleUtils.getLocalizedString(this, R.string.safety_notice_default));
  Handler handler = MainThread.MAIN_HANDLER;
 }

 private void saveBooleanPref(String str, CompoundButton compoundButton, boolean z) {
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
  carBrowserActivity.onProgressClicked(view);
 }

 public static void forwardTouchEvent(CarBrowserActivity carBrowserActivity, MotionEvent motionEvent) {
  carBrowserActivity.handleTouch(motionEvent);
 }

 private void buildSeekRow() {
  bottomLayout = new LinearLayout(this);
  bottomLayout.setOrientation(0);
  bottomLayout.setGravity(16);
  bottomLayout.setBackgroundResource(R.drawable.bg_surface_controls);
  bottomLayout.setPadding(dp(8), 0, dp(8), 0);
  bottomLayout.setElevation((float) dp(24));

  currentTimeView = createTimeLabel();
  bottomLayout.addView(currentTimeView, new LinearLayout.LayoutParams(dp(50), dp(30)));

  seekBar = new SeekBar(this);
  // Starts disabled with a max of 1, so the bar accepts no seeks until it is enabled and given a
  // real range.
  seekBar.setMax(1);
  seekBar.setEnabled(false);
  seekBar.setSplitTrack(false);
  ColorStateList primary = ColorStateList.valueOf(this.getColor(R.color.cv_primary));
  seekBar.setProgressTintList(primary);
  seekBar.setThumbTintList(primary);
  seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(this.getColor(R.color.cv_text_muted)));
  seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
  LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, dp(30), 1.0f);
  seekParams.setMargins(dp(4), 0, dp(4), 0);
  bottomLayout.addView(seekBar, seekParams);

  durationView = createTimeLabel();
  durationView.setGravity(Gravity.END | 16);
  bottomLayout.addView(durationView, new LinearLayout.LayoutParams(dp(50), dp(30)));

  ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, dp(34), Gravity.BOTTOM);
  layoutParams.setMargins(dp(12), 0, dp(12), dp(6));
  rootFrame.addView(bottomLayout, layoutParams);
  // The seek row starts hidden like the other overlay views.
  bottomLayout.setVisibility(8);
 }



 private void onControllerClick(View view) {
  VoiceController voiceController = youtubePlayer;
  if (voiceController != null) {
   voiceController.restartListening();
  }
 }

 /**
  * Pauses first, then restarts the WebView playback.
  */
 private void refreshPanels() {
  pausePlayback();
  startPlaybackWebView();
 }


 private TextView createLabel(int i, float f) {
  TextView textView = new TextView(this);
  textView.setText(LocaleUtils.getLocalizedString(this, i));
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
  carBrowserActivity.clearOverlay();
 }

 /**
  * The listener checks which bridge or WebView is current before acting. This prevents a bridge
  * left over from an earlier WebView from toggling input visibility or opening input for the wrong
  * page.
  */
 private PageInputBridge createWebSession(WebView targetWebView) {
  return new PageInputBridge(targetWebView, false, new PageInputListener() {
   @Override
   public void onInputFinished(PageInputBridge bridge) {
    // Only the current bridge may hide the input. A late finish from a replaced bridge is ignored.
    if (CarBrowserActivity.getInputBridge(CarBrowserActivity.this) == bridge) {
     CarBrowserActivity.forwardInputVisible(CarBrowserActivity.this, false);
    }
   }

   @Override
   public void onInputRequested(PageInputBridge bridge, String text, String hint) {
    // Ignore requests coming from a WebView that is no longer the active one
    if (targetWebView != CarBrowserActivity.getWebView(CarBrowserActivity.this)) {
     // Deactivates the stale bridge so it stops sending requests.
     bridge.active = false;
     return;
    }
    CarBrowserActivity.forwardInputRequest(CarBrowserActivity.this, bridge, text, hint);
   }
  });
 }

 /**
  * Runs the wrapped click, then restarts the hide timer in desktop mode while controls are
  * visible. This keeps the controls on screen while they are being used.
  */
 private void invokeClickAndHint(View.OnClickListener onClickListener, View view) {
  onClickListener.onClick(view);
  if (desktopMode && controlsVisible) {
   scheduleControlsHide(CONTROLS_HIDE_DELAY_MS);
  }
 }

 private void resetPlayback() {
  playbackController.disableMaps();
  hideDesktopControls();
 }

 private LinearLayout.LayoutParams createFullWidthParams() {
  return new LinearLayout.LayoutParams(-1, -2);
 }

 public static void forwardSeekWebViewPosition(CarBrowserActivity carBrowserActivity, int i, WebView webView, String str, long j) {
  carBrowserActivity.seekWebViewPosition(i, webView, str, j);
 }

 public static void forwardApplyDesktopMode(CarBrowserActivity carBrowserActivity, boolean z) {
  carBrowserActivity.applyDesktopMode(z);
 }

 public static void forwardHideButtons(CarBrowserActivity carBrowserActivity) {
  carBrowserActivity.hideOverlayButtons();
 }

}
