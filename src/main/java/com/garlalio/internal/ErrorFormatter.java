/*
 * Turns throwables into bounded text that keeps only recognizable tokens. describeThrowable
 * follows at most four causes and prints each sanitized class name with a summary of its message.
 * summarizeMessage drops free text and keeps matches of fixed patterns and known phrases.
 * formatStackTrace prints class names and up to 24 frames per cause. Both throwable walks use an
 * identity set, so a cause cycle ends the output.
 */
package com.garlalio.internal;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ErrorFormatter {
    public static final Pattern PERMISSION_PATTERN = Pattern.compile("\\bandroid\\.permission\\.[A-Z][A-Z_]{2,79}\\b");
    public static final Pattern ERRNO_PATTERN = Pattern.compile("\\b(?:EACCES|EPERM|ECONNREFUSED|ECONNRESET|ECONNABORTED|ETIMEDOUT|EHOSTUNREACH|ENETUNREACH|ENETDOWN|EADDRINUSE|EADDRNOTAVAIL|EPIPE|EBADF|EINVAL|ENOMEM|ENODEV|ENOENT|EIO)\\b");
    public static final Pattern OPEN_FAILED_PATTERN = Pattern.compile("\\bopen failed:result=-?[0-9]{1,6}\\b");
    public static final Pattern EXCEPTION_PATTERN = Pattern.compile("\\b(?:java|javax|android|com\\.android)\\.[A-Za-z0-9_.$]{1,150}(?:Exception|Error)\\b");
    public static final Pattern DISPLAY_CREATE_PATTERN = Pattern.compile("\\bCVA_DISPLAY_CREATE sdk=[0-9]{1,3} flags=[0-9]{1,5} width=[0-9]{1,4} height=[0-9]{1,4} trusted=[01] unlocked=[01] shell_uid=[0-9]{1,5}\\b");
    /**
     * Matched as case-insensitive substrings of the message, but added in the casing shown here.
     */
    public static final String[] KNOWN_MESSAGES = {"Phone is locked", "Phone is asleep", "Pane display is off", "Keyguard check unavailable", "Permission Denial", "Permission denied", "requires ADD_TRUSTED_DISPLAY permission", "requires ADD_ALWAYS_UNLOCKED_DISPLAY permission", "requires CAPTURE_VIDEO_OUTPUT", "requires CAPTURE_SECURE_VIDEO_OUTPUT", "requires INJECT_EVENTS permission", "Connection refused", "Connection reset", "Connection timed out", "Read timed out", "connect timed out", "Network is unreachable", "No route to host", "Broken pipe", "Socket closed", "Socket is closed", "Connection closed", "Connection is closed", "Connection failed", "Authentication failed", "Pairing failed", "Service not registered", "ADB timeout", "ADB output too large", "Shell UID required", "Wrong session owner", "Invalid pane", "Display unavailable", "Invalid size", "Invalid density", "Display density update failed", "Unknown display", "Invalid component", "Display command failed", "Invalid coordinates", "Start Shizuku using ADB", "Own package only", "Unsupported command", "No supported USB format", "Invalid USB preview dimensions", "Power helper unavailable", "Display helper unavailable", "Power helper unsupported", "Display provider unavailable", "No internal panel"};

    /**
     * The set is shared across calls, so the 12-entry cap applies to the whole summary. Duplicates
     * are ignored, and insertion order is kept for output.
     */
    public static void collectMatches(Pattern pattern, String str, LinkedHashSet linkedHashSet) {
        Matcher matcher = pattern.matcher(str);
        while (linkedHashSet.size() < 12 && matcher.find()) {
            linkedHashSet.add(matcher.group());
        }
    }

    public static String describeThrowable(Throwable th) {
        StringBuilder sb = new StringBuilder();
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
        int i = 0;
        // add() returns false for a throwable already seen, which stops cause cycles. i caps the
        // output at four levels.
        while (th != null && i < 4 && newSetFromMap.add(th)) {
            if (i > 0) {
                sb.append("Caused by: ");
            }
            sb.append(sanitizeClassName(th.getClass().getName()));
            String summarizeMessage = summarizeMessage(th.getMessage());
            if (!summarizeMessage.isEmpty()) {
                sb.append(": ");
                sb.append(summarizeMessage);
            }
            sb.append('\n');
            th = th.getCause();
            i++;
        }
        return sb.toString();
    }

    /**
     * Returns "unknown" for null, for more than 200 characters, or for any character outside the
     * allowed set, such as a space or colon.
     */
    public static String sanitizeClassName(String str) {
        if (str != null && str.length() <= 200 && str.matches("[A-Za-z0-9_.$<>-]+")) {
            return str;
        }
        return "unknown";
    }

    /**
     * Null or empty input gives an empty string, so describeThrowable adds no ": " part.
     */
    public static String summarizeMessage(String str) {
        if (str != null && !str.isEmpty()) {
            // Only the first 8192 characters are scanned, which bounds regex work on huge
            // messages.
            String substring = str.substring(0, Math.min(8192, str.length()));
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            // The order of these calls sets priority: once 12 tokens are kept, later patterns and
            // known phrases are skipped.
            collectMatches(DISPLAY_CREATE_PATTERN, substring, linkedHashSet);
            collectMatches(PERMISSION_PATTERN, substring, linkedHashSet);
            collectMatches(ERRNO_PATTERN, substring, linkedHashSet);
            collectMatches(OPEN_FAILED_PATTERN, substring, linkedHashSet);
            collectMatches(EXCEPTION_PATTERN, substring, linkedHashSet);
            String lowerCase = substring.toLowerCase(Locale.ROOT);
            for (String str2 : KNOWN_MESSAGES) {
                if (lowerCase.contains(str2.toLowerCase(Locale.ROOT)) && linkedHashSet.size() < 12) {
                    linkedHashSet.add(str2);
                }
            }
            String join = String.join("; ", linkedHashSet);
            // A non-empty message with nothing recognized gives a fixed placeholder rather than
            // any of its text.
            if (join.isEmpty()) {
                return "[unrecognized message omitted]";
            }
            // The joined summary is cut at 700 characters, which may split a token.
            return join.substring(0, Math.min(700, join.length()));
        }
        return "";
    }

    public static String formatStackTrace(Throwable th) {
        StringBuilder sb = new StringBuilder();
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
        // Same four-level, cycle-safe walk as describeThrowable. Each level adds a header line and
        // then its frames.
        for (int i = 0; th != null && i < 4 && newSetFromMap.add(th); i++) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(i > 0 ? "Caused by: " : "");
            sb2.append(sanitizeClassName(th.getClass().getName()));
            sb2.append('\n');
            String sb3 = sb2.toString();
            // Every check is made before appending a whole line, so the output stays within 12000
            // characters and never ends mid-line.
            if (sb.length() + sb3.length() > 12000) {
                return sb.toString();
            }
            sb.append(sb3);
            StackTraceElement[] stackTrace = th.getStackTrace();
            for (int i2 = 0; i2 < Math.min(24, stackTrace.length); i2++) {
                StackTraceElement stackTraceElement2 = stackTrace[i2];
                // A negative line number, such as the one given for native frames, is clamped to
                // -1. A null file name becomes "unknown".
                String str = " at " + sanitizeClassName(stackTraceElement2.getClassName()) + "." + sanitizeClassName(stackTraceElement2.getMethodName()) + "(" + sanitizeClassName(stackTraceElement2.getFileName()) + ":" + Math.max(-1, stackTraceElement2.getLineNumber()) + ")\n";
                if (sb.length() + str.length() > 12000) {
                    return sb.toString();
                }
                sb.append(str);
            }
            th = th.getCause();
        }
        return sb.toString();
    }
}
