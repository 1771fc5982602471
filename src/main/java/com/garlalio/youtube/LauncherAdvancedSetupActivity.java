/*
 * Builds a setup screen in code for the shell connection and keeps its status line in step with
 * the shared setup state. onCreate lays out the buttons, each running a numbered LauncherAction
 * step. It also registers listeners on the setup state and on Shizuku binder and permission
 * events; onDestroy removes each of them. refreshUi redraws the status on resume, on state changes
 * and around recovery. refreshState also closes the screen with RESULT_OK when the caller asked to
 * wait and the services report ready.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.AppServices;
import com.garlalio.internal.AutoRestoreState;
import com.garlalio.internal.BluetoothAddressProbe;
import com.garlalio.internal.ClickDispatcher;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.LauncherAction;
import com.garlalio.internal.PairingStateListener;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.ViewActionRunner;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rikka.shizuku.Shizuku;

/**
 * Advanced-mode setup: pairs and connects the phone's own wireless-debugging shell, which starts
 * the pane display helper. "ConnectionOnly" keeps it to the connection (no launcher demo), and
 * "return_when_duo_ready" finishes it with RESULT_OK once the launcher is ready.
 */
public final class LauncherAdvancedSetupActivity extends Activity {
    public static final int DEFAULT_STATE = 0;
    /**
     * Static and single-threaded, so recovery tasks from every instance of this screen run one
     * after another on one background thread.
     */
    private static final ExecutorService RECOVERY = Executors.newSingleThreadExecutor();
    /**
     * Uses the main looper, so refreshTask and other posted work run on the UI thread that owns
     * the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Posted on every pairing/connection change. */
    public final LauncherAction pairingListener = new LauncherAction(this, 1);
    public final ScheduledTask refreshTask = new ScheduledTask(this, 10);
    // Shizuku binder arrival, death and permission answers refresh the status too.
    public final ClickDispatcher shizukuReceived = new ClickDispatcher(this, 0);
    public final PairingStateListener shizukuDead = new PairingStateListener(this, 0);
    public final ViewActionRunner shizukuPermission = new ViewActionRunner(this, 0);
    /**
     * Obtained in onCreate; the activity registers with it there and releases it in onDestroy.
     */
    public AutoRestoreState setupState;
    public boolean connectionOnly;
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed;
    public boolean resumeConnect;
    /**
     * Set by startRecovery; while true, the recovery button is disabled and a second start is
     * ignored.
     */
    public boolean recoveryRunning;
    public TextView statusView;
    public Button recoveryButton;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        connectionOnly = getIntent().getBooleanExtra("ConnectionOnly", false);
        setupState = AutoRestoreState.getInstance(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 density-independent pixels to screen pixels, for example 20 × 2.75 = 55 on a
        // screen of density 2.75.
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        page.setBackgroundColor(0xFF080F19);
        TextView title = new TextView(this);
        title.setText(R.string.duo_advanced_name);
        title.setTextSize(26);
        title.setTextColor(0xFFFFFFFF);
        page.addView(title);
        statusView = new TextView(this);
        statusView.setTextSize(16);
        statusView.setTextColor(0xFFBCEAFF);
        page.addView(statusView);
        // A phone never paired starts the setup (pairing) from "Connect"; a paired one connects.
        addButton(page, R.string.launcher_connect, setupState.hasIdentityFile() ? 3 : 0);
        addButton(page, R.string.launcher_next_step, 8);
        addButton(page, R.string.duo_find_wireless_debugging, 9);
        addButton(page, R.string.launcher_developer_options, 2);
        addButton(page, R.string.launcher_connection_alternatives, 4);
        addButton(page, R.string.duo_notifications_settings, 5);
        addButton(page, R.string.launcher_system_settings, 6);
        recoveryButton = new Button(this);
        recoveryButton.setText(R.string.launcher_recovery);
        recoveryButton.setOnClickListener(v -> startRecovery());
        page.addView(recoveryButton);
        // The last button depends on the mode: with ConnectionOnly it shows the back label and
        // runs step 7; otherwise it shows the use-now label and runs step 10.
        addButton(page, connectionOnly ? R.string.duo_back : R.string.launcher_use_now, connectionOnly ? 7 : 10);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
        // Listeners are added only after the views exist, so a callback that redraws the status
        // always finds statusView and recoveryButton set.
        setupState.stateListeners.add(pairingListener);
        setupState.register(this);
        Shizuku.addBinderReceivedListener(shizukuReceived);
        Shizuku.addBinderDeadListener(shizukuDead);
        Shizuku.addRequestPermissionResultListener(shizukuPermission);
        // Draws the first status without waiting for a change.
        refreshUi();
    }

    /**
     * Each button gets its own LauncherAction holding the step number, created once here and run
     * on every click.
     */
    private void addButton(LinearLayout page, int text, int action) {
        Button button = new Button(this);
        button.setText(text);
        LauncherAction step = new LauncherAction(this, action);
        button.setOnClickListener(v -> step.run());
        page.addView(button);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Removing before posting keeps at most one refreshTask queued, even when the activity
        // resumes repeatedly.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
        // Back from a settings screen that the connect step opened: connect again.
        if (resumeConnect) startConnection();
    }

    @Override
    public void onPause() {
        resumed = false;
        // A paused screen drops its pending refresh; onResume posts a new one.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Every registration made in onCreate is undone here, so the shared state and Shizuku keep
        // no reference to the destroyed activity.
        setupState.stateListeners.remove(pairingListener);
        setupState.release(this);
        Shizuku.removeBinderReceivedListener(shizukuReceived);
        Shizuku.removeBinderDeadListener(shizukuDead);
        Shizuku.removeRequestPermissionResultListener(shizukuPermission);
        // null removes all callbacks and messages of this handler, the queued refresh included.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The first step: pair when no identity is stored yet, else connect. */
    public void startSetup() {
        if (setupState.hasIdentityFile()) {
            startConnection();
        } else {
            startPairingService();
        }
    }

    public void startConnection() {
        // Restarts the connect attempt in the shared state, then redraws at once; later progress
        // comes in through pairingListener.
        setupState.restartConnect();
        refreshUi();
    }

    /** Follows a pairing/connection change; a caller that waits for the launcher gets it back when ready. */
    public void refreshState() {
        refreshUi();
        // Both conditions must hold: the caller set return_when_duo_ready and AppServices reports
        // ready. Otherwise the screen stays open.
        if (getIntent().getBooleanExtra("return_when_duo_ready", false) && AppServices.getInstance(this).isReady()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void refreshUi() {
        // Returns quietly if the views have not been built yet.
        if (statusView == null) return;
        statusView.setText(setupState.getStatusMessageRes());
        recoveryButton.setEnabled(!recoveryRunning);
    }

    /** false (with a message) when no screen answers the intent. */
    public boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.duo_settings_missing, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // The action names are LauncherPairingService's ACTION_START and ACTION_STOP.
    public void startPairingService() {
        // startForegroundService requires the service to enter the foreground promptly.
        // ConnectionOnly is passed on so the service follows the same mode.
        startForegroundService(new Intent(this, LauncherPairingService.class).setAction("carview.pair.START")
                .putExtra("ConnectionOnly", connectionOnly));
    }

    public void stopPairingService() {
        // Stop goes through plain startService, which only delivers the STOP action to the
        // service.
        startService(new Intent(this, LauncherPairingService.class).setAction("carview.pair.STOP"));
    }

    /** Turns wireless debugging back on through the shell, off the main thread. */
    public void startRecovery() {
        // A second tap while a task runs does nothing.
        if (recoveryRunning) return;
        recoveryRunning = true;
        // Redraws at once, so the button shows as disabled before the task starts.
        refreshUi();
        // The task gets the application context, which outlives this activity, along with a probe
        // bound to this activity.
        RECOVERY.execute(new DialogTask(this, getApplicationContext(), new BluetoothAddressProbe(this), 12));
    }
}
