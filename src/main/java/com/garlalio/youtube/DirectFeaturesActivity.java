/*
 * Builds a settings screen in code for one of two features, chosen by the "feature" intent extra:
 * a voice mode when it equals "cavi", otherwise a speed-bubble mode. A scrolling vertical layout
 * holds a back button, a title, help text and a card with an enable switch, a status line and a
 * setup button; speed mode adds three pane check boxes and a speed-source radio group, and voice
 * mode adds a model button. performAction runs setup for the current mode and source, asking for
 * permissions where they are missing, and onRequestPermissionsResult picks the flow back up once
 * they are granted. refreshStatus rewrites the status and button labels; it runs at creation,
 * after each permission result, and through statusUpdater, which is posted on resume and removed
 * on pause.
 */
package com.garlalio.youtube;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.DirectFeaturesTask;
import com.garlalio.internal.WakeSupport;
import com.garlalio.internal.Preconditions2;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.SettingsToggleListener;
import com.garlalio.internal.SpeedBubbleToggleListener;
import com.garlalio.internal.TimeoutDialogListener;
import com.garlalio.internal.Futures;
import com.garlalio.internal.WidgetSetupHelper;
import com.nghien.carviewapp.duodirect.auto.R;

public final class DirectFeaturesActivity extends Activity {
    /**
     * Besides its public use, this zero also serves as the start of both loops and as the zero
     * width of the pane check boxes.
     */
    public static final int DEFAULT_FLAGS = 0;
    /**
     * These request codes only need to differ so that onRequestPermissionsResult can tell the two
     * requests apart.
     */
    private static final int AUDIO_PERMISSION_REQUEST = 21;
    private static final int LOCATION_PERMISSION_REQUEST = 22;
    /**
     * Bound to the main looper so statusUpdater runs on the UI thread, where the views may be
     * touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Posted while the activity is resumed to keep the status line current
    public final ScheduledTask statusUpdater = new ScheduledTask(this, 6);
    public boolean caviMode;
    /**
     * Set only when performAction asks for the microphone, so a later grant turns the switch on;
     * onSaveInstanceState keeps it across recreation.
     */
    public boolean awaitingAudioPermission;
    /**
     * Only read in this class, by refreshStatus, to pick the model button's label and enabled
     * state.
     */
    public boolean modelDownloading;
    public TextView statusText;
    public Button setupButton;
    public Button modelButton;
    public Switch enableSwitch;
    /**
     * Created only in speed mode; it stays null in voice mode.
     */
    public CheckBox[] paneCheckBoxes;

    public final boolean hasAudioPermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The base is wrapped before attaching, so getString and other resource lookups go through
        // the context that AndroidUtil.localizedContext returns.
        super.attachBaseContext(AndroidUtil.localizedContext(base));
    }

    /**
     * In each branch, an unmet prerequisite shows a toast or a permission request and returns
     * without touching the switch. When the prerequisite is met, the switch is checked and then
     * the target is launched. setChecked fires the switch's listener only when the state actually
     * changes.
     */
    public final void performAction() {
        if (caviMode) {
            if (!hasAudioPermission()) {
                awaitingAudioPermission = true;
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST);
                return;
            }
            enableSwitch.setChecked(true);
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }
        String speedSource = CarViewPrefs.getSpeedBubbleSource(this);
        if ("vietmap".equals(speedSource)) {
            try {
                // Only used as an installed check: the returned info is discarded, and
                // NameNotFoundException means the package is absent.
                getPackageManager().getApplicationInfo("vn.vietmap.live", 0);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(this, R.string.direct_duo_speed_missing, Toast.LENGTH_LONG).show();
                return;
            }
            enableSwitch.setChecked(true);
            startActivity(VietmapWidgetSetupActivity.buildIntent(this));
            return;
        }
        if ("waze".equals(speedSource)) {
            // Null when the package is not installed or has no launcher activity.
            Intent launch = getPackageManager().getLaunchIntentForPackage("com.waze");
            if (launch == null) {
                Toast.makeText(this, R.string.waze_mod_required, Toast.LENGTH_LONG).show();
                return;
            }
            enableSwitch.setChecked(true);
            startActivity(launch);
            return;
        }
        // The remaining source reads speed through the accessibility service, which needs location
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            }, LOCATION_PERMISSION_REQUEST);
            return;
        }
        enableSwitch.setChecked(true);
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public final void refreshStatus() {
        // Returns early until onCreate has created the status view.
        if (statusText == null) {
            return;
        }
        if (caviMode) {
            statusText.setText(hasAudioPermission() ? R.string.direct_duo_cavi_ready : R.string.direct_duo_cavi_permission);
            setupButton.setText(hasAudioPermission() ? R.string.direct_duo_cavi_open_hub : R.string.direct_duo_cavi_allow);
            if (modelButton != null) {
                boolean modelReady = WakeSupport.isModelInstalled(this);
                // There are three states. If the model is installed, the button shows the ready
                // label and is disabled. If it is downloading, it shows the downloading label and
                // is also disabled. Otherwise it shows the download label and is enabled.
                modelButton.setText(modelReady ? R.string.direct_duo_cavi_model_ready : modelDownloading ? R.string.cavi_model_downloading : R.string.direct_duo_cavi_model_download);
                modelButton.setEnabled(!modelReady && !modelDownloading);
            }
            return;
        }
        String speedSource = CarViewPrefs.getSpeedBubbleSource(this);
        if ("vietmap".equals(speedSource)) {
            statusText.setText(WidgetSetupHelper.getStatusText(this));
            return;
        }
        // Any source other than "vietmap" and "waze", including "wyn" or an unknown value, reads
        // "wyn_speed_reader".
        SharedPreferences reader = "waze".equals(speedSource)
            ? getApplicationContext().getSharedPreferences("waze_speed_reader", MODE_PRIVATE)
            : getApplicationContext().getSharedPreferences("wyn_speed_reader", MODE_PRIVATE);
        // The flag defaults to false, so a reader that has never written it shows the waiting
        // text.
        statusText.setText(reader.getBoolean("service_connected", false)
            ? R.string.direct_duo_speed_receiving
            : R.string.direct_duo_speed_waiting);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra or any value other than "cavi" gives speed mode.
        caviMode = "cavi".equals(getIntent().getStringExtra("feature"));
        // Restoring the flag means a permission result that arrives after recreation, such as a
        // rotation while the dialog is up, still turns the switch on.
        awaitingAudioPermission = savedInstanceState != null && savedInstanceState.getBoolean("enable_cavi");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF081321);
        int pad = Futures.dpToPx(this, 22);
        layout.setPadding(pad, pad, pad, pad);
        Futures.addButton(layout, R.string.direct_duo_back, false, new DirectFeaturesTask(this, 0));
        Futures.addSpacer(layout, 22);
        Futures.addTextView(layout, getString(caviMode ? R.string.direct_duo_cavi : R.string.direct_duo_speed), 25, 0xFFEAF3FF, true);
        Futures.addSpacer(layout, 10);
        Futures.addTextView(layout, getString(caviMode ? R.string.direct_duo_cavi_help : R.string.direct_duo_speed_help), 15, 0xFF9BADC3, false);
        LinearLayout card = Futures.addCard(layout);
        enableSwitch = new Switch(this);
        enableSwitch.setText(caviMode ? R.string.direct_duo_cavi_enabled : R.string.direct_duo_speed_enabled);
        enableSwitch.setTextColor(0xFFEAF3FF);
        enableSwitch.setTextSize(16);
        enableSwitch.setMinHeight(Futures.dpToPx(this, 56));
        // In speed mode the switch reflects isVietmapSpeedWidgetAa, whatever source is selected.
        enableSwitch.setChecked(caviMode ? CarViewPrefs.isVoiceAssistantEnabled(this) : CarViewPrefs.isVietmapSpeedWidgetAa(this));
        enableSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));
        card.addView(enableSwitch);
        if (!caviMode) {
            Futures.addSpacer(card, 12);
            Futures.addTextView(card, getString(R.string.direct_duo_speed_panes), 14, 0xFF9BADC3, false);
            LinearLayout panes = new LinearLayout(this);
            paneCheckBoxes = new CheckBox[3];
            SharedPreferences demo = getSharedPreferences("carview_launcher_demo", MODE_PRIVATE);
            // Pane indices 0 to 2 map to the keys "speed_bubble_visible_0" to "_2", while the
            // labels count from 1; pane 0 is formatted with 1.
            for (int pane = DEFAULT_FLAGS; pane < 3; pane = pane + 1) {
                int index = pane;
                CheckBox check = new CheckBox(this);
                check.setText(getString(R.string.direct_duo_speed_pane, pane + 1));
                check.setTextColor(0xFFEAF3FF);
                check.setMinHeight(Futures.dpToPx(this, 48));
                check.setChecked(demo.getBoolean("speed_bubble_visible_" + pane, false));
                check.setOnCheckedChangeListener(new SpeedBubbleToggleListener(this, demo, index));
                // A zero width with weight 1 splits the row equally among the three boxes.
                panes.addView(check, new LinearLayout.LayoutParams(DEFAULT_FLAGS, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                paneCheckBoxes[pane] = check;
            }
            card.addView(panes);
            Futures.addSpacer(card, 12);
            Futures.addTextView(card, getString(R.string.speed_source_title), 14, 0xFF9BADC3, false);
            RadioGroup sourceGroup = new RadioGroup(this);
            String[] sources = new String[] {"vietmap", "waze", "wyn"};
            int[] labels = new int[] {R.string.speed_source_vietmap, R.string.speed_source_waze, R.string.speed_source_wyn};
            for (int sourceIndex = DEFAULT_FLAGS; sourceIndex < sources.length; sourceIndex = sourceIndex + 1) {
                String source = sources[sourceIndex];
                RadioButton sourceButton = new RadioButton(this);
                // RadioGroup tracks its checked child by id, so each button needs a generated one.
                sourceButton.setId(View.generateViewId());
                sourceButton.setText(labels[sourceIndex]);
                sourceButton.setTextColor(0xFFEAF3FF);
                sourceButton.setMinHeight(Futures.dpToPx(this, 52));
                sourceButton.setTextSize(16);
                sourceGroup.addView(sourceButton);
                // The stored source is compared once per button. At most one button matches; if
                // the value matches none of them, no button starts checked.
                sourceButton.setChecked(source.equals(CarViewPrefs.getSpeedBubbleSource(this)));
                // The listener is attached after setChecked, so the initial selection does not
                // trigger it.
                sourceButton.setOnCheckedChangeListener(new TimeoutDialogListener(3, this, source));
            }
            card.addView(sourceGroup);
        }
        // Starts empty; the refreshStatus call at the end of onCreate fills it.
        statusText = Futures.addTextView(card, "", 14, 0xFF5EE1C2, false);
        setupButton = Futures.addButton(card, R.string.direct_duo_feature_setup, true, new DirectFeaturesTask(this, 1));
        if (caviMode) {
            modelButton = Futures.addButton(card, R.string.direct_duo_cavi_model_download, false, new DirectFeaturesTask(this, 2));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(layout);
        setContentView(scroll);
        Preconditions2.applyWindowInsets(scroll);
        // Runs only after every view field has been assigned, so refreshStatus finds the buttons
        // it labels.
        refreshStatus();
    }

    @Override
    public final void onPause() {
        // Stops any pending status update while the screen is not in the foreground; onResume
        // posts it again.
        handler.removeCallbacks(statusUpdater);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This checks the live permission rather than grantResults. It also requires the flag, so
        // only a request made by performAction, in this instance or a restored one, turns the
        // switch on.
        if (requestCode == AUDIO_PERMISSION_REQUEST && awaitingAudioPermission && hasAudioPermission()) {
            awaitingAudioPermission = false;
            enableSwitch.setChecked(true);
        }
        if (requestCode == LOCATION_PERMISSION_REQUEST && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Re-enters performAction, which now passes the location check. It follows whichever
            // source is selected at that moment.
            performAction();
        }
        // Runs for every result, so the labels reflect a denial as well as a grant.
        refreshStatus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler.post(statusUpdater);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The key matches the one read in onCreate.
        outState.putBoolean("enable_cavi", awaitingAudioPermission);
        super.onSaveInstanceState(outState);
    }
}
