/*
 * Holds one integer action code and, when run, performs the matching step for its
 * DirectDuoActivity. Steps include opening another screen, advancing or redrawing the setup flow,
 * starting wireless or Android Auto setup, and opening Bluetooth settings. Any code outside 0 to
 * 10 falls to the default case, which opens the setup guidance screen.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.garlalio.youtube.DirectAccountActivity;
import com.garlalio.youtube.DirectDistanceActivity;
import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.DirectFeaturesActivity;
import com.garlalio.youtube.DirectProjectionService;
import com.nghien.carviewapp.duodirect.auto.R;

public final class DuoActionRunnable implements Runnable {
    public final int action;
    public final DirectDuoActivity activity;

    public DuoActionRunnable(DirectDuoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BluetoothStateMonitor activeSession = null;
        switch (action) {
            case 0:
                Context context = activity;
                context.startActivity(new Intent(context, DirectDistanceActivity.class));
                return;
            case 1:
                DirectDuoActivity duoActivity = activity;
                // A negative gearhead state or a set advanceAfterCar both make this action do
                // nothing. State 0 sets requestedAndroidAuto to true, and any positive state sets
                // it to false.
                int gearheadState = KeyUtils.getGearheadState(duoActivity);
                if (gearheadState >= 0 && !activity.advanceAfterCar) {
                    duoActivity.requestedAndroidAuto = gearheadState == 0;
                    activity.startAndroidAutoSetup();
                    return;
                }
                return;
            case 2:
                Context context2 = activity;
                context2.startActivity(new Intent(context2, DirectAccountActivity.class));
                return;
            case 3:
                // The flag is cleared before connectWireless(true) runs, so the attempt starts
                // with it unset.
                activity.advanceAfterCar = false;
                activity.connectWireless(true);
                return;
            case 4:
                DirectDuoActivity duoActivity4 = activity;
                duoActivity4.advanceStep();
                return;
            case 5:
                // The button is disabled before the session check, so it stays disabled even when
                // there is no service instance or USB session.
                activity.bluetoothCompleteButton.setEnabled(false);
                DirectProjectionService instance = DirectProjectionService.instance;
                if (instance != null) {
                    activeSession = instance.usbSession;
                }
                // activeSession can only be non-null when instance was, so instance cannot be null
                // here.
                if (activeSession != null) {
                    // The work is posted to the service's main handler rather than run on the
                    // calling thread.
                    instance.mainHandler.post(new ActionTask(7, instance, activeSession));
                    return;
                }
                return;
            case 6:
                DirectDuoActivity duoActivity6 = activity;
                // Below API 31, no runtime permission is checked. From 31 on, BLUETOOTH_CONNECT
                // must be granted first; 0 is PackageManager.PERMISSION_GRANTED.
                if (Build.VERSION.SDK_INT < 31 || duoActivity6.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0) {
                    try {
                        duoActivity6.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    } catch (RuntimeException e) {
                        Toast.makeText(duoActivity6, R.string.direct_duo_bluetooth_unavailable, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Request code 8 identifies this request in the activity's permission result
                    // callback. Settings are not opened from this branch.
                    duoActivity6.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 8);
                }
                return;
            case 7:
                DirectDuoActivity duoActivity7 = activity;
                // Jumps directly to step 2, then redraws.
                duoActivity7.step = 2;
                duoActivity7.updateUi();
                return;
            case 8:
                DirectDuoActivity duoActivity8 = activity;
                duoActivity8.openPreview();
                return;
            case 9:
                Context context3 = activity;
                // Both feature cases start the same activity, and the "feature" extra selects
                // which screen it shows.
                context3.startActivity(new Intent(context3, DirectFeaturesActivity.class).putExtra("feature", "speed"));
                return;
            case 10:
                Context context4 = activity;
                context4.startActivity(new Intent(context4, DirectFeaturesActivity.class).putExtra("feature", "cavi"));
                return;
            default:
                // Reached for any code not listed above, including negative ones.
                Context context5 = activity;
                context5.startActivity(SetupHelper.createGuidanceIntent(context5, null));
                return;
        }
    }
}
