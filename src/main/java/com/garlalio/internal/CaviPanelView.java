/*
 * Builds the assistant panel in code as a vertical card with three parts: a header, a fixed-height
 * scrollable message area and a footer listing categories. The header holds an orb, a bold title,
 * a subtitle and a round cancel button. Sizes come from dp(), and text sizes are given in scaled
 * pixels. showMessage is the single update path: it fills both texts, resets the scroll, sets the
 * orb's speaking flag from the subtitle and brings the panel into view.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class CaviPanelView extends LinearLayout {
    public final OrbView orbView;
    public final TextView subtitleText;
    public final TextView contentText;

    public CaviPanelView(Context context, Runnable onCancel) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is converted from dp, so it scales with screen density. The left side is wider
        // than the other three.
        setPadding(dp(18), dp(12), dp(14), dp(14));
        // The card background is a diagonal three-color gradient with rounded corners and a thin
        // stroke, all sized in dp.
        GradientDrawable background =
                new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[] {0xff112d42, 0xff101c32, 0xff242343});
        background.setCornerRadius(dp(28));
        background.setStroke(dp(1), 0xff49748a);
        setBackground(background);
        setElevation(dp(16));
        // A clickable view consumes the touches it receives, so taps on empty parts of the panel
        // do not fall through to views underneath.
        setClickable(true);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        orbView = new OrbView(context);
        header.addView(orbView, new LayoutParams(dp(48), dp(48)));

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        textColumn.setPadding(dp(10), 0, 0, 0);
        // A width of zero with weight 1 lets the text column fill whatever header width the two
        // 48dp squares on either side leave free.
        header.addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        TextView title = createText(20, 0xfff5fbff,
                "Cavi");
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textColumn.addView(title);

        subtitleText = createText(12, 0xff87e9df, "");
        // A polite live region makes accessibility services announce subtitle changes without
        // interrupting current speech.
        subtitleText.setAccessibilityLiveRegion(android.view.View.ACCESSIBILITY_LIVE_REGION_POLITE);
        textColumn.addView(subtitleText);

        Button cancel = new Button(context);
        cancel.setText("");
        cancel.setTextSize(26f);
        cancel.setIncludeFontPadding(false);
        cancel.setPadding(0, 0, 0, 0);
        cancel.setMinWidth(0);
        cancel.setMinHeight(0);
        // The button shows no text, so its accessible label comes from the localized cancel
        // string.
        cancel.setContentDescription(AndroidUtil.getLocalizedString(context, R.string.assistant_cancel));
        cancel.setTextColor(0xffd3e9f7);
        GradientDrawable cancelBackground = new GradientDrawable();
        cancelBackground.setColor(0xff24364c);
        cancelBackground.setCornerRadius(dp(24));
        // The ripple has no mask, so it is drawn within the rounded background layer.
        cancel.setBackground(new RippleDrawable(ColorStateList.valueOf(0x4479e6d3),
                cancelBackground, null));
        // The caller's onCancel runnable is handed to the click listener of the cancel button.
        cancel.setOnClickListener(new RunnableClickListener(2, onCancel));
        header.addView(cancel, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        contentText = createText(19, 0xfff0f7ff, "");
        contentText.setGravity(Gravity.START);
        contentText.setLineSpacing(dp(2), 1.05f);
        contentText.setPadding(0, dp(8), dp(4), dp(4));
        scrollView.addView(contentText, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The message area has a fixed height of 76dp. Longer content scrolls inside it instead of
        // growing the card.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(76)));

        TextView categories = createText(11, 0xff95adcb,
                AndroidUtil.getLocalizedString(context, R.string.cavi_categories));
        categories.setGravity(Gravity.CENTER);
        categories.setPadding(0, dp(12), 0, 0);
        addView(categories, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rounds dp times the display density. For example, at density 1.5, dp(18) is 27 and dp(1)
     * rounds up to 2.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * setTextSize with a plain number uses scaled pixels, so sizeSp follows the user's font scale.
     */
    public final TextView createText(int sizeSp, int color, String value) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        return textView;
    }

    public final void showMessage(String subtitle, String content) {
        subtitleText.setText(subtitle);
        contentText.setText(content);
        ViewParent parent = contentText.getParent();
        // Scrolling back to the top ensures that a new message is read from its start, not from
        // where the previous one was left.
        if (parent instanceof ScrollView) {
            ((ScrollView) parent).scrollTo(0, 0);
        }
        // The orb is marked speaking only when the subtitle equals the localized speaking string
        // exactly. Any other subtitle clears the flag, and invalidate below redraws the orb to
        // match.
        orbView.speaking = AndroidUtil.getLocalizedString(getContext(), R.string.assistant_speaking).equals(subtitle);
        setVisibility(VISIBLE);
        // This raises the panel above its siblings in the parent, so it is drawn over them.
        bringToFront();
        orbView.invalidate();
    }
}
