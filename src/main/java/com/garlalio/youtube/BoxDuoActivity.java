/*
 * Lets the user choose two launchable apps and start them together, the second in split screen
 * beside the first. onCreate restores each slot from the component saved under its SLOT_KEYS
 * entry, then builds one button per slot and a Start button. Start is enabled only when both slots
 * hold an app, and the box_duo_edit_only extra hides it. Picking runs the app query on a
 * single-thread executor and posts the list back to the main thread; refreshSlot then saves the
 * choice and relabels its button. onDestroy shuts the executor down and lowers the live-instance
 * count.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.DispatchRunnable2;
import com.garlalio.internal.ServiceInfo2;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Box mode's two apps: the user picks the first and the second app (slots 0 and 1), which are
 * kept in the app's preferences; unless only editing ("box_duo_edit_only"), Start opens them side
 * by side.
 */
public final class BoxDuoActivity extends Activity {
    /**
     * Preference keys indexed by slot; each holds a flattened ComponentName, or an empty string
     * for no app.
     */
    public static final String[] SLOT_KEYS = {"box_duo_first", "box_duo_second"};
    /** Live instances of this screen. */
    public static int instances;
    /**
     * A null entry means the slot is empty; startApps reads both entries directly, so it depends
     * on Start being enabled only when both are set.
     */
    public final ServiceInfo2[] slots = new ServiceInfo2[2];
    public final Button[] slotButtons = new Button[2];
    /**
     * Queries run one at a time in submission order; it is shut down in onDestroy, after which
     * execute would reject new work.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Button startButton;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        instances++;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 20 dp of padding converted to pixels with the screen density, for example 60 px at
        // density 3.
        int padding = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.box_duo_title);
        title.setTextSize(22);
        root.addView(title);
        for (int slot = 0; slot < 2; slot++) {
            String saved = CarViewPrefs.getCarviewPreferences(this).getString(SLOT_KEYS[slot], "");
            // An empty or malformed saved string unflattens to null, which leaves the slot empty.
            ComponentName component = ComponentName.unflattenFromString(saved);
            if (component != null) {
                slots[slot] = new ServiceInfo2(component.getPackageName(), component.getClassName(), component);
            }
            // Copied to an effectively final local because the click lambda cannot capture the
            // changing loop variable.
            final int chosen = slot;
            Button button = new Button(this);
            button.setAllCaps(false);
            button.setOnClickListener(v -> chooseApp(chosen));
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slotButtons[slot] = button;
            showSlot(slot);
        }
        startButton = new Button(this);
        startButton.setText(R.string.box_duo_start);
        startButton.setOnClickListener(v -> startApps());
        // In edit-only mode the Start button is built but never added, so only the slot choices
        // show.
        if (!getIntent().getBooleanExtra("box_duo_edit_only", false)) {
            root.addView(startButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        // Runs after the loop so that both slots are restored before Start's enabled state is set.
        refreshUi();
    }

    /** Lists the launchable apps off the main thread, then offers them for the slot. */
    public void chooseApp(int slot) {
        executor.execute(() -> {
            ArrayList<ServiceInfo2> apps = CarViewPrefs.queryLaunchableApps(getApplicationContext());
            handler.post(() -> {
                // The query can finish after the screen has closed; the check skips offering the
                // list on a destroyed activity.
                if (!isDestroyed()) {
                    new DispatchRunnable2(this, apps, slot, 0).run();
                }
            });
        });
    }

    /** Saves the slot's app and shows it. */
    public void refreshSlot(int slot) {
        ServiceInfo2 app = slots[slot];
        CarViewPrefs.getCarviewPreferences(this).edit()
                .putString(SLOT_KEYS[slot], app == null ? "" : app.component.flattenToString()).apply();
        showSlot(slot);
    }

    private void showSlot(int slot) {
        ServiceInfo2 app = slots[slot];
        CharSequence label = getString(R.string.box_duo_none);
        if (app != null) {
            try {
                PackageManager pm = getPackageManager();
                label = pm.getActivityInfo(app.component, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                // The fallback label is the ServiceInfo2 packageName, which for a slot restored in
                // onCreate is the component's package name.
                label = app.packageName;
            }
        }
        slotButtons[slot].setText(getString(slot == 0 ? R.string.box_duo_first : R.string.box_duo_second) + ": " + label);
    }

    public void refreshUi() {
        // Start is usable only with both slots filled.
        startButton.setEnabled(slots[0] != null && slots[1] != null);
    }

    /** The first app full screen, the second beside it in split screen. */
    public void startApps() {
        Intent first = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(slots[0].component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent second = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(slots[1].component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(first);
            startActivity(second);
        } catch (ActivityNotFoundException e) {
            // If either app cannot be found, the screen stays open; the first app may already have
            // started.
            return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Matches the increment in onCreate.
        instances--;
        executor.shutdown();
        super.onDestroy();
    }
}
