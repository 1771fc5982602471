/*
 * Android for Cars list screen offering four app languages. onGetTemplate reads the stored
 * language and calls createLanguageRow for each row. That method marks the row whose code matches
 * and attaches a RowClickListener carrying the row's code.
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

public final class LanguageScreen2 extends Screen {
    public final PlayerScreen settings;

    public LanguageScreen2(PlayerScreen playerScreen, CarContext carContext) {
        super(carContext);
        this.settings = playerScreen;
    }

    public final Row createLanguageRow(int i, String str, String str2) {
        // The listener receives this screen, the row's language code and the constant 1, so the
        // click handler knows which code was chosen.
        Row.Builder onClickListener = new Row.Builder().setTitle(this.settings.getString(i)).setOnClickListener(new RowClickListener(this, str, 1));
        if (str.equals(str2)) {
            onClickListener.addText(this.settings.getString(R.string.language_selected));
        }
        return onClickListener.build();
    }

    @Override
    public final Template onGetTemplate() {
        // The language is read on every template build, so a rebuilt template moves the selected
        // mark to the stored language. For example, a stored "th" puts the mark on the third row
        // only.
        String appLanguage = CarViewPrefs.getAppLanguage(getCarContext());
        return new ListTemplate.Builder().setTitle(this.settings.getString(R.string.language_section)).setHeaderAction(Action.BACK).setSingleList(new ItemList.Builder().addItem(createLanguageRow(R.string.language_vi, "vi", appLanguage)).addItem(createLanguageRow(R.string.language_en, "en", appLanguage)).addItem(createLanguageRow(R.string.language_th, "th", appLanguage)).addItem(createLanguageRow(R.string.language_ro, "ro", appLanguage)).build()).build();
    }
}
