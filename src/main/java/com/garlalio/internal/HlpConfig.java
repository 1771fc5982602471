/*
 * Parses and holds a display configuration read from a JSON object: two ranges, two limits, a
 * destination, an exit code, two short strings, several flags and up to four alerts. Every number
 * goes through readInt, which rejects non-integral or out-of-range values with JSONException
 * instead of clamping them, while absent or null keys fall back to defaults. EMPTY holds the
 * all-default instance, and a copy constructor swaps in a new alert list.
 */
package com.garlalio.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HlpConfig {
    public static final HlpConfig EMPTY = new HlpConfig();
    public final int avgLeft;
    public final int avgRight;
    public final List alerts;
    public final int destination;
    public final int exitCode;
    public final int firstLimit;
    public final String label;
    public final int secondLimit;
    public final boolean navigable;
    public final String text;
    public final int primaryRange;
    public final int secondaryRange;
    public final boolean average;
    public final boolean overlay;

    public HlpConfig() {
        this.primaryRange = 0;
        this.secondaryRange = 0;
        this.firstLimit = 0;
        this.secondLimit = 0;
        this.overlay = false;
        // destination defaults to -1, the only field whose empty value is not zero, false or
        // empty.
        this.destination = -1;
        this.exitCode = 0;
        this.label = "";
        this.text = "";
        this.navigable = false;
        this.average = false;
        this.avgLeft = 0;
        this.avgRight = 0;
        this.alerts = Collections.emptyList();
    }

    public HlpConfig(HlpConfig hlpConfig, ArrayList alerts, boolean navigable, boolean average) {
        this.primaryRange = hlpConfig.primaryRange;
        this.secondaryRange = hlpConfig.secondaryRange;
        this.overlay = hlpConfig.overlay;
        this.firstLimit = hlpConfig.firstLimit;
        this.secondLimit = hlpConfig.secondLimit;
        this.destination = hlpConfig.destination;
        this.exitCode = hlpConfig.exitCode;
        this.label = hlpConfig.label;
        this.text = hlpConfig.text;
        this.avgLeft = hlpConfig.avgLeft;
        this.avgRight = hlpConfig.avgRight;
        // ANDing with the source means a copy can clear these flags but never set one the source
        // lacks.
        this.navigable = navigable && hlpConfig.navigable;
        this.average = average && hlpConfig.average;
        // The list is wrapped, not copied, so later changes to the passed ArrayList show through
        // alerts.
        this.alerts = Collections.unmodifiableList(alerts);
    }

    public HlpConfig(JSONObject jsonObject) throws JSONException {
        // spd and lim accept 0 to 299 and throw outside it, so 300 fails rather than becoming 299.
        this.primaryRange = readInt(jsonObject, "spd", 0, 0, 299);
        this.secondaryRange = readInt(jsonObject, "lim", 0, 0, 299);
        this.navigable = readInt(jsonObject, "nav", 0, 0, 1) == 1;
        this.overlay = readInt(jsonObject, "over", 0, 0, 1) == 1;
        // trn and trn2 accept any non-negative int, but values above 20 are stored as 0: 20 stays
        // 20 while 21 becomes 0.
        int firstLimit = readInt(jsonObject, "trn", 0, 0, Integer.MAX_VALUE);
        this.firstLimit = firstLimit <= 20 ? firstLimit : 0;
        int secondLimit = readInt(jsonObject, "trn2", 0, 0, Integer.MAX_VALUE);
        this.secondLimit = secondLimit <= 20 ? secondLimit : 0;
        this.destination = readInt(jsonObject, "dst", -1, -1, Integer.MAX_VALUE);
        this.exitCode = readInt(jsonObject, "exit", 0, 0, Integer.MAX_VALUE);
        // Both strings are cut to 40 code points and have whitespace runs collapsed by readString.
        this.label = readString("st", jsonObject);
        this.text = readString("st2", jsonObject);
        this.average = readInt(jsonObject, "avg", 0, 0, 1) == 1;
        this.avgLeft = readInt(jsonObject, "avgL", 0, 0, Integer.MAX_VALUE);
        this.avgRight = readInt(jsonObject, "avgR", 0, 0, 299);
        ArrayList list = new ArrayList(4);
        // An alrs array takes precedence; without it a single alert's keys are read from the
        // top-level object itself.
        if (!jsonObject.isNull("alrs")) {
            JSONArray array = jsonObject.getJSONArray("alrs");
            // More than four entries fails the whole parse rather than dropping the extras.
            if (array.length() > 4) {
                throw new JSONException("Too many HLP alerts");
            }
            for (int i = 0; i < array.length(); ++i) {
                JSONObject alertObj = array.getJSONObject(i);
                // Every field of an alert is validated before its id is checked, so a bad field
                // throws even for an alert that would be skipped; an alr of 0, or none at all,
                // means no alert is added.
                int alertId = readInt(alertObj, "alr", 0, 0, Integer.MAX_VALUE);
                HlpAlert alert = new HlpAlert(alertId, readInt(alertObj, "alrD", -1, -1, Integer.MAX_VALUE), readInt(alertObj, "alrV", 0, 0, 299), readInt(alertObj, "alrS", 0, 0, 5), readInt(alertObj, "alrM", 0, 0, Integer.MAX_VALUE));
                if (alertId != 0) {
                    list.add(alert);
                }
            }
        } else {
            int alertId = readInt(jsonObject, "alr", 0, 0, Integer.MAX_VALUE);
            HlpAlert alert = new HlpAlert(alertId, readInt(jsonObject, "alrD", -1, -1, Integer.MAX_VALUE), readInt(jsonObject, "alrV", 0, 0, 299), readInt(jsonObject, "alrS", 0, 0, 5), readInt(jsonObject, "alrM", 0, 0, Integer.MAX_VALUE));
            if (alertId != 0) {
                list.add(alert);
            }
        }
        this.alerts = Collections.unmodifiableList(list);
    }

    /**
     * Returns defaultValue for an absent or JSON null key; otherwise the value must be a Number
     * whose double form is integral and within min to max, so 3.0 passes as 3 while 3.5 or the
     * string "3" throw.
     */
    public static int readInt(JSONObject json, String key, int defaultValue, int min, int max) throws JSONException {
        if (json.isNull(key)) return defaultValue;
        Object obj = json.get(key);
        if (!(obj instanceof Number)) throw new JSONException("Invalid ".concat(key));

        double dValue = ((Number) obj).doubleValue();
        if (Double.isNaN(dValue) || dValue < min || dValue > max || dValue != Math.rint(dValue)) {
            throw new JSONException("Invalid ".concat(key));
        }
        return (int) dValue;
    }

    public static String readString(String key, JSONObject json) throws JSONException {
        if (json.isNull(key)) return "";
        Object obj = json.get(key);
        if (obj instanceof String) {
            String s = (String) obj;
            int codePointCount = s.codePointCount(0, s.length());
            // Cutting by code points keeps surrogate pairs whole; the cut happens before
            // whitespace is collapsed and trimmed, so "  a\t\tb  " becomes "a b" and results can
            // end up shorter than 40.
            if (codePointCount > 40) {
                s = s.substring(0, s.offsetByCodePoints(0, 40));
            }
            return s.replaceAll("\\s+", " ").trim();
        }
        throw new JSONException("Invalid ".concat(key));
    }

    /**
     * Unlike readInt, an absent key is not defaulted, because JSONObject.get throws JSONException
     * for it; only non-negative integral numbers up to 9.007199254740991E15 pass, and the result
     * comes from longValue.
     */
    public static long readLong(String key, JSONObject json) throws JSONException {
        Object obj = json.get(key);
        if (obj instanceof Number) {
            Number n = (Number) obj;
            double dValue = n.doubleValue();
            if (Double.isNaN(dValue) || dValue < 0.0 || dValue > 9.007199254740991E15 || dValue != Math.rint(dValue)) {
                throw new JSONException("Invalid ".concat(key));
            }
            return n.longValue();
        }
        throw new JSONException("Invalid ".concat(key));
    }

    /**
     * The average flag counts as one extra alert, so two alerts with average on gives 3.
     */
    public final int alertCount() {
        return alerts.size() + (this.average ? 1 : 0);
    }

    /**
     * True only when navigable is set and at least one of firstLimit, text or label holds a value;
     * secondLimit plays no part.
     */
    public final boolean hasHlpInfo() {
        if (this.navigable) {
            if (this.firstLimit != 0) return true;
            if (!this.text.isEmpty()) return true;
            return !this.label.isEmpty();
        }
        return false;
    }
}
