/*
 * Dispatches Lifecycle events to one of five kinds of target, fixed by kind at construction.
 * target and context are cast to the types that kind expects, so a mismatched pair throws
 * ClassCastException on the first event. Kind 0 forwards to CarViewMediaScreen, 1 drives the
 * player screen, 2 the virtual display screen and 3 the maps guidance screen. Any other kind
 * releases an AutoRestoreState on destroy. The player, display and guidance branches start work on
 * ON_START and stop it on ON_STOP. The player and display branches use a flag so their ON_DESTROY
 * teardown runs at most once.
 */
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

import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;

public final class LifecycleDispatcher implements LifecycleEventObserver {
    /**
     * Selects the branch in onStateChanged: 0 to 3 pick a screen type, and any other value takes
     * the AutoRestoreState branch.
     */
    public final int kind;
    /**
     * Typed as Object so one class can serve every kind; each branch casts target and context to
     * what it needs.
     */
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
                AutoRestoreState resource = (AutoRestoreState) this.target;
                Object owner = this.context;
                // Only ON_DESTROY releases the resource, passing context as its owner.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    resource.release(owner);
                } else {
                    // The result of getClass is discarded; the call only makes a null target fail
                    // with NullPointerException on events other than ON_DESTROY.
                    resource.getClass();
                }
                break;
            case 1:
                PlayerScreen playerScreen = (PlayerScreen) this.target;
                CarContext carContext = (CarContext) this.context;
                VoiceController voiceController = playerScreen.voiceController;
                Handler handler = playerScreen.mainHandler;
                BrowserController2 carViewPlayer = playerScreen.projected;
                // On start, the last screen is saved as fullscreen, projection is switched on and
                // the last session resumed, then the player is opened and two follow-up tasks are
                // queued.
                if (event == Lifecycle.Event.ON_START) {
                    CarViewPrefs.saveMediaEntryLastScreen(carContext, "fullscreen");
                    carViewPlayer.setProjectionState(true);
                    carViewPlayer.resumeLastSession();
                    // The surface callback is registered only while the screen has not been
                    // destroyed.
                    if (!playerScreen.destroyed) {
                        androidx.car.app.AppManager appManager =
                                playerScreen.getCarContext().getCarService(AppManager.class);
                        appManager.setSurfaceCallback(playerScreen);
                    }
                    playerScreen.maybeOpenPlayer();
                    // The two PendingAction tasks are posted rather than run, so they execute
                    // after this callback returns, kind 4 before kind 3, since a Handler runs
                    // posts in the order they arrive.
                    handler.post(new PendingAction(playerScreen, 4));
                    handler.post(new PendingAction(playerScreen, 3));
                }
                // ON_STOP releases the voice session and syncs playback but leaves everything else
                // in place for a later ON_START.
                if (event == Lifecycle.Event.ON_STOP) {
                    voiceController.releaseSession();
                    playerScreen.syncPlayback();
                }
                // destroyed is set first, so a repeated ON_DESTROY skips this teardown and a later
                // ON_START no longer registers the surface callback.
                if (event == Lifecycle.Event.ON_DESTROY && !playerScreen.destroyed) {
                    playerScreen.destroyed = true;
                    playerScreen.surfaceContainer = null;
                    playerScreen.mediaSession.close();
                    playerScreen.preferences.unregisterOnSharedPreferenceChangeListener(playerScreen.preferenceListener);
                    handler.removeCallbacks(playerScreen.scheduledTask);
                    voiceController.destroy();
                    carViewPlayer.sessionCallback = null;
                    // The projection session, virtual display, player view and mic connection may
                    // each be null, so each is checked before use.
                    SessionStore renderer = carViewPlayer.projectionSession;
                    if (renderer != null) {
                        renderer.close();
                    }
                    carViewPlayer.setProjectionState(false);
                    carViewPlayer.browserPrefs.unregisterOnSharedPreferenceChangeListener(carViewPlayer);
                    carViewPlayer.settingsPrefs.unregisterOnSharedPreferenceChangeListener(carViewPlayer);
                    VirtualDisplay detachedDisplay = carViewPlayer.virtualDisplay;
                    if (detachedDisplay != null) {
                        // Only the display's surface is detached here; the display itself is
                        // released further down, after the player view has been torn down.
                        detachedDisplay.setSurface(null);
                    }
                    carViewPlayer.surfaceContainer = null;
                    BrowserController dashboardPresentation = carViewPlayer.playerView;
                    if (dashboardPresentation != null) {
                        dashboardPresentation.exitCustomView();
                        // The released flag makes this block run at most once per player view.
                        if (!dashboardPresentation.released) {
                            QrSplitLayout binding = dashboardPresentation.youtubeController;
                            if (binding != null) {
                                binding.release();
                            }
                            dashboardPresentation.released = true;
                            // The preference listener, URL tracker, navigator and helper are
                            // closed only when the overlay web view still exists.
                            if (dashboardPresentation.webView != null) {
                                dashboardPresentation.prefs.unregisterOnSharedPreferenceChangeListener(
                                        dashboardPresentation.prefsListener);
                                dashboardPresentation.urlTracker.close();
                                dashboardPresentation.webNavigator.close();
                                dashboardPresentation.webViewHelper.dispose();
                            }
                            dashboardPresentation.closeOverlays();
                            dashboardPresentation.state.mainHandler.removeCallbacks(dashboardPresentation.autoHideTask);
                            View container = dashboardPresentation.rootLayout;
                            if (container != null) {
                                container.removeCallbacks(dashboardPresentation.fadeTask);
                            }
                            dashboardPresentation.resetTouchState();
                            LayoutOwner session = dashboardPresentation.nativeOverlay;
                            if (session != null) {
                                session.close();
                                dashboardPresentation.nativeOverlay = null;
                            }
                            // The youtubeView is stopped, its CarViewPlayback JavaScript interface
                            // removed and its clients cleared before destroy. The field is then
                            // set to null so later checks see it as gone.
                            WebView webView = dashboardPresentation.youtubeView;
                            if (webView != null) {
                                webView.stopLoading();
                                PageInputBridge bridge = dashboardPresentation.youtubeViewHelper;
                                if (bridge != null) {
                                    bridge.dispose();
                                    dashboardPresentation.youtubeViewHelper = null;
                                }
                                dashboardPresentation.youtubeView.removeJavascriptInterface("CarViewPlayback");
                                dashboardPresentation.youtubeView.setWebChromeClient(null);
                                dashboardPresentation.youtubeView.setWebViewClient(null);
                                dashboardPresentation.youtubeView.destroy();
                                dashboardPresentation.youtubeView = null;
                            }
                            WebView overlayWebView = dashboardPresentation.webView;
                            if (overlayWebView != null) {
                                overlayWebView.stopLoading();
                                dashboardPresentation.webView.setWebChromeClient(null);
                                dashboardPresentation.webView.setWebViewClient(null);
                                // rootLayout is used here without a check, so it must be non-null
                                // whenever webView is.
                                dashboardPresentation.rootLayout.removeView(dashboardPresentation.webView);
                                dashboardPresentation.webView.destroy();
                                dashboardPresentation.webView = null;
                            }
                            // dismiss comes last, after every web view, overlay and pending
                            // callback has been cleared.
                            dashboardPresentation.dismiss();
                        }
                    }
                    carViewPlayer.playerView = null;
                    VirtualDisplay virtualDisplay = carViewPlayer.virtualDisplay;
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    carViewPlayer.virtualDisplay = null;
                    // micSession is cleared before unbind, so the field no longer refers to the
                    // connection while it is being unbound.
                    MediaServiceConnection connection = playerScreen.micSession;
                    playerScreen.micSession = null;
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
                // isPaused is read once per event. The start and destroy branches act only while
                // it is false, and destroy sets it, so a destroyed screen does not restart.
                boolean isPaused = virtualDisplayScreen.isPaused;
                if (event == Lifecycle.Event.ON_START && !isPaused) {
                    // With the launcher disabled, the screen destroys itself and finishes the car
                    // app instead of starting.
                    if (!LauncherState.isLauncherEnabled(carContext2)) {
                        virtualDisplayScreen.destroy();
                        virtualDisplayScreen.getCarContext().finishCarApp();
                    } else {
                        virtualDisplayScreen.isDestroyed = false;
                        virtualDisplayScreen.isActive = true;
                        if (virtualDisplayScreen.surfaceView != null) {
                            // When the app language differs from the one saved with the surface
                            // view, the view is destroyed and the renderer closed. The onResume
                            // below is then skipped because surfaceView is null.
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
                    // ON_STOP does not check isPaused, so it still marks the screen inactive and
                    // pauses the renderer after destroy.
                    virtualDisplayScreen.isActive = false;
                    overlayRenderer.pause();
                    LauncherView launcherView3 = virtualDisplayScreen.surfaceView;
                    if (launcherView3 != null) {
                        launcherView3.onPause();
                    }
                } else if (event == Lifecycle.Event.ON_DESTROY && !isPaused) {
                    // Setting isPaused before cleanup blocks any later start and any repeated
                    // destroy.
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
                // On start, the screen is marked connected, the preference listener registered and
                // the runnable posted. Stop and destroy share one branch that undoes these, and
                // unregistering an already removed SharedPreferences listener has no effect.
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
                // Kind 0 hands the event and its owner to CarViewMediaScreen's static handler,
                // with the session as the second argument.
                CarViewAppService.CarViewMediaScreen.dispatchLifecycleEvent(
                        (CarViewAppService.CarViewMediaScreen) this.target,
                        (CarViewAppService.CarViewSession) this.context,
                        lifecycleProvider,
                        event);
                break;
        }
    }
}
