package com.garlalio.internal;

/**
 * What one native Vietmap capture read besides its image: speed and limit in km/h (-1 unknown)
 * and the two camera distance texts. success false means the frame gave no reading.
 */
public final class AlertResult {
    public final boolean success;
    public final int speedKmh;
    public final int accuracy;
    public final String roadName;
    public final String limitText;

    public AlertResult(boolean success, int speedKmh, int accuracy, String roadName, String limitText) {
        this.success = success;
        this.speedKmh = speedKmh;
        this.accuracy = accuracy;
        this.roadName = roadName;
        this.limitText = limitText;
    }
}
