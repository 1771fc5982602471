/*
 * Custom view that, on each onDraw, fills a circle with the color field and draws a white
 * arrowhead of four points over it. Both shapes scale to the shorter side of the view, so the icon
 * stays round when its bounds are not square.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Round guidance icon: a disc in the guidance color with a white direction arrow. */
public final class BubbleIcon extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path arrow = new Path();
    public int color = 0xFF2F80ED;

    public BubbleIcon(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(color);
        canvas.drawCircle(cx, cy, size / 2f, paint);
        // r is 30% of the diameter. For a 100 px view, r = 30: the tip is 30 px above the center,
        // the wings are 24 px to each side and 24 px below it, and the notch is 10.5 px below it.
        float r = size * 0.3f;
        // Without the reset, the reused path would keep the previous frame's segments.
        arrow.reset();
        arrow.moveTo(cx, cy - r);
        arrow.lineTo(cx + r * 0.8f, cy + r * 0.8f);
        arrow.lineTo(cx, cy + r * 0.35f);
        arrow.lineTo(cx - r * 0.8f, cy + r * 0.8f);
        arrow.close();
        // The same Paint drew the circle, so its color is switched only after that draw.
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(arrow, paint);
    }
}
