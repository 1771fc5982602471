/*
 * One click handler shared by the buttons of the settings screen. The action number given at
 * construction decides what a click does. The choices are: open other screens and editors, switch
 * on the phone panel, send the user to the system overlay, accessibility or permission prompts,
 * set up arrival or departure greetings, close the activity, or reach the Android Auto settings.
 * Every branch works only through the activity and stored preferences and then returns. Any action
 * outside 0 to 13 falls to the Android Auto branch.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.youtube.BoxDuoActivity;
import com.garlalio.youtube.SettingsActivity;
import com.garlalio.youtube.QrBrandEditor;
import com.garlalio.youtube.VietmapWidgetSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.concurrent.ExecutorService;

public final class SettingsItemClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ServiceLocator.open(this.activity);
                return;
            case 1:
                this.activity.startActivity(new Intent(this.activity, BoxDuoActivity.class).putExtra("box_duo_edit_only", true));
                return;
            case 2:
                QrBrandEditor.show(this.activity);
                return;
            case 3:
                this.activity.startActivity(VietmapWidgetSetupActivity.buildIntent(this.activity));
                return;
            case 4:
                LayoutOwner.launchAlertActivity(this.activity);
                return;
            case 5: {
                // The label is chosen from isRunning() after start(), so it shows the state the
                // controller actually reached. A missing button is skipped.
                this.activity.phonePanelController.start();
                TextView status = this.activity.phoneScreenButton;
                if (status != null) {
                    status.setText(this.activity.phonePanelController.isRunning() ? R.string.launcher_phone_panel_on : R.string.launcher_phone_panel_off);
                }
                return;
            }
            case 6: {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + this.activity.getPackageName()));
                try {
                    // If this throws a RuntimeException, for example when no activity handles the
                    // package-specific form, the generic screen is tried next. A second failure is
                    // swallowed, so the click does nothing.
                    this.activity.startActivity(intent);
                } catch (RuntimeException e) {
                    // Fall back to the generic overlay permission screen.
                    try {
                        this.activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"));
                    } catch (RuntimeException ignored) {
                    }
                }
                return;
            }
            case 7:
                // With the speed-bubble source set to "waze", a launch intent is looked up and
                // started. If none exists, a dialog says it is required.
                if ("waze".equals(CarViewPrefs.getSpeedBubbleSource(this.activity))) {
                    Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage("");
                    if (launchIntent != null) {
                        this.activity.startActivity(launchIntent);
                    } else {
                        new AlertDialog.Builder(this.activity).setMessage(R.string.waze_mod_required)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                } else if (this.activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0
                        && this.activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    this.activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"}, 202);
                } else {
                    this.activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                }
                return;
            case 8:
                // Asks for the microphone with code 201 only while it is not granted. Once
                // granted, this click has no effect.
                if (this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    this.activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 201);
                }
                return;
            case 9:
                SetupHelper.launchMapsGuidance(this.activity, null);
                return;
            case 10:
                this.activity.finish();
                return;
            case 11: {
                // Reading the executor makes sure the shared executor class is initialized.
                ExecutorService executor = GreetingMp3Store.executor;
                // Reads the "greeting_mode_arrival" flag, which defaults to false. On a fresh
                // install the click therefore goes to the setup request, not the settings screen.
                boolean enabled = CarViewPrefs.getCarviewPreferences(this.activity).getBoolean("greeting_mode_".concat("arrival"), false);
                Occasion type = Occasion.ARRIVAL;
                if (enabled) {
                    ContextHelper.showGreetingSettings(this.activity, type);
                } else {
                    CryptoTables.requestGreetingSetup(this.activity, type);
                }
                return;
            }
            case 12: {
                ExecutorService executor = GreetingMp3Store.executor;
                // The departure flag defaults to true, so when nothing is stored the greeting
                // settings open directly.
                boolean enabled = CarViewPrefs.getCarviewPreferences(this.activity).getBoolean("greeting_mode_".concat("departure"), true);
                Occasion type = Occasion.DEPARTURE;
                if (enabled) {
                    ContextHelper.showGreetingSettings(this.activity, type);
                } else {
                    CryptoTables.requestGreetingSetup(this.activity, type);
                }
                return;
            }
            case 13:
                AppLauncher.launch(this.activity);
                return;
            default:
                // Try the Android Auto settings screens in turn, then its app details page.
                if (!MediaStoreWriter.tryStartActivity(this.activity,
                        new Intent("android.intent.action.APPLICATION_PREFERENCES")
                                .setPackage("com.google.android.projection.gearhead"))
                        && !MediaStoreWriter.tryStartActivity(this.activity,
                        new Intent("android.intent.action.MAIN")
                                .setClassName("com.google.android.projection.gearhead",
                                        "com.google.android.projection.gearhead.companion.settings.DefaultSettingsActivity"))
                        && !MediaStoreWriter.tryStartActivity(this.activity,
                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                .setData(Uri.fromParts("package", "com.google.android.projection.gearhead", null)))) {
                    // This is reached only when all three attempts returned false. Because of &&
                    // short-circuiting, each later intent is built and tried only after the one
                    // before it failed.
                    Toast.makeText(this.activity, R.string.car_apps_android_auto_unavailable, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    public SettingsItemClickListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }
}
