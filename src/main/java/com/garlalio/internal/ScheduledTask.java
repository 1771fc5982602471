/*
 * Runs one job picked by taskId against target, which must be of the type that case casts it to.
 * Most jobs are polling loops: each run does one unit of work, then re-posts this same Runnable
 * after a fixed delay on the target's handler or on the target view. A loop stops when a guard
 * field shows the target is closed, paused, detached or idle. Cases 2, 6, 18 and 21 re-post with
 * no stop condition in this method. Cases 1, 3, 7, 8, 23, 24 and 25 run once.
 */
package com.garlalio.internal;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocket;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlalio.youtube.DiagnosticsActivity;
import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.DirectFeaturesActivity;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherSetupActivity;
import com.garlalio.youtube.OfflineMediaService;
import com.garlalio.youtube.SettingsActivity;
import com.garlalio.youtube.WazeSpeedService;
import com.google.android.gms.common.ConnectionResult;

public final class ScheduledTask implements Runnable {
    public final int taskId;
    public final Object target;

    /**
     * taskId selects the case in run, and target must be the object that case casts to; a wrong
     * type fails with ClassCastException when run.
     */
    public ScheduledTask(Object obj, int i) {
        this.taskId = i;
        this.target = obj;
    }

    /**
     * requestOwner is not kept: the task id is fixed at 26 and requestTarget2 becomes the target.
     */
    public ScheduledTask(Object requestOwner, RequestTarget2 requestTarget2) {
        this.taskId = 26;
        this.target = requestTarget2;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                WazeBridgeManager wazeBridgeManager = (WazeBridgeManager) this.target;
                // Runs only while a Waze session exists and re-posts every 1000 ms. Example: 12 s
                // after lastUpdate, the first branch closes the socket with code 1001 and clears
                // wazeCallback. At 5 s, only the second save, with its fourth argument true,
                // happens.
                if (wazeBridgeManager.wazeSession != null) {
                    WebSocket socketSink = wazeBridgeManager.wazeCallback;
                    // The callback is cleared and the state saved before the close, so on the same
                    // tick the 3 s check below sees null and does not write a second state.
                    if (socketSink != null && SystemClock.elapsedRealtime() - wazeBridgeManager.lastUpdate >= 10000) {
                        WebSocket timedOutCallback = wazeBridgeManager.wazeCallback;
                        wazeBridgeManager.wazeCallback = null;
                        CarViewPrefs.saveWazeSpeedState(wazeBridgeManager.context, -1, -1, false, false, "{}");
                        ((WebSocketImpl) timedOutCallback).close(1001, "HLP state timeout", false);
                    }
                    if (wazeBridgeManager.wazeCallback != null && SystemClock.elapsedRealtime() - wazeBridgeManager.lastUpdate >= 3000) {
                        CarViewPrefs.saveWazeSpeedState(wazeBridgeManager.context, -1, -1, false, true, "{}");
                    }
                    wazeBridgeManager.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 1:
                // Runs the target once and swallows only the IllegalStateException carrying
                // exactly this state-loss message; any other exception is rethrown.
                try {
                    ((Runnable) this.target).run();
                    return;
                } catch (IllegalStateException e) {
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                }
            case 2:
                DiagnosticsActivity diagnosticsActivity = (DiagnosticsActivity) this.target;
                // Polls every 3000 ms with no stop condition in this method.
                diagnosticsActivity.refreshStatus();
                diagnosticsActivity.handler.postDelayed(this, 3000L);
                return;
            case 3:
                androidx.fragment.app.DialogFragment dialogController = (androidx.fragment.app.DialogFragment) this.target;
                // Dismisses once by passing the fragment's current dialog to onDismiss.
                dialogController.onDismiss(dialogController.getDialog());
                return;
            case 4:
                AudioFocusController audioFocusController = (AudioFocusController) this.target;
                AudioManager audioManager = audioFocusController.audioManager;
                // Polls the audio mode every 250 ms until closed is set.
                if (audioFocusController.closed.get()) {
                    return;
                }
                // Any mode above 0, such as ringtone, in-call or in-communication, counts as a
                // call.
                boolean isCallMode = audioManager.getMode() > 0;
                // Work happens only when the call state changes, so each start or end is logged
                // and sent to the engine once.
                if (isCallMode != audioFocusController.paused) {
                    audioFocusController.paused = isCallMode;
                    SentinelHolder.logJournalEvent(audioFocusController.context, isCallMode ? "PHONE_CALL_START" : "PHONE_CALL_END");
                    audioFocusController.engine.phoneCall(isCallMode);
                    if (isCallMode) {
                        audioFocusController.callbacks.run();
                    }
                    // At a call start, held focus is abandoned and focusHeld cleared; focus is not
                    // requested again here when the call ends.
                    if (isCallMode && audioFocusController.focusHeld) {
                        audioManager.abandonAudioFocusRequest(audioFocusController.focusRequest);
                        audioFocusController.focusHeld = false;
                    }
                }
                audioFocusController.mainHandler.postDelayed(this, 250L);
                return;
            case 5:
                DirectDuoActivity directDuoActivity = (DirectDuoActivity) this.target;
                // Loops every 1000 ms while resumed. Services are refreshed only outside simple
                // mode; then the UI is updated and the USB connection continued.
                if (directDuoActivity.resumed) {
                    if (!KeyUtils.isSimpleMode(directDuoActivity)) {
                        AppServices.getInstance(directDuoActivity).refresh();
                    }
                    directDuoActivity.updateUi();
                    directDuoActivity.continueUsbConnection();
                    directDuoActivity.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 6:
                DirectFeaturesActivity directFeaturesActivity = (DirectFeaturesActivity) this.target;
                // Refreshes every 1000 ms with no stop condition in this method.
                directFeaturesActivity.refreshStatus();
                directFeaturesActivity.handler.postDelayed(this, 1000L);
                return;
            case 7:
                androidx.fragment.app.Fragment viewComponent = (androidx.fragment.app.Fragment) this.target;
                if (viewComponent.isAdded()) {
                    viewComponent.getHost().getClass();
                }
                return;
            case 8:
                ((FeatureBase) this.target).runPending(true);
                return;
            case 9:
                AutoRestoreState autoRestoreState = (AutoRestoreState) this.target;
                // Stops once no observers remain. Otherwise it tries a connection every 2000 ms,
                // passing false and canAutoConnect().
                if (autoRestoreState.observers.isEmpty()) {
                    return;
                }
                autoRestoreState.maybeConnect(false, autoRestoreState.canAutoConnect());
                autoRestoreState.mainHandler.postDelayed(this, 2000L);
                return;
            case 10:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity = (LauncherAdvancedSetupActivity) this.target;
                // Refreshes every 3000 ms while resumed.
                if (launcherAdvancedSetupActivity.resumed) {
                    launcherAdvancedSetupActivity.refreshUi();
                    launcherAdvancedSetupActivity.handler.postDelayed(this, 3000L);
                    return;
                }
                return;
            case 11:
                LauncherMirrorService launcherMirrorService = (LauncherMirrorService) this.target;
                // Renews a 600000 ms (10 min) wake lock every 300000 ms (5 min) while projecting,
                // so each acquire lands before the previous timeout runs out. A null projection or
                // wake lock ends the loop.
                if (launcherMirrorService.mediaProjection != null) {
                    PowerManager.WakeLock wakeLock = launcherMirrorService.wakeLock;
                    if (wakeLock == null) {
                        return;
                    }
                    wakeLock.acquire(600000L);
                    launcherMirrorService.handler.postDelayed(this, 300000L);
                    return;
                }
                return;
            case 12:
                LauncherView launcherView = (LauncherView) this.target;
                // Stops when destroyed or no longer resumed.
                if (launcherView.destroyed || !launcherView.resumed) {
                    return;
                }
                // When simple mode no longer matches wasScreenOn, onResume is called and this run
                // does not re-post itself.
                if (KeyUtils.isSimpleMode(launcherView.getContext()) != launcherView.wasScreenOn) {
                    launcherView.onResume();
                    return;
                }
                AppServices.getInstance(launcherView.getContext()).refresh();
                DuoLauncherLayout duoLauncherLayout = launcherView.playerController;
                // The view is refreshed unless a live player controller is active or busy; the
                // loop then continues every 3000 ms.
                if (duoLauncherLayout == null || duoLauncherLayout.destroyed || (!duoLauncherLayout.displayState.isActive() && !duoLauncherLayout.displayState.busy)) {
                    launcherView.refresh();
                }
                launcherView.mainHandler.postDelayed(this, 3000L);
                return;
            case 13:
                LauncherSetupActivity launcherSetupActivity = (LauncherSetupActivity) this.target;
                if (launcherSetupActivity.resumed) {
                    launcherSetupActivity.refreshUi();
                    if (launcherSetupActivity.resumed) {
                        // resumed is read again after refreshUi, so the loop stops if it is false
                        // by then. The delay is 200 ms while awaitingStart and 2000 ms otherwise.
                        launcherSetupActivity.handler.postDelayed(this, launcherSetupActivity.awaitingStart ? 200L : 2000L);
                        return;
                    }
                    return;
                }
                return;
            case 14:
                MapsGuidanceView mapsGuidanceView = (MapsGuidanceView) this.target;
                // Re-posts on the view itself every 2000 ms while visible.
                if (mapsGuidanceView.visible) {
                    mapsGuidanceView.refreshState();
                    mapsGuidanceView.postDelayed(this, 2000L);
                    return;
                }
                return;
            case 15:
                MapsGuidanceScreen mapsGuidanceScreen = (MapsGuidanceScreen) this.target;
                // Refreshes every 2000 ms while connected.
                if (mapsGuidanceScreen.connected) {
                    mapsGuidanceScreen.refreshState();
                    mapsGuidanceScreen.handler.postDelayed(this, 2000L);
                    return;
                }
                return;
            case 16:
                OfflineMediaService offlineMediaService = (OfflineMediaService) this.target;
                // Saves playback state every 10000 ms while a player exists.
                if (offlineMediaService.player != null) {
                    offlineMediaService.savePlaybackState();
                    offlineMediaService.handler.postDelayed(this, 10000L);
                    return;
                }
                return;
            case 17:
                CarViewMediaPanel carViewMediaPanel = (CarViewMediaPanel) this.target;
                // Updates the seek bar every 750 ms while started.
                if (carViewMediaPanel.started) {
                    carViewMediaPanel.updateSeekBar();
                    carViewMediaPanel.handler.postDelayed(this, 750L);
                    return;
                }
                return;
            case 18:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // 0 is View.VISIBLE, so the status refreshes only while the actions view shows.
                // The 2000 ms re-post on connectionStatusView happens regardless.
                if (settingsActivity.vietmapActionsView.getVisibility() == 0) {
                    settingsActivity.refreshVietmapStatus();
                }
                settingsActivity.connectionStatusView.postDelayed(this, 2000L);
                return;
            case 19:
                CallbackChain callbackChain = (CallbackChain) this.target;
                // Updates every 1000 ms, but only while the view is shown and attached to a
                // window.
                if (callbackChain.isShown() && callbackChain.isAttachedToWindow()) {
                    callbackChain.update();
                    callbackChain.postDelayed(this, 1000L);
                    return;
                }
                return;
            case 20:
                WidgetSetupHelper widgetSetupHelper = (WidgetSetupHelper) this.target;
                // Refreshes every 1500 ms while both resumed and connected.
                if (widgetSetupHelper.resumed && widgetSetupHelper.connected) {
                    widgetSetupHelper.refreshUi();
                    widgetSetupHelper.handler.postDelayed(this, 1500L);
                    return;
                }
                return;
            case 21:
                WazeSpeedService wazeSpeedService = (WazeSpeedService) this.target;
                // Scans every 400 ms with no stop condition in this method.
                wazeSpeedService.scanWindows();
                wazeSpeedService.handler.postDelayed(this, 400L);
                return;
            case 22:
                HomeLauncherView homeLauncherView = (HomeLauncherView) this.target;
                // The greeting updates before the attach check, so a detached view still gets one
                // update before the 350 ms loop stops.
                homeLauncherView.updateCarGreeting();
                if (homeLauncherView.isAttachedToWindow()) {
                    homeLauncherView.postDelayed(this, 350L);
                    return;
                }
                return;
            case 23:
                ((MatchContext) this.target).processPending();
                return;
            case 24:
                // The target is a DetailInfo whose value must be a MatchContext. Its connection is
                // disconnected with a message that names the connection's class.
                MatchContext matchContext = (MatchContext) ((DetailInfo) this.target).value;
                ClientConnection clientConnection = matchContext.connection;
                clientConnection.disconnect(clientConnection.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            // Reports one failure to the listener, with a new ConnectionResult of error code 4 and
            // no pending intent or message.
            case 25:
                ((com.google.android.gms.common.api.internal.OnConnectionFailedListener) this.target).onConnectionFailed(new ConnectionResult(4, null, null));
                return;
            default:
                // Any taskId without a case, including every id outside 0 to 25, ends in a
                // NullPointerException from throw null.
                throw null;
        }
    }
}
