/*
 * Builds the diagnostics screen in code and fills its status line from DiagnosticsReporter: on or
 * off, the support ID, how many report files are pending, the last HTTP code and when reports were
 * last sent. The status is drawn once in onCreate. After that the refresher is posted 3 s after
 * each resume and removed on pause, so no refresh runs while the screen is hidden.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.internal.DiagnosticsAction;
import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.SettingsToggleListener;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Diagnostics opt-in: the switch, the support ID to copy, the upload state (refreshed every 3 s)
 * and a button that schedules an upload now.
 */
public final class DiagnosticsActivity extends Activity {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DiagnosticsReporter settings;
    public TextView statusView;
    public Switch enableSwitch;
    private final ScheduledTask refresher = new ScheduledTask(this, 2);

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        settings = DiagnosticsReporter.getInstance(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels, for example 55 px at density 2.75.
        int padding = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.diagnostics_title);
        title.setTextSize(22);
        root.addView(title);
        enableSwitch = new Switch(this);
        enableSwitch.setText(R.string.diagnostics_enable);
        enableSwitch.setChecked(settings.isEnabled());
        enableSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));
        root.addView(enableSwitch);
        statusView = new TextView(this);
        root.addView(statusView);
        // The action number follows the button order: 0 copy ID, 1 send now, 2 close.
        addButton(root, R.string.diagnostics_copy_id, 0);
        addButton(root, R.string.diagnostics_send_now, 1);
        addButton(root, R.string.diagnostics_close, 2);
        setContentView(root);
        refreshStatus();
    }

    private void addButton(LinearLayout root, int textRes, int action) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setAllCaps(false);
        DiagnosticsAction onClick = new DiagnosticsAction(this, action);
        // One action object per button, made once and reused on every click.
        button.setOnClickListener(v -> onClick.run());
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted with a delay; until it runs, the status shown is the one drawn in onCreate or by
        // the last refresh.
        handler.postDelayed(refresher, 3000L);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refresher);
        super.onPause();
    }

    public void refreshStatus() {
        boolean enabled = settings.isEnabled();
        // A stored 0 means nothing has been sent yet, and it shows as a dash.
        long lastSent = settings.prefs.getLong("last_sent", 0L);
        // The support ID is replaced by a dash while diagnostics is off, and the send time is
        // shown relative to now, such as "5 minutes ago".
        statusView.setText(getString(R.string.diagnostics_status,
                getString(enabled ? R.string.diagnostics_on : R.string.diagnostics_off),
                enabled ? settings.getSupportId() : "-",
                settings.store.pendingFiles(System.currentTimeMillis()).size(),
                settings.prefs.getInt("last_http", 0),
                lastSent == 0L ? "-" : DateUtils.getRelativeTimeSpanString(lastSent).toString()));
    }
}
