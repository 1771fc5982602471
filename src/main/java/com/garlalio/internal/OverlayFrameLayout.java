/*
 * Frame layout with two uses, chosen by constructor. Mode 0 is a clickable scrim with a bottom
 * card holding a title, a bold preview line and a SearchOverlayView; the card is at most 258 dp
 * tall and shrinks to the frame height when that is smaller. Mode 1 wraps a FontSizeView and
 * measures and centers its previewView itself instead of using FrameLayout's layout.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

public final class OverlayFrameLayout extends FrameLayout {
    public final int mode;
    public final LinearLayout content;

    public OverlayFrameLayout(FontSizeView previewView, Context context) {
        super(context);
        // The FontSizeView is kept as content so onMeasure and onLayout can cast it back; this
        // constructor adds no children.
        this.mode = 1;
        this.content = previewView;
    }

    public OverlayFrameLayout(Context context, int titleRes, String initialValue, int minValue,
                              Consumer previewAction, Consumer commitAction, Runnable doneAction) {
        super(context);
        this.mode = 0;
        this.setBackgroundColor(-872084717);
        TextView title;
        // A clickable scrim consumes taps, so they do not reach views beneath it.
        this.setClickable(true);
        this.content = new LinearLayout(context);
        this.content.setOrientation(LinearLayout.VERTICAL);
        this.content.setPadding(this.dp(8), this.dp(6), this.dp(8), this.dp(6));
        this.content.setBackgroundColor(-16247002);
        // The card matches the parent width, is 258 dp tall and is pinned to the bottom.
        this.addView(this.content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dp(258), Gravity.BOTTOM));
        title = new TextView(context);
        title.setText(titleRes);
        title.setTextColor(-4731174);
        title.setTextSize(15.0f);
        title.setGravity(Gravity.CENTER_VERTICAL);
        this.content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dp(30)));
        final TextView preview = new TextView(context);
        preview.setText(initialValue);
        preview.setTextColor(-919814);
        preview.setTextSize(20.0f);
        preview.setTypeface(null, Typeface.BOLD);
        preview.setSingleLine(true);
        preview.setGravity(Gravity.CENTER_VERTICAL);
        preview.setPadding(this.dp(6), 0, this.dp(6), 0);
        this.content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dp(40)));
        // The preview TextView and all three callbacks go into a LicenseStorage, which the
        // SearchOverlayView receives along with the initial value and minValue.
        LicenseStorage watcher = new LicenseStorage(preview, previewAction, commitAction, doneAction, 7);
        SearchOverlayView adapter = new SearchOverlayView(context, initialValue, watcher, minValue);
        // Zero height with weight 1 gives the search view whatever card height is left after the
        // 30 dp title and 40 dp preview rows, e.g. 176 dp of a 258 dp card after 12 dp of vertical
        // padding.
        LinearLayout.LayoutParams adapterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        this.content.addView(adapter, adapterParams);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        switch (this.mode) {
            case 1:
                int measuredWidth;
                int measuredWidth2;
                measuredWidth = this.getWidth();
                FontSizeView preview = (FontSizeView) this.content;
                // Center the preview horizontally, offset from the top
                measuredWidth2 = (measuredWidth - preview.previewView.getMeasuredWidth()) / 2;
                // The preview sits 8 dp from the top, which matches the 16 dp onMeasure adds,
                // giving 8 dp above and 8 dp below.
                preview.previewView.layout(measuredWidth2, preview.dp(8), preview.previewView.getMeasuredWidth() + measuredWidth2, preview.dp(8) + preview.previewView.getMeasuredHeight());
                return;
            default:
                super.onLayout(changed, left, top, right, bottom);
                return;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            case 1:
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                FontSizeView preview = (FontSizeView) this.content;
                // Clamping to at least 1 keeps the exact size positive on a very narrow spec, e.g.
                // 5 px at density 2 gives 5 - 16, which is negative, so the result is 1.
                int measureWidth = Math.max(1, Math.min(width - preview.dp(8), preview.previewView.toPx(preview.previewView.expanded ? 300 : 248)));
                // Height depends only on expanded and ignores heightMeasureSpec.
                int measureHeight = preview.previewView.toPx(preview.previewView.expanded ? 128 : 96);
                preview.previewView.measure(
                        View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY)
                );
                int contentHeight = preview.previewView.getMeasuredHeight() + preview.dp(16);
                // The frame takes the full spec width but only the preview height plus 16 dp.
                this.setMeasuredDimension(width, contentHeight);
                return;
            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
        }
    }

    @Override
    public void onSizeChanged(int widthPx, int heightPx, int oldWidth, int oldHeight) {
        switch (this.mode) {
            case 0:
                super.onSizeChanged(widthPx, heightPx, oldWidth, oldHeight);
                // A zero height is skipped, so the card keeps its current height until the frame
                // has a real size.
                if (heightPx > 0) {
                    // E.g. at density 1 a 200 px frame limits the card to 200 px, while a 600 px
                    // frame leaves it at 258 px.
                    int desired = Math.min(heightPx, this.dp(258));
                    ViewGroup.LayoutParams cardParams = this.content.getLayoutParams();
                    if (cardParams.height != desired) {
                        cardParams.height = desired;
                        this.content.requestLayout();
                    }
                }
                return;
            default:
                super.onSizeChanged(widthPx, heightPx, oldWidth, oldHeight);
                return;
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 258 at density 2.75 is 709.5, which rounds to 710.
     */
    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
