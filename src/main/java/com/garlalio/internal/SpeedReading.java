package com.garlalio.internal;

/**
 * One live speed reading as stored by SetupHelper.saveLiveSpeed: speeds in km/h (-1 when
 * unknown), the two camera distance texts ("" when none) and the write time (0 when never).
 */
public final class SpeedReading {
    public final int currentSpeed;
    public final int speedLimit;
    public final String cameraText;
    public final String nextCameraText;
    public final long updatedAt;

    public SpeedReading(int currentSpeed, int speedLimit, String cameraText, String nextCameraText, long updatedAt) {
        this.currentSpeed = currentSpeed;
        this.speedLimit = speedLimit;
        this.cameraText = cameraText;
        this.nextCameraText = nextCameraText;
        this.updatedAt = updatedAt;
    }
}
