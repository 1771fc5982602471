package com.garlalio.internal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.garlalio.youtube.DuoLauncherLayout;

/**
 * A thumbnail of a layout mode in the layout settings: 0 two columns, 1 two rows, 2 three columns,
 * 3 three rows, 4 large left pane, 5 large top pane, 6 a single pane.
 */
public final class LayoutPreviewView extends View {
    public final int mode;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LayoutPreviewView(DuoLauncherLayout layout, int mode) {
        super(layout.getContext());
        this.mode = mode;
        paint.setColor(0xFF79CDE4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), gap = Math.max(2f, h / 18f);
        // Pane rectangles as fractions of the thumbnail: left, top, right, bottom.
        float[][] panes;
        switch (mode) {
            case 1: panes = new float[][]{{0, 0, 1, .5f}, {0, .5f, 1, 1}}; break;
            case 2: panes = new float[][]{{0, 0, 1 / 3f, 1}, {1 / 3f, 0, 2 / 3f, 1}, {2 / 3f, 0, 1, 1}}; break;
            case 3: panes = new float[][]{{0, 0, 1, 1 / 3f}, {0, 1 / 3f, 1, 2 / 3f}, {0, 2 / 3f, 1, 1}}; break;
            case 4: panes = new float[][]{{0, 0, .6f, 1}, {.6f, 0, 1, .5f}, {.6f, .5f, 1, 1}}; break;
            case 5: panes = new float[][]{{0, 0, 1, .6f}, {0, .6f, .5f, 1}, {.5f, .6f, 1, 1}}; break;
            case 6: panes = new float[][]{{0, 0, 1, 1}}; break;
            default: panes = new float[][]{{0, 0, .5f, 1}, {.5f, 0, 1, 1}}; break;
        }
        for (float[] p : panes) {
            canvas.drawRoundRect(new RectF(p[0] * w + gap / 2, p[1] * h + gap / 2, p[2] * w - gap / 2, p[3] * h - gap / 2),
                    gap, gap, paint);
        }
    }
}
