package com.garlalio.internal;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root of the speed bubble. A secondary bubble handles its own touches: a tap toggles move mode,
 * and in move mode every touch drags or flings it. A primary bubble leaves touches to its host.
 */
public final class BubbleLayout extends LinearLayout {
    public final LayoutOwner owner;
    public final boolean isPrimary;
    public final GestureDetector gestures;

    public BubbleLayout(LayoutOwner owner, Context context, boolean isPrimary) {
        super(context);
        this.owner = owner;
        this.isPrimary = isPrimary;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                owner.onTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return owner.dragBy(distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return owner.flingBy(velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isPrimary && owner.dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPrimary) {
            return super.onTouchEvent(event);
        }
        gestures.onTouchEvent(event);
        return true;
    }
}
