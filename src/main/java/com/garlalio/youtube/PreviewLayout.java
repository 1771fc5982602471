/*
 * Custom ViewGroup that lays out a QrSplitLayout's content view, its optional QR panel and its
 * guidance bubble. onMeasure asks QrNativeBridge.layout for panel bounds, caches them in
 * panelBounds and measures each child at an exact size. onLayout then places the children from
 * those cached bounds, so it depends on measure having run first. If the native layout throws, the
 * panel and resize handle are hidden and the content gets the full width.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garlalio.internal.GuidanceBubbleView;

public final class PreviewLayout extends ViewGroup
{
    public final QrSplitLayout host;
    public int[] panelBounds;

    public PreviewLayout(QrSplitLayout host, Context context)
    {
        super(context);
        this.host = host;
    }

    public final float splitRatio()
    {
        float f = preferredRatio();
        // Clamps host.panelFraction to the range f to 1 - f; for example, with f = 0.25 a fraction
        // of 0.9 becomes 0.75.
        return Math.max(f, Math.min(1.0F - f, host.panelFraction));
    }

    public final float preferredRatio()
    {
        // Preferred panel width (240 dp with maps split, else 184 dp) as a fraction of
        // contentWidth, clamped to 0.20–0.5. For example, 368 px on 1000 px gives 0.368, and on
        // 500 px it would be 0.736, capped to 0.5. The max(1, …) avoids dividing by zero before
        // measurement.
        return Math.max(0.20F, Math.min(0.5F, host.dp(host.mapsSplitEnabled ? 240 : 184) / (float)Math.max(1, contentWidth())));
    }

    public final int contentWidth()
    {
        // Measured width minus an 8 dp gap, never negative.
        return Math.max(0, getMeasuredWidth() - host.dp(8));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        View panel = host.qrPanel;
        View content = host.contentView;
        int contentLeft;
        if(panelBounds == null)
        {
            contentLeft = 0;
        } else
        {
            // Judging by their use here and in onMeasure, panelBounds[0] is the content's left
            // edge, [1] its width, [2] the panel's left edge and [3] the panel width.
            contentLeft = panelBounds[0];
        }
        if(panelBounds != null && host.enlarged)
        {
            // Enlarged panel: push the content off-screen to the left.
            contentLeft = -content.getMeasuredWidth() - host.dp(8);
        }
        int contentRight = content.getMeasuredWidth() + contentLeft;
        int height = bottom - top;
        content.layout(contentLeft, 0, contentRight, height);
        if(panel.getVisibility() == 0)
        {
            int panelLeft;
            if(host.enlarged)
            {
                panelLeft = 0;
            } else
            {
                // Relies on onMeasure having filled panelBounds while the panel was visible.
                panelLeft = panelBounds[2];
            }
            panel.layout(panelLeft, 0, panelLeft + panel.getMeasuredWidth(), height);
        }
        GuidanceBubbleView bubble = host.toolbar;
        int width = right - left;
        // The bubble anchors to the content's right edge, or to the full width when enlarged.
        int bubbleAnchor = host.enlarged ? width : content.getMeasuredWidth() + contentLeft;
        bubble.layoutBubble(width, height, bubbleAnchor);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        GuidanceBubbleView bubble = host.toolbar;
        View panel = host.qrPanel;
        boolean showPanel = panel.getVisibility() == 0;
        // Reset on each pass so that onLayout sees null whenever the panel is hidden.
        panelBounds = null;
        if(showPanel)
        {
            try
            {
                panelBounds = QrNativeBridge.layout(width, host.dp(8), host.dp(host.mapsSplitEnabled ? 240 : 184), host.panelFraction, host.panelOnLeft);
            }
            catch(LinkageError | RuntimeException e)
            {
                // Native layout unavailable: drop the QR panel and give the content the full width.
                host.authorized = false;
                panel.setVisibility(GONE);
                host.resizeHandle.setVisibility(GONE);
                host.refreshLayout();
                host.refreshButtons();
                host.requestLayout();
                showPanel = false;
            }
        }
        int contentSize = showPanel ? panelBounds[1] : width;
        // The bubble is 300×128 when expanded, else 248×96, converted by toPx. Each side is at
        // least 1 and at most the view size minus 24 dp; a hidden bubble is measured at 0.
        int bubbleWidth = bubble.getVisibility() == 0
                ? Math.max(1, Math.min(bubble.toPx(bubble.expanded ? 300 : 248), width - host.dp(24))) : 0;
        int bubbleHeight = bubble.getVisibility() == 0
                ? Math.max(1, Math.min(bubble.toPx(bubble.expanded ? 128 : 96), height - host.dp(24))) : 0;
        bubble.measure(MeasureSpec.makeMeasureSpec(bubbleWidth, 0x40000000), MeasureSpec.makeMeasureSpec(bubbleHeight, 0x40000000));
        host.contentView.measure(MeasureSpec.makeMeasureSpec(contentSize, 0x40000000), MeasureSpec.makeMeasureSpec(height, 0x40000000));
        if(showPanel)
        {
            // When enlarged the panel takes the full width; otherwise it takes the natively
            // computed panelBounds[3].
            panel.measure(MeasureSpec.makeMeasureSpec(!host.enlarged ? panelBounds[3] : width, 0x40000000),
                    MeasureSpec.makeMeasureSpec(height, 0x40000000));
        }
    }
}
