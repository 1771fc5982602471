/*
 * On each layout change of the view it listens to, positions and sizes the SearchView's suggestion
 * drop-down to match its anchor view. It accounts for the search plate's left padding, the
 * drop-down background's padding and, when the view is iconified by default, the icon width plus
 * text padding.
 */
package com.garlalio.internal;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class SearchDropDownLayoutListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public SearchDropDownLayoutListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        SearchView searchView = this.searchView;
        AutoCompleteTextView autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        View view2 = searchView.findViewById(autoCompleteTextView.getDropDownAnchor());
        // Nothing changes while the anchor is at most 1 pixel wide; a later layout pass with a
        // real width applies the values.
        if (view2.getWidth() > 1) {
            Resources resources = searchView.getContext().getResources();
            int paddingLeft = searchView.findViewById(R.id.search_plate).getPaddingLeft();
            Rect rect = new Rect();
            // Layout direction 1 is right-to-left.
            boolean isRtl = searchView.getLayoutDirection() == 1;
            int iconOffset = 0;
            if (searchView.isIconfiedByDefault()) {
                int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);
                iconOffset = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) + dimensionPixelSize;
            }
            autoCompleteTextView.getDropDownBackground().getPadding(rect);
            int left = rect.left;
            // In RTL only the background's left padding shifts the list; in LTR, with plate
            // padding 16, background left 8 and no icon, the offset is 16 - 8 = 8.
            autoCompleteTextView.setDropDownHorizontalOffset(isRtl ? -left : paddingLeft - (left + iconOffset));
            // With anchor width 300, background padding 8 on each side, no icon and plate padding
            // 16, the width is 300 + 8 + 8 + 0 - 16 = 300.
            autoCompleteTextView.setDropDownWidth(view2.getWidth() + rect.left + rect.right + iconOffset - paddingLeft);
        }
    }
}
