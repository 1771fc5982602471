package com.garlalio.internal;

/** Shell commands that read a secure setting as one Android user (run over the app's ADB shell). */
public final class UserIds {
    private UserIds() {
    }

    /** Reads the Bluetooth MAC address that userId's secure settings hold. */
    public static String forUser(int userId) {
        return "settings --user " + userId + " get secure bluetooth_address";
    }
}
