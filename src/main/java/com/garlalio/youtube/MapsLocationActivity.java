package com.garlalio.youtube;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for location access on the phone screen for the maps panel: precise for following the
 * car, fine or coarse for a web page's location request. The answer is announced through
 * "maps_location_result" in the maps panel's preferences.
 */
public final class MapsLocationActivity extends Activity {
    private static final int REQUEST_LOCATION = 7411;

    public boolean precise;

    public static boolean hasLocationPermission(Context context, boolean precise) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return !precise && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the request on display 0; false when it could not be started. */
    public static boolean startFollowing(Context context, boolean precise) {
        Intent intent = new Intent(context, MapsLocationActivity.class)
                .putExtra("precise", precise)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(0);
        try {
            context.startActivity(intent, options.toBundle());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        precise = getIntent().getBooleanExtra("precise", false);
        if (hasLocationPermission(this, precise)) {
            deliver(true);
            return;
        }
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            deliver(hasLocationPermission(this, precise));
        }
    }

    private void deliver(boolean granted) {
        getApplicationContext().getSharedPreferences("carview_qr", MODE_PRIVATE).edit()
                .putLong("maps_location_result", System.currentTimeMillis())
                .apply();
        // Following waits for precise access; without it the waiting panels are reset.
        if (precise) {
            if (granted) {
                FollowLocationListener.startIfNeeded(this);
            } else {
                FollowLocationListener.clearListeners();
            }
        }
        finish();
    }
}
