/*
 * Hosts the phone-side launcher screen: one LauncherView fills a vertical LinearLayout and is
 * built in onCreate with two LauncherTask helpers. The app language read at creation is checked
 * again on every resume, and a change triggers recreate() instead of resuming the view. Lifecycle
 * calls are passed on to the view, and shared AppServices are shut down only when the activity is
 * really finishing. Launcher-drawer intents, at first creation and through onNewIntent, may open
 * the setup screen.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlalio.internal.AppServices;
import com.garlalio.internal.BackInvokeCallback;
import com.garlalio.internal.BackInvokedHelper;
import com.garlalio.internal.KeyUtils;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.LauncherTask;
import com.garlalio.internal.LauncherView;
import com.garlalio.internal.AndroidUtil;
import com.nghien.carviewapp.duodirect.auto.R;

public final class LauncherDemoActivity extends Activity {
    public static final int defaultCode = 0;
    /**
     * Created in onCreate; onResume and onPause use it without a null check, so they rely on
     * onCreate having run.
     */
    public LauncherView displayView;
    /**
     * Language captured when the view was built, compared against the current preference in
     * onResume.
     */
    public String stateKey;

    @Override // android.app.Activity
    public final void attachBaseContext(Context context) {
        // The base context is replaced before the superclass sees it, so resources resolved by
        // this activity come from the returned context.
        super.attachBaseContext(AndroidUtil.localizedContext(context));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.stateKey = CarViewPrefs.getAppLanguage(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(-16249063);
        this.displayView = new LauncherView(this, false, new LauncherTask(this, 0));
        this.displayView.options = new LauncherTask(this, 1);
        // Zero height with weight 1.0 lets the view take all remaining vertical space.
        linearLayout.addView(this.displayView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(linearLayout);
        // Skipped when restoring saved state, such as after recreate(), so a language change does
        // not reopen the setup screen.
        if (bundle == null) {
            startQuickSetupIfNeeded(getIntent());
        }
        if (Build.VERSION.SDK_INT >= 33) {
            BackInvokedHelper.register(getOnBackInvokedDispatcher(), new BackInvokeCallback(this, 0));
        }
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent() calls see the latest launch intent.
        setIntent(intent);
        startQuickSetupIfNeeded(intent);
    }

    // Reopens the setup screen when launched from the app drawer after mirroring was used before but is not running.
    public final void startQuickSetupIfNeeded(Intent intent) {
        if (intent == null || !"android.intent.action.MAIN".equals(intent.getAction()) || !intent.hasCategory("android.intent.category.LAUNCHER") || intent.hasCategory("android.intent.category.HOME") || !KeyUtils.isSimpleMode(this) || LauncherMirrorService.isRunning() || !getSharedPreferences("launcher_connection", Context.MODE_PRIVATE).getBoolean("mirror_used", false)) {
            return;
        }
        startActivity(LauncherSetupActivity.createIntent(this).putExtra("duo_quick_start", true));
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        LauncherView launcherView = this.displayView;
        if (launcherView != null) {
            // Back is handed to the view and the default handling is not called, so Back does not
            // finish this activity.
            launcherView.isMediaActive();
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // If the language preference changed while paused, recreate() rebuilds everything and the
        // old view is not resumed.
        if (!this.stateKey.equals(CarViewPrefs.getAppLanguage(this))) {
            recreate();
        } else {
            this.displayView.onResume();
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        this.displayView.onPause();
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        LauncherView launcherView = this.displayView;
        if (launcherView != null) {
            launcherView.destroy();
        }
        // isFinishing() is false when the activity is torn down for recreation, so shared services
        // survive a language change or configuration restart.
        if (isFinishing()) {
            AppServices.getInstance(this).shutdown();
        }
        super.onDestroy();
    }

    /**
     * Returns true once the intent is started; a missing target or a refused launch shows a toast
     * and returns false so the caller can react.
     */
    public final boolean startIntentSafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException unused) {
            Toast.makeText(this, R.string.launcher_open_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
