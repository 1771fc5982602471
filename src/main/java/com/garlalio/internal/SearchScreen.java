package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.car.app.model.Action;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import java.util.function.Consumer;

/**
 * Car keyboard search for a session: the typed text is kept in query (and shown again when the
 * template is rebuilt), the submitted text goes to submitListener (SearchCallbackAdapter).
 */
public final class SearchScreen extends Screen {
    public final Session session;
    public final Consumer<String> submitListener;
    public String query;

    public SearchScreen(CarContext carContext, Session session, Consumer<String> submitListener) {
        super(carContext);
        this.session = session;
        this.submitListener = submitListener;
    }

    @Override
    public Template onGetTemplate() {
        SearchTemplate.Builder builder = new SearchTemplate.Builder(new SearchCallbackAdapter(this))
                .setHeaderAction(Action.BACK)
                .setShowKeyboardByDefault(true);
        if (query != null) {
            builder.setInitialSearchText(query);
        }
        return builder.build();
    }
}
