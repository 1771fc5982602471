/*
 * Draws the speed bubble from public fields that its owner sets. The connection and visibility
 * flags choose between a status text and the bubble; limit and speed fill the sign, and liveConfig
 * supplies alert distances and directions. hudConfig reaches the screen only through reload, which
 * filters its alerts by the Waze settings into liveConfig. setSpeed and reload both call
 * invalidate, which also rebuilds the accessibility description from speed and limit.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws the Waze or Wyn speed bubble: the limit sign and the current speed, then one slot per
 * shown alert and one for directions (see BubbleSizing). Until the source service connects, or
 * while its own bubble is hidden, a status text is shown instead.
 */
public final class SpeedBubbleView extends View {
    public final int waitingRes;
    public final int hiddenRes;
    public final int descriptionRes;
    public final String title;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int limit = -1;
    public int speed = -1;
    public boolean bubbleVisible;
    public boolean serviceConnected;
    public boolean vertical;
    public String hudState = "{}";
    public HlpConfig hudConfig = HlpConfig.EMPTY;
    /** hudConfig with what the Waze settings switch off removed. */
    public HlpConfig liveConfig = HlpConfig.EMPTY;

    public SpeedBubbleView(Context context, int waitingRes, int hiddenRes, int descriptionRes, String title) {
        super(context);
        this.waitingRes = waitingRes;
        this.hiddenRes = hiddenRes;
        this.descriptionRes = descriptionRes;
        this.title = title;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public final void setSpeed(int kmh) {
        // Redraws only on a real change, because each invalidate also formats a new content
        // description.
        if (speed != kmh) {
            speed = kmh;
            invalidate();
        }
    }

    /** Rebuilds liveConfig from hudConfig and the Waze settings. */
    public final void reload() {
        Context context = getContext();
        boolean cameras = CarViewPrefs.isWazeCamerasEnabled(context);
        boolean roadAlerts = CarViewPrefs.isWazeRoadAlertsEnabled(context);
        ArrayList<HlpAlert> alerts = new ArrayList<HlpAlert>();
        // Assigning hudConfig alone changes nothing on screen, because onDraw reads only
        // liveConfig, so reload must follow.
        for (Object item : hudConfig.alerts) {
            HlpAlert alert = (HlpAlert) item;
            // Types 2 and 3 are speed cameras; the rest are road alerts.
            boolean camera = alert.type == 2 || alert.type == 3;
            if (camera ? cameras : roadAlerts) {
                alerts.add(alert);
            }
        }
        liveConfig = new HlpConfig(hudConfig, alerts, CarViewPrefs.isWazeDirectionsEnabled(context), cameras);
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // View's constructor may invalidate before the resource ids are set.
        if (descriptionRes != 0) {
            // This runs on every redraw request, so the spoken speed and limit never lag behind
            // the drawn ones.
            setContentDescription(getContext().getString(descriptionRes, text(speed), text(limit)));
        }
    }

    private static String text(int value) {
        // Any negative value means unknown: -1 gives "--", while 0 still prints "0".
        return value >= 0 ? String.valueOf(value) : "--";
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (!serviceConnected || !bubbleVisible) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(dp(13));
            // While not connected the waiting text shows even if the bubble is visible; the hidden
            // text appears only once connected.
            String[] lines = getContext().getString(serviceConnected ? hiddenRes : waitingRes).split("\n");
            // Lines are 16dp apart and centred as a block: with two lines, the first sits 8dp
            // above the middle and the second 8dp below it, each baseline lowered 5dp.
            float y = h / 2f - (lines.length - 1) * dp(8);
            for (String line : lines) {
                canvas.drawText(line, w / 2f, y + dp(5), paint);
                y += dp(16);
            }
            return;
        }
        HlpConfig config = liveConfig;
        // The bubble's content is laid out in square cells along its axis.
        List<String> cells = new ArrayList<String>();
        // At most BubbleSizing.MAX_ALERTS alert cells are made, and further alerts are not drawn.
        for (int i = 0; i < Math.min(BubbleSizing.MAX_ALERTS, config.alerts.size()); i++) {
            int d = ((HlpAlert) config.alerts.get(i)).distanceMeters;
            // Distances under 1000 show in metres, for example 750 as "750 m". Longer ones show in
            // km with one decimal, for example 1500 as "1.5 km", and a negative distance shows as
            // "--".
            cells.add(d < 0 ? "--" : d < 1000 ? d + " m" : String.format(Locale.ROOT, "%.1f km", d / 1000f));
        }
        if (config.navigable) {
            cells.add(config.text);
        }
        // The cell is the bubble's cross size capped at 88dp. For example, horizontal with h of
        // 60dp gives a 60dp cell, cx of 34dp, cy of 30dp and a radius of 21.6dp.
        float cell = Math.min(vertical ? w : h, dp(88));
        float cx = vertical ? w / 2f : cell / 2f + dp(4);
        float cy = vertical ? cell / 2f + dp(4) : h / 2f;
        float radius = cell * 0.36f;
        if (title != null) {
            paint.setColor(Color.rgb(220, 225, 232));
            paint.setTextSize(dp(10));
            canvas.drawText(title, cx, cy - radius - dp(3), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        // One paint serves every shape and text, so style, colour and size are set again before
        // each draw.
        paint.setStrokeWidth(radius * 0.16f);
        paint.setColor(Color.rgb(224, 45, 45));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(18, 22, 26));
        paint.setTextSize(radius * 0.8f);
        canvas.drawText(text(limit), cx, cy + radius * 0.28f, paint);
        // The current speed turns red above the limit.
        float sx = vertical ? cx : cx + cell;
        float sy = vertical ? cy + cell : cy;
        // Red needs a known positive limit: limit 50 with speed 51 is red, while a limit of -1
        // never turns it red.
        paint.setColor(limit > 0 && speed > limit ? Color.rgb(255, 82, 82) : Color.WHITE);
        paint.setTextSize(radius * 0.9f);
        canvas.drawText(text(speed), sx, sy + radius * 0.2f, paint);
        paint.setTextSize(dp(8));
        canvas.drawText("km/h", sx, sy + radius * 0.75f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dp(12));
        for (int i = 0; i < cells.size(); i++) {
            // Cells come after the sign and the speed, so cell i sits (2 + i) cells along the
            // axis, less 10dp. In the example above, the first cell is centred at 144dp.
            float x = vertical ? cx : cx + cell * (2 + i) - dp(10);
            float y = vertical ? cy + cell * (2 + i) - dp(10) : cy;
            canvas.drawText(cells.get(i), x, y + dp(4), paint);
        }
    }
}
