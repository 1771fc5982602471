/*
 * Runs one phone panel session from the car. start() either stops a running session, toggles the
 * panel on an already connected launcher, or, after checking the device is unlocked and set up,
 * begins a new one. A new session either waits for a phone connection guarded by a 15-second
 * delayed dismiss, or hands the panel to a ready AppServices launcher. close() undoes whichever
 * was set up, and only one instance is kept in currentInstance.
 */
package com.garlalio.internal;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.car.app.connection.CarConnection;

import com.nghien.carviewapp.duodirect.auto.R;

public final class SessionStore implements AutoCloseable {
    /**
     * At most one running instance is held here. start replaces it, and close clears it only if it
     * still points at that object.
     */
    public static SessionStore currentInstance;
    public final Context appContext;
    public boolean active;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Captured by callbacks and the delayed dismiss when they are made. close increments it so
     * every later value differs from the captured ones.
     */
    public int generation;
    public ProjectionSession phoneConnection;
    public AppServices pendingLauncher;
    public LifecycleGuard carConnectionCallback;
    public AutoRestoreState phoneRequest;
    public BluetoothAddressProbe panelController;
    /**
     * Created once per store, so the same listener object added in start is the one close removes.
     */
    public final ActionRunner phoneStateListener = new ActionRunner(this, 1);
    public final ActionRunner projectedStateListener = new ActionRunner(this, 2);

    public SessionStore(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public final boolean isRunning() {
        AppServices services = AppServices.instance;
        // True while any stage is alive: start checks passed, a connection exists, a launcher
        // handoff is pending, or the launcher shows the panel.
        return active || phoneConnection != null || pendingLauncher != null || (services != null && services.isPanelShown());
    }

    public final void showSetupHint() {
        int state;
        // Acts only while a session is starting and no connection exists yet.
        if (!active || phoneConnection != null) {
            return;
        }
        AutoRestoreState autoRestoreState = phoneRequest;
        if (autoRestoreState == null) {
            return;
        }
        // Without a connection, states 9, 8 and 7 each show a message that also ends the session,
        // and any other state returns to wait for the next change. Once connected, or when
        // DebugEnvironment.isAdbShellUid() is true, the phone connection starts.
        if (!autoRestoreState.isConnected() && !DebugEnvironment.isAdbShellUid()) {
            state = phoneRequest.state;
            if (state == 9) {
                showMessage(R.string.vietmap_native_debug_off);
                return;
            } else if (state == 8) {
                showMessage(R.string.vietmap_native_wifi_off);
                return;
            } else if (state == 7) {
                showMessage(R.string.car_phone_panel_setup);
                return;
            } else {
                return;
            }
        }
        startPhoneConnection(null);
    }

    public final void showMessage(int stringId) {
        // Every message ends the session first.
        close();
        Toast.makeText(appContext, stringId, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void close() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        generation++;
        active = false;
        mainHandler.removeCallbacksAndMessages(null);
        LifecycleGuard lifecycleGuard = carConnectionCallback;
        if (lifecycleGuard != null) {
            lifecycleGuard.close();
        }
        carConnectionCallback = null;
        if (pendingLauncher != null) {
            pendingLauncher.removeListener(projectedStateListener);
            AppServices launcher = pendingLauncher;
            if (launcher.panelOwner == this) {
                launcher.panelOwner = null;
                launcher.updateState();
                ProjectionSession session = launcher.session;
                if (session != null) {
                    // With keep_phone_on unset, the preference reads false, so panelOffOnStart
                    // becomes true and the pending state is kept.
                    session.panelOffOnStart = !launcher.context.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE)
                            .getBoolean("keep_phone_on", false);
                    if (!session.panelOffOnStart) {
                        session.pendingState.set(null);
                    }
                    launcher.session.onPanelStateChanged(false);
                }
            }
            pendingLauncher = null;
        }
        if (phoneConnection != null) {
            phoneConnection.close();
        }
        phoneConnection = null;
        if (panelController != null) {
            panelController.close();
        }
        panelController = null;
        if (phoneRequest != null) {
            phoneRequest.stateListeners.remove(phoneStateListener);
            phoneRequest.release(this);
            phoneRequest = null;
        }
    }

    public final void startPhoneConnection(AutoSupport autoSupport) {
        int gen = generation;
        PhoneConnectionCallback primaryCallback = new PhoneConnectionCallback(this, gen, 0);
        PhoneConnectionCallback secondaryCallback = new PhoneConnectionCallback(this, gen, 1);
        Context context = appContext;
        // Given an AutoSupport, no BluetoothAddressProbe is made. Otherwise the probe is kept in
        // panelController so close can close it.
        if (autoSupport != null) {
            phoneConnection = new ProjectionSession(context, null, primaryCallback, secondaryCallback, true, true, autoSupport);
        } else {
            panelController = new BluetoothAddressProbe(context);
            phoneConnection = new ProjectionSession(appContext, panelController, primaryCallback, secondaryCallback, true, true, null);
        }
    }

    public final void start() {
        // Calling start while anything is running acts as stop.
        if (active || phoneConnection != null || pendingLauncher != null) {
            close();
            return;
        }
        AppServices services = AppServices.instance;
        // With a connected, ready launcher, the panel is toggled. If it is shown, showPanel is
        // false and only onPanelStateChanged(false) runs.
        if (services != null && services.isConnected() && services.isReady()) {
            boolean panelShown = services.isPanelShown();
            boolean showPanel = !panelShown;
            ProjectionSession projectionSession = services.session;
            if (services.isConnected() && services.isReady() && projectionSession != null) {
                if (!panelShown) {
                    services.setPanelVisible(showPanel);
                }
                projectionSession.onPanelStateChanged(showPanel);
            }
            return;
        }
        if (services != null && services.connecting) {
            Toast.makeText(appContext, R.string.vietmap_native_connecting, Toast.LENGTH_LONG).show();
            return;
        }
        KeyguardManager keyguardManager = appContext.getSystemService(KeyguardManager.class);
        PowerManager powerManager = appContext.getSystemService(PowerManager.class);
        if (keyguardManager == null || powerManager == null || keyguardManager.isKeyguardLocked() || !powerManager.isInteractive()) {
            Toast.makeText(appContext, R.string.car_phone_panel_unlock, Toast.LENGTH_LONG).show();
            return;
        }
        // Used only when the speed widget overlay is active and its session is enabled and
        // connected.
        AutoSupport speedCameraSession = (SpeedWidgetController.isOverlayActive() && SpeedWidgetController.instance.speedCameraSession.enabled && SpeedWidgetController.instance.speedCameraSession.isConnected()) ? SpeedWidgetController.instance.speedCameraSession : null;
        AutoRestoreState autoRestoreState = AutoRestoreState.getInstance(appContext);
        // At least one setup path is needed: that session, a ready launcher, a stored identity
        // file, or DebugEnvironment.isAdbShellUid() being true.
        if (speedCameraSession == null && (services == null || !services.isReady()) && !autoRestoreState.hasIdentityFile() && !DebugEnvironment.isAdbShellUid()) {
            Toast.makeText(appContext, R.string.car_phone_panel_setup, Toast.LENGTH_LONG).show();
            return;
        }
        active = true;
        CarConnection carConnection = new CarConnection(appContext);
        ActionRunner actionRunner = new ActionRunner(this, 0);
        LifecycleGuard lifecycleGuard = new LifecycleGuard(carConnection.getType(), actionRunner);
        carConnectionCallback = lifecycleGuard;
        SessionStore sessionStore = currentInstance;
        // The old instance is still in currentInstance here, so its close sets the field to null,
        // and the next line then stores this one.
        if (sessionStore != null && sessionStore != this) {
            sessionStore.close();
        }
        currentInstance = this;
        // The handoff below runs only for a launcher that is ready, not connected and has a
        // session.
        if (services == null || services.isConnected() || !services.isReady() || services.session == null) {
            int i = generation;
            // 15000 ms; the handler carries the generation of this start.
            mainHandler.postDelayed(new DismissHandler(this, i, 2), 15000L);
            if (speedCameraSession != null) {
                startPhoneConnection(speedCameraSession);
                return;
            }
            phoneRequest = autoRestoreState;
            phoneRequest.stateListeners.add(phoneStateListener);
            phoneRequest.requestKeepAlive(this);
            // close() sets phoneRequest to null, so the field is read again before use.
            if (phoneRequest != null) {
                phoneRequest.restartConnect();
                showSetupHint();
                return;
            }
            return;
        }
        services.panelOwner = this;
        services.session.panelOffOnStart = true;
        services.updateState();
        if (!services.session.closed && "PROJECTED".equals(services.session.state)) {
            services.session.pendingState.set("PHONE_PANEL_OFF");
        }
        pendingLauncher = services;
        services.addListener(projectedStateListener);
        // active goes false, but pendingLauncher keeps isRunning true and makes the next start
        // call close.
        active = false;
    }
}
