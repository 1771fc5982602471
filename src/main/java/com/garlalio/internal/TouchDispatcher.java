/*
 * Handles touches for one of two activities, chosen by kind. Kind 0 maps touches into a preview
 * frame and forwards them to the activity's session. Any other kind accumulates vertical drags on
 * the main activity and calls animatePanel once a drag passes a threshold.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garlalio.youtube.DirectDuoPreviewActivity;
import com.garlalio.youtube.MainActivity;

public final class TouchDispatcher implements android.view.View.OnTouchListener {

    public final Activity host;
    public final int kind;

    public TouchDispatcher(Activity activity, int i) {
        this.kind = i;
        this.host = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0: {
                DirectDuoPreviewActivity previewActivity = (DirectDuoPreviewActivity) this.host;
                // Touches are ignored until a session exists and the preview has a nonzero size,
                // but the event is still consumed.
                if (previewActivity.session != null && previewActivity.previewView.getWidth() > 0 && previewActivity.previewView.getHeight() > 0) {
                    // Multi-touch gestures are forwarded as a cancel
                    int action = 3;
                    if (motionEvent.getPointerCount() <= 1) {
                        action = motionEvent.getActionMasked();
                    }
                    // Map the touch into the preview frame's coordinates
                    int frameX = (int) ((motionEvent.getX() - previewActivity.offsetX) / previewActivity.scale);
                    int frameY = (int) ((motionEvent.getY() - previewActivity.offsetY) / previewActivity.scale);
                    // A DOWN (0) outside the frame is dropped, while other actions are forwarded
                    // even out of bounds so a started gesture can end. Example: with offsetX 100
                    // and scale 2, x 300 gives frameX 100. The int cast truncates toward zero, so
                    // x 99 gives -0.5, which becomes 0 and counts as inside.
                    if (action != 0 || (frameX >= 0 && frameY >= 0 && frameX < previewActivity.frameWidth && frameY < previewActivity.frameHeight)) {
                        previewActivity.session.dispatchTouch(frameX, frameY, action);
                    }
                }
                return true;
            }
            default:
                MainActivity mainActivity = (MainActivity) this.host;
                int actionMasked = motionEvent.getActionMasked();
                // Here lastTouchTime holds the accumulated vertical drag in pixels. DOWN records
                // the start y and clears it, and UP or CANCEL clear it.
                if (actionMasked == 0) {
                    mainActivity.downY = motionEvent.getY();
                    mainActivity.lastTouchTime = 0.0f;
                } else if (actionMasked == 1 || actionMasked == 3) {
                    mainActivity.lastTouchTime = 0.0f;
                } else if (actionMasked == 2) {
                    float y = motionEvent.getY() - mainActivity.downY;
                    mainActivity.downY = motionEvent.getY();
                    float f = mainActivity.lastTouchTime;
                    // A change of drag direction restarts the accumulation from zero.
                    if ((f > 0.0f && y < 0.0f) || (f < 0.0f && y > 0.0f)) {
                        mainActivity.lastTouchTime = 0.0f;
                    }
                    mainActivity.lastTouchTime += y;
                    // A downward total of dpToPx(8) or more calls animatePanel(true, true). An
                    // upward total of dpToPx(28) or more calls animatePanel(false, true), but only
                    // if the address field lacks focus and at least 500 ms have passed since
                    // lastPanelToggleTime. Example: if dpToPx(8) is 16, moves of +10 and +7 sum to
                    // 17 and trigger.
                    if (mainActivity.lastTouchTime >= ((float) mainActivity.dpToPx(8))) {
                        mainActivity.animatePanel(true, true);
                        mainActivity.lastTouchTime = 0.0f;
                    } else if (mainActivity.lastTouchTime <= ((float) (-mainActivity.dpToPx(28))) && !mainActivity.addressField.hasFocus() && SystemClock.elapsedRealtime() - mainActivity.lastPanelToggleTime >= 500) {
                        mainActivity.animatePanel(false, true);
                        mainActivity.lastTouchTime = 0.0f;
                    }
                }
                // Returns false so the view still handles the event itself.
                return false;
        }
    }
}
