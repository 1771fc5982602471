/*
 * Lists bubble sizes from 80% to 150% in steps of 10 as rows with a back header. A check mark is
 * put on the row that equals the stored size, and each row's click listener carries its size value
 * with kind 4.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

public final class MapGuidanceSizeScreen extends Screen {

    public final MapsGuidanceScreen host;

    public MapGuidanceSizeScreen(MapsGuidanceScreen host, CarContext context) {
        super(context);
        this.host = host;
    }

    @Override
    public final Template onGetTemplate() {
        ItemList.Builder sizeList = new ItemList.Builder();
        // Eight values: 80, 90, and so on up to 150. Only an exact match gets the mark, so a
        // stored 85 marks no row. The stored size is read again for every row.
        for (int size = 80; size <= 150; size += 10) {
            String label = size + "%";
            if (size == ShareState.getBubbleSize(getCarContext())) {
                label += " \u2713";
            }
            sizeList.addItem(
                    new Row.Builder().setTitle(label).setOnClickListener(new ValueClickListener(this, size, 4))
                            .build());
        }
        String title = host.resolveString(R.string.maps_guidance_size);
        return new ListTemplate.Builder().setTitle(title)
                .setHeaderAction(Action.BACK)
                .setSingleList(sizeList.build()).build();
    }
}
