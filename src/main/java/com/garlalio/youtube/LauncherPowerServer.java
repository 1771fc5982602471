package com.garlalio.youtube;

public final class LauncherPowerServer {
    private static final String VIETMAP_FRONT_SEAT_MODE = "vietmap";

    /**
     * Exactly three arguments ending in "vietmap" start the launcher directly; anything else goes
     * to DisplayLauncher.
     */
    public static void main(String[] args) {
        if (args.length == 3 && VIETMAP_FRONT_SEAT_MODE.equals(args[2])) {
            LauncherStarter.startLauncher(args[0], args[1]);
            return;
        }
        DisplayLauncher.main(args);
    }
}
