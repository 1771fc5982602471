/*
 * Builds a car-screen list of video quality choices, one row per entry of
 * KeyUtils.QUALITY_HEIGHTS. Each row is labelled through PlayerScreen.qualityLabel and marked when
 * it equals the quality stored in CarViewPrefs. Each row gets a RowClickListener carrying this
 * screen, its quality and kind 5, and the list sits under a video-resolution title with a back
 * action.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

public final class LanguageSelectionScreen extends Screen {
    public final PlayerScreen app;
    public final SharedPreferences prefs;

    public LanguageSelectionScreen(PlayerScreen app, CarContext carContext) {
        super(carContext);
        this.app = app;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
    }

    @Override
    public final Template onGetTemplate() {
        String currentQuality = CarViewPrefs.getYoutubeVideoQuality(getCarContext());
        final String[] qualities = KeyUtils.QUALITY_HEIGHTS;

        ItemList.Builder builder = new ItemList.Builder();
        // The bound is fixed at eight, so QUALITY_HEIGHTS must hold at least eight entries or this
        // loop throws ArrayIndexOutOfBoundsException; entries past the eighth are never shown.
        for (int i = 0; i < 8; i++) {
            String quality = qualities[i];
            Row.Builder rowBuilder = new Row.Builder()
                    .setTitle(PlayerScreen.qualityLabel(this.app, quality))
                    .setOnClickListener(new RowClickListener(this, quality, 5));
            // If the stored quality is null or matches no entry, no row gets the selected text.
            if (quality.equals(currentQuality)) {
                rowBuilder.addText(this.app.getString(R.string.language_selected));
            }
            builder.addItem(rowBuilder.build());
        }

        return new ListTemplate.Builder()
                .setTitle(this.app.getString(R.string.video_resolution))
                .setHeaderAction(Action.BACK)
                .setSingleList(builder.build())
                .build();
    }
}
