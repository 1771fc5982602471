package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Car keyboard search over the player: typed text and the submitted query go to the player of
 * host through SearchScreenCallback, which pops this screen on submit.
 */
public final class CarSearchScreen extends Screen {
    public final PlayerScreen host;

    public CarSearchScreen(PlayerScreen host, CarContext carContext) {
        super(carContext);
        this.host = host;
    }

    @Override
    public Template onGetTemplate() {
        return new SearchTemplate.Builder(new SearchScreenCallback(this))
                .setHeaderAction(Action.BACK)
                .setSearchHint(host.getString(R.string.search))
                .setShowKeyboardByDefault(true)
                .build();
    }
}
