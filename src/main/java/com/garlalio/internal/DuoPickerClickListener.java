/*
 * Handles a choice in the app picker dialog for one slot of the dual layout: the clicked position
 * i selects an app from options, which is stored into the activity's slots array at index, after
 * which that slot and then the whole UI are refreshed.
 */
package com.garlalio.internal;

import android.content.DialogInterface;

import com.garlalio.youtube.BoxDuoActivity;

import java.util.ArrayList;

public final class DuoPickerClickListener implements DialogInterface.OnClickListener {
    public final BoxDuoActivity activity;
    public final int index;
    public final ArrayList options;

    public DuoPickerClickListener(BoxDuoActivity boxDuoActivity, int i, ArrayList arrayList) {
        this.activity = boxDuoActivity;
        this.index = i;
        this.options = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BoxDuoActivity boxDuoActivity = this.activity;
        ServiceInfo2[] slots = boxDuoActivity.slots;
        ServiceInfo2 app = (ServiceInfo2) this.options.get(i);
        int slot = this.index;
        slots[slot] = app;
        boxDuoActivity.refreshSlot(slot);
        boxDuoActivity.refreshUi();
    }
}
