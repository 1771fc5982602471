/*
 * Draws an analog clock face inside a TextClock. onDraw never calls super.onDraw, so the formatted
 * time text is not painted. onDraw moves the origin to the view center and scales a 62-unit square
 * to the shorter side. It then paints two discs and 60 tick marks, and calls drawHand for the hour
 * and minute hands before drawing a center cap. The single Paint field is shared by every step, so
 * each step sets its own color and stroke width before drawing.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextClock;

import java.util.Calendar;

public final class AnalogClockView extends TextClock {
    public final Paint paint;

    public AnalogClockView(Context context) {
        super(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circles and rounded line ends.
        this.paint = new Paint(1);
        this.setFormat12Hour("h:mm");
        this.setFormat24Hour("HH:mm");
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Rotates the canvas by angle degrees around the current origin, which is the clock center
     * while onDraw calls this. The line runs from 3 units past the center to length units toward
     * twelve o'clock, giving the hand a short tail. Restoring afterwards keeps the rotation from
     * affecting the next hand or the center cap.
     */
    public final void drawHand(Canvas canvas, float angle, int length, float width, int color) {
        canvas.save();
        canvas.rotate(angle);
        Paint paint = this.paint;
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(0.0f, 3.0f, 0.0f, (float) (-length), paint);
        canvas.restore();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(this.getWidth() / 2f, this.getHeight() / 2f);
        // The outer disc has radius 30, so 62 units leave one unit of margin on each side; e.g. a
        // 248x124 px view gives a scale of 124 / 62 = 2.
        float scale = Math.min(this.getWidth(), this.getHeight()) / 62.0f;
        canvas.scale(scale, scale);
        Paint paint = this.paint;
        paint.setColor(0xFFCAD8CA);
        canvas.drawCircle(0.0f, 0.0f, 30.0f, paint);
        paint.setColor(0xFF1C3936);
        canvas.drawCircle(0.0f, 0.0f, 28.5f, paint);

        int i;
        // Each pass rotates the canvas 6 degrees, so after 60 passes it is back at its starting
        // angle before the hands are drawn; every fifth mark is a longer, thicker, lighter hour
        // mark.
        for (i = 0; i < 60; i++) {
            boolean isHourMark = i % 5 == 0;
            paint.setColor(isHourMark ? 0xFFF5E9C7 : 0xFF61817A);
            float width = isHourMark ? 1.8f : 0.7f;
            float markTop = -26.0f;
            float markBottom = isHourMark ? -22f : -24.5f;
            paint.setStrokeWidth(width);
            canvas.drawLine(0.0f, markTop, 0.0f, markBottom, paint);
            canvas.rotate(6.0f);
        }

        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // Calendar.HOUR runs 0 to 11, and the hour hand also advances half a degree per minute;
        // e.g. 3:30 gives 3 * 30 + 30 * 0.5 = 105 degrees, while the minute hand gets 30 * 6 =
        // 180.
        float hourAngle = (calendar.get(Calendar.HOUR) * 30) + (minute * 0.5f);
        drawHand(canvas, hourAngle, 14, 3f, 0xFFFAF3DA);
        drawHand(canvas, minute * 6, 21, 1.8f, 0xFFFFAD62);
        paint.setColor(0xFFFCBD7B);
        canvas.drawCircle(0.0f, 0.0f, 2.8f, paint);
        canvas.restore();
    }
}
