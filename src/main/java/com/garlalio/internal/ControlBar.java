/*
 * Vertical, centred status bar with a title line and a subtitle line. setStatus restyles the bar
 * only when the mode changes: mode 1 gets a gold gradient, a serif title with a glow and a badge
 * behind the subtitle, and any other mode gets a plain gradient. It then trims both texts, updates
 * a label only when its text differs, and hides empty labels, or the whole bar when both are
 * empty. In mode 1, onDraw adds two small cross marks using a Paint that is kept between draws.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class ControlBar extends LinearLayout {
    public final TextView titleView;
    public final TextView subtitleView;
    /**
     * Reused on every draw rather than allocating a Paint inside onDraw.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1 so the constructor's setStatus(0, ...) call sees a change and applies the mode
     * 0 style.
     */
    public int mode = -1;

    public ControlBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(dp(12), dp(6), dp(12), dp(6));
        titleView = createLabel(18, context.getColor(R.color.cv_text));
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        subtitleView = createLabel(16, context.getColor(R.color.cv_primary));
        subtitleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        subtitleView.setLetterSpacing(0.04F);
        // Each label gets a fixed 23dp row; auto-sizing shrinks the text to fit that height.
        addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(23)));
        addView(subtitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(23)));
        // Applies the mode 0 style; because both texts are empty, the bar also starts out hidden.
        setStatus(0, "", "");
    }

    public final void setStatus(int newMode, String title, String subtitle) {
        // Style objects are rebuilt only on a mode change. Repeated calls with the same mode just
        // update the text and visibility.
        if (mode != newMode) {
            mode = newMode;
            // mode 1 switches to the decorated gold style
            boolean level = newMode == 1;
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, level
                    ? new int[]{0xff4a3017, 0xff211a20, 0xff3b2816}
                    : new int[]{0xff102830, 0xff142434});
            background.setCornerRadius(dp(14));
            background.setStroke(dp(1), level ? 0xffffce70 : 0x3340e8c6);
            setBackground(background);
            titleView.setTextColor(level ? 0xffffe6aa : getContext().getColor(R.color.cv_text));
            titleView.setTypeface(Typeface.create(level ? "serif" : "sans-serif-medium", level
                    ? Typeface.BOLD
                    : Typeface.NORMAL));
            // A radius of 0 turns the shadow off outside mode 1.
            titleView.setShadowLayer(level ? dp(4) : 0, 0, 0, level ? 0xd9ffb848 : 0);
            subtitleView.setTextColor(level ? 0xff3f2408 : getContext().getColor(R.color.cv_primary));
            subtitleView.setTypeface(Typeface.create("sans-serif-medium", level
                    ? Typeface.BOLD
                    : Typeface.NORMAL));
            // Horizontal padding of 6dp keeps the subtitle text off the edges of the badge; the
            // plain style removes it.
            subtitleView.setPadding(dp(level ? 6 : 0), 0, dp(level ? 6 : 0), 0);
            if (level) {
                GradientDrawable badge = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{0xfffff0c2, 0xffffd16c, 0xfff6ac36});
                badge.setCornerRadius(dp(9));
                badge.setStroke(dp(1), 0xffffedb0);
                subtitleView.setBackground(badge);
            } else {
                subtitleView.setBackground(null);
            }
            // Redraw so that onDraw adds or drops the corner marks for the new mode.
            invalidate();
        }
        // The title is passed through trimmedPrefix with a limit of 48 and the subtitle with 28.
        String title2 = SentinelHolder.trimmedPrefix(48, title);
        String subtitle2 = SentinelHolder.trimmedPrefix(28, subtitle);
        // setText is skipped when the text is unchanged, so an unchanged label is not reset.
        if (!TextUtils.equals(titleView.getText(), title2)) {
            titleView.setText(title2);
        }
        if (!TextUtils.equals(subtitleView.getText(), subtitle2)) {
            subtitleView.setText(subtitle2);
        }
        titleView.setVisibility(title2.isEmpty() ? GONE : VISIBLE);
        subtitleView.setVisibility(subtitle2.isEmpty() ? GONE : VISIBLE);
        // The whole bar collapses only when both texts are empty; one non-empty text keeps it
        // visible.
        setVisibility(title2.isEmpty() && subtitle2.isEmpty() ? GONE : VISIBLE);
    }

    public final TextView createLabel(int textSize, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(color);
        textView.setTextSize(textSize);
        textView.setMaxLines(1);
        // Together with one max line and end ellipsis, text that does not fit is cut with "…"
        // instead of wrapping.
        textView.setHorizontallyScrolling(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        // Auto-sizes between 12sp and the requested size in 1sp steps; for the subtitle (16) that
        // is 12 to 16sp.
        textView.setAutoSizeTextTypeUniformWithConfiguration(12, textSize, 1, TypedValue.COMPLEX_UNIT_SP);
        return textView;
    }

    public final int dp(int value) {
        // Converts dp to pixels with rounding; at density 2.75, dp(7) = round(19.25) = 19 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode != 1) {
            return;
        }
        // small cross marks in the top-left and bottom-right corners
        Paint p = strokePaint;
        p.setColor(0xffffd782);
        // max keeps the stroke at least 1 px wide if dp(1) rounds to 0.
        p.setStrokeWidth(Math.max(1, dp(1)));
        for (int i = 0; i < 2; i++) {
            // Pass 0 centres a mark 7dp from the left and 12dp from the top; pass 1 mirrors it
            // from the right and bottom. Each mark is a 4dp horizontal line crossed by a 6dp
            // vertical line.
            float cx = i == 0 ? dp(7) : getWidth() - dp(7);
            float cy = i == 0 ? dp(12) : getHeight() - dp(12);
            canvas.drawLine(cx - dp(2), cy, cx + dp(2), cy, p);
            canvas.drawLine(cx, cy - dp(3), cx, cy + dp(3), p);
        }
    }
}
