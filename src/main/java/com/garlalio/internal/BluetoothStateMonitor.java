package com.garlalio.internal;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.youtube.DirectProjectionService;

/**
 * Watches phone Bluetooth state and schedules delayed rechecks of the pairing state.
 *
 * <p>Only the service's application context is retained, not the service itself.
 */
public final class BluetoothStateMonitor implements AutoCloseable {
    public final Context appContext;
    public final boolean enabled;
    public final PhoneBluetoothPairing delayTimer;
    /**
     * Posts to the main looper, so retries run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActionListener2 retryTask = new ActionListener2(this, 2);
    public final ActionReceiver stateReceiver = new ActionReceiver(this, 1);
    /**
     * These start at -1, before any state has been recorded.
     */
    public int lastBondState = -1;
    public int lastAclState = -1;
    public int lastHeadsetState = -1;
    public int lastA2dpState = -1;
    public String lastAddress;

    public String lastName;

    /**
     * Set once {@link #close()} has run.
     */
    public boolean closed;

    /**
     * Whether the state receiver is registered.
     */
    public boolean registered;

    /**
     * Creates a monitor and registers its broadcast receiver when Bluetooth permission is granted.
     *
     * @param service running {@link DirectProjectionService}; only its application context is retained
     */
    public BluetoothStateMonitor(DirectProjectionService service) {
        this.appContext = service.getApplicationContext();
        this.enabled = true;
        delayTimer = new PhoneBluetoothPairing(new AuthCallback(this, 6), new ActivityCallback(this, 3));
        // This does nothing when permission is missing. A later start() tries again.
        registerReceiver();
    }

    /**
     * Returns this device's default Bluetooth adapter, or null when no
     * {@link BluetoothManager} is available.
     */
    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = appContext.getSystemService(BluetoothManager.class);
        if (manager == null) {
            return null;
        }
        return manager.getAdapter();
    }

    /**
     * Registers once for bond, pairing, adapter, ACL and profile connection changes.
     * A registration failure is reported as an error tag.
     */
    public void registerReceiver() {
        // Registration is idempotent, never happens after close, and needs the runtime permission.
        if (!enabled || closed || registered || !hasBluetoothPermission()) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The literal strings have the same values as BluetoothHeadset and BluetoothA2dp
        // ACTION_CONNECTION_STATE_CHANGED.
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        try {
            ContextCompat.registerReceiver(appContext, stateReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
            // This is set only after registration succeeds, so a failed attempt can be repeated by
            // start().
            registered = true;
        } catch (RuntimeException e) {
            reportError("PHONE_BT_STATE_UNAVAILABLE");
        }
    }

    /**
     * Reports an error tag unless this monitor is closed.
     *
     * @param errorTag error tag ({@code PHONE_BT_*} family)
     */
    public void reportError(String errorTag) {
        // Errors raised after close, such as from late callbacks, are dropped silently.
        if (!closed) {
            SentinelHolder.logJournalEvent(appContext, errorTag);
        }
    }

    /**
     * Cancels pending work, marks the pairing timer closed and unregisters the receiver.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Set first so that reentrant calls return early and reportError stops logging during
        // teardown.
        closed = true;
        // A null token removes every pending callback and message, including retryTask.
        handler.removeCallbacksAndMessages(null);
        delayTimer.closed = true;
        if (registered) {
            try {
                appContext.unregisterReceiver(stateReceiver);
            } catch (RuntimeException e) {
                // Ignored: the receiver may already be unregistered.
            }
            // This is cleared even if unregistering threw, so close never tries a second time.
            registered = false;
        }
    }

    /**
     * Tells whether the app holds the runtime {@code BLUETOOTH_CONNECT} permission.
     *
     * @return true below API 31 or when the runtime permission is granted
     */
    public boolean hasBluetoothPermission() {
        // Below API 31 BLUETOOTH_CONNECT is not a runtime permission, so no check applies.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return appContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registers the receiver if needed, refreshes the pairing state and reschedules the retry.
     */
    public void start() {
        if (closed) {
            return;
        }
        try {
            registerReceiver();
            delayTimer.updateStatus();
            scheduleRetry();
        } catch (SecurityException e) {
            reportError("PHONE_BT_PERMISSION_MISSING");
        } catch (RuntimeException e) {
            reportError("PHONE_BT_STATE_UNAVAILABLE");
        }
    }

    /**
     * Cancels the pending retry and posts it again after the remaining delay, if any.
     */
    public void scheduleRetry() {
        // Removing before posting keeps at most one retry pending. It also cancels the retry once
        // closed.
        handler.removeCallbacks(retryTask);
        if (closed) {
            return;
        }
        try {
            long remaining = delayTimer.getRemainingDelay();
            // A negative delay means no retry is due. Zero posts immediately.
            if (remaining >= 0L) {
                handler.postDelayed(retryTask, remaining);
            }
        } catch (SecurityException e) {
            reportError("PHONE_BT_PERMISSION_MISSING");
        } catch (RuntimeException e) {
            reportError("PHONE_BT_STATE_UNAVAILABLE");
        }
    }
}
