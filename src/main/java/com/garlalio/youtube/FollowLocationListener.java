/*
 * Shared location source for map panels. Panels register LocationUpdateHandler objects in the
 * static listeners set, and startIfNeeded launches MapsFollowService in the foreground.
 * handleStartCommand takes that service's start intent, posts the notification and requests
 * updates from every available provider. Each accepted location is filtered against the previous
 * one and copied to a snapshot of the listeners. The static current and starting fields block a
 * second start while one is running or pending, and stop or any start failure calls
 * clearListeners, which empties the set and resets each panel.
 */
package com.garlalio.youtube;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.LocationUpdateHandler;
import com.garlalio.internal.StringConstants;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.HashSet;
import java.util.Iterator;

final class FollowLocationListener implements LocationListener {
    /**
     * Raw set of LocationUpdateHandler entries. onLocationChanged and clearListeners iterate over
     * copies, so the set can change during those loops.
     */
    public static final HashSet listeners = new HashSet();
    /**
     * Listener whose updates are active. It is set at the end of a successful handleStartCommand
     * and cleared by stop.
     */
    public static FollowLocationListener current;
    /**
     * True from a start request until handleStartCommand finishes or clearListeners runs, which
     * blocks duplicate starts.
     */
    public static boolean starting;
    public final MapsFollowService service;
    public LocationManager locationManager;
    public Location lastLocation;

    public FollowLocationListener(MapsFollowService service) {
        this.service = service;
    }

    public static void clearListeners() {
        starting = false;
        // Takes a snapshot first, so clearing and resetting panels never iterates the live set.
        HashSet copy = new HashSet(listeners);
        listeners.clear();
        Iterator iterator = copy.iterator();
        while (iterator.hasNext()) {
            MapsPanelView panel = ((LocationUpdateHandler) iterator.next()).host;
            panel.locationListening = false;
            panel.lastLocation = null;
        }
    }

    public static boolean isValidFix(final Location fix) {
        if (fix == null) {
            return false;
        }
        // Age uses the elapsed realtime clock. A location is valid only if it is 0 to 20 seconds
        // old, its accuracy is 0..100 m, and its latitude and longitude are finite and within ±90
        // and ±180.
        final long age = SystemClock.elapsedRealtimeNanos()
                - fix.getElapsedRealtimeNanos();
        return age >= 0L && age <= 20_000_000_000L
                && fix.hasAccuracy()
                && fix.getAccuracy() >= 0f && fix.getAccuracy() <= 100f
                && Double.isFinite(fix.getLatitude())
                && Double.isFinite(fix.getLongitude())
                && Math.abs(fix.getLatitude()) <= 90d
                && Math.abs(fix.getLongitude()) <= 180d;
    }

    public static void startIfNeeded(Context context) {
        // Does nothing when no one listens, a listener is already running, or a start is pending.
        if (listeners.isEmpty() || current != null || starting) {
            return;
        }
        // Without the required location permission, the registered panels are reset instead of
        // left waiting.
        if (!MapsLocationActivity.hasLocationPermission(context, true)) {
            clearListeners();
            return;
        }
        starting = true;
        try {
            context.startForegroundService(
                    new Intent(context, MapsFollowService.class));
        } catch (RuntimeException error) {
            clearListeners();
        }
    }

    public void stop() {
        if (locationManager != null) {
            // Unregisters from the location manager, drops the foreground notification and resets
            // the panels. current is cleared only if it still points here.
            locationManager.removeUpdates(this);
        }
        if (current == this) {
            current = null;
        }
        starting = false;
        lastLocation = null;
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        clearListeners();
    }

    public int handleStartCommand(Intent intent) {
        try {
            NotificationManager manager = service.getSystemService(
                    NotificationManager.class);
            // The notification is built and startForeground is called before any check, because a
            // service launched with startForegroundService must call startForeground even when it
            // stops right away.
            manager.createNotificationChannel(new NotificationChannel(
                    StringConstants.PRIMARY_KEY, AndroidUtil.getLocalizedString(service, R.string.maps_follow),
                    NotificationManager.IMPORTANCE_LOW));
            Intent stopIntent = new Intent(service, MapsFollowService.class)
                    .setAction(StringConstants.SECONDARY_KEY);
            // The stop action sends the service intent again with SECONDARY_KEY, which this method
            // treats as a stop request below.
            PendingIntent stopPendingIntent = PendingIntent.getService(service,
                    7410, stopIntent, PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(service,
                    StringConstants.PRIMARY_KEY)
                    .setSmallIcon(R.drawable.ic_maps_follow)
                    .setContentTitle(AndroidUtil.getLocalizedString(service, R.string.maps_follow))
                    .setContentText(AndroidUtil.getLocalizedString(service,
                            R.string.maps_follow_notification))
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .addAction(new Notification.Action.Builder(null, AndroidUtil.getLocalizedString(service, R.string.maps_follow_stop),
                            stopPendingIntent).build())
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(7410, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                service.startForeground(7410, notification);
            }
            // Stops when no panel is waiting or when the intent carries the stop action.
            if (listeners.isEmpty()
                    || intent != null && StringConstants.SECONDARY_KEY.equals(intent.getAction())) {
                service.stopSelf();
                return Service.START_NOT_STICKY;
            }
            if (!MapsLocationActivity.hasLocationPermission(service, true)) {
                throw new SecurityException("Precise location required");
            }
            // Providers are registered once per listener; repeated start commands reuse that
            // registration.
            if (locationManager == null) {
                locationManager = service.getSystemService(LocationManager.class);
                if (!locationManager.isLocationEnabled()) {
                    throw new IllegalStateException("Location disabled");
                }
                int providers = 0;
                // GPS, network and fused are each requested at a 1 s minimum interval with no
                // distance threshold, on the main looper. Missing, disabled or permission-denied
                // providers are skipped.
                String[] names = new String[]{
                        LocationManager.GPS_PROVIDER,
                        LocationManager.NETWORK_PROVIDER,
                        "fused"
                };
                for (String name : names) {
                    if (!locationManager.getAllProviders().contains(name)
                            || !locationManager.isProviderEnabled(name)) {
                        continue;
                    }
                    try {
                        locationManager.requestLocationUpdates(name, 1_000L, 0f,
                                this, Looper.getMainLooper());
                        providers++;
                    } catch (SecurityException ignored) {
                    }
                }
                if (providers == 0) {
                    throw new IllegalStateException("No location provider");
                }
            }
            current = this;
            starting = false;
        } catch (RuntimeException error) {
            service.stopSelf();
            clearListeners();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Location last = lastLocation;
        if (!isValidFix(location)) {
            return;
        }
        // The comparison applies only when the previous location is still valid. For example, with
        // last at 10 m and a new one 3 s later at 30 m, the limit is max(25, 20) = 25, so the new
        // one is dropped. One with the same timestamp must be strictly more accurate.
        if (isValidFix(last)) {
            long age = location.getElapsedRealtimeNanos()
                    - last.getElapsedRealtimeNanos();
            // Drop older fixes and recent ones that are clearly less accurate
            if (age < 0L || (age == 0L
                    ? location.getAccuracy() >= last.getAccuracy()
                    : age <= 5_000_000_000L && location.getAccuracy()
                    > Math.max(25f, last.getAccuracy() * 2f))) {
                return;
            }
        }
        // Stored and forwarded as copies, so handlers cannot change the location used for the next
        // comparison.
        lastLocation = new Location(location);
        Iterator iterator = new HashSet(listeners).iterator();
        while (iterator.hasNext()) {
            LocationUpdateHandler handler =
                    (LocationUpdateHandler) iterator.next();
            handler.onLocationChanged(new Location(location));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Forgets the last location, so the next one is not judged against it.
        lastLocation = null;
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
