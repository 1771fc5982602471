/*
 * Builds a full-screen bookmarks panel in code and rebuilds its whole view tree each time its
 * state changes. rebuild() reads the stored bookmark entries and shows them five per page, under a
 * header and a save button and above a footer with clearing and paging controls. While
 * confirmingClear is set, a clear-confirmation prompt replaces the list. The page index and the
 * confirmingClear flag are shared state that the action objects created here can change before the
 * next rebuild. A preferences listener is registered while the view is attached, and on detach it
 * is removed along with any pending refresh posting.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

public final class BookmarksView extends FrameLayout {
    /**
     * Used to load the bookmarks and the localized strings. It is a separate context from the
     * view's own, which supplies the colors.
     */
    public final Context context;
    /**
     * Passed to BookmarkStore.canBookmark, which decides whether the save button is enabled.
     */
    public final String url;
    public final String title;
    public final Consumer onSelect;
    /**
     * Runs when the close icon in the header is tapped.
     */
    public final Runnable onClose;

    public final int backgroundColor;
    public final int surfaceColor;
    public final int surfaceHighColor;
    public final int primaryColor;
    public final int textColor;
    public final int mutedTextColor;
    /**
     * Fixed accent used only on the destructive controls: the clear button text, the confirm-clear
     * button and the delete icon in the prompt.
     */
    public final int highlightColor = Color.rgb(255, 151, 151);

    /**
     * A fresh instance is created on every rebuild, so a reference kept from an earlier pass
     * points at a view no longer in the tree.
     */
    public ScrollView scrollView;
    /**
     * Zero-based page index. rebuild clamps it into the valid range, so callers may step it past
     * either end.
     */
    public int page;
    /**
     * While true, rebuild shows the clear-confirmation prompt instead of the list. It is forced
     * back to false whenever the store is empty.
     */
    public boolean confirmingClear;
    /**
     * Removed from the message queue at the start of every rebuild and on detach, so a pending
     * posting never runs against a view tree that has been replaced or detached.
     */
    public final BookmarksAction refreshRunnable = new BookmarksAction(this, 0);
    /**
     * Registered with the browser preferences only between attach and detach.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 23);

    /**
     * The first context becomes the view's own context and supplies the colors; the second is kept
     * for store access and localized strings. Colors are resolved once here, so a later theme
     * change is not picked up by this instance.
     */
    public BookmarksView(Context context, Context context2, String str, String str2, Consumer consumer, Runnable runnable) {
        super(context);
        this.context = context2;
        this.url = str;
        this.title = str2;
        this.onSelect = consumer;
        this.onClose = runnable;
        this.backgroundColor = context.getColor(R.color.cv_background);
        this.surfaceColor = context.getColor(R.color.cv_surface);
        this.surfaceHighColor = context.getColor(R.color.cv_surface_high);
        this.primaryColor = context.getColor(R.color.cv_primary);
        this.textColor = context.getColor(R.color.cv_text);
        this.mutedTextColor = context.getColor(R.color.cv_text_muted);
        setBackgroundColor(backgroundColor);
        // Being clickable makes the panel consume taps, so they do not reach views underneath it.
        setClickable(true);
        // Builds the first view tree immediately, so the panel has content before it is attached.
        rebuild();
    }

    /**
     * Disabled views are drawn at 40% opacity so they read as inactive. Enabling them restores
     * full opacity.
     */
    public static void setEnabledAlpha(View view, boolean z) {
        view.setEnabled(z);
        view.setAlpha(z ? 1.0f : 0.4f);
    }

    /**
     * i is the background color and i2 the text color. The result is a bold 15 sp label with a 48
     * dp minimum touch height and a ripple that runs the runnable on tap.
     */
    public final TextView createTextButton(int i, int i2, Runnable runnable, String str) {
        TextView textView = createTextView(str, 15, i2, true);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(16), dp(10), dp(16), dp(10));
        textView.setMinHeight(dp(48));
        applyRipple(textView, i, runnable);
        return textView;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest. At density 2.75,
     * dp(16) is 44 and dp(13) is 35.75, which rounds to 36.
     */
    public final int dp(int i) {
        return Math.round(i * getResources().getDisplayMetrics().density);
    }

    public final LinearLayout createRow() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return linearLayout;
    }

    /**
     * The icon is tinted with i2 and sits on a transparent background, since color 0 is
     * transparent. The content description is what screen readers announce, because the button has
     * no text.
     */
    public final ImageButton createIconButton(int i, int i2, Runnable runnable, String str) {
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageResource(i);
        imageButton.setImageTintList(ColorStateList.valueOf(i2));
        imageButton.setContentDescription(str);
        imageButton.setPadding(dp(13), dp(13), dp(13), dp(13));
        applyRipple(imageButton, 0, runnable);
        return imageButton;
    }

    public final void applyRipple(View view, int i, Runnable runnable) {
        // The ripple's content layer is a rounded shape in color i. The third argument is the mask
        // that keeps the ripple inside the same 14 dp rounded outline.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(859891910), createRoundedBackground(i, 14), createRoundedBackground(-1, 14)));
        // Focusable so the control can also be reached by non-touch navigation.
        view.setFocusable(true);
        view.setOnClickListener(new ButtonClickListener3(23, runnable));
    }

    /**
     * Text size i is in scaled pixels, and z selects the bold style of the default typeface.
     */
    public final TextView createTextView(String str, int i, int i2, boolean z) {
        TextView textView = new TextView(getContext());
        textView.setText(str);
        textView.setTextColor(i2);
        textView.setTextSize(i);
        if (z) {
            textView.setTypeface(Typeface.DEFAULT, 1);
        }
        return textView;
    }

    public final void rebuild() {
        int i;
        boolean anyMatch;
        // Cancels a pending refresh before tearing down the views it would act on.
        removeCallbacks(refreshRunnable);
        // Every rebuild starts from an empty panel, so no child view survives from the previous
        // pass.
        removeAllViews();
        Context context2 = this.context;
        // Copies the entries into a list so they can be indexed by page. Their order follows the
        // store map's iteration order.
        ArrayList arrayList = new ArrayList(BookmarkStore.loadBookmarks(context2).entrySet());
        // An empty store has nothing to clear, so any pending confirmation is dropped.
        if (arrayList.isEmpty()) {
            this.confirmingClear = false;
        }
        // The page count is the ceiling of size / 5, never below 1. For example, 12 entries give
        // (12 + 4) / 5 = 3 pages, and 0 entries give 1.
        i = Math.max(1, (arrayList.size() + 4) / 5);
        // Clamps the page into 0 to count - 1. For example, page 3 becomes 2 once only 3 pages
        // remain after deletions.
        page = Math.max(0, Math.min(this.page, i - 1));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp(16), dp(8), dp(16), dp(8));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(linearLayout, layoutParams);
        LinearLayout row = createRow();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_bookmark);
        imageView.setImageTintList(ColorStateList.valueOf(this.primaryColor));
        imageView.setPadding(dp(9), dp(9), dp(9), dp(9));
        imageView.setBackground(createRoundedBackground(this.surfaceHighColor, 12));
        row.addView(imageView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView textView = createTextView(AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks), 22, this.textColor, true);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams2.setMarginStart(dp(12));
        row.addView(textView, layoutParams2);
        // The count badge shows the total number of stored entries, not the number on the current
        // page.
        TextView textView2 = createTextView(String.valueOf(arrayList.size()), 13, this.primaryColor, true);
        textView2.setGravity(Gravity.CENTER);
        textView2.setPadding(dp(10), dp(4), dp(10), dp(4));
        textView2.setBackground(createRoundedBackground(this.surfaceHighColor, 12));
        row.addView(textView2);
        row.addView(createIconButton(R.drawable.ic_bookmarks_close, this.mutedTextColor, this.onClose, AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_close)), new LinearLayout.LayoutParams(dp(48), dp(48)));
        // The header row has a fixed 56 dp height.
        linearLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        // The save button is left out while the clear prompt is shown.
        if (!this.confirmingClear) {
            // anyMatch is true when some stored entry satisfies FilterPredicate. It switches the
            // button to the "saved" label with inverted colors.
            anyMatch = arrayList.stream().anyMatch(new FilterPredicate(this, 8));
            TextView textButton = createTextButton(anyMatch ? this.surfaceHighColor : this.primaryColor, anyMatch ? this.primaryColor : this.backgroundColor, new BookmarksAction(this, 1), AndroidUtil.getLocalizedString(context2, anyMatch ? R.string.web_bookmarks_saved : R.string.web_bookmarks_save));
            // The button is enabled only when BookmarkStore.canBookmark accepts url and no entry
            // matched, so it stays inactive once a match exists.
            setEnabledAlpha(textButton, BookmarkStore.canBookmark(this.url) && !anyMatch);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.setMargins(0, dp(4), 0, dp(12));
            linearLayout.addView(textButton, layoutParams3);
        }
        scrollView = new ScrollView(getContext());
        // Filling the viewport makes the inner column at least as tall as the scroll area. This
        // lets the centered empty state and confirmation prompt sit in the vertical middle.
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, dp(2), 0, dp(4));
        // Zero height with weight 1 gives the scroll area all the space left between the header
        // block and the footer.
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // In confirm mode the prompt replaces the list and the method returns early. As a result,
        // neither the entries nor the footer with clear and paging controls are added.
        if (this.confirmingClear) {
            linearLayout2.setGravity(Gravity.CENTER);
            linearLayout2.setPadding(dp(16), dp(20), dp(16), dp(20));
            ImageView imageView2 = new ImageView(getContext());
            imageView2.setImageResource(R.drawable.ic_bookmarks_delete);
            imageView2.setImageTintList(ColorStateList.valueOf(this.highlightColor));
            imageView2.setPadding(dp(12), dp(12), dp(12), dp(12));
            imageView2.setBackground(createRoundedBackground(this.surfaceColor, 16));
            linearLayout2.addView(imageView2, new LinearLayout.LayoutParams(dp(56), dp(56)));
            TextView textView3 = createTextView(AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_clear_question), 20, this.textColor, true);
            textView3.setGravity(Gravity.CENTER);
            textView3.setPadding(0, dp(20), 0, dp(24));
            linearLayout2.addView(textView3);
            LinearLayout row2 = createRow();
            // BookmarksAction code 5 handles cancel and code 6, just below, handles confirm. Both
            // buttons split the row equally through weight 1.
            TextView textButton2 = createTextButton(this.surfaceHighColor, this.textColor, new BookmarksAction(this, 5), AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_cancel));
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams4.setMarginEnd(dp(10));
            row2.addView(textButton2, layoutParams4);
            row2.addView(createTextButton(this.highlightColor, this.backgroundColor, new BookmarksAction(this, 6), AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_clear)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            linearLayout2.addView(row2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        // An empty store shows a dimmed icon and a message. The loop below then adds nothing,
        // because its range from 0 to min(0, 5) is empty.
        if (arrayList.isEmpty()) {
            linearLayout2.setGravity(Gravity.CENTER);
            ImageView imageView3 = new ImageView(getContext());
            imageView3.setImageResource(R.drawable.ic_bookmark);
            imageView3.setImageTintList(ColorStateList.valueOf(this.mutedTextColor));
            imageView3.setAlpha(0.5f);
            linearLayout2.addView(imageView3, new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView textView4 = createTextView(AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_empty), 15, this.mutedTextColor, false);
            textView4.setGravity(Gravity.CENTER);
            textView4.setPadding(dp(24), dp(12), dp(24), dp(12));
            linearLayout2.addView(textView4);
        }
        // Shows entries from page * 5 up to but excluding min(size, (page + 1) * 5). With 12
        // entries, page 2 covers indices 10 and 11.
        for (int i2 = page * 5; i2 < Math.min(arrayList.size(), (page + 1) * 5); i2++) {
            Map.Entry entry = (Map.Entry) arrayList.get(i2);
            LinearLayout row3 = createRow();
            row3.setBackground(createRoundedBackground(this.surfaceColor, 16));
            row3.setPadding(dp(4), dp(4), dp(4), dp(4));
            LinearLayout row4 = createRow();
            row4.setPadding(dp(10), dp(10), dp(6), dp(10));
            row4.setMinimumHeight(dp(64));
            // The inner row is the tap target, handled by BookmarkEntryAction code 1. The delete
            // icon beside it uses code 0, so the two targets do not overlap.
            applyRipple(row4, 0, new BookmarkEntryAction(this, entry, 1));
            // Screen readers announce the value, then the key, as one phrase, since the text
            // column below is hidden from accessibility.
            row4.setContentDescription(((String) entry.getValue()) + ", " + ((String) entry.getKey()));
            ImageView imageView4 = new ImageView(getContext());
            imageView4.setImageResource(R.drawable.ic_public);
            imageView4.setImageTintList(ColorStateList.valueOf(this.primaryColor));
            imageView4.setPadding(dp(9), dp(9), dp(9), dp(9));
            imageView4.setBackground(createRoundedBackground(this.surfaceHighColor, 12));
            row4.addView(imageView4, new LinearLayout.LayoutParams(dp(38), dp(38)));
            LinearLayout linearLayout3 = new LinearLayout(getContext());
            linearLayout3.setOrientation(LinearLayout.VERTICAL);
            TextView textView5 = createTextView((String) entry.getValue(), 16, this.textColor, true);
            textView5.setMaxLines(1);
            textView5.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout3.addView(textView5);
            // The second line shows the key, truncated in the middle so both its start and its end
            // stay visible.
            TextView textView6 = createTextView((String) entry.getKey(), 12, this.mutedTextColor, false);
            textView6.setMaxLines(1);
            textView6.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView6.setPadding(0, dp(4), 0, 0);
            linearLayout3.addView(textView6);
            // Hides the two text lines from accessibility so the row's combined description is not
            // read twice.
            linearLayout3.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams5.setMarginStart(dp(12));
            row4.addView(linearLayout3, layoutParams5);
            row3.addView(row4, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            // The delete button's description names the entry's value, so each row's button can be
            // told apart by a screen reader.
            row3.addView(createIconButton(R.drawable.ic_bookmarks_delete, this.mutedTextColor, new BookmarkEntryAction(this, entry, 0), AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_remove) + ": " + ((String) entry.getValue())), new LinearLayout.LayoutParams(dp(48), dp(48)));
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams6.bottomMargin = dp(8);
            linearLayout2.addView(row3, layoutParams6);
        }
        LinearLayout row5 = createRow();
        row5.setPadding(0, dp(6), 0, 0);
        // A transparent background (color 0) makes the clear control look like a text link.
        TextView textButton3 = createTextButton(0, this.highlightColor, new BookmarksAction(this, 2), AndroidUtil.getLocalizedString(context2, R.string.web_bookmarks_clear));
        // Clear is disabled when there is nothing stored.
        setEnabledAlpha(textButton3, !arrayList.isEmpty());
        textButton3.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textButton3.setPadding(dp(4), dp(8), dp(4), dp(8));
        row5.addView(textButton3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // Paging controls appear only when there is more than one page.
        if (i > 1) {
            ImageButton iconButton = createIconButton(R.drawable.ic_back, this.textColor, new BookmarksAction(this, 3), AndroidUtil.getLocalizedString(context2, R.string.back));
            // Back is disabled on the first page; the forward button below is disabled on the
            // last.
            setEnabledAlpha(iconButton, page > 0);
            row5.addView(iconButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
            // Shows a one-based page number, for example "2 / 3" for page index 1.
            TextView textView7 = createTextView((this.page + 1) + " / " + i, 13, this.mutedTextColor, false);
            textView7.setGravity(Gravity.CENTER);
            textView7.setPadding(dp(6), 0, dp(6), 0);
            row5.addView(textView7);
            ImageButton iconButton2 = createIconButton(R.drawable.ic_forward, this.textColor, new BookmarksAction(this, 4), AndroidUtil.getLocalizedString(context2, R.string.forward));
            setEnabledAlpha(iconButton2, this.page + 1 < i);
            row5.addView(iconButton2, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        // The footer sits below the scroll area, in the outer column.
        linearLayout.addView(row5);
    }

    /**
     * i is the fill color and i2 is the corner radius in dp.
     */
    public final GradientDrawable createRoundedBackground(int i, int i2) {
        GradientDrawable solidDrawable = MathUtil.createSolidDrawable(i);
        solidDrawable.setCornerRadius(dp(i2));
        return solidDrawable;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregistration in onDetachedFromWindow, so the preferences hold no
        // reference to a detached panel.
        BrowserHelper.getBrowserPreferences(this.context).registerOnSharedPreferenceChangeListener(this.prefsListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        BrowserHelper.getBrowserPreferences(this.context).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        // Cancels a pending refresh so it cannot run after the panel leaves the window.
        removeCallbacks(this.refreshRunnable);
        super.onDetachedFromWindow();
    }
}
