/*
 * Static helpers: lookups that turn 1-based int codes into constant names, a parser for one
 * reverse mapping, small arithmetic and mask predicates, string-building shortcuts, and a
 * dispatcher that releases resources according to their runtime type. Except frameTypeNameOrNull,
 * every code-to-name or code-to-level lookup ends in `throw null` for an unknown code, which
 * raises NullPointerException, so callers must pass only codes in range. The methods do not call
 * one another, and copyPrefix is the only one that reads a class field.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.sun.security.x509.AttributeNameEnumeration;

import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.conscrypt.OpenSSLProvider;

public abstract class MathUtil {
    public static final int[] PERMUTATION = {2, 1, 4, 3};
    /**
     * Holds 1 through 37 in order; copyPrefix copies a leading run of it, so 37 is the largest
     * length it can serve.
     */
    public static final int[] SEQUENCE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37};

    /**
     * Valid codes are 1 to 4; code 1 is handled by the outer test and returns last, and any code
     * outside 1 to 4 raises NullPointerException.
     */
    public static String signatureResultName(int i) {
        if (i != 1) {
            if (i == 2) {
                return "RELEASE_DEBUGGABLE";
            }
            if (i == 3) {
                return "PACKAGE_MISMATCH";
            }
            if (i != 4) {
                throw null;
            }
            return "BRANDING_CHANGED";
        }
        return "SIGNATURE_MISMATCH";
    }

    /**
     * Valid codes are 1 to 11; for example 7 gives "NEXT_BUSY", while 0 or 12 raise
     * NullPointerException.
     */
    public static String nextEventName(int i) {
        switch (i) {
            case 1:
                return "NEXT_RX";
            case 2:
                return "NEXT_RAW_DOWN";
            case 3:
                return "NEXT_RAW_UP";
            case 4:
                return "NEXT_BLOCKED_CLOSED";
            case 5:
                return "NEXT_BLOCKED_LICENSE";
            case 6:
                return "NEXT_NO_CONTROLLER";
            case 7:
                return "NEXT_BUSY";
            case 8:
                return "NEXT_DISPATCH";
            case 9:
                return "NEXT_NAV_REQUEST";
            case 10:
                return "NEXT_MEDIA_CHANGED";
            case 11:
                return "NEXT_TIMEOUT";
            default:
                throw null;
        }
    }

    /**
     * Accepts codes 1 to 6 and throws for anything else, while frameTypeNameOrNull maps the same
     * codes to the same names but does not throw.
     */
    public static String frameTypeName(int i) {
        switch (i) {
            case 1:
                return "CONTINUOUS";
            case 2:
                return "TEXT";
            case 3:
                return "BINARY";
            case 4:
                return "PING";
            case 5:
                return "PONG";
            case 6:
                return "CLOSING";
            default:
                throw null;
        }
    }

    /**
     * Turns a 1-based code into a 0-based index, so 3 becomes 2; zero raises NullPointerException,
     * but a negative input is not checked, so -1 gives -2.
     */
    public static int decrement(int i) {
        if (i != 0) {
            return i - 1;
        }
        throw null;
    }

    /** Sign-in failure code 2 (not configured), 3 (unavailable), 4 (network) to kind 1..3; else 0. */
    public static int toErrorKind(int code) {
        // Example: 4 gives 3, while 1, 5 and any negative code give 0.
        return code >= 2 && code <= 4 ? code - 1 : 0;
    }

    public static String frameTypeNameOrNull(int i) {
        // For any code outside 1 to 6 this returns the four-letter text "null", not a null
        // reference, so callers comparing against null will never match.
        return i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? i != 6 ? "null" : "CLOSING" : "PONG" : "PING" : "BINARY" : "TEXT" : "CONTINUOUS";
    }

    /**
     * Exact, case-sensitive match against the eight names, giving 1 to 8 in listed order, for
     * example "ESTIMATE" gives 3.
     */
    public static int parseFollowingState(String str) {
        if (str != null) {
            if (str.equals("UNKNOWN")) {
                return 1;
            }
            if (str.equals("ACQUIRING")) {
                return 2;
            }
            if (str.equals("ESTIMATE")) {
                return 3;
            }
            if (str.equals("UNCERTAIN")) {
                return 4;
            }
            if (str.equals("TOO_CLOSE")) {
                return 5;
            }
            if (str.equals("BELOW_TABLE")) {
                return 6;
            }
            if (str.equals("OUTSIDE_TABLE")) {
                return 7;
            }
            if (str.equals("ADVERSE")) {
                return 8;
            }
            // An unmatched name goes to the illegal-argument helper with the full enum path in the
            // message.
            Errors.illegalArgument("No enum constant com.garlalio.youtube.FollowingDistanceHighwayPolicy.State.".concat(str));
        } else {
            Checks.nullValue("Name is null");
        }
        // Reached only after one of the two error helpers has been called; 0 is never a valid
        // state code here.
        return 0;
    }

    /**
     * Returns the values 1..i, so copyPrefix(3) gives {1, 2, 3} and 0 gives an empty array; a
     * negative i fails in array creation and anything above 37 fails in System.arraycopy.
     */
    public static int[] copyPrefix(int i) {
        int[] result = new int[i];
        System.arraycopy(SEQUENCE, 0, result, 0, i);
        return result;
    }

    // Checks whether mask pattern i applies at the coordinates (i2, i3).
    public static boolean matchesPattern(int i, int i2, int i3) {
        // Patterns 1 to 7 have their own tests; any other value, including 0, uses the default
        // formula. Example at (2, 3): pattern 1 tests 5, which is odd, so false; pattern 6 tests 6
        // % 6 == 0, so true.
        switch (i) {
            case 1:
                return ((i2 + i3) & 1) == 0;
            case 2:
                return (i2 & 1) == 0;
            case 3:
                return i3 % 3 == 0;
            case 4:
                return (i2 + i3) % 3 == 0;
            case 5:
                return ((i3 / 3 + i2 / 2) & 1) == 0;
            case 6:
                return i2 * i3 % 6 == 0;
            case 7:
                // With negative coordinates Java's % yields a negative remainder, which is always
                // below 3, so this case returns true for any negative product.
                return i2 * i3 % 6 < 3;
            default:
                // At (2, 3): 6 % 3 is 0, plus 5 gives 5, which is odd, so false.
                return ((i2 * i3 % 3 + (i2 + i3)) & 1) == 0;
        }
    }

    /**
     * Same mapping as decrement, but zero yields null instead of throwing; 5 gives 4.
     */
    public static Integer decrementOrNull(int i) {
        if (i == 0) {
            return null;
        }
        return i - 1;
    }

    /**
     * Zero is rejected before comparing, so isEqual(0, 0) throws rather than returning true; any
     * other value is a plain equality test.
     */
    public static boolean isEqual(int i, int i2) {
        if (i != 0) {
            return i == i2;
        }
        throw null;
    }

    /**
     * Codes 1 to 5 descend in steps of ten, equal to (5 - i) * 10, so 2 gives 30 and 5 gives 0;
     * other codes throw.
     */
    public static int toLevelValue(int i) {
        if (i == 1) {
            return 40;
        }
        if (i == 2) {
            return 30;
        }
        if (i == 3) {
            return 20;
        }
        if (i == 4) {
            return 10;
        }
        if (i != 5) {
            throw null;
        }
        return 0;
    }

    /**
     * Codes 1 to 5 map to i - 1 as a long, so 3 gives 2L; other codes throw.
     */
    public static long toLongLevel(int i) {
        if (i == 1) {
            return 0L;
        }
        if (i == 2) {
            return 1L;
        }
        if (i == 3) {
            return 2L;
        }
        if (i == 4) {
            return 3L;
        }
        if (i != 5) {
            throw null;
        }
        return 4L;
    }

    public static int computeOffset(int i, int i2, int i3) {
        // Integer.numberOfLeadingZeros is 32 for 0 and 0 for any negative i; example i = 1, i2 =
        // 2, i3 = 100 gives 100 - 31 * 2 = 38.
        return i3 - (Integer.numberOfLeadingZeros(i) * i2);
    }

    public static GradientDrawable createSolidDrawable(int i) {
        // The int is a packed ARGB color that becomes the drawable's solid fill.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        return gradientDrawable;
    }

    public static String appendInt(int i, String str) {
        // The number follows the text, so appendInt(5, "x") gives "x5"; a null str fails in the
        // StringBuilder constructor.
        return new StringBuilder(str).append(i).toString();
    }

    public static String concatIntAndStrings(int i, String str, String str2) {
        // Example: (7, "a", "b") gives "a7b".
        return new StringBuilder(str).append(i).append(str2).toString();
    }

    public static String concatMixed(String str, int i, int i2, String str2) {
        // The output order differs from the parameter order: ("a", 1, 2, "b") gives "a1b2".
        return new StringBuilder(str).append(i).append(str2).append(i2).toString();
    }

    public static String concatTwo(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concatThree(String str, String str2, String str3) {
        // String + turns a null argument into the text "null" instead of failing.
        return str + str2 + str3;
    }

    public static String appendToBuilder(StringBuilder sb, int i, String str) {
        // Mutates the caller's builder and returns its whole content, not just the appended part.
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoToBuilder(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String str) {
        // Appending to an empty builder, unlike passing str to the constructor, lets a null str
        // become "null".
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilderWith(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder newBuilderWithTwo(String str, String str2, String str3) {
        // Passing str to the constructor means a null str raises NullPointerException.
        return new StringBuilder(str).append(str2).append(str3);
    }

    public static StringBuilder registerProviderEntries(OpenSSLProvider openSSLProvider, String str, String str2, String str3, String str4) {
        // Stores two key/value pairs in the provider's property table; the returned builder is
        // new, empty and unrelated to them.
        openSSLProvider.put(str, str2);
        openSSLProvider.put(str3, str4);
        return new StringBuilder();
    }

    public static Enumeration singletonEnumeration(String str) {
        // Used through its Vector-style addElement and elements, giving an enumeration that yields
        // str once.
        AttributeNameEnumeration attributeNameEnumeration = new AttributeNameEnumeration();
        attributeNameEnumeration.addElement(str);
        return attributeNameEnumeration.elements();
    }

    public static void putBooleanPref(SharedPreferences sharedPreferences, String str, boolean z) {
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        sharedPreferences.edit().putBoolean(str, z).apply();
    }

    public static void handleNonNull(Object obj) {
        // A null argument does nothing; any non-null object leads to the class-cast failure
        // helper.
        if (obj != null) {
            Failures.throwClassCast();
        }
    }

    public static String concatAll(String str, String str2, String str3) {
        // Same output as concatThree for non-null input, but a null str fails here instead of
        // becoming "null".
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    public static void closeResource(Object obj) throws Exception {
        // AutoCloseable is tested first, so an object that is also one of the later types is
        // closed through close() alone.
        if (obj instanceof AutoCloseable) {
            ((AutoCloseable) obj).close();
            return;
        }
        if (obj instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) obj;
            // The common pool is left alone: shutdown has no effect on it, so waiting for it to
            // terminate would never end.
            if (executorService != ForkJoinPool.commonPool()) {
                // An executor that has already terminated needs no shutdown or wait.
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    // Wait for termination; on interrupt force a shutdown once and restore the flag afterwards.
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            // The one-day timeout sits inside a loop, so a false return just
                            // starts another wait; in effect this blocks until termination.
                            terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        // Restores the interrupt status swallowed by the catch so callers up the
                        // stack still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        if (obj instanceof TypedArray) {
            ((TypedArray) obj).recycle();
            return;
        }
        if (obj instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) obj).release();
            return;
        }
        // Anything else, including null since instanceof is false for null, goes to the
        // unsupported-type helper.
        Checks.unsupportedType();
    }

    /**
     * Valid codes are 1 to 3, so 2 gives "BONDING"; others raise NullPointerException.
     */
    public static String bondStateName(int i) {
        if (i != 1) {
            if (i == 2) {
                return "BONDING";
            }
            if (i != 3) {
                throw null;
            }
            return "BONDED";
        }
        return "NONE";
    }

    /**
     * Valid codes are 1 to 9, for example 6 gives "PAIR_FAILED"; others raise
     * NullPointerException.
     */
    public static String pairingStateName(int i) {
        switch (i) {
            case 1:
                return "NEW";
            case 2:
                return "SEARCHING";
            case 3:
                return "PAIRING";
            case 4:
                return "CONNECTED";
            case 5:
                return "OFFLINE";
            case 6:
                return "PAIR_FAILED";
            case 7:
                return "NEEDS_PAIRING";
            case 8:
                return "WIFI_OFF";
            case 9:
                return "DEBUGGING_OFF";
            default:
                throw null;
        }
    }

    /**
     * Valid codes are 1 to 37, for example 10 gives "TRANSPORT_FAILED"; 0 or 38 raise
     * NullPointerException.
     */
    public static String eventName(int i) {
        switch (i) {
            case 1:
                return "PROCESS_START";
            case 2:
                return "SETTINGS_CHANGED";
            case 3:
                return "SETTINGS_SETTLED";
            case 4:
                return "CONTROLLER_CHANGED";
            case 5:
                return "BOOTSTRAP";
            case 6:
                return "ACCEPT";
            case 7:
                return "HANDSHAKE";
            case 8:
                return "LEASE";
            case 9:
                return "STOP";
            case 10:
                return "TRANSPORT_FAILED";
            case 11:
                return "SERVICE_CREATED";
            case 12:
                return "SERVICE_FOREGROUND";
            case 13:
                return "SERVICE_DESTROYED";
            case 14:
                return "SERVICE_DENIED";
            case 15:
                return "CAR_DISCONNECTED";
            case 16:
                return "EXPLICIT_STOP";
            case 17:
                return "USER_STOP";
            case 18:
                return "DUO_HIDDEN";
            case 19:
                return "MODE_CHANGED";
            case 20:
                return "RECOVERY_DISABLED";
            case 21:
                return "WAITING_CONTROLLER";
            case 22:
                return "WIRELESS_RESTART";
            case 23:
                return "ADB_CONNECT_ATTEMPT";
            case 24:
                return "ADB_DISCOVERY_QUICK";
            case 25:
                return "ADB_DISCOVERY_FULL";
            case 26:
                return "GRANT_ATTEMPT";
            case 27:
                return "GRANT_READY";
            case 28:
                return "GRANT_DENIED";
            case 29:
                return "GRANT_FAILED";
            case 30:
                return "WIRELESS_ENABLE";
            case 31:
                return "WIRELESS_DISABLE";
            case 32:
                return "HELPER_ATTACHED";
            case 33:
                return "HELPER_STARTED";
            case 34:
                return "HELPER_EXIT";
            case 35:
                return "HELPER_DIED";
            case 36:
                return "HELPER_APP_CLEANUP";
            case 37:
                return "TRANSPORT_SAMPLE";
            default:
                throw null;
        }
    }
}
