package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.View;

/**
 * Decorative illustration: three horizontal bands in the lower part and a
 * disc of concentric rings with a half-filled center near the bottom-right corner.
 */
public final class GaugeView extends View {
  public final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
  // Shader for the outer disc, shared across frames
  public final SweepGradient dashGradient = new SweepGradient(
      0f, 0f,
      new int[]{0xFFE7AB50, 0xFFD7753E, 0xFFA74836},
      null
  );

  public GaugeView(Context context) {
    super(context);
    // Decorative only; hidden from accessibility
    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  @Override
  public final void onDraw(Canvas c) {
    final float w = getWidth(), h = getHeight();

    final int GROUND = 0xFFF0E3C6;
    c.drawColor(GROUND);

    // Bottom strip: three bands, clipped to the lower part of the view
    c.save();
    c.clipRect(0, h * 0.45f, w, h);
    int[] parted = { 0xFFE7AB50, 0xFFD7753E, 0xFFA74836 };
    for (int i = 0; i < parted.length; i++) {
      p.setColor(parted[i]);
      float base = i * w * 0.085f + 0.56f * h;
      c.drawRect(0, base, w, w * 0.086f + base, p);
    }
    c.restore();

    // Disc drawn in unit space around its center
    final float cx = w * 0.82f, cy = h * 0.81f;
    final float radius = Math.min(w * 0.67f, h * 0.47f);
    c.save();
    c.translate(cx, cy);
    c.scale(radius, radius);

    p.setColor(0xFFFFFFFF);
    p.setShader(dashGradient);
    c.drawCircle(0, 0, 1f, p);
    p.setShader(null);

    // Concentric rings; every eighth one is drawn stronger
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(0.0035f);
    final int bezelRays = 43;
    for (int i = 0; i < bezelRays; i++) {
      p.setColor(i % 8 == 0 ? 0x70969785 : 0x386F7167);
      c.drawCircle(0, 0, 0.98f - i * 0.014f, p);
    }

    // Center: filled disc, a lighter half and a dark dot
    p.setStyle(Paint.Style.FILL);
    p.setColor(0xFFE98A47);
    c.drawCircle(0, 0, 0.345f, p);
    p.setColor(0xFFF6CE87);
    c.drawArc(-0.345f, -0.345f, 0.345f, 0.345f, 23f, 180f, true, p);
    p.setColor(0xFF262522);
    c.drawCircle(0, 0, 0.037f, p);
    c.restore();
  }
}
