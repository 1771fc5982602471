/*
 * Vertical, centered grid cell with a square icon above one label, all sized through
 * AppGridLayout's dp conversion.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextView extends LinearLayout {
    public final ImageView icon;
    public final TextView label;
    public final AppGridLayout style;

    public IconTextView(AppGridLayout style, Context context) {
        super(context);
        this.style = style;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Touches AppGridLayout so its static state is initialised.
        setPadding(style.dp(7), style.dp(6), style.dp(7), style.dp(6));
        ImageView imageView = new ImageView(context);
        this.icon = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(style.dp(43), style.dp(43)));
        TextView labelView = style.createText(14, true);
        this.label = labelView;
        labelView.setGravity(Gravity.CENTER);
        // As hex, the color int is 0xFFF1F5FC, which is fully opaque.
        labelView.setTextColor(-920068);
        // The label spans the cell width, 9dp below the icon.
        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, style.dp(23));
        labelParams.topMargin = style.dp(9);
        addView(labelView, labelParams);
    }
}
