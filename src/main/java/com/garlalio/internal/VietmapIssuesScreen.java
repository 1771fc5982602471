/*
 * Fixed car screen that shows a titled message about common issues, with a back action. It keeps
 * the main screen only to look up its strings.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

public final class VietmapIssuesScreen extends Screen {
    public final PlayerScreen app;

    public VietmapIssuesScreen(PlayerScreen carMainScreen, CarContext carContext) {
        super(carContext);
        this.app = carMainScreen;
    }

    @Override
    public final Template onGetTemplate() {
        // The description string is the message body and the issues title is the header; nothing
        // here depends on state.
        return new MessageTemplate.Builder(this.app.getString(R.string.vietmap_common_issues_description)).setTitle(this.app.getString(R.string.vietmap_common_issues_title)).setHeaderAction(Action.BACK).build();
    }
}
