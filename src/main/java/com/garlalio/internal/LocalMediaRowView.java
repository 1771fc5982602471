/*
 * Builds one list row in code: a tinted 48 dp icon, a text column with title over subtitle, and a
 * remove button, laid out side by side in a horizontal LinearLayout. The root is tagged with this
 * holder so listeners and other code can get back from the view to its fields, and item holds the
 * MediaItem for the row. All sizes pass through the panel's dp helper.
 */
package com.garlalio.internal;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class LocalMediaRowView {
    public final TextView subtitle;
    public final TextView title;
    public final CarViewMediaPanel panel;
    public MediaItem item;
    public final ImageView icon;
    public final LinearLayout root;

    public LocalMediaRowView(CarViewMediaPanel carViewMediaPanel) {
        this.panel = carViewMediaPanel;
        this.root = new LinearLayout(carViewMediaPanel.getContext());
        this.icon = new ImageView(carViewMediaPanel.getContext());
        // Arguments are a text size and a packed ARGB color int; both text views start empty.
        this.title = carViewMediaPanel.createTextView(16, -1378822, "");
        this.subtitle = carViewMediaPanel.createTextView(12, -6376765, "");
        // Tagging the root with this holder lets code that has only the view reach the row's
        // fields and item.
        this.root.setTag(this);
        this.root.setGravity(Gravity.CENTER_VERTICAL);
        this.root.setPadding(carViewMediaPanel.dp(12), carViewMediaPanel.dp(6), carViewMediaPanel.dp(4), carViewMediaPanel.dp(6));
        // Rows never shrink below 76 dp, however short their text.
        this.root.setMinimumHeight(carViewMediaPanel.dp(76));
        this.icon.setPadding(carViewMediaPanel.dp(10), carViewMediaPanel.dp(10), carViewMediaPanel.dp(10), carViewMediaPanel.dp(10));
        this.icon.setImageTintList(ColorStateList.valueOf(-13183305));
        this.root.addView(this.icon, new LinearLayout.LayoutParams(carViewMediaPanel.dp(48), carViewMediaPanel.dp(48)));
        LinearLayout linearLayout = new LinearLayout(carViewMediaPanel.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(carViewMediaPanel.dp(12), 0, carViewMediaPanel.dp(6), 0);
        // Titles wrap to at most two lines and end in an ellipsis beyond that.
        this.title.setMaxLines(2);
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(this.title);
        linearLayout.addView(this.subtitle);
        // Zero width with weight 1 lets the text column fill the space left between the icon and
        // the button.
        this.root.addView(linearLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // The remove button and the whole-row click use separate listeners built around this
        // holder, with selectors 28 and 14.
        this.root.addView(carViewMediaPanel.createIconButton(android.R.drawable.ic_menu_close_clear_cancel, R.string.local_media_remove, new ActionListener2(this, 28)), new LinearLayout.LayoutParams(carViewMediaPanel.dp(48), carViewMediaPanel.dp(52)));
        this.root.setOnClickListener(new ActionClickListener(this, 14));
    }
}
