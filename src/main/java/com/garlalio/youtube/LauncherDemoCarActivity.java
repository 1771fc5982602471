/*
 * Runs the launcher inside an Android Auto CarActivity: the LauncherView is built in car mode,
 * wrapped by FollowingDistanceBubble, and rebuilt on resume when the language changed or an
 * earlier exit left it destroyed. An input session is tracked through inputController and is
 * stopped on pause, back, rebuild and destroy. Back first closes input, then lets the view handle
 * media, and only then exits. The car connection type is watched through a LifecycleGuard that is
 * closed on destroy.
 */
package com.garlalio.youtube;

import android.os.Bundle;

import androidx.car.app.connection.CarConnection;

import com.garlalio.internal.AppServices;
import com.garlalio.internal.CarEditText;
import com.garlalio.internal.CarViewCallback;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.LauncherView;
import com.garlalio.internal.LifecycleGuard;
import com.google.android.apps.auto.sdk.CarActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class LauncherDemoCarActivity extends CarActivity {
    public static final int defaultCode = 0;
    public LifecycleGuard carConnectionMonitor;
    /**
     * Non-null while an input session is open; stopInputSession() clears it.
     */
    public CarEditText inputController;
    public LauncherView displayView;
    /**
     * Set by finishAndExit(), which destroys the view, so a later onResume() builds a fresh view
     * instead of resuming the destroyed one.
     */
    public boolean restartPending;
    public String stateKey;

    @Override
    public final void onCreate(Bundle bundle) {
        setTheme(R.style.Theme_CarView);
        super.onCreate(bundle);
        setIgnoreConfigChanges(-1);
        // Header and menu changes are best effort; a RuntimeException from the car UI is ignored
        // so creation continues.
        try {
            getCarUiController().getStatusBarController().hideAppHeader();
            getCarUiController().getMenuController().hideMenuButton();
        } catch (RuntimeException unused) {
        }
        this.stateKey = CarViewPrefs.getAppLanguage(this);
        this.displayView = new LauncherView(this, true, new CarViewCallback(this, 0));
        setContentView(FollowingDistanceBubble.wrapInFrame(this, this.displayView));
        this.carConnectionMonitor = new LifecycleGuard(new CarConnection(this).getType(), new CarViewCallback(this, 1));
    }

    @Override
    public final void onBackPressed() {
        if (this.inputController == null) {
            if (this.displayView == null || !this.displayView.isMediaActive()) {
                finishAndExit();
                return;
            }
            return;
        }
        // If asking whether input is active throws, it counts as inactive, so Back falls through
        // to the media and exit checks.
        boolean z = false;
        try {
            z = getInputManager().isInputActive();
        } catch (RuntimeException unused) {
        }
        stopInputSession();
        // When input was active, this press only ends the input session.
        if (z) {
            return;
        }
        if (this.displayView == null || !this.displayView.isMediaActive()) {
            finishAndExit();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String appLanguage = CarViewPrefs.getAppLanguage(this);
        // Example: after finishAndExit() the view is destroyed and restartPending is true, so
        // resuming again replaces it with a new LauncherView and clears the flag.
        if (this.restartPending || !appLanguage.equals(this.stateKey)) {
            stopInputSession();
            this.displayView.destroy();
            this.stateKey = appLanguage;
            this.restartPending = false;
            this.displayView = new LauncherView(this, true, new CarViewCallback(this, 0));
            setContentView(FollowingDistanceBubble.wrapInFrame(this, this.displayView));
        }
        this.displayView.onResume();
    }

    @Override
    public final void onPause() {
        stopInputSession();
        this.displayView.onPause();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        LifecycleGuard lifecycleGuard = this.carConnectionMonitor;
        if (lifecycleGuard != null) {
            lifecycleGuard.close();
        }
        stopInputSession();
        if (this.displayView != null) {
            this.displayView.destroy();
        }
        // Unlike the phone activity, shutdown here does not depend on isFinishing().
        AppServices.getInstance(this).shutdown();
        super.onDestroy();
    }

    public final void finishAndExit() {
        this.restartPending = true;
        stopInputSession();
        if (this.displayView != null) {
            this.displayView.destroy();
        }
        AppServices.getInstance(this).shutdown();
        // Resources are released first, then the inherited back handling runs.
        super.onBackPressed();
    }

    public final void stopInputSession() {
        // The field is cleared before stopInput(), and failures are ignored, so repeat calls do
        // nothing.
        if (this.inputController != null) {
            this.inputController = null;
            try {
                getInputManager().stopInput();
            } catch (RuntimeException unused) {
            }
        }
    }
}
