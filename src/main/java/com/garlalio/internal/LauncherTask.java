/*
 * Runnable bound to the launcher demo activity. Mode 0 closes the activity, and any other mode
 * opens a dialog listing launcher options.
 */
package com.garlalio.internal;

import android.app.AlertDialog;

import com.garlalio.youtube.LauncherDemoActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class LauncherTask implements Runnable {
    public final int mode;
    public final LauncherDemoActivity activity;

    public LauncherTask(LauncherDemoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int taskMode = this.mode;
        LauncherDemoActivity launcherActivity = this.activity;
        switch (taskMode) {
            case 0:
                launcherActivity.finish();
                return;
            default:
                int i = LauncherDemoActivity.defaultCode;
                // setItems reports the position of the tapped item, so the order of this array
                // decides which index each option gives DialogActionListener: 0 connection, 1 home
                // settings, 2 system settings, 3 open app, 4 dashboard, 5 language.
                String[] launcherOptions = new String[]{launcherActivity.getString(R.string.launcher_connection_title), launcherActivity.getString(R.string.launcher_home_settings), launcherActivity.getString(R.string.launcher_system_settings), launcherActivity.getString(R.string.launcher_open_carview), launcherActivity.getString(R.string.dashboard_title), launcherActivity.getString(R.string.launcher_language)};
                new AlertDialog.Builder(launcherActivity).setTitle(R.string.launcher_options).setItems(launcherOptions, new DialogActionListener(launcherActivity, 1)).show();
                return;
        }
    }
}
