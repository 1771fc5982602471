package com.garlalio.internal;

import android.content.SharedPreferences;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.garlalio.youtube.PlayerBinding;
import com.garlalio.youtube.VoiceController;

/**
 * One lifecycle observer serves several screens: kind selects the branch, and target and context
 * are cast to that branch's types.
 */
public final class LifecycleDispatcher implements LifecycleEventObserver {
    public final int kind;
    public final Object target;
    public final Object context;

    public LifecycleDispatcher(int kind, Object target, Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleProvider, Lifecycle.Event event) {
        switch (this.kind) {
            default:
                Releasable resource = (Releasable) this.target;
                ResourceOwner owner = (ResourceOwner) this.context;
                // Resources are released only on ON_DESTROY. On other events, getClass() only
                // forces a NullPointerException if the resource is null.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    resource.release(owner);
                } else {
                    resource.getClass();
                }
                break;
            case 1:
                PlayerScreen playerScreen = (PlayerScreen) this.target;
                CarContext carContext = (CarContext) this.context;
                VoiceController voiceController = playerScreen.voiceController;
                Handler handler = playerScreen.handler;
                BrowserController2 carViewPlayer = playerScreen.player;
                // The two runnables are posted, not run inline, so they execute after this
                // callback and after playback has started.
                if (event == Lifecycle.Event.ON_START) {
                    CarViewPrefs.saveMediaEntryLastScreen(carContext, "fullscreen");
                    carViewPlayer.setProjectionState(true);
                    carViewPlayer.resumeLastSession();
                    // Skips registering a surface callback for a screen that has already been torn
                    // down.
                    if (!playerScreen.destroyed) {
                        androidx.car.app.AppManager appManager =
                                playerScreen.getCarContext().getCarService(AppManager.class);
                        appManager.setSurfaceCallback(playerScreen);
                    }
                    playerScreen.startPlayback();
                    handler.post(new PendingAction(playerScreen, 4));
                    handler.post(new PendingAction(playerScreen, 3));
                }
                if (event == Lifecycle.Event.ON_STOP) {
                    voiceController.releaseSession();
                    playerScreen.stopPlayback();
                }
                // Setting destroyed first makes this teardown run at most once, even if ON_DESTROY
                // arrives again.
                if (event == Lifecycle.Event.ON_DESTROY && !playerScreen.destroyed) {
                    playerScreen.destroyed = true;
                    playerScreen.surface = null;
                    playerScreen.resources.close();
                    playerScreen.prefs.unregisterOnSharedPreferenceChangeListener(playerScreen.prefsListener);
                    handler.removeCallbacks(playerScreen.refreshRunnable);
                    voiceController.destroy();
                    carViewPlayer.callback = null;
                    SurfaceRenderer renderer = carViewPlayer.renderer;
                    if (renderer != null) {
                        renderer.close();
                    }
                    // The player's surface is detached and the display's surface cleared before
                    // the virtual display is released further down.
                    carViewPlayer.attachSurface(null);
                    carViewPlayer.prefs.unregisterOnSharedPreferenceChangeListener(carViewPlayer);
                    carViewPlayer.carPrefs.unregisterOnSharedPreferenceChangeListener(carViewPlayer);
                    VirtualDisplay detachedDisplay = carViewPlayer.virtualDisplay;
                    if (detachedDisplay != null) {
                        detachedDisplay.setSurface(null);
                    }
                    carViewPlayer.surface = null;
                    BrowserController dashboardPresentation = carViewPlayer.playerView;
                    if (dashboardPresentation != null) {
                        dashboardPresentation.stop();
                        // The released flag keeps the dashboard teardown from running twice.
                        if (!dashboardPresentation.released) {
                            PlayerBinding binding = dashboardPresentation.binding;
                            if (binding != null) {
                                binding.release();
                            }
                            dashboardPresentation.released = true;
                            // Overlay listeners and resources are closed only when an overlay web
                            // view exists.
                            if (dashboardPresentation.overlayWebView != null) {
                                dashboardPresentation.prefs.unregisterOnSharedPreferenceChangeListener(
                                        dashboardPresentation.prefsListener);
                                dashboardPresentation.overlayResources.close();
                                dashboardPresentation.overlayConnection.close();
                                dashboardPresentation.overlayController.release();
                            }
                            dashboardPresentation.setPaused(true);
                            dashboardPresentation.owner.handler.removeCallbacks(dashboardPresentation.progressRunnable);
                            View container = dashboardPresentation.container;
                            if (container != null) {
                                container.removeCallbacks(dashboardPresentation.hideRunnable);
                            }
                            dashboardPresentation.cancelPending();
                            OverlaySession session = dashboardPresentation.session;
                            if (session != null) {
                                session.close();
                                dashboardPresentation.session = null;
                            }
                            WebView webView = dashboardPresentation.webView;
                            if (webView != null) {
                                // Loading stops and the bridge and clients are cleared before
                                // destroy(), because the WebView must not be used after destroy.
                                webView.stopLoading();
                                JsBridge bridge = dashboardPresentation.bridge;
                                if (bridge != null) {
                                    bridge.release();
                                    dashboardPresentation.bridge = null;
                                }
                                dashboardPresentation.webView.removeJavascriptInterface("CarViewPlayback");
                                dashboardPresentation.webView.setWebChromeClient(null);
                                dashboardPresentation.webView.setWebViewClient(null);
                                dashboardPresentation.webView.destroy();
                                dashboardPresentation.webView = null;
                            }
                            WebView overlayWebView = dashboardPresentation.overlayWebView;
                            if (overlayWebView != null) {
                                overlayWebView.stopLoading();
                                dashboardPresentation.overlayWebView.setWebChromeClient(null);
                                dashboardPresentation.overlayWebView.setWebViewClient(null);
                                // The overlay is detached from its container before it is
                                // destroyed.
                                dashboardPresentation.container.removeView(dashboardPresentation.overlayWebView);
                                dashboardPresentation.overlayWebView.destroy();
                                dashboardPresentation.overlayWebView = null;
                            }
                            dashboardPresentation.dismiss();
                        }
                    }
                    carViewPlayer.playerView = null;
                    VirtualDisplay virtualDisplay = carViewPlayer.virtualDisplay;
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    carViewPlayer.virtualDisplay = null;
                    // The field is cleared before unbinding, so later reads see null instead of a
                    // connection being unbound.
                    MediaServiceConnection connection = playerScreen.connection;
                    playerScreen.connection = null;
                    if (connection != null) {
                        connection.unbind();
                    }
                }
                break;
            case 2:
                VirtualDisplayScreen virtualDisplayScreen = (VirtualDisplayScreen) this.target;
                OverlayRenderer overlayRenderer = virtualDisplayScreen.surfaceHost;
                CarContext carContext2 = (CarContext) this.context;
                java.util.Objects.toString(event);
                boolean isPaused = virtualDisplayScreen.isPaused;
                // isPaused acts as a destroyed flag, set on the first ON_DESTROY. After it is set,
                // start and destroy are ignored, but stop is still handled.
                if (event == Lifecycle.Event.ON_START && !isPaused) {
                    // With the launcher disabled, the screen tears itself down and ends the car
                    // app instead of starting.
                    if (!LauncherState.isLauncherEnabled(carContext2)) {
                        virtualDisplayScreen.destroy();
                        virtualDisplayScreen.getCarContext().finishCarApp();
                    } else {
                        virtualDisplayScreen.isDestroyed = false;
                        virtualDisplayScreen.isActive = true;
                        if (virtualDisplayScreen.surfaceView != null) {
                            // A changed app language drops the launcher view and closes the
                            // renderer, so the view is built again in the current language.
                            if (!CarViewPrefs.getAppLanguage(carContext2).equals(
                                    virtualDisplayScreen.appLanguage)) {
                                LauncherView launcherView = virtualDisplayScreen.surfaceView;
                                if (launcherView != null) {
                                    launcherView.destroy();
                                }
                                virtualDisplayScreen.surfaceView = null;
                                overlayRenderer.close();
                            }
                        }
                        androidx.car.app.AppManager appManager = carContext2.getCarService(AppManager.class);
                        appManager.setSurfaceCallback(virtualDisplayScreen);
                        LauncherView launcherView2 = virtualDisplayScreen.surfaceView;
                        if (launcherView2 != null) {
                            launcherView2.onResume();
                        }
                    }
                } else if (event == Lifecycle.Event.ON_STOP) {
                    virtualDisplayScreen.isActive = false;
                    overlayRenderer.pause();
                    LauncherView launcherView3 = virtualDisplayScreen.surfaceView;
                    if (launcherView3 != null) {
                        launcherView3.onPause();
                    }
                } else if (event == Lifecycle.Event.ON_DESTROY && !isPaused) {
                    virtualDisplayScreen.isPaused = true;
                    LauncherState.removeListener(virtualDisplayScreen.connectionListener);
                    LifecycleGuard lifecycleGuard = virtualDisplayScreen.carConnectionState;
                    if (lifecycleGuard != null) {
                        lifecycleGuard.close();
                    }
                    virtualDisplayScreen.destroy();
                }
                break;
            case 3:
                MapsGuidanceScreen mapsGuidanceScreen = (MapsGuidanceScreen) this.target;
                CarContext carContext3 = (CarContext) this.context;
                ScheduledTask refreshRunnable = mapsGuidanceScreen.accessListener;
                Handler handler2 = mapsGuidanceScreen.handler;
                PrefsChangeRouter listener = mapsGuidanceScreen.refreshTask;
                SharedPreferences preferences = mapsGuidanceScreen.prefs;
                // Start registers the listener and posts a refresh. Stop and destroy undo both, so
                // each start is balanced.
                if (event == Lifecycle.Event.ON_START) {
                    mapsGuidanceScreen.connected = true;
                    preferences.registerOnSharedPreferenceChangeListener(listener);
                    ShareState.requestRebindIfNeeded(carContext3);
                    handler2.post(refreshRunnable);
                } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                    mapsGuidanceScreen.connected = false;
                    handler2.removeCallbacks(refreshRunnable);
                    preferences.unregisterOnSharedPreferenceChangeListener(listener);
                }
                break;
            case 0:
                CarViewAppService.CarViewMediaScreen.dispatchLifecycleEvent(
                        (CarViewAppService.CarViewMediaScreen) this.target,
                        (CarViewAppService.CarViewSession) this.context,
                        lifecycleProvider,
                        event);
                break;
        }
    }
}
