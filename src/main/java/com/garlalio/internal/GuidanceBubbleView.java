/*
 * Floating, draggable card that shows a ValueObserver's title, subtitle and detail beside a
 * colored icon, with a close label and an expand toggle. Its position is stored in shared
 * preferences as fractions of the draggable range, and layoutBubble turns those fractions back
 * into pixels. All sizes scale with the bubble-size setting. showGuidance holds back rapid repeats
 * of the same item and hands the rest to setGuidance. When expanded, the card collapses after 8
 * seconds through autoCollapseRunnable, and touches pause and re-arm that timer.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Objects;

public final class GuidanceBubbleView extends LinearLayout {
    public final Context appContext;
    public final SharedPreferences prefs;
    public final BubbleIcon icon;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;
    public final TextView toggleView;
    public final TextView closeView;
    /**
     * The three runnables are posted and removed on this view's own message queue; the integer
     * picks each one's role.
     */
    public final DeferredRunnable delayedShowRunnable = new DeferredRunnable(this, 0);
    public final DeferredRunnable autoCollapseRunnable = new DeferredRunnable(this, 1);
    public final DeferredRunnable dismissRunnable = new DeferredRunnable(this, 2);
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, used for the grip dots drawn in onDraw.
     */
    public final Paint dotPaint = new Paint(1);

    public ValueObserver guidance;
    /**
     * Holds the item deferred by showGuidance until delayedShowRunnable fires; it is cleared
     * whenever a new update or a detach arrives.
     */
    public ValueObserver pendingGuidance;
    public boolean expanded;
    public boolean tracking;
    public boolean dragging;
    public boolean active;
    public float scale = 1.0F;
    public float touchDownRawX;
    public float touchDownRawY;
    public float startViewX;
    public float startViewY;
    public float savedX;
    public float savedY;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    /**
     * Uptime of the last setGuidance call, which showGuidance uses to throttle repeats.
     */
    public long lastShownTime;

    public GuidanceBubbleView(Context themeContext, Context app) {
        super(themeContext);
        appContext = app;
        prefs = CarViewPrefs.getCarviewPreferences(app);
        // The setting is a percentage, so 125 gives a scale of 1.25 for every toPx and text size.
        scale = ShareState.getBubbleSize(app) / 100.0F;
        float x = prefs.getFloat("maps_guidance_bubble_x", -1.0F);
        // NaN or negative values become -1, meaning "no saved X", which puts the card at the right
        // edge. Values above 1 are capped at 1.
        savedX = Float.isFinite(x) && x >= 0.0F ? Math.min(1.0F, x) : -1.0F;
        float y = prefs.getFloat("maps_guidance_bubble_y", 1.0F);
        // Y is always clamped to 0..1, and the default of 1 puts the card at the bottom of its
        // range.
        savedY = Float.isFinite(y) ? Math.max(0.0F, Math.min(1.0F, y)) : 1.0F;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(toPx(18), toPx(8), toPx(8), toPx(8));
        setWillNotDraw(false);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { -184142285, -184018905 });
        background.setCornerRadius(toPx(26));
        background.setStroke(toPx(1), -14123145);
        setBackground(background);
        setElevation(toPx(6));
        icon = new BubbleIcon(themeContext);
        ViewGroup.MarginLayoutParams icParams = new LayoutParams(toPx(32), toPx(32));
        icParams.setMarginEnd(toPx(8));
        addView(icon, icParams);
        LinearLayout textColumn = new LinearLayout(themeContext);
        textColumn.setOrientation(VERTICAL);
        titleView = createLabel(true, 17, -10095916);
        textColumn.addView(titleView);
        subtitleView = createLabel(true, 13, -1);
        subtitleView.setMaxLines(2);
        textColumn.addView(subtitleView);
        detailView = createLabel(false, 11, -4797491);
        textColumn.addView(detailView);
        addView(textColumn, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        toggleView = createLabel(true, 13, -6636616);
        toggleView.setGravity(Gravity.CENTER);
        LinearLayout rightColumn = new LinearLayout(themeContext);
        rightColumn.setOrientation(VERTICAL);
        closeView = createLabel(false, 24, -4797491);
        closeView.setText("×");
        closeView.setGravity(Gravity.CENTER);
        String hideText = AndroidUtil.getLocalizedString(app, R.string.maps_guidance_hide);
        closeView.setContentDescription(hideText);
        closeView.setTooltipText(hideText);
        closeView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        closeView.setOnClickListener(new ToggleClickListener(this, 0));
        closeView.setFocusable(true);
        rightColumn.addView(closeView, new LayoutParams(toPx(40), toPx(40)));
        rightColumn.addView(toggleView, new LayoutParams(toPx(40), toPx(24)));
        addView(rightColumn, new LayoutParams(toPx(40), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping anywhere on the card goes through this listener; the close label has its own
        // listener with index 0.
        setOnClickListener(new ToggleClickListener(this, 1));
        setFocusable(true);
        // Hidden until setGuidance receives a non-null value.
        setVisibility(GONE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        // With no guidance yet, this hides the subtitle and detail rows and sets the toggle glyph
        // and tooltip.
        updateContent();
    }

    /**
     * TextUtils.equals compares contents, so setText, which can trigger relayout and redraw, is
     * skipped when nothing changed.
     */
    public static void setTextIfChanged(TextView view, String text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    public final void setGuidance(ValueObserver value) {
        // Set even for null, so a clear also restarts the throttle window in showGuidance.
        lastShownTime = SystemClock.uptimeMillis();
        guidance = value;
        // Null clears the card: it ends any dismiss state, collapses, and hides the view.
        if (value == null) {
            cancelDismiss();
            setExpanded(false);
            setVisibility(GONE);
        } else {
            // The icon is invalidated only when its color actually changes.
            if (icon.color != value.colorValue) {
                icon.color = value.colorValue;
                icon.invalidate();
            }

            updateContent();
            // The labels are excluded from accessibility, so this joined string is what
            // accessibility services announce.
            setContentDescription(value.title + ". " + value.subtitle + ". " + value.detail);
            setVisibility(VISIBLE);
        }
    }

    public final int toPx(int dp) {
        // Example: 18 dp at scale 1.25 and density 2.0 gives round(45.0) = 45 px.
        return Math.round(dp * scale * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns false and does nothing unless active is set. Otherwise it clears active, drops the
     * pending dismiss, saves the current position, re-arms the collapse timer when expanded, and
     * redraws so the grip dots switch color.
     */
    public final boolean cancelDismiss() {
        if (!active) {
            return false;
        } else {
            active = false;
            removeCallbacks(dismissRunnable);
            savePosition();
            if (expanded) {
                removeCallbacks(autoCollapseRunnable);
                postDelayed(autoCollapseRunnable, 8000L);
            }

            invalidate();
            return true;
        }
    }

    public final TextView createLabel(boolean bold, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp * scale);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setMaxLines(1);
        if (bold) {
            // Style 1 is Typeface.BOLD.
            view.setTypeface(Typeface.DEFAULT, 1);
        }

        view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        return view;
    }

    public final void layoutBubble(int width, int height, int parentWidth) {
        // The margin is the smaller of 12 dp and half the free space, floored at 0. Example: width
        // 1000, card 400, toPx(12) 24 gives minX = min(24, 300) = 24 and maxX = 1000 - 400 - 24 =
        // 576.
        minX = Math.min(toPx(12), Math.max(0.0F, (width - getMeasuredWidth()) / 2.0F));
        minY = Math.min(toPx(12), Math.max(0.0F, (height - getMeasuredHeight()) / 2.0F));
        // maxX is never below minX, so the clamps below stay valid even when the card is wider
        // than the container.
        maxX = Math.max(minX, width - getMeasuredWidth() - minX);
        maxY = Math.max(minY, height - getMeasuredHeight() - minY);
        float lx;
        if (!tracking && !active) {
            // Idle placement comes from the saved fraction: savedX 0.5 gives 24 + 552 * 0.5 = 300.
            // A negative savedX instead aligns the right edge to parentWidth minus the margin.
            // While dragging or active, the card keeps its current spot.
            lx = savedX < 0.0F ? (parentWidth - getMeasuredWidth() - minX) : minX + (maxX - minX) * savedX;
        } else {
            lx = getX();
        }

        float cy;
        if (!tracking && !active) {
            cy = minY + (maxY - minY) * savedY;
        } else {
            cy = getY();
        }

        int leftI = Math.round(Math.max(minX, Math.min(maxX, lx)));
        int topI = Math.round(Math.max(minY, Math.min(maxY, cy)));
        // setX and setY during a drag move the card through translation. Zeroing translation here
        // folds that offset into the real left and top, so the card does not jump.
        setTranslationX(0.0F);
        setTranslationY(0.0F);
        layout(leftI, topI, leftI + getMeasuredWidth(), topI + getMeasuredHeight());
    }

    public final void updateContent() {
        ValueObserver g = guidance;
        TextView tvTitle = titleView;
        TextView tvDetail = detailView;
        TextView tvSubtitle = subtitleView;
        if (g != null) {
            // With an empty title, the subtitle is shown in the title row, where it gets two
            // lines, and the separate subtitle row is hidden.
            setTextIfChanged(tvTitle, g.title.isEmpty() ? g.subtitle : g.title);
            setTextIfChanged(tvSubtitle, g.subtitle);
            setTextIfChanged(tvDetail, g.detail);
        }

        tvSubtitle.setVisibility(g == null || g.title.isEmpty() ? GONE : VISIBLE);
        tvDetail.setVisibility(g == null || g.detail.isEmpty() ? GONE : VISIBLE);
        int titleLines = g == null || !g.title.isEmpty() ? 1 : 2;
        if (tvTitle.getMaxLines() != titleLines) {
            tvTitle.setMaxLines(titleLines);
        }

        // Expanding only raises the subtitle limit from 2 to 3 lines; the detail row always stays
        // at 2.
        int subtitleLines = expanded ? 3 : 2;
        if (tvSubtitle.getMaxLines() != subtitleLines) {
            tvSubtitle.setMaxLines(subtitleLines);
        }

        if (tvDetail.getMaxLines() != 2) {
            tvDetail.setMaxLines(2);
        }

        String toggleText = expanded ? "⌄" : "⌃";
        setTextIfChanged(toggleView, toggleText);
        setTooltipText(AndroidUtil.getLocalizedString(
                getContext(),
                expanded ? R.string.maps_guidance_collapse : R.string.maps_guidance_expand));
        // Selected state mirrors expanded, so state-based drawables can follow it.
        setSelected(expanded);
    }

    public final void savePosition() {
        // Turns the current pixel position into a 0..1 fraction, with 0 when there is no range.
        // Example: x 300, min 24, max 576 gives 0.5. Any save replaces the -1 "right edge"
        // default.
        savedX = maxX > minX ? (getX() - minX) / (maxX - minX) : 0.0F;
        savedY = maxY > minY ? (getY() - minY) / (maxY - minY) : 0.0F;
        // apply() writes asynchronously and does not block the UI thread.
        prefs.edit().putFloat("maps_guidance_bubble_x", savedX).putFloat("maps_guidance_bubble_y", savedY).apply();
    }

    public final void setExpanded(boolean value) {
        // The card cannot expand without guidance, so setExpanded(true) with null guidance
        // collapses it.
        boolean newExpanded = value && guidance != null;
        DeferredRunnable autoCollapse = autoCollapseRunnable;
        removeCallbacks(autoCollapse);
        if (newExpanded == expanded) {
            return;
        } else {
            expanded = newExpanded;
            if (newExpanded) {
                // Only a change to expanded starts the 8-second auto-collapse.
                postDelayed(autoCollapse, 8000L);
            }

            updateContent();
            requestLayout();
        }
    }

    public final void showGuidance(ValueObserver value) {
        DeferredRunnable delayedShow = delayedShowRunnable;
        removeCallbacks(delayedShow);
        pendingGuidance = null;
        // Objects.equals covers two nulls too, so clearing an already empty card does nothing.
        if (Objects.equals(guidance, value)) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        // A deferral needs the view attached, a current and a new item, and the same key, color
        // and subtitle; any other change, including null, applies at once.
        if (isAttachedToWindow() && guidance != null && value != null
                && guidance.key.equals(value.key)
                && guidance.colorValue == value.colorValue
                && guidance.subtitle.equals(value.subtitle)) {
            long elapsed = now - lastShownTime;
            if (elapsed < 1500L) {
                pendingGuidance = value;
                // Example: last shown at 1000 ms, update at 1600 ms gives elapsed 600, so the item
                // waits 900 ms and appears 1500 ms after the last one.
                postDelayed(delayedShow, 1500L - elapsed);
                return;
            }
        }

        setGuidance(value);
    }

    public final void applyScale() {
        float newScale = ShareState.getBubbleSize(appContext) / 100.0F;
        if (scale == newScale) {
            return;
        }
        // Called before scale changes, so the position is saved against the old layout bounds.
        cancelDismiss();
        scale = newScale;
        setPadding(toPx(18), toPx(8), toPx(8), toPx(8));
        LinearLayout.LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
        int iconSize = toPx(32);
        iconParams.height = iconSize;
        iconParams.width = iconSize;
        iconParams.setMarginEnd(toPx(8));
        icon.setLayoutParams(iconParams);

        titleView.setTextSize(17.0F * scale);
        subtitleView.setTextSize(13.0F * scale);
        detailView.setTextSize(11.0F * scale);
        float toggleScale = 13.0F * scale;
        // Despite the names, tvClose holds toggleView and tvToggle holds closeView, so each text
        // size matches the constructor (toggle 13, close 24).
        TextView tvClose = toggleView;
        tvClose.setTextSize(toggleScale);
        float closeScale = 24.0F * scale;
        TextView tvToggle = closeView;
        tvToggle.setTextSize(closeScale);
        // The close label is set back to 40 by 40 dp and the toggle to 40 by 24 dp, as in the
        // constructor; the next statement resizes their shared parent column.
        tvToggle.getLayoutParams().width = tvClose.getLayoutParams().width = toPx(40);
        tvToggle.getLayoutParams().height = toPx(40);
        tvClose.getLayoutParams().height = toPx(24);
        ((View) tvToggle.getParent()).getLayoutParams().width = toPx(40);
        ((GradientDrawable) getBackground()).setCornerRadius(toPx(26));
        setElevation(toPx(6));
        // The bounds used by layoutBubble depend on the measured size, so new dimensions take
        // effect only after this relayout.
        requestLayout();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops any deferred update, dismiss state, drag, and auto-collapse timer, so no posted
        // runnable outlives the attachment.
        removeCallbacks(delayedShowRunnable);
        pendingGuidance = null;
        cancelDismiss();
        tracking = dragging = false;
        setExpanded(false);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot color shows whether the dismiss state is active.
        int dotColor = active ? -10095916 : -9725550;
        Paint paint = dotPaint;
        paint.setColor(dotColor);
        float cy = getHeight() / 2.0F;
        // Draws a 3-by-2 grip of 1 dp dots: columns at 6 and 10 dp from the left, rows at -4, 0
        // and +4 dp from the vertical center.
        for (int r = -1; r <= 1; r++) {
            for (int c = 0; c < 2; c++) {
                canvas.drawCircle(toPx(6 + c * 4), cy + toPx(r * 4), toPx(1), paint);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch ends any dismiss state and stops the auto-collapse timer until the
                    // finger lifts.
                    cancelDismiss();
                    tracking = true;
                    dragging = false;
                    // Raw screen coordinates are used so that moving the view during the drag does
                    // not shift the reference point.
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    startViewX = getX();
                    startViewY = getY();
                    setPressed(true);
                    removeCallbacks(autoCollapseRunnable);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (tracking) {
                        float dx = event.getRawX() - touchDownRawX;
                        float dy = event.getRawY() - touchDownRawY;
                        // Once movement from the down point passes the touch slop, dragging stays
                        // true until the gesture ends, even if the finger returns.
                        if (Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            dragging = true;
                        }

                        if (dragging) {
                            setPressed(false);
                            // Stops scrolling parents from taking over the gesture mid-drag.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            float newX = startViewX + dx;
                            float newY = startViewY + dy;
                            // Clamped to the bounds computed in layoutBubble.
                            setX(Math.max(minX, Math.min(maxX, newX)));
                            setY(Math.max(minY, Math.min(maxY, newY)));
                            return true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A press released without passing the slop counts as a click, and
                    // performClick runs the card's toggle listener.
                    boolean wasClick = tracking && !dragging;
                    if (tracking && dragging) {
                        // Only a real drag saves a new position; a plain tap leaves the stored
                        // fractions unchanged.
                        savePosition();
                    }

                    dragging = false;
                    tracking = false;
                    setPressed(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (wasClick) {
                        performClick();
                        return true;
                    }

                    // Re-arms the collapse timer stopped at ACTION_DOWN.
                    if (expanded) {
                        postDelayed(autoCollapseRunnable, 8000L);
                    }

                    return true;

                case MotionEvent.ACTION_CANCEL:
                // A second finger ends the gesture like a cancel, and the dragged position is not
                // saved.
                case MotionEvent.ACTION_POINTER_DOWN:
                    tracking = false;
                    dragging = false;
                    setPressed(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestLayout();
                    if (expanded) {
                        postDelayed(autoCollapseRunnable, 8000L);
                    }

                    return true;
            }

            // Every other action is still consumed, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }
    }
}
