package com.garlalio.youtube;

import java.io.IOException;

/**
 * Shell-side start of an app on a display, for the helper's "vietmap" mode (LauncherPowerServer):
 * args are the display id and the package/class component. Bad arguments start nothing.
 */
public final class LauncherStarter {
    private LauncherStarter() {
    }

    public static void startLauncher(String displayId, String component) {
        if (!displayId.matches("\\d{1,9}") || !component.matches("[A-Za-z0-9_.$]+/[A-Za-z0-9_.$]+")) return;
        try {
            new ProcessBuilder("am", "start", "--display", displayId, "-n", component).inheritIO().start().waitFor();
        } catch (IOException e) {
            System.err.println("Launcher start failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
