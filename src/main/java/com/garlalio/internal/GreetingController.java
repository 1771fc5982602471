/*
 * Builds the car greeting text and owns the objects that refresh it. The constructor registers a
 * preference listener and a car connection observer, both tied to a main-looper handler.
 * buildGreeting picks custom text first, then a cached arrival record, then driver and plate
 * sentences, then a default string. cancelScheduled drops pending refresh work, and close removes
 * the listener once and releases the scheduler.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.connection.CarConnection;

import com.garlalio.youtube.CarViewApplication;
import com.nghien.carviewapp.duodirect.auto.R;

public final class GreetingController implements AutoCloseable {
    public final Context appContext;
    public final GreetingScheduler store;
    public final long delayMillis;
    public final Handler handler;
    public final SharedPreferences prefs;
    public final PrefsListener listener;
    /**
     * Incremented on each cancel, so its value changes whenever scheduled work is dropped.
     */
    public long revision;
    public DeferredTask scheduledRefresh;
    public boolean active;
    public boolean closed;

    public GreetingController(CarViewApplication application) {
        Context applicationContext = application.getApplicationContext();
        GreetingScheduler l = new GreetingScheduler(application);
        Handler handler = new Handler(Looper.getMainLooper());
        this.appContext = applicationContext;
        this.store = l;
        this.handler = handler;
        this.delayMillis = 5000L;
        // Reads from appContext, so the assignment above must come first.
        this.prefs = CarViewPrefs.getCarviewPreferences(this.appContext);
        // The listener receives this before construction ends, together with the main-thread
        // handler.
        this.listener = new PrefsListener(this, this.handler, this.appContext);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        new CarConnection(this.appContext).getType().observeForever(new CarConnectionObserver(this, 0));
    }

    public static boolean isEnabled(Context context) {
        return CarViewPrefs.getCarviewPreferences(context).getBoolean("car_greeting_enabled", false);
    }

    /** Trims and caps the text at 600 chars without splitting a surrogate pair. */
    public static String sanitize(String raw) {
        String trimmed = raw == null ? "" : raw.trim();
        // Example: for a 700-char text whose char at index 599 is a high surrogate, the cut keeps
        // 599 chars so the pair is not split. The final trim removes spaces that the cut exposes.
        int safeMax = Math.min(trimmed.length(), 600);
        if (safeMax < trimmed.length() && safeMax > 0
                && Character.isHighSurrogate(trimmed.charAt(safeMax - 1))) {
            safeMax--;
        }
        return trimmed.substring(0, safeMax).trim();
    }

    public static String buildGreeting(Context context) {
        String custom = sanitize(CarViewPrefs.getCarviewPreferences(context)
                .getString("car_greeting_text", ""));
        // Order of preference: non-empty custom text, then a cached ARRIVAL record formatted with
        // brand, driver and plate, then the sentences built below.
        if (!custom.isEmpty()) return custom;
        SessionRecord record = GreetingUtils.loadCachedGreeting(context, Occasion.ARRIVAL);
        if (record != null) return AddressFormatter.formatGreeting(context, record.brand,
                AddressFormatter.formatDriver(CarViewPrefs.getCarviewPreferences(context).getString("car_greeting_driver", "")),
                AddressFormatter.formatPlate(CarViewPrefs.getCarviewPreferences(context).getString("car_greeting_plate", "")));
        if (AddressFormatter.formatDriver(CarViewPrefs.getCarviewPreferences(context).getString("car_greeting_driver", "")).isEmpty()
                && AddressFormatter.formatPlate(CarViewPrefs.getCarviewPreferences(context).getString("car_greeting_plate", "")).isEmpty()) {
            // With neither a driver nor a plate, the localized default greeting is used.
            return AndroidUtil.getLocalizedString(context, R.string.car_greeting_default);
        }
        String driver = AddressFormatter.formatDriver(
                CarViewPrefs.getCarviewPreferences(context).getString("car_greeting_driver", ""));
        String plate = AddressFormatter.formatPlate(
                CarViewPrefs.getCarviewPreferences(context).getString("car_greeting_plate", ""));
        String d = AddressFormatter.formatDriver(driver);
        String p = AddressFormatter.formatPlate(plate);
        if (d.isEmpty() && p.isEmpty()) return AndroidUtil.getLocalizedString(context, R.string.car_greeting_default);
        // Sentences are joined by single spaces. With only a driver, this gives intro, driver
        // sentence and outro; a plate is formatted for the app language.
        StringBuilder sb = new StringBuilder(AndroidUtil.getLocalizedString(context, R.string.car_greeting_intro));
        if (!d.isEmpty()) sb.append(' ')
                .append(AndroidUtil.getLocalizedFormat(context, R.string.car_greeting_driver_sentence, d));
        if (!p.isEmpty()) sb.append(' ').append(AndroidUtil.getLocalizedFormat(context, R.string.car_greeting_plate_sentence,
                AddressFormatter.formatPlateLocalized(p, CarViewPrefs.getAppLanguage(context))));
        sb.append(' ').append(AndroidUtil.getLocalizedString(context, R.string.car_greeting_outro));
        return sb.toString();
    }

    public final void cancelScheduled() {
        // All four steps clear pending refresh work: the revision bump, removing the posted
        // callback, nulling the field and cancelling the scheduler.
        ++revision;
        if (scheduledRefresh != null) handler.removeCallbacks(scheduledRefresh);
        scheduledRefresh = null;
        store.cancel();
    }

    @Override
    public final void close() {
        // closed is set before any cleanup, so later calls return at once and the listener is
        // unregistered only once.
        if (closed) return;
        closed = true;
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        cancelScheduled();
        // The scheduler is marked released before its final cancel.
        store.released = true;
        store.cancel();
    }
}
