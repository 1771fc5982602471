/*
 * Reads navigation notifications from one fixed maps package and reduces each to a ValueObserver
 * carrying key, distance, instruction, sub-text and maneuver type. It also stores the guidance
 * switch and bubble size in the car preferences, and asks the system to rebind the listener
 * service when guidance is on but the holder is not ready. Turning guidance off clears the shared
 * holder's value.
 */
package com.garlalio.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.garlalio.youtube.MapsGuidanceService;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class ShareState {
    /**
     * A number with an optional . or , decimal part, optional spaces, then a unit. The lookbehind
     * blocks matches that start inside a word or number, and the lookahead blocks a unit followed
     * by a letter. So "200 m" matches, but "5 min" does not, because both "mi" and "m" are
     * followed by a letter.
     */
    public static final Pattern DISTANCE_PATTERN = Pattern.compile(
            "(?i)(?<![\\p{L}\\p{N}])\\d+(?:[.,]\\d+)?\\s*(?:kilometers?|meters?|m\u00e9t|km|mi|ft|yd|m|\u0e01\u0e21\\.?|\u0e21\\.?)(?!\\p{L})");
    /**
     * Shared across the app: setEnabled(false) clears its value, and its ready flag stops needless
     * rebind requests.
     */
    public static final MainThreadValueHolder holder = new MainThreadValueHolder();

    public static ValueObserver parseNotification(StatusBarNotification notif) {
        if (notif == null || !"com.google.android.apps.maps".equals(notif.getPackageName())) return null;
        Notification n = notif.getNotification(); if (n == null) return null; Bundle ex = n.extras;
        if (ex == null) return null; try {
            Set<String> cand = new LinkedHashSet<>();
            // Candidates keep first-seen order, and the LinkedHashSet drops repeated strings. Each
            // one is cut to 300 code points, and blank values are skipped.
            for (String k : Arrays.asList("android.title", "android.ongoingActivityNoti.primaryInfo", "android.ongoingActivityNoti.secondaryInfo", "android.text", "android.bigText")) { String v = normalizeText(ex.getCharSequence(k), 300); if (!v.isEmpty()) cand.add(v); }
            // Only the first six text lines are considered.
            CharSequence[] ln = ex.getCharSequenceArray("android.textLines"); if (ln != null) for (int i = 0; i < Math.min(ln.length, 6); i++) { String v = normalizeText(ln[i], 300); if (!v.isEmpty()) cand.add(v); }
            String dist = "", text = ""; int type = 1;
            // The distance is the first match across candidates in order. The instruction starts
            // as the first candidate and is replaced only while its type is still 1, by the first
            // later one with a specific type. For example, "Head north" (1) then "Turn left" (3)
            // selects "Turn left" with type 3.
            for (String v : cand) { java.util.regex.Matcher m = DISTANCE_PATTERN.matcher(v); if (dist.isEmpty() && m.find()) dist = m.group(); int t = classifyManeuver(v); if (text.isEmpty() || type == 1 && t != 1) { text = v; type = t; } }
            boolean nav = "navigation".equals(n.category);
            boolean ongoing = (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
            // Needs instruction text, plus either the navigation category or an ongoing
            // notification that contains a distance.
            if ((!nav && (!ongoing || dist.isEmpty())) || text.isEmpty()) return null;
            // Removes the first distance and any leading separators. If nothing is left, the first
            // other candidate is used instead.
            String instr = DISTANCE_PATTERN.matcher(text).replaceFirst("").replaceFirst("^[\\s\u00b7\u2022,:\u2013\u2014-]+", "").trim();
            if (instr.isEmpty()) for (String v : cand) if (!v.equals(text)) { instr = v; break; }
            // Final caps are 30 code points for distance, 180 for instruction and 100 for
            // sub-text.
            return new ValueObserver(notif.getKey(), normalizeText(dist, 30), normalizeText(instr.isEmpty() ? text : instr, 180), normalizeText(ex.getCharSequence(Notification.EXTRA_SUB_TEXT), 100), type);
        } catch (RuntimeException e) { return null; }
    }

    public static int classifyManeuver(String t) {
        // The text is lowercased, decomposed, stripped of combining marks and given d in place of
        // đ, so accented words match plain keywords. The escaped-keyword checks run on the
        // unchanged text.
        String x = Normalizer.normalize(t.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('\u0111', 'd');
        // The first matching rule wins, so "u-turn left" gives 5, not 3. "left" and "right" must
        // be whole words, while "phai" matches anywhere.
        if (x.contains("quay dau") || x.contains("u-turn") || x.contains("uturn") || t.contains("\u0e01\u0e25\u0e31\u0e1a\u0e23\u0e16")) return 5;
        if (x.contains("vong xuyen") || x.contains("vong xoay") || x.contains("roundabout") || t.contains("\u0e27\u0e07\u0e40\u0e27\u0e35\u0e22\u0e19")) return 6;
        if (x.contains("da den") || x.contains("arrive") || t.contains("\u0e16\u0e36\u0e07\u0e08\u0e38\u0e14\u0e2b\u0e21\u0e32\u0e22")) return 7;
        if (x.matches(".*\\btrai\\b.*") || x.matches(".*\\bleft\\b.*") || t.contains("\u0e0b\u0e49\u0e32\u0e22")) return 3;
        if (x.contains("phai") || x.matches(".*\\bright\\b.*") || t.contains("\u0e02\u0e27\u0e32")) return 4;
        if (x.contains("di thang") || x.contains("straight") || x.contains("continue") || t.contains("\u0e15\u0e23\u0e07\u0e44\u0e1b")) return 2;
        return 1;
    }

    public static void requestRebindIfNeeded(Context ctx) {
        // Skips the request when the holder is ready, guidance is off or listener access is not
        // granted. A failed request is ignored.
        if (holder.ready || !isEnabled(ctx) || !isListenerGranted(ctx)) return;
        try { NotificationListenerService.requestRebind(new ComponentName(ctx, MapsGuidanceService.class)); }
        catch (RuntimeException e) { /* rebind best-effort */ }
    }

    public static String normalizeText(CharSequence cs, int max) {
        if (cs == null) return "";
        // Reads at most 2048 chars, turns control, format and separator characters into spaces,
        // collapses runs of spaces and trims.
        String s = cs.subSequence(0, Math.min(cs.length(), 2048)).toString().replaceAll("[\\p{Cc}\\p{Cf}\\p{Z}]", " ").replaceAll("\\s+", " ").trim();
        // The cap counts code points, so a surrogate pair is never split.
        return s.codePointCount(0, s.length()) <= max ? s : s.substring(0, s.offsetByCodePoints(0, max));
    }

    public static boolean isEnabled(Context ctx) { return CarViewPrefs.getCarviewPreferences(ctx).getBoolean("maps_guidance_enabled", false); }

    public static void setEnabled(Context ctx, boolean on) {
        CarViewPrefs.getCarviewPreferences(ctx).edit().putBoolean("maps_guidance_enabled", on).apply();
        if (on) requestRebindIfNeeded(ctx); else holder.setValue(null);
    }

    public static int getBubbleSize(Context ctx) {
        int s = CarViewPrefs.getCarviewPreferences(ctx).getInt("maps_guidance_bubble_size", 100);
        // The stored value is clamped to 80..150 both on read and on write: 200 reads as 150, 50
        // as 80, and an unset value gives 100.
        return Math.max(80, Math.min(150, s));
    }

    public static void setBubbleSize(Context ctx, int percent) {
        CarViewPrefs.getCarviewPreferences(ctx).edit().putInt("maps_guidance_bubble_size",
                Math.max(80, Math.min(150, percent))).apply();
    }

    public static boolean isListenerGranted(Context ctx) {
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // No NotificationManager counts as not granted.
        return nm != null && nm.isNotificationListenerAccessGranted(
                new ComponentName(ctx, MapsGuidanceService.class));
    }
}
