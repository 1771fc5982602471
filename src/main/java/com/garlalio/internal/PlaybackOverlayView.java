/*
 * Hosts a single GuidanceBubbleView and sizes it to fit within this view. Attaching registers a
 * preference listener and subscribes a callback to the shared MainThreadValueHolder, feeding it
 * the current value at once. Detaching removes both and clears the bubble's guidance, so the two
 * calls must come in pairs.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

public final class PlaybackOverlayView extends ViewGroup {
    public final ActivityCallback changeListener;
    public final PrefsChangeRouter prefChangeListener;
    public final MainThreadValueHolder state;
    public final SharedPreferences prefs;
    public final GuidanceBubbleView overlay;

    public PlaybackOverlayView(Context context, Context appContext, MainThreadValueHolder state) {
        super(context);
        // Kept in fields so the exact same listener instances can be removed on detach.
        this.changeListener = new ActivityCallback(this, 12);
        this.prefChangeListener = new PrefsChangeRouter(this, 15);
        this.state = state;
        this.prefs = CarViewPrefs.getCarviewPreferences(appContext);
        this.overlay = new GuidanceBubbleView(context, appContext);
        // onMeasure sets the exact size anyway.
        addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
        state.listeners.add(changeListener);
        // Pushing the current value right after subscribing shows state that was set before
        // attachment, not only later changes.
        changeListener.accept(state.value);
        ShareState.requestRebindIfNeeded(getContext());
    }

    @Override
    public final void onDetachedFromWindow() {
        state.listeners.remove(changeListener);
        prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        overlay.showGuidance(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        GuidanceBubbleView view = overlay;
        if (view.getVisibility() == View.VISIBLE) {
            // A bubble that is not visible is not laid out; a visible one gets this view's width
            // and height.
            view.layoutBubble(right - left, bottom - top, right - left);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        GuidanceBubbleView view = overlay;
        if (view.getVisibility() == View.VISIBLE) {
            // Width is capped at 300 dp when expanded or 248 dp when collapsed, and height at 128
            // or 96 dp, each limited by the parent. E.g. a parent 200 px wide gives a bubble
            // exactly 200 px wide even when expanded.
            int maxW = Math.min(w, view.toPx(view.expanded ? 300 : 248));
            int maxH = Math.min(h, view.toPx(view.expanded ? 128 : 96));
            view.measure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.EXACTLY));
        }
    }
}
