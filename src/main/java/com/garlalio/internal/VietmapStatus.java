/*
 * Status report for one capture attempt. It holds a numeric reason code, flags for whether an
 * image was requested, whether one was produced and whether numbers were found, and three
 * durations. A recovery flag is also kept. describe turns the report into a single line of
 * key=value pairs that starts with a fixed tag.
 */
package com.garlalio.internal;

public final class VietmapStatus {

    /**
     * Only codes 1 to 25 have names; describe fails on any other value, including 0.
     */
    public final int reason;
    public final boolean imageRequested;
    public final boolean imagePresent;
    public final boolean numbersPresent;
    /**
     * The capture time is an int, while the other two durations are longs.
     */
    public final int captureMs;
    public final long missingMs;
    public final long signalAgeMs;
    public final boolean recovered;

    public VietmapStatus(int reason, boolean imageRequested, boolean imagePresent, boolean numbersPresent,
            int captureMs, long missingMs, long signalAgeMs, boolean recovered) {
        this.reason = reason;
        this.imageRequested = imageRequested;
        this.imagePresent = imagePresent;
        this.numbersPresent = numbersPresent;
        this.captureMs = captureMs;
        this.missingMs = missingMs;
        this.signalAgeMs = signalAgeMs;
        this.recovered = recovered;
    }

    /**
     * Builds the reason name first, then appends every field in a fixed order.
     */
    public final String describe() {
        String reasonName;
        switch (reason) {
            case 1:
                reasonName = "READY";
                break;
            case 2:
                reasonName = "NO_DATA";
                break;
            case 3:
                reasonName = "PHONE_LOCKED";
                break;
            case 4:
                reasonName = "PHONE_ASLEEP";
                break;
            case 5:
                reasonName = "POWER_STATE_UNAVAILABLE";
                break;
            case 6:
                reasonName = "NO_DISPLAY";
                break;
            case 7:
                reasonName = "WINDOW_QUERY_FAILED";
                break;
            case 8:
                reasonName = "ALERT_NOT_FOUND_OR_COVERED";
                break;
            case 9:
                reasonName = "OWNER_NOT_VERIFIED";
                break;
            case 10:
                reasonName = "CAPTURE_FAILED";
                break;
            case 11:
                reasonName = "IMAGE_SIZE_CHANGED";
                break;
            case 12:
                reasonName = "ALERT_CHANGED";
                break;
            case 13:
                reasonName = "DISPLAY_CHANGED";
                break;
            case 14:
                reasonName = "DEADLINE_EXCEEDED";
                break;
            case 15:
                reasonName = "IMAGE_ENCODING_FAILED";
                break;
            case 16:
                reasonName = "CLOSED";
                break;
            case 17:
                reasonName = "SOURCE_FAILED";
                break;
            case 18:
                reasonName = "WINDOW_NOT_ELIGIBLE";
                break;
            case 19:
                reasonName = "ROOT_NOT_FOUND";
                break;
            case 20:
                reasonName = "IMAGE_REJECTED";
                break;
            case 21:
                reasonName = "UNSUPPORTED";
                break;
            case 22:
                reasonName = "TRANSPORT_FAILED";
                break;
            case 23:
                reasonName = "WINDOW_COMMAND_FAILED";
                break;
            case 24:
                reasonName = "WINDOW_ARCHIVE_INVALID";
                break;
            case 25:
                reasonName = "WINDOW_METADATA_INVALID";
                break;
            default:
                // Any unnamed code, such as 0 or 26, ends here, so callers must pass a valid code.
                throw new NullPointerException();
        }
        // For reason 2, image requested, nothing present, capture 40, missing 120, age 300 and not
        // recovered, the line reads: CVA_VIETMAP reason=NO_DATA image_requested=true
        // image_present=false numbers_present=false capture_ms=40 missing_ms=120 signal_age_ms=300
        // recovered=false.
        return "CVA_VIETMAP reason=" + reasonName
                + " image_requested=" + imageRequested
                + " image_present=" + imagePresent
                + " numbers_present=" + numbersPresent
                + " capture_ms=" + captureMs
                + " missing_ms=" + missingMs
                + " signal_age_ms=" + signalAgeMs
                + " recovered=" + recovered;
    }
}
