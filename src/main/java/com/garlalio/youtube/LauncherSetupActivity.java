package com.garlalio.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.AppServices;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.CheckedToggleListener;
import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.KeyUtils;
import com.garlalio.internal.LauncherState;
import com.garlalio.internal.RadioCheckListener;
import com.garlalio.internal.RunnableClickListener;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.SentinelHolder;
import com.garlalio.internal.SetupClickListener;
import com.garlalio.internal.Preconditions2;
import com.garlalio.internal.WirelessDebugController;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Setup screen built in code. Simple mode shares the screen through MediaProjection, while
 * advanced mode hands off to other setup activities.
 */
public final class LauncherSetupActivity extends Activity {
    private static final int REQUEST_PROJECTION = 7401;
    public static final int DEFAULT_VALUE = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ScheduledTask refreshTask = new ScheduledTask(this, 13);
    public Switch diagnosticsSwitch, keepOnSwitch, keepWirelessSwitch, restoreWirelessSwitch, stopOnDisconnectSwitch;
    public boolean consentPending, resumed, awaitingStart;
    public boolean refreshing;
    public TextView keepWirelessHelp;
    public TextView restoreWirelessHelp;
    public TextView stopOnDisconnectHelp;
    public TextView summaryText;
    public Button chooseAppButton;
    public Button primaryButton;
    public Button touchButton;
    public LinearLayout quickPanel;
    /**
     * Holds the app language at creation; onResume recreates the activity when it has changed.
     */
    public String configStamp;
    public TextView statusText;
    /**
     * Deadline on the elapsedRealtime clock, 10 s after consent was granted, for noticing that
     * sharing started.
     */
    public long shareDeadline;

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance, which then gets the intent in
     * onNewIntent and reruns the quick start.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LauncherSetupActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AndroidUtil.localizedContext(newBase));
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        configStamp = CarViewPrefs.getAppLanguage(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences preferences = getSharedPreferences("launcher_connection", MODE_PRIVATE);
        // Removes a leftover restore_after_boot entry if one exists.
        if (preferences.contains("restore_after_boot")) {
            preferences.edit().remove("restore_after_boot").apply();
        }
        DiagnosticsReporter.getInstance(this).initEnabledDefault();
        // Restored from saved state so a recreated activity does not open a second consent dialog
        // while one is still showing.
        consentPending = state != null && state.getBoolean("consent_pending", false);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels, for example 40 px at density 2.0, which makes radio rows 120 px tall.
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);
        page.setBackgroundColor(0xFF080F19);

        TextView title = addTextView(page, R.string.duo_title, 26);
        SentinelHolder.styleAsTitle(title);
        addTextView(page, R.string.duo_version, 14).setText(
                getString(R.string.duo_version, "1.0.0"));

        LinearLayout modeCard = SentinelHolder.addCardSection(page);
        TextView modeTitle = addTextView(modeCard, R.string.duo_choose_mode, 18);
        SentinelHolder.styleAsTitle(modeTitle);
        RadioGroup modes = new RadioGroup(this);
        RadioButton simpleMode = new RadioButton(this);
        RadioButton advancedMode = new RadioButton(this);
        simpleMode.setId(View.generateViewId());
        advancedMode.setId(View.generateViewId());
        simpleMode.setText(R.string.duo_simple_name);
        advancedMode.setText(R.string.duo_advanced_name);
        for (RadioButton mode : new RadioButton[] {advancedMode, simpleMode}) {
            mode.setTextColor(0xFFBCEAFF);
            mode.setMinHeight(3 * padding);
            modes.addView(mode);
            mode.setButtonTintList(ColorStateList.valueOf(0xFF22DCC3));
        }
        // Checked before the listener is attached further down, so this initial selection does not
        // trigger it.
        modes.check(KeyUtils.isSimpleMode(this) ? simpleMode.getId() : advancedMode.getId());
        modeCard.addView(modes);
        summaryText = addTextView(modeCard, R.string.duo_simple_summary, 15);

        LinearLayout shareCard = SentinelHolder.addCardSection(page);
        statusText = addTextView(shareCard, R.string.duo_share_ready, 18);
        SentinelHolder.styleAsTitle(statusText);
        primaryButton = addButton(shareCard, R.string.duo_share_start,
                new SetupClickListener(this, 4));
        SentinelHolder.styleAsPrimaryButton(primaryButton);
        addButton(shareCard, R.string.duo_instructions, new SetupClickListener(this, 9));
        quickPanel = SentinelHolder.addCardSection(page);
        addTextView(quickPanel, R.string.duo_quick_summary, 15);
        chooseAppButton = addButton(quickPanel, R.string.duo_choose_app, new SetupClickListener(this, 0));
        touchButton = addButton(quickPanel, R.string.duo_touch_name,
                new SetupClickListener(this, 1));
        addButton(quickPanel, R.string.duo_split_guide, new SetupClickListener(this, 2));

        LinearLayout wirelessCard = SentinelHolder.addCardSection(page);
        TextView wirelessTitle = addTextView(wirelessCard, R.string.launcher_options, 18);
        SentinelHolder.styleAsTitle(wirelessTitle);
        keepWirelessSwitch = addSwitch(wirelessCard, R.string.launcher_keep_wireless,
                WirelessDebugController.isKeepWirelessDebuggingOn(this));
        keepWirelessSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 0));
        keepWirelessHelp = addTextView(wirelessCard, R.string.launcher_keep_wireless_help, 14);
        restoreWirelessSwitch = addSwitch(wirelessCard, R.string.launcher_restore_wireless,
                WirelessDebugController.isAutoRestoreEnabled(this));
        restoreWirelessSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 1));
        restoreWirelessHelp = addTextView(wirelessCard,
                R.string.launcher_restore_wireless_help, 14);
        stopOnDisconnectSwitch = addSwitch(wirelessCard,
                R.string.launcher_stop_wireless_on_car_disconnect,
                WirelessDebugController.isStopOnCarDisconnect(this));
        stopOnDisconnectSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 2));
        stopOnDisconnectHelp = addTextView(wirelessCard,
                R.string.launcher_stop_wireless_on_car_disconnect_help, 14);
        keepOnSwitch = addSwitch(wirelessCard, R.string.duo_keep_on,
                getSharedPreferences("launcher_connection", MODE_PRIVATE)
                        .getBoolean("keep_phone_on", false));
        keepOnSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 3));
        addButton(wirelessCard, R.string.duo_notifications_settings,
                new SetupClickListener(this, 3));
        addButton(wirelessCard, R.string.duo_battery_settings, new SetupClickListener(this, 5));
        addButton(wirelessCard, R.string.speed_bubble_section, new SetupClickListener(this, 6));
        addButton(wirelessCard, R.string.launcher_language, new SetupClickListener(this, 7));
        diagnosticsSwitch = addSwitch(wirelessCard, R.string.duo_diagnostics,
                DiagnosticsReporter.getInstance(this).isEnabled());
        diagnosticsSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 4));
        addTextView(wirelessCard, R.string.duo_diagnostics_explain, 13);
        addButton(wirelessCard, R.string.diagnostics_title, () -> startActivity(new Intent(this, DiagnosticsActivity.class)));
        addButton(wirelessCard, R.string.duo_bank_title, new SetupClickListener(this, 8));
        modes.setOnCheckedChangeListener(new RadioCheckListener(this, simpleMode, 1));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(page);
        setContentView(scrollView);
        Preconditions2.applyWindowInsets(scrollView);
        // The UI is filled in before the quick start runs, which may finish the activity or open
        // another screen.
        refreshUi();
        handleQuickStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent sees the new extras, such as duo_quick_start.
        setIntent(intent);
        handleQuickStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!LauncherState.isLauncherEnabled(this)) {
            finish();
            return;
        }
        if (!configStamp.equals(CarViewPrefs.getAppLanguage(this))) {
            recreate();
            return;
        }
        resumed = true;
        // Remove, then post, so at most one refresh is pending.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    public void onPause() {
        // While paused, refreshUi cannot finish the activity with RESULT_OK.
        resumed = false;
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putBoolean("consent_pending", consentPending);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!LauncherState.isLauncherEnabled(this)) {
            finish();
            return;
        }
        if (requestCode == REQUEST_PROJECTION) {
            // The consent dialog has closed, whatever the result.
            consentPending = false;
        }
        // When opened only to wait for sharing, a refused consent ends the activity.
        if (requestCode == REQUEST_PROJECTION && resultCode != RESULT_OK
                && getIntent().getBooleanExtra("return_when_duo_ready", false)) {
            finish();
            return;
        }
        // Consent data is used only in simple mode and is passed to LauncherMirrorService as an
        // extra. refreshUi then waits up to 10 s for sharing to begin.
        if (requestCode == REQUEST_PROJECTION && resultCode == RESULT_OK
                && data != null && KeyUtils.isSimpleMode(this)) {
                try {
                startForegroundService(new Intent(this, LauncherMirrorService.class)
                        .putExtra("consent", data));
                    awaitingStart = true;
                    shareDeadline = SystemClock.elapsedRealtime() + 10_000L;
                } catch (RuntimeException e) {
                // Thrown if the platform refuses to start the foreground service.
                Toast.makeText(this, R.string.duo_share_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    public TextView addTextView(LinearLayout parent, int text, int sp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(0xFFBCEAFF);
        view.setPadding(0, SentinelHolder.dpToPx(view, 8), 0, SentinelHolder.dpToPx(view, 8));
        view.setLineSpacing(SentinelHolder.dpToPx(view, 3), 1.0f);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public Button addButton(LinearLayout parent, int text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setMinHeight(SentinelHolder.dpToPx(button, 52));
        button.setTextColor(0xFFE8F4FF);
        button.setBackgroundTintList(ColorStateList.valueOf(0xFF203C51));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = SentinelHolder.dpToPx(button, 8);
        button.setOnClickListener(new RunnableClickListener(12, action));
        parent.addView(button, params);
        return button;
    }

    public Switch addSwitch(LinearLayout parent, int text, boolean checked) {
        Switch toggle = new Switch(this);
        toggle.setText(text);
        toggle.setTextColor(0xFFBCEAFF);
        toggle.setChecked(checked);
        toggle.setMinHeight((int) (56 * getResources().getDisplayMetrics().density));
        parent.addView(toggle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return toggle;
    }

    public void startScreenCapture() {
        if (!LauncherState.isLauncherEnabled(this)) {
            finish();
            return;
        }
        // Advanced mode opens the demo when services are ready, otherwise the advanced setup.
        if (!KeyUtils.isSimpleMode(this)) {
            Class<?> target = AppServices.getInstance(this).isReady()
                    ? LauncherDemoActivity.class : LauncherAdvancedSetupActivity.class;
            startActivity(new Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        // Avoids a second consent request while one is pending or sharing already runs.
        if (consentPending || LauncherMirrorService.isRunning()) {
            return;
        }
        MediaProjectionManager manager =
                getSystemService(MediaProjectionManager.class);
        try {
            // On Android 14 and later the request asks for capture of the default display.
            Intent capture = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    ? manager.createScreenCaptureIntent(
                    MediaProjectionConfig.createConfigForDefaultDisplay())
                    : manager.createScreenCaptureIntent();
            // Set before launching so repeat taps are ignored; reset if the launch throws.
            consentPending = true;
            startActivityForResult(capture, REQUEST_PROJECTION);
        } catch (RuntimeException e) {
            consentPending = false;
            Toast.makeText(this, R.string.duo_share_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void refreshUi() {
        // True only while the switches below are being set from stored values.
        refreshing = true;
        diagnosticsSwitch.setChecked(DiagnosticsReporter.getInstance(this).isEnabled());
        keepOnSwitch.setChecked(getSharedPreferences("launcher_connection", MODE_PRIVATE)
                .getBoolean("keep_phone_on", false));
        keepWirelessSwitch.setChecked(WirelessDebugController.isKeepWirelessDebuggingOn(this));
        restoreWirelessSwitch.setChecked(WirelessDebugController.isAutoRestoreEnabled(this));
        stopOnDisconnectSwitch.setChecked(WirelessDebugController.isStopOnCarDisconnect(this));
        refreshing = false;
        boolean simple = KeyUtils.isSimpleMode(this);
        boolean sharing = LauncherMirrorService.isRunning();
        // When started to wait for sharing, returns RESULT_OK as soon as sharing runs and the
        // activity is in front.
        if (resumed && simple && sharing
                && getIntent().getBooleanExtra("return_when_duo_ready", false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        boolean advancedReady = !simple
                && AppServices.getInstance(this).isReady();
        summaryText.setText(simple ? R.string.duo_simple_summary
                : R.string.duo_advanced_summary);
        statusText.setText(simple
                ? (sharing ? R.string.duo_sharing : R.string.duo_share_ready)
                : (advancedReady ? R.string.launcher_controller_ready
                : R.string.duo_advanced_status));
        primaryButton.setText(simple
                ? (sharing ? R.string.duo_stop : R.string.duo_share_start)
                : (advancedReady ? R.string.launcher_use_now : R.string.duo_advanced_setup));
        // Simple mode hides the quick panel's counterpart options: the wireless-debugging and
        // keep-on switches.
        quickPanel.setVisibility(simple ? View.VISIBLE : View.GONE);
        keepOnSwitch.setVisibility(simple ? View.GONE : View.VISIBLE);
        keepWirelessSwitch.setVisibility(simple ? View.GONE : View.VISIBLE);
        keepWirelessHelp.setVisibility(simple ? View.GONE : View.VISIBLE);
        restoreWirelessSwitch.setVisibility(simple ? View.GONE : View.VISIBLE);
        restoreWirelessHelp.setVisibility(simple ? View.GONE : View.VISIBLE);
        stopOnDisconnectSwitch.setVisibility(simple ? View.GONE : View.VISIBLE);
        stopOnDisconnectHelp.setVisibility(simple ? View.GONE : View.VISIBLE);
        touchButton.setText(LauncherMirrorTouchService.instance != null
                ? R.string.duo_touch_enabled : R.string.duo_touch_name);
        chooseAppButton.setText(getString(R.string.duo_start_app, getStartAppLabel()));
        // Stops waiting once sharing is seen or the 10 s deadline passes. The start app is opened
        // only in the first case.
        if (awaitingStart && (sharing || SystemClock.elapsedRealtime() > shareDeadline)) {
            awaitingStart = false;
            if (sharing) {
                openMirrorStartApp();
            }
        }
    }

    public void handleQuickStart() {
        if (!LauncherState.isLauncherEnabled(this)
                || !getIntent().getBooleanExtra("duo_quick_start", false)) {
            return;
        }
        // Removed so a recreate, which reuses this intent, does not repeat the quick start.
        getIntent().removeExtra("duo_quick_start");
        if (LauncherMirrorService.isRunning()) {
            openMirrorStartApp();
        } else {
            startScreenCapture();
        }
    }

    /**
     * An empty or malformed stored value, or an app that is no longer installed, shows the no-app
     * label.
     */
    private String getStartAppLabel() {
        SharedPreferences preferences = getSharedPreferences("launcher_connection", MODE_PRIVATE);
        ComponentName component = ComponentName.unflattenFromString(
                preferences.getString("mirror_start_app", ""));
        if (component != null) {
            try {
                return getPackageManager().getActivityInfo(component, 0)
                        .loadLabel(getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return getString(R.string.duo_no_auto_app);
    }

    public void openMirrorStartApp() {
        SharedPreferences preferences = getSharedPreferences("launcher_connection", MODE_PRIVATE);
        ComponentName component = ComponentName.unflattenFromString(
                preferences.getString("mirror_start_app", ""));
        // Only a parsed component that CarViewPrefs.isExternalComponent accepts is launched.
        if (component == null || !CarViewPrefs.isExternalComponent(this, component)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(component)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.launcher_open_failed, Toast.LENGTH_LONG).show();
        }
    }

}
