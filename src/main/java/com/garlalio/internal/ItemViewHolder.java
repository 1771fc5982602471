/*
 * Caches the lookups of an item view's title, subtitle, two icons and edit-query icon so that
 * binding does not search again.
 */
package com.garlalio.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class ItemViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView icon1View;
    public final ImageView icon2View;
    public final ImageView editQueryIcon;

    public ItemViewHolder(View itemView) {
        // findViewById returns null when the layout lacks an id, so each field may be null.
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        icon1View = itemView.findViewById(android.R.id.icon1);
        icon2View = itemView.findViewById(android.R.id.icon2);
        editQueryIcon = itemView.findViewById(R.id.edit_query);
    }
}
