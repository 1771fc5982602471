package com.garlalio.internal;

/**
 * Markers of an ADB shell call: END_COMMAND goes after the command and prints END_MARKER followed
 * by the command's exit code, which ends the output (END_PATTERN) and is read by
 * SetupHelper.parseAdbReply.
 */
public final class ShellMarkers {
    public static final String END_MARKER = "__ADB_EXIT__";
    public static final String END_COMMAND = "; echo " + END_MARKER + "$?";
    public static final String END_PATTERN = END_MARKER + "\\d+\\s*";

    private ShellMarkers() {
    }
}
