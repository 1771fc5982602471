package com.garlalio.internal;

import com.nghien.carviewapp.duodirect.auto.R;

/** When a car greeting plays. key is the JSON/pref suffix; prefKey holds the custom greeting text. */
public enum Occasion {
    ARRIVAL("arrival", "car_greeting_text", R.string.car_greeting_arrival_title),
    DEPARTURE("departure", "car_greeting_departure_text", R.string.car_greeting_departure_title);

    public final String key;
    public final String prefKey;
    public final int titleResId;

    Occasion(String key, String prefKey, int titleResId) {
        this.key = key;
        this.prefKey = prefKey;
        this.titleResId = titleResId;
    }
}
