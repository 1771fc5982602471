package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Playback settings on the car: the video resolution (picked on LanguageSelectionScreen) and the
 * playback behaviour toggles (DetailScreen). Opened from the playback row of SettingsScreen.
 */
public final class ScreenHost extends Screen {
    public final PlayerScreen owner;

    public ScreenHost(PlayerScreen owner, CarContext carContext) {
        super(carContext);
        this.owner = owner;
    }

    @Override
    public Template onGetTemplate() {
        // The quality is read on each build, so returning from the picker shows the new value.
        Row resolution = new Row.Builder()
                .setTitle(owner.getString(R.string.video_resolution))
                .addText(PlayerScreen.qualityLabel(owner, CarViewPrefs.getYoutubeVideoQuality(getCarContext())))
                .setOnClickListener(new ScreenPushClickListener(this, 1))
                .setBrowsable(true)
                .build();
        Row behaviour = new Row.Builder()
                .setTitle(owner.getString(R.string.playback_options))
                .setOnClickListener(new ScreenPushClickListener(this, 0))
                .setBrowsable(true)
                .build();
        return new ListTemplate.Builder()
                .setTitle(owner.getString(R.string.playback_section))
                .setHeaderAction(Action.BACK)
                .setSingleList(new ItemList.Builder().addItem(resolution).addItem(behaviour).build())
                .build();
    }
}
