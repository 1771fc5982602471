/*
 * Draggable divider handle that sets the split fraction of a QrSplitLayout. A touch drag maps the
 * finger's x position over the PreviewLayout's content width to a fraction, a tap resets it to
 * 0.5, and accessibility actions step or set it. Finished changes are saved through savePrefs,
 * while a cancelled drag restores the fraction held at touch-down. The view draws a track, a pill
 * thumb and two grips, highlighted while this view drags, while the host's divider drags, or while
 * focused.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.garlalio.youtube.PreviewLayout;
import com.garlalio.youtube.QrSplitLayout;
import com.nghien.carviewapp.duodirect.auto.R;

public final class SeekThumbView extends View {
    public final QrSplitLayout host;
    public final Paint paint;
    /**
     * dragging lasts from touch down until up or cancel; moved latches to true once the finger's
     * travel passes the touch slop.
     */
    public boolean dragging;
    public boolean moved;
    /**
     * downX is the raw screen x at touch down. startOffset is the thumb centre minus
     * root.getLeft(), and adding the finger's travel to it gives the position passed to dragTo.
     */
    public float downX;
    /**
     * Fraction at touch down, restored if the gesture is cancelled.
     */
    public float savedValue;
    public float startOffset;

    public SeekThumbView(QrSplitLayout qrSplitLayout, Context context) {
        super(context);
        this.host = qrSplitLayout;
        this.paint = new Paint(1);
        String str = AndroidUtil.getLocalizedString(qrSplitLayout.activityContext, R.string.qr_resize);
        setContentDescription(str);
        setClickable(true);
        setFocusable(true);
    }

    public final void dragTo(float f) {
        QrSplitLayout qrSplitLayout = this.host;
        PreviewLayout previewLayout = qrSplitLayout.splitLayout;
        // With zero or negative content width nothing changes, which also avoids dividing by zero.
        if (previewLayout.contentWidth() > 0) {
            // Example: if dp(8) is 16 px, the content width is 1000 and f is 308, frac is (308 -
            // 8) / 1000 = 0.3. With the panel on the right, the fraction set is 0.7.
            float half = qrSplitLayout.dp(8) / 2.0f;
            float frac = (f - half) / previewLayout.contentWidth();
            boolean onLeft = qrSplitLayout.panelOnLeft;
            float myFrac = onLeft ? frac : 1.0f - frac;
            qrSplitLayout.setFraction(myFrac);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        boolean active;
        if (!this.dragging && !this.host.dividerDragging && !isFocused()) {
            active = false;
        } else {
            active = true;
        }
        this.paint.setColor(this.host.color(active ? R.color.cv_primary : R.color.cv_surface_high));
        // Track: 2 dp wide, centred, and inset 16 dp from the top and bottom.
        float left = cx - this.host.dp(1);
        float top = this.host.dp(16);
        float right = this.host.dp(1) + cx;
        float bottom = getHeight() - this.host.dp(16);
        float rx = this.host.dp(1);
        float ry = this.host.dp(1);
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, this.paint);
        this.paint.setColor(this.host.color(active ? R.color.cv_primary : R.color.cv_surface_high));
        // Thumb: a 24 by 64 dp pill with 12 dp corners, centred in the view.
        canvas.drawRoundRect(cx - this.host.dp(12), cy - this.host.dp(32), cx + this.host.dp(12), cy + this.host.dp(32), this.host.dp(12), this.host.dp(12), this.paint);
        this.paint.setColor(this.host.color(active ? R.color.cv_background : R.color.cv_text_muted));
        // Grips: two bars 2 dp wide and 24 dp tall, placed 2 to 4 dp either side of centre.
        float lineLeft = cx - this.host.dp(4);
        float lineTop = cy - this.host.dp(12);
        float lineRight = cx - this.host.dp(2);
        float lineBottom = cy + this.host.dp(12);
        float rx2 = this.host.dp(1);
        float ry2 = this.host.dp(1);
        canvas.drawRoundRect(lineLeft, lineTop, lineRight, lineBottom, rx2, ry2, this.paint);
        float lineLeft2 = cx + this.host.dp(2);
        float lineTop2 = cy - this.host.dp(12);
        float lineRight2 = cx + this.host.dp(4);
        float lineBottom2 = cy + this.host.dp(12);
        float rx3 = this.host.dp(1);
        float ry3 = this.host.dp(1);
        canvas.drawRoundRect(lineLeft2, lineTop2, lineRight2, lineBottom2, rx3, ry3, this.paint);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(SeekBar.class.getName());
        PreviewLayout previewLayout = this.host.splitLayout;
        // Values are percentages: preferredRatio 0.3 with splitRatio 0.5 gives a 30 to 70 range
        // with the current value at 50.
        AccessibilityNodeInfo.RangeInfo rangeInfoObtain = AccessibilityNodeInfo.RangeInfo.obtain(1, previewLayout.preferredRatio() * 100.0f, (1.0f - previewLayout.preferredRatio()) * 100.0f, previewLayout.splitRatio() * 100.0f);
        accessibilityNodeInfo.setRangeInfo(rangeInfoObtain);
        accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS);
        accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        QrSplitLayout qrSplitLayout = this.host;
        PreviewLayout root = qrSplitLayout.splitLayout;
        switch (motionEvent.getActionMasked()) {
            case 0:
                // Ends any divider drag the host has running before this thumb takes over the
                // gesture.
                qrSplitLayout.endDrag();
                this.dragging = true;
                this.moved = false;
                this.downX = motionEvent.getRawX();
                this.savedValue = qrSplitLayout.panelFraction;
                float thumbCenter = (getWidth() / 2.0f) + getLeft();
                this.startOffset = thumbCenter - root.getLeft();
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case 1:
                if (!this.dragging) {
                    return false;
                }
                this.dragging = false;
                if (this.moved) {
                    float f = this.startOffset;
                    float rawX = motionEvent.getRawX();
                    // Uses the up event's x rather than the last move's, so any travel after the
                    // final move still counts.
                    float pos = (rawX + f) - this.downX;
                    dragTo(pos);
                    qrSplitLayout.savePrefs();
                } else {
                    // A gesture that never passed the touch slop counts as a tap, which recentres
                    // the divider through performClick.
                    performClick();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            case 2:
                if (!this.dragging) {
                    return false;
                }
                float rawX2 = motionEvent.getRawX();
                float dx = rawX2 - this.downX;
                boolean madeMove = this.moved;
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // moved latches: with a 16 px slop, moving 20 px and then back to 5 px keeps
                // dragging.
                this.moved = madeMove | (Math.abs(dx) > ((float) touchSlop));
                if (this.moved) {
                    float pos = this.startOffset + dx;
                    dragTo(pos);
                }
                return true;
            case 3:
                if (this.dragging) {
                    // Cancel writes the touch-down fraction straight back and requests a new
                    // layout, without calling setFraction or savePrefs.
                    qrSplitLayout.panelFraction = this.savedValue;
                    root.requestLayout();
                }
                this.dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public final boolean performAccessibilityAction(int i, Bundle bundle) {
        QrSplitLayout qrSplitLayout = this.host;
        PreviewLayout root = qrSplitLayout.splitLayout;
        float value;
        // The two numeric ids nudge the split ratio by 0.05 in either direction. Set-progress
        // reads a percentage, so 40 becomes 0.4; if the bundle is missing, the call falls through
        // to super.
        if (i == 4096) {
            value = root.splitRatio() + 0.05f;
        } else if (i == 8192) {
            value = root.splitRatio() - 0.05f;
        } else if (i != AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId() || bundle == null) {
            return super.performAccessibilityAction(i, bundle);
        } else {
            value = bundle.getFloat("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE") / 100.0f;
        }
        if (!Float.isFinite(value)) {
            return false;
        }
        qrSplitLayout.setFraction(value);
        qrSplitLayout.savePrefs();
        return true;
    }

    @Override
    public final boolean performClick() {
        // super runs first so click listeners and the click accessibility event still fire before
        // the divider recentres.
        super.performClick();
        this.host.setFraction(0.5f);
        this.host.savePrefs();
        return true;
    }
}
