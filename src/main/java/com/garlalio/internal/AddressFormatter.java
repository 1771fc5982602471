package com.garlalio.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Base of the font providers, and the arithmetic in GF(2^255 - 19) that the curve25519 code uses.
 * A field element is ten signed limbs of alternately 26 and 25 bits (radix 2^25.5); products
 * take up to nineteen limbs before they are reduced. Also the spoken car greeting built from the
 * driver's name and the licence plate.
 */
public abstract class AddressFormatter {
    // The font provider's part (CustomFontProvider from API 29, else LegacyFontProvider); each returns null when nothing loads.
    public abstract Typeface createFromResourceEntry(Context context, FontSpecFamily familySpec, Resources resources, int style);

    public abstract Typeface createFromFontFiles(Context context, FontFileEntry[] data, int style);

    public abstract Typeface createFromFontFilesWithFallback(Context context, java.util.List list, int style);

    public abstract Typeface createFromResourceFont(Context context, Resources resources, int resId, String path);

    /** Byte offset, bit shift and mask of each limb in the 32-byte little-endian encoding. */
    public static final int[] LIMB_OFFSETS = {0, 3, 6, 9, 12, 16, 19, 22, 25, 28};
    public static final int[] LIMB_SHIFTS = {0, 2, 3, 5, 6, 0, 1, 3, 4, 6};
    public static final long[] LIMB_MASKS = {0x3ffffffL, 0x1ffffffL};
    private static final int[] LIMB_BITS = {26, 25};

    /**
     * The extra details of a diagnostics report: the connection trace kept in the diagnostics
     * preferences (cleared under this class's lock when diagnostics are switched off).
     */
    public static synchronized String formatDetails(Context context, Throwable throwable) {
        return context.getSharedPreferences("diagnostics", Context.MODE_PRIVATE).getString("connection_trace", "");
    }

    /**
     * Re-attaches a kept view model to its owner's saved state. The app's models keep no saved-state
     * handle (StoredModel holds none and StateRegistry has no providers), so there is nothing to move;
     * the owner's registry and lifecycle are still required.
     */
    public static void attachHandle(StoredModel model, StateRegistry registry, TransitionListener lifecycle) {
        java.util.Objects.requireNonNull(registry, "registry");
        java.util.Objects.requireNonNull(lifecycle, "lifecycle");
    }

    /** out = a + b, limb by limb, without reduction. */
    public static void add(long[] out, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            out[i] = a[i] + b[i];
        }
    }

    /** out = a - b, limb by limb, without reduction. */
    public static void subtract(long[] out, long[] a, long[] b) {
        for (int i = 0; i < 10; i++) {
            out[i] = a[i] - b[i];
        }
    }

    /**
     * out[0..18] = a * b, unreduced. Two odd limbs each sit half a bit below their nominal
     * position, so their product counts twice.
     */
    public static void product(long[] out, long[] a, long[] b) {
        long[] t = new long[19];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                long term = a[i] * b[j];
                t[i + j] += (i & 1) == 1 && (j & 1) == 1 ? 2 * term : term;
            }
        }
        System.arraycopy(t, 0, out, 0, 19);
    }

    /** Folds limbs 10..18 into 0..8, since 2^255 = 19 modulo the field prime. */
    public static void reduceDegree(long[] out) {
        for (int i = 18; i >= 10; i--) {
            out[i - 10] += 19 * out[i];
        }
    }

    /** Carries every limb into its width; out needs at least eleven limbs. */
    public static void reduceCoefficients(long[] out) {
        out[10] = 0;
        for (int i = 0; i < 10; i += 2) {
            long over = out[i] / (1L << 26);
            out[i] -= over << 26;
            out[i + 1] += over;
            over = out[i + 1] / (1L << 25);
            out[i + 1] -= over << 25;
            out[i + 2] += over;
        }
        out[0] += 19 * out[10];
        out[10] = 0;
        long over = out[0] / (1L << 26);
        out[0] -= over << 26;
        out[1] += over;
    }

    /** out[0..9] = a * b, reduced; out may be a or b. */
    public static void multiply(long[] out, long[] a, long[] b) {
        long[] t = new long[19];
        product(t, a, b);
        reduceDegree(t);
        reduceCoefficients(t);
        System.arraycopy(t, 0, out, 0, 10);
    }

    /** out[0..9] = a * a, reduced; out may be a. */
    public static void square(long[] out, long[] a) {
        multiply(out, a, a);
    }

    /** The unique 32-byte little-endian encoding of the element, reduced below 2^255 - 19. */
    public static byte[] toBytes(long[] limbs) {
        long[] h = Arrays.copyOf(limbs, 10);
        // Floor carries make limbs 1..9 non-negative and in width; the carry out of the top limb
        // comes back into limb 0 times 19. A few passes settle limb 0 as well.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < 9; i++) {
                long carry = h[i] >> LIMB_BITS[i & 1];
                h[i] -= carry << LIMB_BITS[i & 1];
                h[i + 1] += carry;
            }
            long carry = h[9] >> 25;
            h[9] -= carry << 25;
            h[0] += 19 * carry;
        }
        // q is 1 exactly when the value is at least 2^255 - 19; then 19 is added and the bit at
        // 2^255 dropped, which subtracts the prime.
        long q = (19 * h[9] + (1L << 24)) >> 25;
        for (int i = 0; i < 10; i++) {
            q = (h[i] + q) >> LIMB_BITS[i & 1];
        }
        h[0] += 19 * q;
        for (int i = 0; i < 9; i++) {
            long carry = h[i] >> LIMB_BITS[i & 1];
            h[i] -= carry << LIMB_BITS[i & 1];
            h[i + 1] += carry;
        }
        h[9] &= LIMB_MASKS[1];
        byte[] out = new byte[32];
        for (int i = 0; i < 10; i++) {
            long v = h[i] << LIMB_SHIFTS[i];
            for (int k = 0; k < 4; k++) {
                out[LIMB_OFFSETS[i] + k] |= (byte) (v >> (8 * k));
            }
        }
        return out;
    }

    /** The driver's name as spoken: whitespace folded, at most 60 chars (the input field's limit). */
    public static String formatDriver(String raw) {
        String name = raw == null ? "" : raw.trim().replaceAll("\\s+", " ");
        return name.length() > 60 ? name.substring(0, 60).trim() : name;
    }

    /** The plate in upper case without spaces, at most 16 chars (the input field's limit). */
    public static String formatPlate(String raw) {
        String plate = raw == null ? "" : raw.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
        return plate.length() > 16 ? plate.substring(0, 16) : plate;
    }

    /** The plate for speech: its groups apart, so "51A-123.45" is read as "51A 123 45". */
    public static String formatPlateLocalized(String plate, String language) {
        return plate.toUpperCase(Locale.forLanguageTag(language)).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** The greeting of a downloaded catalog: the brand's welcome, then the driver and plate sentences. */
    public static String formatGreeting(Context context, String brand, String driver, String plate) {
        String intro = brand == null || brand.trim().isEmpty()
                ? AndroidUtil.getLocalizedString(context, R.string.car_greeting_intro)
                : AndroidUtil.getLocalizedFormat(context, R.string.car_greeting_brand_intro, brand.trim());
        return format(context, intro, driver, plate) + " " + AndroidUtil.getLocalizedString(context, R.string.car_greeting_outro);
    }

    /** text (or the standard intro when empty) followed by the sentences naming the driver and the plate. */
    public static String format(Context context, String text, String driver, String plate) {
        String d = formatDriver(driver);
        String p = formatPlate(plate);
        StringBuilder out = new StringBuilder(text == null || text.trim().isEmpty()
                ? AndroidUtil.getLocalizedString(context, R.string.car_greeting_intro) : text.trim());
        if (!d.isEmpty()) {
            out.append(' ').append(AndroidUtil.getLocalizedFormat(context, R.string.car_greeting_driver_sentence, d));
        }
        if (!p.isEmpty()) {
            out.append(' ').append(AndroidUtil.getLocalizedFormat(context, R.string.car_greeting_plate_sentence,
                    formatPlateLocalized(p, CarViewPrefs.getAppLanguage(context))));
        }
        return out.toString();
    }
}
