/*
 * Passes the app at the tapped row position in the owner's items list to onSelect. The adapter
 * rows must follow the same order as that list, or a different app is passed.
 */
package com.garlalio.internal;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final AppGridLayout owner;
    public final ResultHandler onSelect;

    public ItemClickHandler(AppGridLayout owner, ResultHandler onSelect) {
        this.owner = owner;
        this.onSelect = onSelect;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ServiceInfo2 app = this.owner.items.get(position);
        this.onSelect.accept(app);
    }
}
