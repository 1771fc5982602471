/*
 * Draws a disc centred in the view with a radial gradient from near white through teal to blue.
 * While speaking is true, the disc shrinks and a stroked ring is drawn around it.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/** The assistant's orb in the Cavi panel: a glowing disc, ringed while the assistant speaks. */
public final class OrbView extends View {
    /**
     * Read only in onDraw, so a change shows on the next draw.
     */
    public boolean speaking;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OrbView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle that fits: a 200 by 120 view gives radius 60.
        float radius = Math.min(cx, cy);
        // A view with no size yet draws nothing.
        if (radius <= 0f) {
            return;
        }
        // While speaking, the disc shrinks to 72% of radius, clear of the ring drawn at 90% with a
        // 12% stroke, which spans 84% to 96%.
        float core = speaking ? radius * 0.72f : radius * 0.85f;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(cx, cy, core, new int[] {0xfff5fbff, 0xff79e6d3, 0xff2f6bd8},
                new float[] {0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, core, paint);
        // Cleared so that the ring uses the plain colour, not the gradient.
        paint.setShader(null);
        if (speaking) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.12f);
            paint.setColor(0xaa87e9df);
            canvas.drawCircle(cx, cy, radius * 0.9f, paint);
        }
    }
}
