/*
 * Static helpers that the package calls directly, sharing no state beyond the constants and static
 * fields declared at the end. One group builds Android views in code (buttons, cards, text,
 * spacers), all sized through dpToPx and styled through styleButton and createRoundedBackground.
 * Another turns a layout type, grid size, gap and two fractions into cell and border rectangles,
 * using computeClampedFractions, getCellCount, clampIndex and buildRect. The rest are lock-free
 * coroutine plumbing (segment lookup, continuation reuse, timeouts), security provider and FIPS
 * checks, and small list, range and capacity helpers.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.Feature;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.logging.Level;
import kotlin.ranges.IntRange;

import org.conscrypt.Conscrypt;

public abstract class Futures {

    /**
     * Identity sentinel held in a segment's next link; findSegment compares against it with != and
     * returns it in place of a segment.
     */
    public static final OutputPrefixType CLOSED_MARKER = new OutputPrefixType("CLOSED", 5);

    /**
     * A mode of 1 is compliant only while FIPS is off. Any other mode is compliant when FIPS is
     * off, or when FIPS is on and Conscrypt reports a BoringSSL FIPS build; an absent Conscrypt or
     * one without that check counts as not a FIPS build.
     */
    public static boolean isFipsCompliant(int fipsCompatibility_FipsMode) {
        if (fipsCompatibility_FipsMode - 1 != 0) {
            if (FipsUtil.isFipsEnabled()) {
                Boolean boringSslFips;
                try {
                    // fails when the library is not present
                    Conscrypt.checkAvailability();
                    // Looked up by reflection, so a Conscrypt without this method raises an
                    // exception and lands in the catch instead of failing to link.
                    boringSslFips = (Boolean) Conscrypt.class.getMethod("isBoringSslFIPSBuild", null).invoke(null, null);
                } catch (Exception e) {
                    FipsUtil.logger.logp(Level.INFO, "com.google.crypto.tink.config.internal.TinkFipsUtil",
                            "checkConscryptIsAvailableAndUsesFipsBoringSsl",
                            "Conscrypt is not available or does not support checking for FIPS build.");
                    boringSslFips = Boolean.FALSE;
                }
                if (!boringSslFips) {
                    return false;
                }
            }
        } else if (FipsUtil.isFipsEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Styles the button as primary or secondary, wires its click to action and appends it to
     * parent; the returned button is already attached.
     */
    public static Button addButton(LinearLayout parent, int textResId, boolean primary, Runnable action) {
        Button btn = new Button(parent.getContext());
        btn.setText(textResId);
        styleButton(btn, primary);
        btn.setOnClickListener(new ButtonClickListener3(7, action));
        parent.addView(btn);
        return btn;
    }

    /**
     * A stroke colour of 0 means no border; any other colour gets a 1 dp stroke. The radius is in
     * dp, so 16 dp at density 2.0 becomes 32 px.
     */
    public static GradientDrawable createRoundedBackground(Context context, int fillColor, int strokeColor, int radiusDp) {
        GradientDrawable drawable = MathUtil.createSolidDrawable(fillColor);
        drawable.setCornerRadius(dpToPx(context, radiusDp));
        if (strokeColor != 0) {
            drawable.setStroke(dpToPx(context, 1), strokeColor);
        }
        return drawable;
    }

    /**
     * Applies the shared look, including MATCH_PARENT width and a 12 dp top margin. Those layout
     * params are replaced if the caller later passes its own to addView, as addIconButton does.
     */
    public static void styleButton(Button btn, boolean primary) {
        Context ctx = btn.getContext();
        btn.setAllCaps(false);
        btn.setTextSize(16);
        btn.setTypeface(Typeface.create("sans-serif-medium", 0));
        btn.setTextColor(primary ? 0xFF082720 : 0xFFEAF3FF);
        btn.setMinHeight(dpToPx(ctx, 54));
        btn.setMinimumHeight(dpToPx(ctx, 54));
        btn.setPadding(dpToPx(ctx, 16), dpToPx(ctx, 10),
                dpToPx(ctx, 16), dpToPx(ctx, 10));

        // Clearing the tint list lets the rounded drawable's own colours show, and removing the
        // state list animator drops the default press elevation change.
        btn.setBackgroundTintList(null);
        int bg = primary ? 0xFF5EE1C2 : 0xFF1B3148;
        int border = primary ? 0x00000000 : 0xFF304862;
        btn.setBackground(createRoundedBackground(ctx, bg, border, 16));
        btn.setStateListAnimator(null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dpToPx(ctx, 12);
        btn.setLayoutParams(lp);
    }

    /**
     * Creates a vertical container with 16 dp padding, a rounded bordered background and a 16 dp
     * top margin, adds it to parent and returns it to receive children.
     */
    public static LinearLayout addCard(LinearLayout parent) {
        Context ctx = parent.getContext();
        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(ctx, 16);
        card.setPadding(pad, pad, pad, pad);
        card.setBackground(createRoundedBackground(ctx, 0xFF112033, 0xFF22364C, 20));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dpToPx(ctx, 16);
        parent.addView(card, lp);
        return card;
    }

    /**
     * If min exceeds max the result is min, because Math.max is applied last. Example: clamp(0.9,
     * 0.2, 0.8) gives 0.8.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Rounds to the nearest pixel: 54 dp at density 2.75 is 148.5, which rounds to 149.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Five swap passes, with masks moving from 16-bit groups down to single bits, rearrange
     * value's bits. The odd-position bits (mask 0xAAAA...) go to out[i], and the even-position
     * bits, shifted up one place into odd positions, go to out[i + 1]. out needs room at index i +
     * 1.
     */
    public static void spreadBits(int i, long value, long[] out) {
        long spread = value;
        spread = Preconditions.swapBits(spread, 0x00000000FFFF0000L, 16);
        spread = Preconditions.swapBits(spread, 0x0000FF000000FF00L, 8);
        spread = Preconditions.swapBits(spread, 0x00F000F000F000F0L, 4);
        spread = Preconditions.swapBits(spread, 0x0C0C0C0C0C0C0C0CL, 2);
        spread = Preconditions.swapBits(spread, 0x2222222222222222L, 1);

        out[i] = spread & 0xAAAAAAAAAAAAAAAAL;
        out[i + 1] = (spread << 1) & 0xAAAAAAAAAAAAAAAAL;
    }

    /**
     * Walks next links from startFrom and returns the first segment whose id is at least targetId
     * and that is not removed. A closed link ends the walk and returns CLOSED_MARKER. A missing
     * link is filled by creating segment id + 1 through create and installing it with
     * compareAndSet, so concurrent walkers agree on a single successor.
     */
    public static final Object findSegment(Segment startFrom, long targetId, BinaryInvoker create) {
        Segment curr = startFrom;
        while (true) {
            if (curr.id >= targetId && !curr.isRemoved()) {
                return curr;
            }
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = SegmentHolder.nextUpdater;
            Object obj = atomicReferenceFieldUpdater.get(curr);
            OutputPrefixType outputPrefixType = CLOSED_MARKER;
            if (obj != outputPrefixType) {
                Segment next = (Segment) obj;
                if (next == null) {
                    next = (Segment) create.invoke(curr.id + 1, curr);
                    boolean linked = false;
                    do {
                        // Retries only while the link is still null; once any thread has linked a
                        // successor the loop stops.
                        if (atomicReferenceFieldUpdater.compareAndSet(curr, null, next)) {
                            // Checked only after the link succeeds, so remove runs with the new
                            // successor already reachable from curr.
                            if (curr.isRemoved()) {
                                curr.remove();
                            }
                            linked = true;
                            break;
                        }
                    } while (atomicReferenceFieldUpdater.get(curr) == null);
                    // another segment was linked first; read it again
                    if (!linked) {
                        continue;
                    }
                }
                curr = next;
            } else {
                return outputPrefixType;
            }
        }
    }

    /**
     * Bounds idx to the range 0 to (totalDim - cellCount - 1) / cellCount, with cellCount counting
     * gaps, so the gaps leave room along totalDim. Example: totalDim 5, cellCount 2, idx 10 gives
     * (3 - 1) / 2 = 1. cellCount must be nonzero because of the division, and a negative maximum
     * is raised to 0.
     */
    public static int clampIndex(int totalDim, int idx, int cellCount) {
        int visibleGapSpace = totalDim - cellCount;
        int maxIdx = (visibleGapSpace - 1) / cellCount;
        return Math.min(Math.max(0, idx), Math.max(0, maxIdx));
    }

    /**
     * Adds a blank view 1 px wide and dp tall, giving vertical space inside a vertical parent.
     */
    public static void addSpacer(LinearLayout parent, int dp) {
        View spacer = new View(parent.getContext());
        parent.addView(spacer, new LinearLayout.LayoutParams(1, dpToPx(parent.getContext(), dp)));
    }

    /**
     * Returns cell rectangles plus the gap rectangles between them, each as {left, top, right,
     * bottom} in grid pixels. Types 0 and 1 are two cells side by side or stacked, 2 and 3 are
     * three cells likewise, 4 is a full-height left cell beside two stacked cells, 5 is a
     * full-width top cell above two side-by-side cells, and 6 is one cell filling the grid.
     * Unknown types fall back to 0, and negative sizes to 0.
     */
    public static Dispatcher buildLayoutSpec(
            int layoutType, int gridWidth, int gridHeight, int gap,
            float firstFraction, float lastFraction) {
        int boundedLayout = (layoutType >= 0 && layoutType <= 6) ? layoutType : 0;
        int safeWidth  = Math.max(0, gridWidth);
        int safeHeight = Math.max(0, gridHeight);

        // Single cell: the fractions and gap go unused and the border array is empty.
        if (boundedLayout == 6) {
            return new Dispatcher(10,
                    new int[][]{{0, 0, safeWidth, safeHeight}},
                    new int[0][4]);
        }

        float[] clamped = computeClampedFractions(boundedLayout, firstFraction, lastFraction);
        float f0 = clamped[0];
        float f1 = clamped[1];

        int cellCount        = getCellCount(boundedLayout);
        int[][] rgns         = new int[cellCount][4];
        // One border per adjacent pair of cells.
        int[][] borderEnds   = new int[cellCount - 1][4];

        if (boundedLayout <= 3) {
            boolean horizontal = boundedLayout == 0 || boundedLayout == 2;
            int mainLen  = horizontal ? safeWidth : safeHeight;
            int crossLen = horizontal ? safeHeight : safeWidth;
            // The gap count here is cellCount - 1 (two gaps for three cells), so clampIndex keeps
            // the gaps from taking the whole main axis.
            int safeGap  = clampIndex(mainLen, gap, cellCount - 1);

            // Example for type 2 with width 1000, height 600, gap 20 and fractions 0.33 and 0.66:
            // the gap stays 20, available is 960, c0 = 317 and c1 = 634. The cells span x 0 to
            // 317, 337 to 654 and 674 to 1000, the borders span 317 to 337 and 654 to 674, and all
            // of them cover the full 600 height.
            int available = mainLen - safeGap * (cellCount - 1);
            int c0 = Math.round(available * f0);
            // end of the second cell along the main axis, before the gap offset
            int c1 = (cellCount == 3) ? Math.round(available * f1) : available;

            rgns[0]           = buildRect(0, c0, crossLen, horizontal);
            borderEnds[0]     = buildRect(c0, c0 + safeGap, crossLen, horizontal);
            // With two cells c1 equals available, so this cell ends at available + gap, which is
            // exactly mainLen.
            rgns[1]           = buildRect(c0 + safeGap, c1 + safeGap, crossLen, horizontal);

            if (cellCount == 3) {
                borderEnds[1]     = buildRect(c1 + safeGap, c1 + 2 * safeGap, crossLen, horizontal);
                // The last cell runs to mainLen and absorbs any rounding remainder.
                rgns[2]           = buildRect(c1 + 2 * safeGap, mainLen, crossLen, horizontal);
            }
        } else {
            // With a single gap, clampIndex limits it to totalDim - 2, for example 98 for a width
            // of 100.
            int hGap = clampIndex(safeWidth,  gap, 1);
            int vGap = clampIndex(safeHeight, gap, 1);

            if (boundedLayout == 4) {
                // f0 sets the column split on the width and f1 the row split inside the right
                // column, both measured after the gap is removed.
                int splitX = Math.round(f0 * (safeWidth  - hGap));
                int splitY = Math.round(f1 * (safeHeight - vGap));

                rgns[0]       = new int[]{0,               0,              splitX,            safeHeight};
                rgns[1]       = new int[]{splitX + hGap,   0,              safeWidth,         splitY};
                rgns[2]       = new int[]{splitX + hGap,   splitY + vGap,  safeWidth,         safeHeight};
                borderEnds[0] = new int[]{splitX,          0,              splitX + hGap,     safeHeight};
                borderEnds[1] = new int[]{splitX + hGap,   splitY,         safeWidth,         splitY + vGap};
            } else {
                // Here splitX is the row boundary on the height axis and splitY is the column
                // boundary on the width axis inside the bottom row.
                int splitX = Math.round(f0 * (safeHeight - vGap));
                int splitY = Math.round(f1 * (safeWidth  - hGap));

                rgns[0]       = new int[]{0,           0,              safeWidth,  splitX};
                rgns[1]       = new int[]{0,           splitX + vGap,  splitY,     safeHeight};
                rgns[2]       = new int[]{splitY + hGap, splitX + vGap, safeWidth,  safeHeight};
                borderEnds[0] = new int[]{0,           splitX,         safeWidth,  splitX + vGap};
                borderEnds[1] = new int[]{splitY,      splitX + vGap,  splitY + hGap, safeHeight};
            }
        }

        return new Dispatcher(10, rgns, borderEnds);
    }

    /**
     * Continuations that are not ContinuationImpl get a new ResumeToken(1, ...). Otherwise the
     * cached slot is swapped to CLAIMED: an empty slot is claimed with nothing to reuse, a cached
     * token is taken by compareAndSet, CLAIMED or a Throwable keeps the loop spinning, and any
     * other value goes to ErrorReporter.throwState, with null returned if that call returns. A
     * taken token is reused only when its state has no idempotent resume; every other path returns
     * a new ResumeToken(2, ...).
     */
    public static final ResumeToken tryResumeState(Continuation2 continuation2) {
        if (!(continuation2 instanceof ContinuationImpl)) {
            return new ResumeToken(1, continuation2);
        }
        ContinuationImpl continuationImpl = (ContinuationImpl) continuation2;
        OutputPrefixType outputPrefixType = ClosedStates.CLAIMED;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = ContinuationImpl.reusableUpdater;
        ResumeToken reusableCancellableContinuationImpl;
        loop2:
        while (true) {
            Object obj = atomicReferenceFieldUpdater.get(continuationImpl);
            if (obj == null) {
                atomicReferenceFieldUpdater.set(continuationImpl, outputPrefixType);
                reusableCancellableContinuationImpl = null;
                break;
            }
            if (obj instanceof ResumeToken) {
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(continuationImpl, obj, outputPrefixType)) {
                        reusableCancellableContinuationImpl = (ResumeToken) obj;
                        break loop2;
                    }
                } while (atomicReferenceFieldUpdater.get(continuationImpl) == obj);
                // The slot changed under the compareAndSet, so it is read again from the top.
                continue;
            }
            // a claimed marker or a Throwable keeps the loop spinning
            if (obj != outputPrefixType && !(obj instanceof Throwable)) {
                ErrorReporter.throwState(obj, "Inconsistent state ");
                return null;
            }
        }
        if (reusableCancellableContinuationImpl != null) {
            ResumeToken result = null;
            AtomicReferenceFieldUpdater stateUpdater = ResumeToken.stateUpdater;
            Object state = stateUpdater.get(reusableCancellableContinuationImpl);
            if (state instanceof CompletionState
                    && ((CompletionState) state).idempotentResume != null) {
                reusableCancellableContinuationImpl.release();
            } else {
                // Reset before the token is handed out again: the counter is restored to its fixed
                // start value and the state is set to ActiveState.INSTANCE.
                ResumeToken.counterUpdater.set(reusableCancellableContinuationImpl, 536870911);
                stateUpdater.set(reusableCancellableContinuationImpl, ActiveState.INSTANCE);
                result = reusableCancellableContinuationImpl;
            }
            if (result != null) {
                return result;
            }
        }
        return new ResumeToken(2, continuation2);
    }

    /**
     * True for the three-cell linear types, which get their own defaults and limits in
     * computeClampedFractions.
     */
    public static boolean isAlternateLayout(int i) {
        return i == 2 || i == 3;
    }

    public static List listOfOne(Object obj) {
        List singletonList = Collections.singletonList(obj);
        singletonList.getClass();
        return singletonList;
    }

    /**
     * Non-empty input is wrapped by Arrays.asList, a fixed-size list backed by objArr, so writes
     * go through to the array; empty input returns the immutable empty list.
     */
    public static List listOf(Object... objArr) {
        if (objArr.length > 0) {
            List asList = Arrays.asList(objArr);
            asList.getClass();
            return asList;
        }
        return java.util.Collections.emptyList();
    }

    /**
     * NaN or infinite fractions fall back to defaults: 1/3 and 2/3 for alternate layouts, 0.5
     * otherwise. Alternate layouts keep f0 within 0.2 to 0.6 and f1 within f0 + 0.2 to 0.8, so the
     * middle cell gets at least 0.2 of the space; for example 0.5 and 0.6 become 0.5 and 0.7.
     * Other types clamp both values to 0.2 to 0.8 independently.
     */
    public static float[] computeClampedFractions(int layoutType, float firstSegmentFraction, float lastSegmentFraction) {
        float first = firstSegmentFraction;
        float last  = lastSegmentFraction;
        if (!Float.isFinite(first)) first = isAlternateLayout(layoutType) ? 1f / 3f : 0.5f;
        if (!Float.isFinite(last))  last  = isAlternateLayout(layoutType) ? 2f / 3f : 0.5f;
        float f0, f1;
        if (isAlternateLayout(layoutType)) {
            f0 = clamp(first, 0.2f, 0.6f);
            f1 = clamp(last, f0 + 0.2f,  0.8f);
        } else {
            f0 = clamp(first, 0.2f, 0.8f);
            f1 = clamp(last, 0.2f, 0.8f);
        }
        return new float[]{f0, f1};
    }

    /**
     * Every type other than 0, 1 and 6 reports three cells, so callers bound the type first, as
     * buildLayoutSpec does.
     */
    public static int getCellCount(int layoutType) {
        if (layoutType == 6) return 1;
        return (layoutType == 0 || layoutType == 1) ? 2 : 3;
    }

    /**
     * Returns {left, top, right, bottom}: the span runs along x with y from 0 to crossLen when
     * horizontal, and the axes swap otherwise.
     */
    public static int[] buildRect(int start, int end, int crossLen, boolean horizontal) {
        return horizontal
                ? new int[]{start, 0, end, crossLen}
                : new int[]{0, start, crossLen, end};
    }

    /**
     * The size goes through setTextSize(float), so it is in sp; the 3 dp of extra line spacing is
     * added to the normal line height.
     */
    public static TextView addTextView(LinearLayout parent, String text, int sizeSp, int colorInt, boolean bold) {
        TextView tv = new TextView(parent.getContext());
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(colorInt);
        if (bold) tv.setTypeface(Typeface.create("sans-serif-medium", 0));
        tv.setLineSpacing(dpToPx(parent.getContext(), 3), 1.0f);
        parent.addView(tv);
        return tv;
    }

    /**
     * Builds a compact secondary button with the icon above its text. Zero width with weight 1 and
     * a fixed 88 dp height make the buttons in a horizontal row share the width equally, replacing
     * the MATCH_PARENT params that styleButton set.
     */
    public static void addIconButton(LinearLayout parent, int textResId, int iconResId, Runnable action) {
        Context ctx = parent.getContext();
        Button btn = new Button(ctx);
        btn.setText(textResId);
        styleButton(btn, false);
        btn.setTextSize(13);
        btn.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        // mutate gives this button its own drawable state, so the tint does not spread to other
        // users of the same icon resource.
        if (btn.getCompoundDrawables()[1] != null)
            btn.getCompoundDrawables()[1].mutate().setTint(0xFF5EE1C2);
        btn.setCompoundDrawablePadding(dpToPx(ctx, 8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dpToPx(ctx, 88), 1f);
        lp.setMargins(dpToPx(ctx, 3), 0, dpToPx(ctx, 3), 0);
        parent.addView(btn, lp);
        btn.setOnClickListener(new ButtonClickListener3(6, action));
    }

    /**
     * Converts a half-open bound to Kotlin's inclusive IntRange: (2, 5) gives 2..4. A last of
     * Integer.MIN_VALUE would underflow last - 1, so it returns the empty range, and last <= first
     * also yields an empty range.
     */
    public static IntRange createIntRange(int first, int last) {
        if (last <= Integer.MIN_VALUE) {
            IntRange intRange = IntRange.Companion.getEMPTY();
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(first, last - 1);
    }

    /**
     * From 0 or 2 any target is allowed, from 4 only 0, from 5 only 1, and from every other state
     * none.
     */
    public static boolean isAllowedTransition(int from, int to) {
        if (from != 0 && from != 2) {
            if (from != 4) {
                return from == 5 && to == 1;
            }
            return to == 0;
        }
        return true;
    }

    /**
     * A non-positive time throws TimeoutException2 before any work starts. Otherwise the timeout
     * is scheduled through Preconditions.delayOf for the caller's context, a completion handler
     * holding the returned handle is registered, and the coroutine is started through
     * UndispatchedStarter, whose result is returned.
     */
    public static final Object withTimeout(long timeMillis, BinaryInvoker coroutine, SuspendableContinuation continuation) {
        if (timeMillis <= 0) {
            throw new TimeoutException2("Timed out immediately", null);
        }
        TimeoutCoroutine timeoutCoroutine = new TimeoutCoroutine(timeMillis, continuation);
        DisposableHandle disposable = Preconditions
                .delayOf(timeoutCoroutine.completion.getContext())
                .scheduleTimeout(timeoutCoroutine.timeMillis, timeoutCoroutine, timeoutCoroutine.context);
        timeoutCoroutine.invokeOnCompletion(false, new SwitchingHandler(disposable, 0));
        return UndispatchedStarter.startOrReturn(timeoutCoroutine, false, timeoutCoroutine, coroutine);
    }

    /**
     * Grows by half plus one, and falls back to the next power of two at or above minCapacity when
     * that is not enough. Examples: (10, 12) gives 16, and (10, 40) gives 64 because 16 is too
     * small and highestOneBit(39) << 1 is 64. Growth past the int range yields Integer.MAX_VALUE,
     * and a negative minCapacity is reported as too many elements.
     */
    public static int newCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity >= 0) {
            if (minCapacity <= oldCapacity) {
                return oldCapacity;
            }
            int calculatedCapacity = oldCapacity + (oldCapacity >> 1) + 1;
            if (calculatedCapacity < minCapacity) {
                calculatedCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
            }
            return (calculatedCapacity >= 0 ? calculatedCapacity : Integer.MAX_VALUE);
        }
        ErrorReporter.throwError("cannot store more than Integer.MAX_VALUE elements");
        return 0;
    }

    /**
     * Returns the first registered provider in PROVIDER_NAMES order, or null when none is
     * installed.
     */
    public static Provider findProvider() {
        for (int i = 0; i < 3; i++) {
            Provider provider = Security.getProvider(PROVIDER_NAMES[i]);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Writes entries as key : value separated by a comma, a newline and two spaces, with no
     * surrounding braces; an empty iterator writes nothing. Display strings a, 1, b and 2 give "a
     * : 1,\n  b : 2". IOException appears only because Appendable.append declares it.
     */
    public static final void appendMapEntries(StringBuilder sb, Iterator it, CoroutineKeys coroutineKeys) throws IOException {
        if (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Appendable append = sb.append(CoroutineKeys.toDisplayString(entry.getKey()));
            Appendable append2 = append.append((CharSequence) " : ");
            append2.append(CoroutineKeys.toDisplayString(entry.getValue()));
            while (it.hasNext()) {
                Appendable append3 = sb.append((CharSequence) ",\n  ");
                Map.Entry entry2 = (Map.Entry) it.next();
                Appendable append4 = append3.append(CoroutineKeys.toDisplayString(entry2.getKey()));
                Appendable append5 = append4.append((CharSequence) " : ");
                append5.append(CoroutineKeys.toDisplayString(entry2.getValue()));
            }
        }
    }

    public static Boolean fipsCompliant;
    public static final Feature CLEAR_RESTORE_CREDENTIAL;
    public static final Feature[] OPERATIONS;

    static {
        // Each Feature pairs a capability name with a version number. CLEAR_RESTORE_CREDENTIAL is
        // the same object as the ninth OPERATIONS entry, so identity comparisons between them
        // match.
        final Feature keyTypeId = new Feature("auth_blockstore", 3L);
        final Feature keyTypeId2 = new Feature("blockstore_data_transfer", 1L);
        final Feature keyTypeId3 = new Feature("blockstore_notify_app_restore", 1L);
        final Feature keyTypeId4 = new Feature("blockstore_store_bytes_with_options", 2L);
        final Feature keyTypeId5 = new Feature("blockstore_is_end_to_end_encryption_available", 1L);
        final Feature keyTypeId6 = new Feature("blockstore_enable_cloud_backup", 1L);
        final Feature keyTypeId7 = new Feature("blockstore_delete_bytes", 2L);
        final Feature keyTypeId8 = new Feature("blockstore_retrieve_bytes_with_options", 3L);
        final Feature keyTypeId9 = new Feature("auth_clear_restore_credential", 1L);
        final Feature keyTypeId10 = new Feature("auth_create_restore_credential", 1L);
        final Feature keyTypeId11 = new Feature("auth_get_restore_credential", 1L);
        CLEAR_RESTORE_CREDENTIAL = keyTypeId9;
        OPERATIONS = new Feature[]{keyTypeId, keyTypeId2, keyTypeId3, keyTypeId4, keyTypeId5, keyTypeId6, keyTypeId7, keyTypeId8, keyTypeId9, keyTypeId10, keyTypeId11};
    }

    public static Context appContext;

    /**
     * The order sets the lookup priority in findProvider, which reads exactly the first three
     * names.
     */
    public static final String[] PROVIDER_NAMES = {"AndroidOpenSSL", "GmsCore_OpenSSL", "Conscrypt"};
}
