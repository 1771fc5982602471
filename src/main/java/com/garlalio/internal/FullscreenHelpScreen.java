/*
 * Car app screen showing help for the fullscreen launcher as a list template with a back action.
 * Each call to onGetTemplate builds two titled sections from string resources: gestures, with rows
 * for selecting, resizing, the bubble and the menu, and tips, with rows for panning and limits.
 * Row building and string lookup go through the VirtualDisplayScreen passed in, which also
 * supplies getString.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.SectionedItemList;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

public final class FullscreenHelpScreen extends Screen {
    public final VirtualDisplayScreen state;

    public FullscreenHelpScreen(VirtualDisplayScreen s, CarContext context) {
        super(context);
        state = s;
    }

    @Override
    public final Template onGetTemplate() {
        ItemList.Builder builder = new ItemList.Builder();
        VirtualDisplayScreen state = this.state;
        // Rows are added in display order; each pairs a title resource with a body resource
        // through buildTextRow.
        ItemList list = builder.addItem(VirtualDisplayScreen.buildTextRow(state, R.string.launcher_fullscreen_help_select_title, R.string.launcher_fullscreen_help_select_body))
            .addItem(VirtualDisplayScreen.buildTextRow(state, R.string.launcher_fullscreen_help_resize_title, R.string.launcher_fullscreen_help_resize_body))
            .addItem(VirtualDisplayScreen.buildTextRow(state, R.string.launcher_fullscreen_help_bubble_title, R.string.launcher_fullscreen_help_bubble_body))
            .addItem(VirtualDisplayScreen.buildTextRow(state, R.string.launcher_fullscreen_help_menu_title, R.string.launcher_fullscreen_help_menu_body)).build();
        ItemList list1 = new ItemList.Builder()
            .addItem(VirtualDisplayScreen.buildTextRow(state, R.string.launcher_fullscreen_help_pan_title, R.string.launcher_fullscreen_help_pan_body))
            .addItem(VirtualDisplayScreen.buildTextRow(state, R.string.launcher_fullscreen_help_limits_title, R.string.launcher_fullscreen_help_limits_body)).build();
        // Section order here sets order on screen: the gestures list comes before the tips list.
        return new ListTemplate.Builder().setTitle(state.getString(R.string.launcher_fullscreen_help_title))
            .setHeaderAction(Action.BACK)
            .addSectionedList(SectionedItemList.create(list, state.getString(R.string.launcher_fullscreen_help_gestures)))
            .addSectionedList(SectionedItemList.create(list1, state.getString(R.string.launcher_fullscreen_help_tips))).build();
    }
}
