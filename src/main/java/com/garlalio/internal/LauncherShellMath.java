package com.garlalio.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Argument checks and reply parsing of the launcher display helper's shell commands. */
public final class LauncherShellMath {
    private LauncherShellMath() {
    }

    public static void checkDisplay(int displayId) {
        if (displayId <= 0) ThrowingDispatcher.throwIllegalArgument("Invalid display");
    }

    /** True unless the reply ends with the exit-code marker carrying exactly this code. */
    public static boolean notEqual(int exitCode, String reply) {
        if (reply == null) return true;
        int end = reply.lastIndexOf(ShellMarkers.END_MARKER);
        return end < 0 || !String.valueOf(exitCode).equals(reply.substring(end + ShellMarkers.END_MARKER.length()).trim());
    }

    /** A Waze deep link for a search (or, with navigate, a route) to a 1..300 char query. */
    public static String buildWazeUri(String query, boolean navigate) {
        if (query == null || query.trim().isEmpty() || query.length() > 300) {
            ThrowingDispatcher.throwIllegalArgument("Invalid Waze destination");
            return null;
        }
        try {
            // URL encoding leaves no single quote that could break the shell quoting.
            String encoded = URLEncoder.encode(query.trim(), "UTF-8").replace("+", "%20");
            return "https://waze.com/ul?q=" + encoded + (navigate ? "&navigate=yes" : "");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
